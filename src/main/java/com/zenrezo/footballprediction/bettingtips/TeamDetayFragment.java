/*
 * Downloads a team page over HTTP in the background, parses it with Jsoup and fills this
 * fragment's layout with the team logo, the team name, three tabs of statistics and a list of
 * played matches. onAttach keeps the context. onCreate reads the bundle and calls Football, which
 * checks connectivity, shows a progress dialog, copies link into futball_linkleri and starts
 * Calisma. Calisma returns the page body to Veriisle on the main thread. Veriisle wires the tab
 * buttons, keeps the tab sections in tabContiner for later Tabs calls and reveals genel_continer.
 * The back key, hooked in onResume, restores backtitle and pops the back stack.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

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
import org.jsoup.select.Elements;

public class TeamDetayFragment extends Fragment {

    /**
     * Shown by Football; dismissed by Veriisle on both its paths and by Calisma's catch.
     */
    ProgressDialog progress;
    /**
     * Copy of link that Calisma reads when it starts, since execute() is called with no arguments.
     */
    String futball_linkleri ;
    /**
     * Set in onAttach and used by Football, isNetworkAvailable and Picasso.
     */
    Context context;
    String link,backtitle,baslik;
    /**
     * Sections whose id starts with "profil-statistika-", indexed 0 to 2 by Tabs. It stays null
     * until Veriisle parses a page.
     */
    Elements tabContiner;
    LinearLayout btnTab1,btnTab2,btnTab3,genel_continer;



    boolean tips=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // A missing "link" key gives an empty string, so the replace on the next line never sees
        // null.
        link=bundle.getString("link","");
        // Spaces are percent-encoded so HttpGet accepts the URL, e.g. "a b" becomes "a%20b".
        link=link.replace(" ","%20");
        baslik=bundle.getString("baslik","");

        backtitle = bundle.getString("backtitle","");
        getActivity().setTitle("Team details");
        // The load starts here, before onCreateView. The view is only touched later, in Veriisle,
        // which is reached from onPostExecute.
        Football();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_team_detay, container, false);
    }

    // Tabların göstergesi
    void BtnTabs()
    {
        // The buttons are looked up in the activity's view hierarchy. Each click first restyles
        // the tabs, then refills the statistics from the matching tabContiner section.
        btnTab1= (LinearLayout) getActivity().findViewById(R.id.btn_tab1);
        btnTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BtnTabsAktivate(0);
                Tabs(0);
            }
        });

        btnTab2= (LinearLayout) getActivity().findViewById(R.id.btn_tab2);
        btnTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BtnTabsAktivate(1);
                Tabs(1);
            }
        });

        btnTab3= (LinearLayout) getActivity().findViewById(R.id.btn_tab3);
        btnTab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BtnTabsAktivate(2);
                Tabs(2);
            }
        });

    }

    void BtnTabsAktivate(int tabPosition)
    {
        // All three tabs are reset to white with underline-coloured text before one is
        // highlighted. A position outside 0 to 2 leaves none selected.
        btnTab1.setBackgroundColor(getResources().getColor(R.color.white));
        ((TextView) getActivity().findViewById(R.id.btn_tab1_1)).setTextColor(getResources().getColor(R.color.top_all_lagues_item_underline));
        ((TextView) getActivity().findViewById(R.id.btn_tab1_2)).setTextColor(getResources().getColor(R.color.top_all_lagues_item_underline));

        btnTab2.setBackgroundColor(getResources().getColor(R.color.white));
        ((TextView) getActivity().findViewById(R.id.btn_tab2_1)).setTextColor(getResources().getColor(R.color.top_all_lagues_item_underline));
        ((TextView) getActivity().findViewById(R.id.btn_tab2_2)).setTextColor(getResources().getColor(R.color.top_all_lagues_item_underline));

        btnTab3.setBackgroundColor(getResources().getColor(R.color.white));
        ((TextView) getActivity().findViewById(R.id.btn_tab3_1)).setTextColor(getResources().getColor(R.color.top_all_lagues_item_underline));
        ((TextView) getActivity().findViewById(R.id.btn_tab3_2)).setTextColor(getResources().getColor(R.color.top_all_lagues_item_underline));


        if(tabPosition==0)
        {
            btnTab1.setBackgroundColor(getResources().getColor(R.color.top_all_lagues_item_underline));
            ((TextView) getActivity().findViewById(R.id.btn_tab1_1)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) getActivity().findViewById(R.id.btn_tab1_2)).setTextColor(getResources().getColor(R.color.white));
        }
        else if(tabPosition==1)
        {
            btnTab2.setBackgroundColor(getResources().getColor(R.color.top_all_lagues_item_underline));
            ((TextView) getActivity().findViewById(R.id.btn_tab2_1)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) getActivity().findViewById(R.id.btn_tab2_2)).setTextColor(getResources().getColor(R.color.white));
        }
        else if(tabPosition==2)
        {
            btnTab3.setBackgroundColor(getResources().getColor(R.color.top_all_lagues_item_underline));
            ((TextView) getActivity().findViewById(R.id.btn_tab3_1)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) getActivity().findViewById(R.id.btn_tab3_2)).setTextColor(getResources().getColor(R.color.white));
        }
    }

    /*****WEB SİTESİNDEN VERİLERİ İŞLEME YERİ ***/
    private void Veriisle(String HtmlKodlar) {
        try {
            BtnTabs();
            // Cleared first so that a repeated call does not append a second copy of the match
            // rows.
            LinearLayout continer = (LinearLayout) getView().findViewById(R.id.gecmis_maclar_continer);

            if (continer.getChildCount() > 0) continer.removeAllViews();

            // Jsoup treats the second argument as the base URI used to resolve relative links.
            Document doc = Jsoup.parse(HtmlKodlar,"UTF-8");
            /*Yüklenen verileri ayıkla genel bilgiler için*/

            Elements header=doc.getElementsByClass("profilnadpis").first().select("tr");

            //takım logo çekme
            CircleImageView image=(CircleImageView)getActivity().findViewById(R.id.takim_logo_1);
            // The logo path comes from the img in the first cell of the header's first row. A
            // leading "./" becomes "/" before the site host is prepended, e.g. "./x.png" becomes
            // host + "/x.png".
            Uri myUri = Uri.parse("http://www.vitibet.com"+header.get(0).child(0).select("img").attr("src").replace("./","/"));
            // Picasso loads the image asynchronously, so the rest of the parsing goes on without
            // waiting for it.
            Picasso.with(context).load(myUri).into(image);

            // takım adı çekme
            TextView takimName=(TextView)getActivity().findViewById(R.id.takim_adi);
            // The team name is the trimmed text of the second cell in the same header row.
            takimName.setText(header.get(0).child(1).text().toString().trim());


            //Tabs Bölümü
            tabContiner=doc.select("[id^=profil-statistika-]");
            // The statistics start with the first section, although the tab highlight is not set
            // here.
            Tabs(0);


            //Yapılan fiksturu alma
            Elements fikstur=doc.select("#profil-odehrano").first().select("tr");

            // Each row of the played-matches table becomes one inflated row. Cells 0, 1, 2, 3, 5
            // and 7 are read, so any row with fewer than eight cells throws and jumps to the
            // catch.
            for (int i=0;i<fikstur.size();i++)
            {
                // Inflated with no parent; addView attaches it at the end of the loop body.
                View vi=getLayoutInflater().inflate(R.layout.team_detay_yapilan_maclar_continer,null);

                TextView tarih=(TextView) vi.findViewById(R.id.team_tarih);
                tarih.setText(fikstur.get(i).child(0).text().toString().trim());

                TextView team_name_1=(TextView) vi.findViewById(R.id.team_name_1);
                team_name_1.setText(fikstur.get(i).child(1).text().toString().trim());
                // Only one exact class value on the cell turns the name dark. Any other class
                // keeps the layout's colour.
                TextTakimAdiBold(team_name_1, fikstur.get(i).child(1).attr("class"));

                TextView team_name_2=(TextView) vi.findViewById(R.id.team_name_2);
                team_name_2.setText(fikstur.get(i).child(2).text().toString().trim());
                TextTakimAdiBold(team_name_2, fikstur.get(i).child(2).attr("class"));

                TextView team_skor=(TextView) vi.findViewById(R.id.team_skor);
                // The score joins cells 3 and 5 with a colon, e.g. "2" and "1" give "2:1".
                team_skor.setText(fikstur.get(i).child(3).text().toString().trim()+":"+fikstur.get(i).child(5).text().toString().trim());

                TextView team_sonuc=(TextView) vi.findViewById(R.id.team_sonuc);
                // The result letter and its colour come from the bgcolor attribute of cell 7.
                TextRenkBelirle(team_sonuc, fikstur.get(i).child(7).attr("bgcolor"));

                continer.addView(vi);
            }
            genel_continer=(LinearLayout)getActivity().findViewById(R.id.genel_continer);
            genel_continer.setVisibility(View.VISIBLE);
            progress.dismiss();
        }
        catch (Exception c) {
            progress.dismiss();
            if (getActivity() == null) return; // the screen was left before its page came
            Toast.makeText(getActivity(), "Error, report us the  error!", Toast.LENGTH_LONG).show();
            genel_continer=(LinearLayout)getActivity().findViewById(R.id.genel_continer);
            genel_continer.setVisibility(View.VISIBLE);
        }
        // Reached after the try and after a catch that did not return, so the container is shown
        // on success and on a handled error.
        genel_continer=(LinearLayout)getActivity().findViewById(R.id.genel_continer);
        genel_continer.setVisibility(View.VISIBLE);

    }

    /**
     * Uses fixed table and row positions inside the chosen section: table 0 holds points (row 1)
     * and wins, draws and losses (rows 2 to 4). Table 2 holds goals (rows 0 to 4) and table 3
     * holds both-teams-score rows 1, 2, 4 and 5. Table 1 is never read.
     */
    void Tabs(int tab_position)
    {
        // Also reached from tab clicks made before a page was parsed.
        if (tabContiner == null) return; // the page was not read
        Elements elements=tabContiner.get(tab_position).select("table");
        // In every row, cell 1 holds the count and cell 2 the percentage or average. Spaces are
        // stripped, so a value such as "12 %" shows as "12%".
        Elements all=elements.get(0).select("tr");

        ((TextView ) getActivity().findViewById(R.id.all_pts)).setText(all.get(1).text().toString().trim());

        ((TextView ) getActivity().findViewById(R.id.all_wins_bolum)).setText(all.get(2).child(1).text().toString().trim().replace(" ",""));
        ((TextView ) getActivity().findViewById(R.id.all_draw_bolum)).setText(all.get(3).child(1).text().toString().trim().replace(" ",""));
        ((TextView ) getActivity().findViewById(R.id.all_losses_bolum)).setText(all.get(4).child(1).text().toString().trim().replace(" ",""));

        ((TextView ) getActivity().findViewById(R.id.all_wins_yuzde)).setText(all.get(2).child(2).text().toString().trim().replace(" ",""));
        ((TextView ) getActivity().findViewById(R.id.all_draw_yuzde)).setText(all.get(3).child(2).text().toString().trim().replace(" ",""));
        ((TextView ) getActivity().findViewById(R.id.all_losses_yuzde)).setText(all.get(4).child(2).text().toString().trim().replace(" ", ""));

        Elements goals=elements.get(2).select("tr");
        ((TextView ) getActivity().findViewById(R.id.all_goals_scored_bolum)).setText(goals.get(0).child(1).text().toString().trim().replace(" ", ""));
        ((TextView ) getActivity().findViewById(R.id.all_goals_received_bolum)).setText(goals.get(1).child(1).text().toString().trim().replace(" ", ""));
        ((TextView ) getActivity().findViewById(R.id.all_goals_total_bolum)).setText(goals.get(2).child(1).text().toString().trim().replace(" ", ""));
        ((TextView ) getActivity().findViewById(R.id.all_goals_under_bolum)).setText(goals.get(3).child(1).text().toString().trim().replace(" ", ""));
        ((TextView ) getActivity().findViewById(R.id.all_goals_over_bolum)).setText(goals.get(4).child(1).text().toString().trim().replace(" ", ""));

        ((TextView ) getActivity().findViewById(R.id.all_goals_scored_avg)).setText(goals.get(0).child(2).text().toString().trim().replace(" ", ""));
        ((TextView ) getActivity().findViewById(R.id.all_goals_received_avg)).setText(goals.get(1).child(2).text().toString().trim().replace(" ", ""));
        ((TextView ) getActivity().findViewById(R.id.all_goals_total_avg)).setText(goals.get(2).child(2).text().toString().trim().replace(" ","") );
        ((TextView ) getActivity().findViewById(R.id.all_goals_under_avg)).setText(goals.get(3).child(2).text().toString().trim().replace(" ", ""));
        ((TextView ) getActivity().findViewById(R.id.all_goals_over_avg)).setText(goals.get(4).child(2).text().toString().trim().replace(" ", ""));

        Elements matches_bts=elements.get(3).select("tr");
        ((TextView ) getActivity().findViewById(R.id.all_matches_scored_yes_x)).setText(matches_bts.get(1).child(1).text().toString().trim().replace(" ", ""));
        ((TextView ) getActivity().findViewById(R.id.all_matches_scored_no_x)).setText(matches_bts.get(2).child(1).text().toString().trim().replace(" ", ""));
        ((TextView ) getActivity().findViewById(R.id.all_matches_scored_yes_yuzde)).setText(matches_bts.get(1).child(2).text().toString().trim().replace(" ", ""));
        ((TextView ) getActivity().findViewById(R.id.all_matches_scored_no_yuzde)).setText(matches_bts.get(2).child(2).text().toString().trim().replace(" ", ""));

        ((TextView ) getActivity().findViewById(R.id.all_matches_received_yes_x)).setText(matches_bts.get(4).child(1).text().toString().trim().replace(" ", ""));
        ((TextView ) getActivity().findViewById(R.id.all_matches_received_no_x)).setText(matches_bts.get(5).child(1).text().toString().trim().replace(" ", ""));
        ((TextView ) getActivity().findViewById(R.id.all_matches_received_yes_yuzde)).setText(matches_bts.get(4).child(2).text().toString().trim().replace(" ", ""));
        ((TextView ) getActivity().findViewById(R.id.all_matches_received_no_yuzde)).setText(matches_bts.get(5).child(2).text().toString().trim().replace(" ",""));

    }

    void TextTakimAdiBold(TextView view,String aktif)
    {
        // The comparison is exact and case-sensitive.
        if(aktif.equals("nazevtymuodehranoprofilzvyrazneny"))
        {
            view.setTextColor( getResources().getColor(R.color.siyah));
        }
    }

    void TextRenkBelirle(TextView view,String color)
    {
        // The checks run in order on substrings, so a value containing both "red" and "green"
        // gives L. A value matching none of the three leaves the view's text and background as
        // inflated.
        if (color.contains("red")) {
            view.setBackgroundColor(getResources().getColor(R.color.mac_red));
            view.setText("L");
        } else if (color.contains("green")) {
            view.setBackgroundColor(getResources().getColor(R.color.mac_green));
            view.setText("W");
        } else if (color.contains("lightblue")){
            view.setBackgroundColor(getResources().getColor(R.color.mac_blue));
            view.setText("D");
        }
    }


    public void Football()
    {
        // Without a network only a toast is shown. No dialog or task starts, so genel_continer
        // keeps its visibility from the layout.
        if(isNetworkAvailable(context))
        {
            // The final true makes the progress indicator indeterminate.
            progress = ProgressDialog.show(context, "Please wait !","Loading data...", true);
            // The field is set before execute so the background thread reads the current link.
            futball_linkleri =link;
            new TeamDetayFragment.Calisma().execute();
        }
        else
        {
            Toast.makeText(context, getResources().getString(R.string.InternetYok),Toast.LENGTH_LONG).show();
        }
    }
    //İnternet bağlantısını kontrol eden kodlar
    public boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Its String parameters are not used; the URL comes from futball_linkleri.
     */
    public class Calisma extends AsyncTask<String, String, String> {
        @Override protected String doInBackground(String... params)
        {
            String link =futball_linkleri;

            // on failure the link itself is returned
            String gelenKodlar=link;

            try
            {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(link);

                HttpResponse httpResponse = httpClient.execute(httpGet);
                StatusLine statusLine = httpResponse.getStatusLine();
                // Only a 200 response has its body read. Any other status closes the content
                // stream and throws, so the catch handles it like a network error.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();

                    httpResponse.getEntity().writeTo(out);
                    out.close();
                    // The bytes are decoded with the platform's default charset.
                    gelenKodlar = out.toString();
                } else {
                    //Closes the connection.
                    httpResponse.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }

            }
            catch (Exception e)
            {
                // On failure the dialog is dismissed and the error is logged under the tag "hata".
                // The link string is still returned and passed on to Veriisle.
                progress.dismiss();
                Log.d("hata",e.toString());
            }
            return gelenKodlar;
        }

        @Override protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // onPostExecute runs on the main thread, so Veriisle can touch views directly.
            Veriisle(result);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so the context is set by the time Football uses it.
        this.context=context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable and focused for its key listener to receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each press once, not also on its key-down
                // event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().setTitle(backtitle);
                    FragmentManager fm = getFragmentManager();
                    if (fm != null && fm.getBackStackEntryCount() > 0) {
                        fm.popBackStackImmediate();
                    }
                    // The event is consumed even when the back stack is empty, so the activity's
                    // own back handling does not run then.
                    return true;
                } else
                    return false;
            }
        });

    }


}
