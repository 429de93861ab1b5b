/*
 * Downloads a tips page over HTTP on a background task, parses it with Jsoup and fills a vertical
 * list with one row per league, each showing the league name and flag. onCreate starts the load
 * through Football, which shows a progress dialog. Calisma downloads the HTML and, back on the UI
 * thread, hands it to Veriisle, which builds the rows and dismisses the dialog. Tapping a row
 * pushes a LagueUlkeFragment with that league's link and title.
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

public class AllLaguesFragment extends Fragment {
	/**
	 * URL that Calisma downloads; Football sets it just before starting the task.
	 */
	String futball_linkleri;
	ProgressDialog progress;
	boolean tips = false;
	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreate, so Football can already
	 * use it for the dialog, toasts and Picasso.
	 */
	Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTitle(getResources().getString(R.string.title_allligs));
		
		// Loading starts before the view exists; the rows are only added later, in onPostExecute,
		// once getView can return the layout.
		Football();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_alllagues, container, false);
	}

	/**
	 * Rebuilds the league list from the page HTML; on any exception it only dismisses the dialog,
	 * leaving whatever rows were already added.
	 */
	private void Veriisle(String html) {

		try {
			LinearLayout layoutchild = (LinearLayout) getView().findViewById(R.id.LinearLayout1);

			// Clears rows from an earlier load so they are not duplicated.
			if(layoutchild.getChildCount() > 0) layoutchild.removeAllViews();

			Document doc = Jsoup.parse(html,"UTF-8");

			// getElementById returns null when the page has no such element; the call on it then
			// throws and lands in the catch below.
			Elements icerik = doc.getElementById("primarne").children();

			// Only list items after the "kokos" marker are leagues
			boolean kokos = false;
			for (int i = 0; i < icerik.size(); i++) {
				if (icerik.get(i).tagName().equals("kokos")) {
					kokos = true;
				}
				if (icerik.get(i).tagName().equals("li") && kokos == true) {
				
					View vi = getLayoutInflater().inflate(
							R.layout.top_all_lagues_item, null);
					// The first child of each item is the league's anchor: its text becomes the
					// title and its href the link passed to the next screen.
					final String lig_adi = icerik.get(i).child(0).text().toString().trim();
					TextView textViewTipsTitle = (TextView) vi
							.findViewById(R.id.textViewTipsTitle);
					textViewTipsTitle.setText(lig_adi);
					final String sayfaLinki = icerik.get(i).child(0).attr("href");
					ImageView imageViewBayrak = (ImageView) vi
							.findViewById(R.id.imageViewBayrak);

					// The src is made relative to the site root before the host is prepended, e.g.
					// "./img/a.png" becomes "/img/a.png".
					String bayrak =
							"http://www.vitibet.com"
							+ icerik.get(i).child(0).child(0)
							.select("img").attr("src").replace("./", "/");

					Picasso.with(context).load(bayrak).into(imageViewBayrak);
					vi.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle mybundle = new Bundle();
							// mesajı taşıyoruz.
							mybundle.putString("link", sayfaLinki);
							mybundle.putString("baslik", lig_adi);
							// backtitle lets the next screen restore this title when back is
							// pressed there.
							mybundle.putString("backtitle", getResources().getString(R.string.title_allligs));
							MainActivity.ReklamSayar();
							// myFragment adlı fragmentımızı tanımlıyoruz.
							LagueUlkeFragment myfragment = new LagueUlkeFragment();
							// fragment'ımıza verdiğimiz mesajı gönderiyoruz.
							myfragment.setArguments(mybundle);
							FragmentManager fragmentManager = getActivity()
									.getSupportFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager
									.beginTransaction();

							// add, not replace, keeps this list under the new screen, and
							// addToBackStack lets back remove it again; executePendingTransactions
							// runs the commit at once instead of waiting for the next main-loop
							// pass.
							fragmentTransaction.add(R.id.fragment_continer,
									myfragment);
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
							fragmentManager.executePendingTransactions();

						}
					});
					layoutchild.addView(vi);

				}
			}

			//Xml den kişisel bir ekleme layoutu
			View vi = getLayoutInflater().inflate(
					R.layout.ulke_arasi_bosluk, null);
			// One spacer row is appended after the last league, even when no league matched.
			layoutchild.addView(vi);

			progress.dismiss();

		} catch (Exception e) {
			progress.dismiss();
		}


	}

	public void Football() {
		if (isNetworkAvailable(context)) {

			progress = ProgressDialog.show(context, "Please wait !",
					"Loading data...", true);
			futball_linkleri = "http://www.vitibet.com/index.php?clanek=quicktips_toptips&sekce=fotbal&lang=en";
			new Calisma().execute();
		} else {
			Toast.makeText(context, getResources().getString(R.string.InternetYok), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Runs the GET on a background thread and returns the body as a String, or null on a non-200
	 * status or any exception.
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
					// Closing the content releases the connection; the IOException thrown next is
					// caught below, so icerik stays null.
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

			// Runs on the UI thread: null shows the failure toast, anything else is parsed into
			// rows.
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

}
