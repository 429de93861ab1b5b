/*
 * Downloads the same tips page as the seven-day screen and lists the leagues found on it, each
 * with a flag image and name. Football, Calisma and onPostExecute follow the same sequence:
 * connectivity check, progress dialog, background download, then a toast on null or Veriisle on
 * success. Veriisle walks the children of the element with id primarne, turns each li child into a
 * tappable item, and stops at the first child whose tag is kokos. Tapping an item adds a
 * LagueUlkeFragment with the league's link and name on top of this list.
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
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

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
public class TopLaguesFragment extends Fragment {
    Context context;
    String futball_linkleri;
    boolean tips=false;
    ProgressDialog progress;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle(getResources().getString(R.string.title_topligs));

        Football();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_toplagues, container, false);
    }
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
                if ( statusLine.getStatusCode() == HttpStatus.SC_OK )
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    deger = out.toString();
                }
                else{
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }

            }catch(Exception e){
                progress.dismiss();
                Log.d("hata",e.toString());
            }
            return deger;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null)
                Toast.makeText(context, R.string.VeriAlinamadi, Toast.LENGTH_LONG).show();
            else
                Veriisle(result);
        }
    }

    /**
     * If no element has id primarne, getElementById returns null and the call chain throws. The
     * catch below then only dismisses the dialog.
     */
    private void Veriisle(final String result) {
        try{
            final LinearLayout layoutchild= (LinearLayout) getView().findViewById(R.id.LinearLayout1);
            if(layoutchild.getChildCount()>0){
                layoutchild.removeAllViews();
            }
            Document doc = Jsoup.parse(result, "UTF-8");
            final Elements icerik= doc.getElementById("primarne").children();

            for(int i =0;i < icerik.size();i++){

                // Processing stops at the first kokos element. Items already added stay, later
                // children are ignored, and the dialog is dismissed before returning.
                if (icerik.get(i).tagName().equals("kokos")){
                    progress.dismiss();
                    return;
                }
                else {
                    // Children with other tags are skipped silently.
                    if(icerik.get(i).tagName().equals("li")){
                    // The first child of each li is read as the league's anchor; its trimmed text
                    // becomes the name and the navigation title.
                    final String lig_adi=icerik.get(i).child(0).text().toString().trim();

                    View top_all_lagues_item=getLayoutInflater().inflate(R.layout.top_all_lagues_item,null);
                    TextView textViewTipsTitle = (TextView) top_all_lagues_item.findViewById(R.id.textViewTipsTitle);
                    textViewTipsTitle.setText(lig_adi);
                        // This href is passed on as is, without the site-root prefix used for the
                        // flag image.
                        final String sayfaLinki=icerik.get(i).child(0).attr("href");

                        ImageView imageViewBayrak = (ImageView) top_all_lagues_item.findViewById(R.id.imageViewBayrak);

                        // The flag source is read from the anchor's first child. Every "./"
                        // becomes "/" and the site root is prefixed, so a missing image yields
                        // just the root.
                        String imagelink="http://www.vitibet.com"+icerik.get(i).child(0).child(0).select("img").attr("src").replace("./","/");

                        // Picasso loads the image asynchronously, so items appear before their
                        // flags.
                        Picasso.with(context).load(imagelink).into(imageViewBayrak);

                        // The whole item is clickable, not just the name.
                        top_all_lagues_item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Bundle bundle = new Bundle();
                                bundle.putString("link", sayfaLinki);
                                bundle.putString("baslik",lig_adi);
                                bundle.putString("backtitle", getResources().getString(R.string.title_topligs));

                                // Added on top with a back-stack entry, and the transaction is
                                // executed at once, as in the tips screen.
                                LagueUlkeFragment newFrag = new LagueUlkeFragment();
                                newFrag.setArguments(bundle);

                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.add(R.id.fragment_continer, newFrag);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                                fragmentManager.executePendingTransactions();

                            }
                        });


                    layoutchild.addView(top_all_lagues_item);


                    }

                }

            }


            // Reached only when no kokos element was found.
            progress.dismiss();
        }catch (Exception e){
                progress.dismiss();
        }
    }
    public void Football() {
        if(isNetworkAvailable(context)){
            progress = ProgressDialog.show(context, "Please wait !", "Loading data...", true);
            futball_linkleri="http://www.vitibet.com/index.php?clanek=quicktips_toptips&sekce=fotbal&lang=en";
            new Calisma().execute();
        }
        else{
            Toast.makeText(context, getResources().getString(R.string.InternetYok), Toast.LENGTH_LONG).show();
        }
    }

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
}
