/*
 * Shows one league page: match rows grouped under country headers, fetched from the link passed in
 * the fragment arguments. onCreate reads link, baslik and backtitle, sets the activity title and
 * starts Football, which shows a progress dialog and runs Calisma. Calisma downloads the HTML and
 * hands it to Veriisle on the UI thread. Veriisle turns table rows into views, each tappable team
 * or detail icon opening a TeamDetayFragment or MacDetayFragment on the back stack. MacYok shows a
 * "no matches" view when nothing was added. onResume handles the back key by restoring backtitle
 * and popping this fragment.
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
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import org.jsoup.select.Elements;

public class LagueUlkeFragment extends Fragment {

	ProgressDialog progress;
	String futball_linkleri;
	boolean tips = false;
	/**
	 * Page URL from the arguments; Football copies it into futball_linkleri for the download.
	 */
	String link;
	String baslik;
	/**
	 * Title of the screen underneath, put back on the activity when back is pressed here.
	 */
	String backtitle;
	/**
	 * Kept as a field so MacYok, also called from the catch, can reach the same list.
	 */
	LinearLayout layoutchild;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle myBundle = this.getArguments();
		// Missing keys fall back to an empty string rather than null; getArguments itself must not
		// be null, so this fragment needs arguments set before it is added.
		link = myBundle.getString("link", "");
		baslik = myBundle.getString("baslik", "");
		backtitle = myBundle.getString("backtitle", "");

		getActivity().setTitle(baslik);


		Football();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lague_ulke, container, false);
	}

	private void Veriisle(String html) {
		// False until the first country header is written, so the spacer goes only between groups
		// and never above the first one.
		boolean ulkeyaz =false;
		try {
			layoutchild = (LinearLayout) getView().findViewById(R.id.LinearLayout1);
			
			if(layoutchild.getChildCount() > 0) layoutchild.removeAllViews();

			Document doc = Jsoup.parse(html,"UTF-8");

			// Every tr inside any element with class tabulkaquick; rows whose first cell has
			// neither class below are skipped, and a row with no cells throws at child(0).
			Elements icerik = doc.select(".tabulkaquick").select("tr");

			int macsayaci = 0;

			for (int i = 0; i < icerik.size(); i++) {
				// Country header row: its first cell holds the name and flag.
				if (icerik.get(i).child(0).hasClass("odseknutiligy")) {
					final String ulke;
					if (ulkeyaz == true) { // Eger ulke ismi yeni gelmisse araya
						// bosluk konaby
						View vi = getLayoutInflater().inflate(
								R.layout.ulke_arasi_bosluk, null);
						layoutchild.addView(vi);
					}
					// Ulke basligini yazar
					ulkeyaz = true;
					View vi = getLayoutInflater().inflate(
							R.layout.title_ulke, null);

					TextView textViewTitle = (TextView) vi
							.findViewById(R.id.textViewTipsTitle);
					ulke = icerik.get(i).child(0).child(0).text().toString();
					textViewTitle.setText(ulke);

					ImageView imageViewBayrak = (ImageView) vi
							.findViewById(R.id.imageViewBayrak);
					// The flag path is appended unchanged to the site base taken from resources,
					// unlike the team links, which rewrite "./".
					Uri bayrak =  Uri.parse(
							getResources().getString(R.string.siteurl_for_image)
							+ icerik.get(i).child(0).child(0)
							.select("img").attr("src"));
					
					Picasso.with(context).load(bayrak).into(imageViewBayrak);

					layoutchild.addView(vi);

					// Headers count toward macsayaci too, so a page with only a header still
					// avoids the "no matches" view.
					macsayaci++;

				} else if (icerik.get(i).child(0).hasClass("standardbunka")) {

					final String takim_1_string,takim_2_string,mac_detayLink;
					View vi = getLayoutInflater().inflate(
							R.layout.puan_takim_adi, null);


					TextView textViewTitle = (TextView) vi
							.findViewById(R.id.textViewTipsTitle);

					TextView textViewTakim1 = (TextView) vi
							.findViewById(R.id.textViewTakim1);
					TextView textViewTakim2 = (TextView) vi
							.findViewById(R.id.textViewTakim2);

					textViewTitle.setText(icerik.get(i).child(0).text().toString().trim());
					takim_1_string = icerik.get(i).child(2).text().toString().trim();
					textViewTakim1.setText(takim_1_string);

					// "./" is rewritten to "/" so the relative href joins the host, e.g.
					// "./team.php?id=5" becomes "/team.php?id=5".
					final String takim_1_link = "http://www.vitibet.com"
							+ icerik.get(i).child(2).select("a")
									.attr("href").replace("./", "/");
					textViewTakim1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle mybundle = new Bundle();
							// mesajı taşıyoruz.
							mybundle.putString("link", takim_1_link);
							mybundle.putString("baslik", takim_1_string);
							// The team screen gets this league's title as its back title.
							mybundle.putString("backtitle", baslik);
							MainActivity.ReklamSayar();
							// myFragment adlı fragmentımızı tanımlıyoruz.
							TeamDetayFragment myfragment = new TeamDetayFragment();
							// fragment'ımıza verdiğimiz mesajı gönderiyoruz.
							myfragment.setArguments(mybundle);
							FragmentManager fragmentManager = getActivity()
									.getSupportFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager
									.beginTransaction();

							fragmentTransaction.add(R.id.fragment_continer,
									myfragment);
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
							fragmentManager.executePendingTransactions();

						}
					});

					takim_2_string = icerik.get(i).child(3).text().toString().trim();
					textViewTakim2.setText(takim_2_string);

					final String takim_2_link = "http://www.vitibet.com"
							+ icerik.get(i).child(3).select("a")
									.attr("href").replace("./", "/");
					textViewTakim2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle mybundle = new Bundle();
							// mesajı taşıyoruz.
							mybundle.putString("link", takim_2_link);
							mybundle.putString("baslik", takim_2_string);
							mybundle.putString("backtitle", baslik);
							MainActivity.ReklamSayar();

							// myFragment adlı fragmentımızı tanımlıyoruz.
							TeamDetayFragment myfragment = new TeamDetayFragment();
							// fragment'ımıza verdiğimiz mesajı gönderiyoruz.
							myfragment.setArguments(mybundle);
							FragmentManager fragmentManager = getActivity()
									.getSupportFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager
									.beginTransaction();

							fragmentTransaction.add(R.id.fragment_continer,
									myfragment);
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
							fragmentManager.executePendingTransactions();

						}
					});
					// ================================== sonuc degeri
					TextView textViewScore = (TextView) vi
							.findViewById(R.id.textViewScore);
					// Cells 5, 6 and 7 are joined with no separator into one score string.
					textViewScore.setText(icerik.get(i).child(5).text()
							.toString()
							+ icerik.get(i).child(6).text().toString()
									+ icerik.get(i).child(7).text().toString());

					TextView textViewBir = (TextView) vi
							.findViewById(R.id.textViewBir);
					// Cells 8, 9 and 10 fill textViewBir, textViewSifir and textViewIki in that
					// order.
					textViewBir.setText(icerik.get(i).child(8).text().toString().trim());

					TextView textViewSifir = (TextView) vi
							.findViewById(R.id.textViewSifir);
					textViewSifir.setText(icerik.get(i).child(9).text()
							.toString().trim());

					TextView textViewIki = (TextView) vi
							.findViewById(R.id.textViewIki);
					textViewIki.setText(icerik.get(i).child(10).text()
							.toString().trim());
					// Tip ikonlarini atama //// index
					TextView textViewIndex = (TextView) vi
							.findViewById(R.id.textViewIndex);

					String tip = icerik.get(i).child(11).text().toString().trim();
					String index = icerik.get(i).child(12).text().toString().trim();

					TextView textViewTip = (TextView) vi
							.findViewById(R.id.textViewTip);
					textViewTip.setText(tip);

					// Only the four tip values "1", "10", "02" and "2" get a color; any other
					// value keeps the layout's default color.
					if (tip.equals("1")) {
						textViewTip.setTextColor(getResources().getColor(
								R.color.koyuyesil));
					} else if (tip.equals("10")) {
						textViewTip.setTextColor(getResources().getColor(
								R.color.yesil));
					} else if (tip.equals("02")) {
						textViewTip.setTextColor(getResources().getColor(
								R.color.turuncu));
					} else if (tip.equals("2")) {
						textViewTip.setTextColor(getResources().getColor(
								R.color.kirmizi));
					}
					textViewIndex.setText("INDEX " + index);

					// Unlike the team links, this href is appended after a "/" with no "./"
					// rewrite.
					mac_detayLink = "http://www.vitibet.com/"
							+ icerik.get(i).child(13).select("a")
									.attr("href");

					//-------------Detay Link

					ImageView imageViewMacDetayLink = (ImageView) vi
							.findViewById(R.id.imageViewMacDetayLink);

					imageViewMacDetayLink.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle mybundle = new Bundle();
							// mesajı taşıyoruz.
							mybundle.putString("link", mac_detayLink);
							// The detail screen is titled with both team names, e.g. "A vs B".
							mybundle.putString("baslik", takim_1_string +" vs "+takim_2_string);
							mybundle.putString("backtitle", baslik);
							MainActivity.ReklamSayar();
							// myFragment adlı fragmentımızı tanımlıyoruz.
							MacDetayFragment myfragment = new MacDetayFragment();
							// fragment'ımıza verdiğimiz mesajı gönderiyoruz.
							myfragment.setArguments(mybundle);
							FragmentManager fragmentManager = getActivity()
									.getSupportFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager
									.beginTransaction();

							fragmentTransaction.add(R.id.fragment_continer,
									myfragment);
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
							fragmentManager.executePendingTransactions();

						}
					});

					layoutchild.addView(vi);

					macsayaci++;
				}
			}
			// Zero means the loop found neither headers nor matches, so the placeholder is shown.
			if (macsayaci <= 0) { // o gune ait al mac yoksa //yerel olarak
				// yazağimiz xml sayfayi cagirir
				MacYok();
			}
			progress.dismiss();
		} catch (Exception e) {
			// On an exception the placeholder is shown only if layoutchild was found; MacYok
			// itself does nothing once some row is already there.
			if (layoutchild != null) MacYok();
			progress.dismiss();
		}
	}

    /**
     * Adds the nomach layout only to an empty list, so partly built results are never covered by
     * it.
     */
    void MacYok(){
        if (layoutchild.getChildCount() == 0) {
            View vi = getLayoutInflater().inflate(R.layout.nomach, null);
            layoutchild.addView(vi);
        }
    }
	public void Football() {
		if (isNetworkAvailable(context)) {

			progress = ProgressDialog.show(context, "Please wait !", "Loading data...", true);
			// The download uses the link from the arguments; an empty link fails in Calisma and
			// ends in the failure toast.
			futball_linkleri = link;
			new Calisma().execute();
		} else {
			Toast.makeText(context, getResources().getString(R.string.InternetYok), Toast.LENGTH_LONG).show();
		}
	}

	public boolean isNetworkAvailable(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Same download as the league list: body on HTTP 200, null on other statuses or any exception,
	 * after dismissing the dialog.
	 */
	public class Calisma extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// On failure null is returned
			String icerik = null;

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(futball_linkleri);
				HttpResponse response = httpClient.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();

					icerik = out.toString();

				} else {
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (Exception e) {
				progress.dismiss();
				Log.d("hata", e.toString());
			}

			return icerik;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Runs on the UI thread: null shows the failure toast, otherwise the HTML is parsed.
			if (result == null)
				Toast.makeText(context, R.string.VeriAlinamadi, Toast.LENGTH_LONG).show();
			else
				Veriisle(result);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context=context;
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The root view must be focusable and focused for its key listener to receive the back
		// key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				// Only the back key's release is handled; the press and every other key return
				// false and pass through.
				if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
				{
					// Back key is consumed here: restore the title and pop this fragment
					getActivity().setTitle(backtitle);
					FragmentManager fm = getFragmentManager();
					// The pop is skipped when the back stack is empty, but the event is still
					// consumed and the title still changes.
					if (fm != null && fm.getBackStackEntryCount() > 0) {
						fm.popBackStackImmediate();
					}
					return true;
				}
				return false; 
			}
		});
	}

}
