/*
 * Downloads a football tips web page on a background thread and shows each qualifying table row as
 * a tip card in a vertical list. onCreate calls Football, which checks connectivity, opens a
 * progress dialog, stores the page address in futball_linkleri and starts Calisma. Calisma returns
 * the page body, or null on any failure, to onPostExecute, which either shows a toast or passes
 * the body to Veriisle. Veriisle parses the HTML with Jsoup, inflates one card per match row and
 * wires the team names and a detail icon to open detail fragments on the activity's container. The
 * shared progress dialog is dismissed on every path once a download has started.
 */
package com.zenrezo.footballprediction.bettingtips;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * A simple {@link Fragment} subclass.
 */
public class Tips7DaysFragment extends Fragment {
    /**
     * Set in onAttach, which Android runs before onCreate, so it is ready when Football uses it
     * for the connectivity check, dialog and toasts.
     */
    Context context;
    /**
     * Written by Football and read by Calisma's background work; the arguments passed to execute
     * are never read.
     */
    String futball_linkleri;
    boolean tips=false;
    /**
     * Created in Football; dismissed either by Calisma's catch block or at the end of Veriisle.
     */
    ProgressDialog progress;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle(getResources().getString(R.string.title_tips7days));

        // The download starts before onCreateView. Veriisle later reads getView(); if the view is
        // missing, the resulting exception is caught there and only the dialog is dismissed.
        Football();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_tips7days, container, false);
    }
    /**
     * Result is the page body as a String, or null when the request fails or the status is not
     * 200.
     */
    public class Calisma extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... f_url)
        {
            // on failure null is handed on
            String deger = null;
            try
            {
                HttpGet httpGet = new HttpGet(futball_linkleri);
                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                // Only status 200 yields a body. Any other status closes the content stream and
                // throws, which sends control to the catch block with deger still null.
                if ( statusLine.getStatusCode() == HttpStatus.SC_OK )
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // The no-argument toString decodes the bytes with the platform default
                    // charset.
                    deger = out.toString();
                }
                else{
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }

            }catch(Exception e){
                // Network errors and non-200 statuses both end here; onPostExecute then receives
                // null and shows the toast.
                progress.dismiss();
                Log.d("hata",e.toString());
            }
            return deger;
        }
        /**
         * Runs on the UI thread, so Veriisle can touch views directly.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null)
                Toast.makeText(context, R.string.VeriAlinamadi, Toast.LENGTH_LONG).show();
            else
                Veriisle(result);
        }
    }

    private void Veriisle(String result) {






        try{
            // The container is cleared first so a repeated load does not append a second set of
            // cards.
            final LinearLayout layoutchild= (LinearLayout) getView().findViewById(R.id.LinearLayout1);
            if(layoutchild.getChildCount()>0){
                layoutchild.removeAllViews();
            }
            // Jsoup treats the second argument as the base URI; the links below are built by
            // string concatenation rather than resolved through it.
            Document doc = Jsoup.parse(result, "UTF-8");
            Elements tumalanlar=doc.select(".tabulkaquick");
            // Collects every table row inside elements with class tabulkaquick, matching or not.
            final Elements mac=tumalanlar.select("tr");

            View title_tip=getLayoutInflater().inflate(R.layout.title_tip,null);

            layoutchild.addView(title_tip);


            for(int i=0;i < mac.size();i++){

            // Only rows whose first cell has class standardbunka become cards. Cells 0, 2 to 12
            // are read by position, so a matching row with fewer than 13 children makes child()
            // throw. The outer catch then ends the whole loop, leaving earlier cards on screen.
            if( mac.get(i).child(0).hasClass ("standardbunka")){

                View puan_takim_adi=getLayoutInflater().inflate(R.layout.puan_takim_adi,null);
                TextView textViewTipsTitle = (TextView) puan_takim_adi.findViewById(R.id.textViewTipsTitle);
                final TextView textViewTakim1 = (TextView) puan_takim_adi.findViewById(R.id.textViewTakim1);
                final TextView textViewTakim2 = (TextView) puan_takim_adi.findViewById(R.id.textViewTakim2);
                textViewTipsTitle.setText(mac.get(i).child(0).text().toString().trim());


                final String takim_1_string=mac.get(i).child(2).text().toString().trim();

                textViewTakim1.setText(takim_1_string);

                // Every "./" in the href becomes "/" before the site root is prefixed, e.g.
                // "./team.php?id=7" becomes the root plus "/team.php?id=7". With no anchor, attr
                // returns "" and the link is just the root.
                final String takim_1_link="http://www.vitibet.com"+mac.get(i).child(2).select("a").attr("href").replace("./","/");

                    // add is used rather than replace, so this list stays underneath. The
                    // back-stack entry lets Back return here, and executePendingTransactions
                    // applies the commit immediately.
                    textViewTakim1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("link", takim_1_link);
                            bundle.putString("baslik", takim_1_string);
                            // backtitle carries this screen's title to the detail fragment.
                            bundle.putString("backtitle", getResources().getString(R.string.title_tips7days));


                            MainActivity.ReklamSayar();

                                               TeamDetayFragment newFrag = new TeamDetayFragment();

                                               newFrag.setArguments(bundle);

                                               FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                               FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                               fragmentTransaction.add(R.id.fragment_continer, newFrag);
                                               fragmentTransaction.addToBackStack(null);
                                               fragmentTransaction.commit();
                                               fragmentManager.executePendingTransactions();

                        }
                    });


                final String takim_2_string=mac.get(i).child(3).text().toString().trim();
                textViewTakim2.setText(takim_2_string);

                final String takim_2_link="http://www.vitibet.com"+mac.get(i).child(3).select("a").attr("href").replace("./","/");

                    // Same navigation as the first team, using the second team's link and name.
                    textViewTakim2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("link", takim_2_link);
                            bundle.putString("baslik", takim_2_string);
                            bundle.putString("backtitle", getResources().getString(R.string.title_tips7days));
                            MainActivity.ReklamSayar();

                                               TeamDetayFragment newFrag = new TeamDetayFragment();
                                               newFrag.setArguments(bundle);

                                               FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                               FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                               fragmentTransaction.add(R.id.fragment_continer, newFrag);
                                               fragmentTransaction.addToBackStack(null);
                                               fragmentTransaction.commit();
                                               fragmentManager.executePendingTransactions();


                        }
                    });

                TextView textViewScore = (TextView) puan_takim_adi.findViewById(R.id.textViewScore);
                TextView textViewBir = (TextView) puan_takim_adi.findViewById(R.id.textViewBir);
                TextView textViewSifir = (TextView) puan_takim_adi.findViewById(R.id.textViewSifir);
                TextView textViewIki = (TextView) puan_takim_adi.findViewById(R.id.textViewIki);
                TextView textViewTip = (TextView) puan_takim_adi.findViewById(R.id.textViewTip);
                TextView textViewIndex = (TextView) puan_takim_adi.findViewById(R.id.textViewIndex);


                // Cells 4, 5 and 6 are joined untrimmed with no separator, e.g. "2", ":", "1"
                // gives "2:1".
                textViewScore.setText(mac.get(i).child(4).text().toString()+mac.get(i).child(5).text().toString()+mac.get(i).child(6).text().toString());


                textViewBir.setText(mac.get(i).child(7).text().toString().trim());
                textViewSifir.setText(mac.get(i).child(8).text().toString().trim());
                textViewIki.setText(mac.get(i).child(9).text().toString().trim());
                String tip=mac.get(i).child(10).text().toString().trim() ;
                String index=mac.get(i).child(11).text().toString().trim();
                textViewTip.setText(tip);

                // Four tip values get distinct colours; any other value keeps the layout's default
                // colour.
                if (tip.equals("1")){
                    textViewTip.setTextColor(getResources().getColor(R.color.koyuyesil));
                }
                else if (tip.equals("10")){
                    textViewTip.setTextColor(getResources().getColor(R.color.yesil));
                }
                else if (tip.equals("02")){
                    textViewTip.setTextColor(getResources().getColor(R.color.turuncu));
                }
                else if (tip.equals("2")){
                    textViewTip.setTextColor(getResources().getColor(R.color.kirmizi));
                }

                textViewIndex.setText("INDEX "+index);

                // Unlike the team links, the href is joined to the root with a slash and gets no
                // "./" replacement.
                final String mac_detayLink="http://www.vitibet.com/"+mac.get(i).child(12).select("a").attr("href");

                ImageView imageViewMacDetayLink = (ImageView) puan_takim_adi.findViewById(R.id.imageViewMacDetayLink);

                    imageViewMacDetayLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("link", mac_detayLink);
                            // The detail title combines both team names, e.g. "A vs B".
                            bundle.putString("baslik", takim_1_string + " vs " + takim_2_string);
                            bundle.putString("backtitle", getResources().getString(R.string.title_tips7days));
                            MainActivity.ReklamSayar();

                                               MacDetayFragment newFrag = new MacDetayFragment();
                                               newFrag.setArguments(bundle);

                                               FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                               FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                               fragmentTransaction.add(R.id.fragment_continer, newFrag);
                                               fragmentTransaction.addToBackStack(null);
                                               fragmentTransaction.commit();
                                               fragmentManager.executePendingTransactions();

                        }
                    });

                layoutchild.addView(puan_takim_adi);
            }

            }

            // The spacer is added after the loop, so it follows the last card even when no row
            // matched.
            View bosluk=getLayoutInflater().inflate(R.layout.ulke_arasi_bosluk,null);
             layoutchild.addView(bosluk);


            // Tests the count of all rows, not matched ones. A table whose rows all fail the class
            // check still leaves the scroll view visible, with only the header and spacer.
            if(mac.size() ==0){
                // These views are found through the activity rather than this fragment's view.
                TextView macyok= (TextView) getActivity().findViewById(R.id.macyok);
                macyok.setVisibility(View.VISIBLE);

                ScrollView scrollView= (ScrollView) getActivity().findViewById(R.id.scrollView);
                scrollView.setVisibility(View.GONE);
            }
            progress.dismiss();
        }catch (Exception e){
            // Any parsing or view error only dismisses the dialog; no message is shown.
            progress.dismiss();
        }
    }
    public void Football() {
        if(isNetworkAvailable(context)){
            // Indeterminate dialog; it stays up until the task's catch block or Veriisle dismisses
            // it.
            progress = ProgressDialog.show(context, "Please wait !", "Loading data...", true);
            futball_linkleri="http://www.vitibet.com/index.php?clanek=quicktips_toptips&sekce=fotbal&lang=en";
            new Calisma().execute();
        }
        else{
            // Without a connection, no dialog or download is started and the list stays empty.
            Toast.makeText(context, getResources().getString(R.string.InternetYok), Toast.LENGTH_LONG).show();
        }
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports connected; a null active network
        // gives false.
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
}
