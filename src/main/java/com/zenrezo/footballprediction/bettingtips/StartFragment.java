/*
 * Loads a page of football tips from a fixed site and renders it as a scrolling list of league
 * headers and match rows. onAttach stores the context. onCreate calls Football, which checks
 * connectivity, shows a progress dialog, stores the page URL and starts Calisma. Calisma downloads
 * the page off the main thread and hands the HTML to Veriisle. Veriisle parses the table rows into
 * inflated views and wires taps on team names and match icons to detail fragments. The dialog is
 * dismissed either on download failure or at the end of parsing.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

public class StartFragment extends Fragment {
	boolean tips = false;
	/**
	 * Created in Football; dismissed by Calisma on download failure, otherwise by Veriisle after
	 * parsing.
	 */
	ProgressDialog progress;
	/**
	 * Holds the page URL; Football must set it before starting Calisma, whose doInBackground reads
	 * it instead of its own arguments.
	 */
	String futball_linkleri;
    /**
     * Set in onAttach and used for the connectivity check, the progress dialog, toasts and
     * Picasso.
     */
    Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTitle(getResources().getString(R.string.title_start));
		// Starts one load per fragment creation; the rows are drawn later, in onPostExecute, once
		// the download completes.
		Football();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_start, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		getActivity().setTitle(getResources().getString(R.string.title_start));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The switch has only a default branch, so every item is passed to the superclass.
		switch (item.getItemId()) {
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches the body of futball_linkleri and returns it as a string, or null on any failure, so
	 * onPostExecute has a single signal to branch on.
	 */
	public class Calisma extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// veriler starts as the URL and is replaced by the page body on success.
			String veriler = futball_linkleri;
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(veriler);
				HttpResponse response = client.execute(get);

				StatusLine statusLine = response.getStatusLine();
				// Only a 200 response keeps its body; any other status throws into the catch below
				// and ends as null.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					// toString decodes the bytes with the platform default charset.
					veriler = out.toString();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}

			} catch (Exception e) {
				// The failure path dismisses the dialog here because Veriisle will not run.
				progress.dismiss();
				Log.d("hata", e.toString());
				veriler = null;
			}

			return veriler;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null result shows a toast and leaves the list unchanged.
			if (result == null)
				Toast.makeText(context, R.string.VeriAlinamadi, Toast.LENGTH_LONG).show();
			else
				Veriisle(result);
		}

	}

	/**
	 * Walks every tr inside elements of class tabulkaquick and classifies each row by the class of
	 * its first cell: odseknutiligy rows become league headers and standardbunka rows become match
	 * rows. Any other row is ignored.
	 */
	private void Veriisle(String htmlPage) {
		try {
			Document doc = Jsoup.parse(htmlPage, "UTF-8");

			LinearLayout linearLayout = (LinearLayout)getView().findViewById(
					R.id.LinearLayout1);
			// Clears earlier content so a repeated parse does not append duplicate rows.
			if (linearLayout.getChildCount() > 0)
				linearLayout.removeAllViews();

			Elements tables = doc.select(".tabulkaquick");
			Elements rows = tables.select("tr");
			// Stays false until the first header, so a spacer goes only between leagues: headers A
			// then B give header A, spacer, header B.
			boolean flagyok = false;

			for (int i = 0; i < rows.size(); i++) {
				// a row that fails to parse is skipped
				try {
					// A row without a first cell throws and is dropped by the outer catch.
					if (rows.get(i).child(0).hasClass("odseknutiligy")) {

						if (flagyok)
							linearLayout.addView(getLayoutInflater().inflate(
									R.layout.ulke_arasi_bosluk, null));

						flagyok = true;

						View m = getLayoutInflater().inflate(R.layout.title_ulke,
								null);
						TextView baslik = ((TextView) m
								.findViewById(R.id.textViewTipsTitle));
						baslik.setText(rows.get(i).child(0).child(0).text()
								.toString());

						ImageView imageViewBayrak = (ImageView) m
								.findViewById(R.id.imageViewBayrak);
						// The flag image URL is a string resource prefix followed by the src
						// attribute of the img in the header cell.
						Uri ur = Uri.parse(getResources().getString(R.string.siteurl_for_image)
								+ rows.get(i).child(0).child(0).select("img")
										.attr("src"));
						Picasso.with(context).load(ur)
								.into(imageViewBayrak);

						linearLayout.addView(m);

					} else if (rows.get(i).child(0).hasClass("standardbunka")) {

						View m = getLayoutInflater().inflate(
								R.layout.puan_takim_adi, null);

						TextView baslik = (TextView) m
								.findViewById(R.id.textViewTipsTitle);

						TextView Takim_1 = (TextView) m
								.findViewById(R.id.textViewTakim1);
						TextView Takim_2 = (TextView) m
								.findViewById(R.id.textViewTakim2);

						baslik.setText(rows.get(i).child(0).text().toString()
								.trim());

						// Team names come from cells 1 and 2. Their links get "./" replaced by "/"
						// before the fixed host is prepended, so "./x" becomes host + "/x".
						final String takim_1_string = rows.get(i).child(1).text()
								.toString().trim();
						final String takim_1_link = "http://www.vitibet.com"
								+ rows.get(i).child(1).select("a").attr("href")
										.replace("./", "/");

						Takim_1.setText(takim_1_string);
						// A tap passes link, title and back title in a Bundle, calls
						// MainActivity.ReklamSayar, then adds a TeamDetayFragment on top of the
						// container with a back stack entry. Pending transactions are executed at
						// once.
						Takim_1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Bundle veri = new Bundle();
								veri.putString("link", takim_1_link);
								veri.putString("baslik", takim_1_string);
								veri.putString("backtitle",getResources().getString(R.string.title_start));
								MainActivity.ReklamSayar();

								TeamDetayFragment mactips = new TeamDetayFragment();
								mactips.setArguments(veri);

								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								FragmentTransaction ft = fragmentManager.beginTransaction();
								ft.add(R.id.fragment_continer, mactips);
								ft.addToBackStack(null);
								ft.commit();
								fragmentManager
										.executePendingTransactions();

							}
						});

						final String takim_2_string = rows.get(i).child(2).text()
								.toString().trim();
						final String takim_2_link = "http://www.vitibet.com"
								+ rows.get(i).child(2).select("a").attr("href")
										.replace("./", "/");
						Takim_2.setText(takim_2_string);

						Takim_2.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Bundle veri = new Bundle();
								veri.putString("link", takim_2_link);
								veri.putString("baslik", takim_2_string);
								veri.putString("backtitle",getResources().getString(R.string.title_start));
								MainActivity.ReklamSayar();

								TeamDetayFragment mactips = new TeamDetayFragment();
								mactips.setArguments(veri);

								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								FragmentTransaction ft = fragmentManager.beginTransaction();
								ft.add(R.id.fragment_continer, mactips);
								ft.addToBackStack(null);
								ft.commit();
								fragmentManager
										.executePendingTransactions();
							}
						});

						// Cells 3 to 11 hold the score, the three numbers, the tip, the index and
						// the match link. Reading past the last cell throws before m is added.
						try {

							TextView scorebirlikte = (TextView) m
									.findViewById(R.id.textViewScore);
							TextView bir = (TextView) m
									.findViewById(R.id.textViewBir);
							TextView sifir = (TextView) m
									.findViewById(R.id.textViewSifir);
							TextView iki = (TextView) m
									.findViewById(R.id.textViewIki);
							TextView tip = (TextView) m
									.findViewById(R.id.textViewTip);
							TextView index = (TextView) m
									.findViewById(R.id.textViewIndex);

							// The three cells are joined without a separator, so texts "a", "b"
							// and "c" display as "abc".
							scorebirlikte.setText(rows.get(i).child(3).text()
									.toString()
									+ rows.get(i).child(4).text().toString()
									+ rows.get(i).child(5).text().toString());
							bir.setText((rows.get(i).child(6).text()).toString()
									.trim());
							sifir.setText((rows.get(i).child(7).text()).toString()
									.trim());
							iki.setText((rows.get(i).child(8).text()).toString()
									.trim());
							String tipdeger = (rows.get(i).child(9).text())
									.toString().trim();
							String indexdeger = (rows.get(i).child(10).text())
									.toString().trim();
							tip.setText(tipdeger);
							// Only the tips "1", "10", "02" and "2" are recoloured; any other
							// value keeps the colour from the layout.
							if (tipdeger.equals("1"))
								tip.setTextColor(getResources().getColor(R.color.koyuyesil));
							else if (tipdeger.equals("10"))
								tip.setTextColor(getResources().getColor(R.color.yesil));
							else if (tipdeger.equals("02"))
								tip.setTextColor(getResources().getColor(R.color.turuncu));
							else if (tipdeger.equals("2"))
								tip.setTextColor(getResources().getColor(R.color.kirmizi));

							index.setText("INDEX " + indexdeger);

							// Unlike the team links, this href is appended after a "/" with no
							// "./" replacement.
							final String mac_detayLink = "http://www.vitibet.com/"
									+ rows.get(i).child(11).select("a")
											.attr("href");

							ImageView maclinki = (ImageView) m
									.findViewById(R.id.imageViewMacDetayLink);

							maclinki.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Bundle veri = new Bundle();
									veri.putString("link", mac_detayLink);
									// The detail title combines both team names, for example "A vs
									// B".
									veri.putString("baslik", takim_1_string + " vs "
											+ takim_2_string);
									veri.putString("backtitle",getResources().getString(R.string.title_start));

									MainActivity.ReklamSayar();

									MacDetayFragment mactips = new MacDetayFragment();
									mactips.setArguments(veri);
									FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
									FragmentTransaction ft = fragmentManager.beginTransaction();
									ft.add(R.id.fragment_continer, mactips);
									ft.addToBackStack(null);
									ft.commit();
									fragmentManager.executePendingTransactions();

								}
							});
						} catch (Exception e) {
							// an incomplete match row is not shown
							continue;
						}

						try {
							// A failure to add the view is ignored, so the row is silently
							// missing.
							linearLayout.addView(m);
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
			}

			// The empty-state text appears only when the page has no tr rows at all. Rows that
			// match neither class leave an empty list with the scroll view still visible.
			if (rows.size() == 0) {
				((TextView) getActivity().findViewById(R.id.macyok))
						.setVisibility(View.VISIBLE);
				((ScrollView) getActivity().findViewById(R.id.scrollView))
						.setVisibility(View.GONE);
			}

			// On the success path the dialog is closed only after every row has been added.
			progress.dismiss();

		} catch (Exception e) {
			// A parse failure still dismisses the dialog, leaving whatever rows were already
			// added.
			progress.dismiss();
		}
	}

	/**
	 * Sets the URL field before execute because Calisma reads it from the field rather than from
	 * its parameters.
	 */
	public void Football() {
		if (isNetworkAvailable(context)) {

			// This overload shows an indeterminate dialog that the user cannot cancel.
			progress = ProgressDialog.show(context, "Please wait !",
					"Loading data...", true);
			futball_linkleri = "http://www.vitibet.com/index.php?clanek=quicktips&sekce=fotbal&lang=en";
			new Calisma().execute();

		} else
			Toast.makeText(context,
                    getResources().getString(R.string.InternetYok), Toast.LENGTH_LONG)
					.show();
	}

	/**
	 * Returns true only when an active network exists and reports being connected. With no active
	 * network the first test is false and isConnected is not called.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected();
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so the context is already set when Football uses it.
        this.context = context;
    }
}
