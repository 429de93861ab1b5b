/*
 * Shows the detail screen for one match. On creation it reads a page URL and two titles from the
 * fragment arguments, checks connectivity, shows a blocking progress dialog and starts a
 * background HTTP GET. The downloaded HTML comes back on the UI thread to Veriisle. Veriisle
 * parses it with Jsoup, fills team names, logos, score, percentage and statistic fields, then
 * appends rows of past-match views to a container. The progress dialog is shared state: Football
 * creates it, and either the download task on failure or Veriisle at the end dismisses it. A key
 * listener set in onResume restores the earlier title on back and pops the back stack.
 */
package com.zenrezo.footballprediction.bettingtips;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MacDetayFragment extends Fragment {


    /**
     * Created in Football; dismissed by Calisma when the download fails, or by Veriisle once
     * parsing ends, whether parsing succeeded or not.
     */
    ProgressDialog progress;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so it is available when
     * Football runs; used for the connectivity check, toasts and Picasso.
     */
    Context context;
    /**
     * link, baslik and backtitle come from the arguments; futball_linkleri is the URL the
     * background task fetches, copied from link in Football.
     */
    String link, futball_linkleri, baslik, backtitle;
    boolean tips = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must return a bundle here; a missing key falls back to an empty string
        // rather than null.
        Bundle bundle = getArguments();
        link = bundle.getString("link", "");
        baslik = bundle.getString("baslik", "");
        backtitle = bundle.getString("backtitle", "");

        getActivity().setTitle(baslik); //Actionbara başlığı yazdır

        // Starts the download before the view exists. Veriisle later reads getView() and activity
        // views, so it depends on onCreateView having run by the time the result arrives.
        Football();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_mac_detay, container, false);
    }

    /**
     * Parses the page in Sonuc and writes it into the views. The outer try covers the required
     * lookups: with no element with id analyzy-vlevo or no tabulkazapas table, it goes straight to
     * dismissing the dialog and genel_continer stays hidden. Each later section has its own try,
     * so a missing section leaves only its own fields untouched and the rest still fill.
     */
    private void Veriisle(String Sonuc) {
        try {
            final LinearLayout layout_gecmis_maclar = (LinearLayout) getView().findViewById(R.id.layout_gecmis_maclar);

            // Clears rows added by an earlier call so a repeated parse does not stack duplicate
            // past-match lists.
            if (layout_gecmis_maclar.getChildCount() > 0) {
                layout_gecmis_maclar.removeAllViews();
            }

            // Jsoup treats the second argument as a base URI for relative links; the logo URLs
            // below are built by string concatenation instead.
            final Document htmlContent = Jsoup.parse(Sonuc, "UTF-8");


            final Element veriler_pre = htmlContent.getElementById("analyzy-vlevo");

            // Row 0 holds logo, home name, away name and logo in cells 0 to 3. Cell 0 of row 1
            // holds the score, shown with spaces removed, so "2 : 1" becomes "2:1".
            Elements mac_satirlari = veriler_pre.getElementsByClass("tabulkazapas").first().select("tr");

            ((TextView) getActivity().findViewById(R.id.takim_adi)).setText(mac_satirlari.get(0).child(1).text().toString().trim());
            ((TextView) getActivity().findViewById(R.id.takim_2)).setText(mac_satirlari.get(0).child(2).text().toString().trim());

            ImageView imageView = (ImageView) getActivity().findViewById(R.id.takim_logo_1);
            // A src such as "./img/a.png" becomes "/img/a.png", then gets the host prefix to form
            // an absolute URL.
            Uri uri = Uri.parse("http://www.vitibet.com" + mac_satirlari.get(0).child(0).select("img").attr("src").replace("./", "/"));

            // Picasso loads the image asynchronously, so the logo may appear after the text
            // fields.
            Picasso.with(context).load(uri).into(imageView);

            ImageView imageView2 = (ImageView) getActivity().findViewById(R.id.takim_logo_2);
            Uri uri2 = Uri.parse("http://www.vitibet.com" + mac_satirlari.get(0).child(3).select("img").attr("src").replace("./", "/"));

            Picasso.with(context).load(uri2).into(imageView2);

            ((TextView) getActivity().findViewById(R.id.skor)).setText(mac_satirlari.get(1).child(0).text().toString().trim().replace(" ",""));


            // Cell 0 of row 0 is the index text; row 1 holds three percentage cells, shown as
            // home, middle and away.
            try {
                Elements satirlar = veriler_pre.getElementsByClass("index").first().select("tr");
                ((TextView) getActivity().findViewById(R.id.text_index)).setText(satirlar.get(0).child(0).text().toString().trim());
                ((TextView) getActivity().findViewById(R.id.yuzde_1)).setText(satirlar.get(1).child(0).text().toString().trim());
                ((TextView) getActivity().findViewById(R.id.yuzde_orta)).setText(satirlar.get(1).child(1).text().toString().trim());
                ((TextView) getActivity().findViewById(R.id.yuzde_2)).setText(satirlar.get(1).child(2).text().toString().trim());

            } catch (Exception e) {

            }
            // Used by position in document order: element 0 holds the power and recent-form rows,
            // 1 to 6 hold the numbers under the nadpisy headings, and 7 and 8 hold the past-match
            // lists.
            Elements malypismonasedym = veriler_pre.select(".malypismonasedym");

            try {

                // Only cells 1 and 3 of each row are read, one per team; row 0 is power, row 1 is
                // recent form.
                Elements power_text = malypismonasedym.get(0).select("tr");
                ((TextView) getActivity().findViewById(R.id.power_value_1)).setText(power_text.get(0).child(1).text().toString().trim());
                ((TextView) getActivity().findViewById(R.id.power_value_2)).setText(power_text.get(0).child(3).text().toString().trim());

                ((TextView) getActivity().findViewById(R.id.recent_from_value_1)).setText(power_text.get(1).child(1).text().toString().trim());
                ((TextView) getActivity().findViewById(R.id.recent_from_value_2)).setText(power_text.get(1).child(3).text().toString().trim());
            } catch (Exception e) {

            }

            // Headings used by position: 0 total, 1 home, 2 away, 3 and 4 the titles of the two
            // past-match lists.
            Elements nadpisy = veriler_pre.select(".nadpisy");

            try {

                // Total, home and away share one try. If a later lookup such as the away tables
                // fails, the fields already set stay and the remaining ones keep their layout
                // text.
                Elements total_text = nadpisy.get(0).select("tr");
                ((TextView) getActivity().findViewById(R.id.total_1)).setText(total_text.get(0).child(0).text().toString().trim());
                ((TextView) getActivity().findViewById(R.id.total_2)).setText(total_text.get(0).child(1).text().toString().trim());

                Elements total_text_sayisi = malypismonasedym.get(1).select("tr");
                ((TextView) getActivity().findViewById(R.id.total_sayi_1)).setText(total_text_sayisi.get(0).child(0).text().toString().trim());
                ((TextView) getActivity().findViewById(R.id.total_sayi_2)).setText(total_text_sayisi.get(0).child(1).text().toString().trim());

                // Cells 0 and 1 are joined for the first team and cells 2 and 3 for the second, so
                // "1.2" and "0.8" show as "1.2 | 0.8".
                Elements total_text_defence = malypismonasedym.get(2).select("tr");
                ((TextView) getActivity().findViewById(R.id.total_defence_1)).setText(total_text_defence.get(0).child(0).text().toString().trim() + " | " + total_text_defence.get(0).child(1).text().toString().trim());
                ((TextView) getActivity().findViewById(R.id.total_defence_2)).setText(total_text_defence.get(0).child(2).text().toString().trim() + " | " + total_text_defence.get(0).child(3).text().toString().trim());

                Elements home_text = nadpisy.get(1).select("tr");
                ((TextView) getActivity().findViewById(R.id.home_1)).setText(home_text.get(0).child(0).text().toString().trim());
                ((TextView) getActivity().findViewById(R.id.home_2)).setText(home_text.get(0).child(1).text().toString().trim());

                Elements home_text_sayi = malypismonasedym.get(3).select("tr");
                ((TextView) getActivity().findViewById(R.id.home_sayi_1)).setText(home_text_sayi.get(0).child(0).text().toString().trim());
                ((TextView) getActivity().findViewById(R.id.home_sayi_2)).setText(home_text_sayi.get(0).child(1).text().toString().trim());

                Elements home_text_defence = malypismonasedym.get(4).select("tr");
                ((TextView) getActivity().findViewById(R.id.home_defence_1)).setText(home_text_defence.get(0).child(0).text().toString().trim() + " | " + home_text_defence.get(0).child(1).text().toString().trim());
                ((TextView) getActivity().findViewById(R.id.home_defence_2)).setText(home_text_defence.get(0).child(2).text().toString().trim() + " | " + home_text_defence.get(0).child(3).text().toString().trim());

                Elements away_text = nadpisy.get(2).select("tr");
                ((TextView) getActivity().findViewById(R.id.away_1)).setText(away_text.get(0).child(0).text().toString().trim());
                ((TextView) getActivity().findViewById(R.id.away_2)).setText(away_text.get(0).child(1).text().toString().trim());

                Elements away_text_sayi = malypismonasedym.get(5).select("tr");
                ((TextView) getActivity().findViewById(R.id.away_sayi_1)).setText(away_text_sayi.get(0).child(0).text().toString().trim());
                ((TextView) getActivity().findViewById(R.id.away_sayi_2)).setText(away_text_sayi.get(0).child(1).text().toString().trim());

                Elements away_text_defence = malypismonasedym.get(6).select("tr");
                ((TextView) getActivity().findViewById(R.id.away_defence_1)).setText(away_text_defence.get(0).child(0).text().toString().trim() + " | " + away_text_defence.get(0).child(1).text().toString().trim());
                ((TextView) getActivity().findViewById(R.id.away_defence_2)).setText(away_text_defence.get(0).child(2).text().toString().trim() + " | " + away_text_defence.get(0).child(3).text().toString().trim());
            } catch (Exception e) {

            }
            //------------------------------------------------------ Total Yapilan Maclar --------------------------------------------------------------------
            try {
                // Adds a title view, a spacer, one row view per table row, then a closing spacer.
                // If the row table lookup fails after the title is added, the title and first
                // spacer stay without rows.
                Elements total_text_yapilan_maclar = nadpisy.get(3).select("tr");

                View view = getLayoutInflater().inflate(R.layout.mac_detay_yapilan_maclar_title_continer, null);
                ((TextView) view.findViewById(R.id.gecmis_total_1)).setText(total_text_yapilan_maclar.get(0).child(0).text().toString().trim());
                ((TextView) view.findViewById(R.id.gecmis_total_2)).setText(total_text_yapilan_maclar.get(0).child(1).text().toString().trim());

                layout_gecmis_maclar.addView(view);
                View bosluk = getLayoutInflater().inflate(R.layout.mac_detay_yapilan_maclar_bosluk, null);
                layout_gecmis_maclar.addView(bosluk);

                // An empty table adds no rows, but the title and both spacers are still added.
                Elements icerikler_total = malypismonasedym.get(7).select("tr");

                // In each row, cells 0 and 2 are the team names and cells 1 and 3 the scores.
                for (int i = 0; i < icerikler_total.size(); i++) {

                    View view_icerik = getLayoutInflater().inflate(R.layout.mac_detay_yapilan_maclar_continer, null);

                    ((TextView) view_icerik.findViewById(R.id.gacmis_home_takim_1)).setText(icerikler_total.get(i).child(0).text().toString().trim());
                    ((TextView) view_icerik.findViewById(R.id.gacmis_home_takim_2)).setText(icerikler_total.get(i).child(2).text().toString().trim());

                    TextView v1 = ((TextView) view_icerik.findViewById(R.id.gacmis_home_skor_1));
                    v1.setText(icerikler_total.get(i).child(1).text().toString().trim());
                    // The score cell's inline style picks its color; see TextRenkBelirle.
                    TextRenkBelirle(v1, icerikler_total.get(i).child(1).attr("style"));


                    TextView v2 = ((TextView) view_icerik.findViewById(R.id.gacmis_home_skor_2));
                    v2.setText(icerikler_total.get(i).child(3).text().toString().trim());
                    TextRenkBelirle(v2, icerikler_total.get(i).child(3).attr("style"));
                    layout_gecmis_maclar.addView(view_icerik);
                }
                bosluk = getLayoutInflater().inflate(R.layout.mac_detay_yapilan_maclar_bosluk, null);
                layout_gecmis_maclar.addView(bosluk);
            } catch (Exception e) {

            }

            //------------------------------------------------------ Total Yapilan Maclar Son ----------------------------------------------------------------

            //------------------------------------------------------ Last Home -------------------------------------------------------------------------------
            try {
                // Same structure as the total block, using heading 4 and table 8.
                Elements last_home_text_yapilan_maclar = nadpisy.get(4).select("tr");

                View view = getLayoutInflater().inflate(R.layout.mac_detay_yapilan_maclar_title_continer, null);
                ((TextView) view.findViewById(R.id.gecmis_total_1)).setText(last_home_text_yapilan_maclar.get(0).child(0).text().toString().trim());
                ((TextView) view.findViewById(R.id.gecmis_total_2)).setText(last_home_text_yapilan_maclar.get(0).child(1).text().toString().trim());

                layout_gecmis_maclar.addView(view);
                View bosluk = getLayoutInflater().inflate(R.layout.mac_detay_yapilan_maclar_bosluk, null);
                layout_gecmis_maclar.addView(bosluk);

                Elements icerikler_last_home_text = malypismonasedym.get(8).select("tr");

                for (int i = 0; i < icerikler_last_home_text.size(); i++) {

                    View view_icerik = getLayoutInflater().inflate(R.layout.mac_detay_yapilan_maclar_continer, null);

                    ((TextView) view_icerik.findViewById(R.id.gacmis_home_takim_1)).setText(icerikler_last_home_text.get(i).child(0).text().toString().trim());
                    ((TextView) view_icerik.findViewById(R.id.gacmis_home_takim_2)).setText(icerikler_last_home_text.get(i).child(2).text().toString().trim());

                    TextView v1 = ((TextView) view_icerik.findViewById(R.id.gacmis_home_skor_1));
                    v1.setText(icerikler_last_home_text.get(i).child(1).text().toString().trim());
                    TextRenkBelirle(v1, icerikler_last_home_text.get(i).child(1).attr("style"));


                    TextView v2 = ((TextView) view_icerik.findViewById(R.id.gacmis_home_skor_2));
                    v2.setText(icerikler_last_home_text.get(i).child(3).text().toString().trim());
                    TextRenkBelirle(v2, icerikler_last_home_text.get(i).child(3).attr("style"));
                    layout_gecmis_maclar.addView(view_icerik);
                }
                bosluk = getLayoutInflater().inflate(R.layout.mac_detay_yapilan_maclar_bosluk, null);
                layout_gecmis_maclar.addView(bosluk);
            } catch (Exception e) {

            }

            //---------------------------------------------------------- Last Home Bitiş ---------------------------------------------------------------------

            // Genel Container Son Ayarları
            ((LinearLayout) getActivity().findViewById(R.id.genel_continer)).setVisibility(View.VISIBLE);

            // Reached only when the required lookups at the top succeeded; the sections above
            // cannot throw past their own catches.
            progress.dismiss();

        } catch (Exception e) {
            // Dismisses the dialog even when parsing stopped early, so the screen is not left
            // blocked.
            progress.dismiss();
        }
    }

    /**
     * Plain substring tests on the style text, in order: "red" wins over "green", anything else
     * gets blue. For example "color:green" gives mac_green, and an empty style gives mac_blue.
     */
    void TextRenkBelirle(TextView view, String stil) {
        if (stil.contains("red")) {
            view.setTextColor(getResources().getColor(R.color.mac_red));
        } else if (stil.contains("green")) {
            view.setTextColor(getResources().getColor(R.color.mac_green));
        } else {
            view.setTextColor(getResources().getColor(R.color.mac_blue));
        }
    }

    /**
     * Fetches the page off the UI thread. The varargs passed to execute are ignored; the URL is
     * read from futball_linkleri.
     */
    public class Calisma extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {
            // Stays null for a non-200 status or any exception, which onPostExecute treats as
            // failure.
            String responseString = null;

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(new HttpGet(futball_linkleri));
                StatusLine statusLine = response.getStatusLine();
                // Only status 200 is accepted. Any other status closes the response stream and
                // throws so the catch handles it.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // ByteArrayOutputStream.toString() decodes the bytes with the platform default
                    // charset.
                    responseString = out.toString();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (Exception e) {
                // Dialog.dismiss may be called from any thread, so the dialog closes here before
                // the null result reaches onPostExecute.
                progress.dismiss();
                Log.d("hata", e.toString());

            }
            return responseString;

        }

        /**
         * Runs on the UI thread. A null result shows a toast; anything else is parsed into the
         * views.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result == null)
                Toast.makeText(context, R.string.VeriAlinamadi, Toast.LENGTH_LONG).show();
            else
                Veriisle(result);


        }
    }

    /**
     * When offline it only shows a toast: no dialog is created and no task starts. The true
     * argument makes the dialog indeterminate.
     */
    public void Football() {
        if (isNetworkAvailable(context)) {
            progress = ProgressDialog.show(context, "Please wait !", "Loading data...", true);
            // Copied before execute so the background task reads the current link.
            futball_linkleri = link;

            new Calisma().execute();
        } else {
            Toast.makeText(context, getResources().getString(R.string.InternetYok), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null active network means there is no default network, which counts as offline.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The root view must be focusable and focused to receive key events. Doing this in onResume
     * reapplies it whenever the fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(onKeyListener());
    }

    private View.OnKeyListener onKeyListener() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts only on the key-up event; the back key's down event and all other keys
                // return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        getActivity().setTitle(backtitle); //Actionbar başlığını eski haline getir
                        FragmentManager fm = getFragmentManager();
                        // With an empty back stack nothing is popped, but the title is still
                        // restored and the event is still consumed.
                        if (fm != null && fm.getBackStackEntryCount() > 0) {
                            fm.popBackStackImmediate();
                        }
                        return true;
                    }
                }
                return false;
            }
        };
    }

}
