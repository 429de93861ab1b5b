package com.zenrezo.footballprediction.bettingtips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Reads the app's screen as a user sees it: waits for a screen to load, then its rows' texts. */
class Ekran {

	/** runs the main looper until the screen's "Loading data..." dialog has gone */
	static void bekle() throws InterruptedException {
		// The loop waits 30 seconds at most. Downloads finish on other threads, so the looper is
		// idled again after each 25 ms sleep to run what they post.
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog progress = ShadowDialog.getLatestDialog();
			// No dialog at all counts as loaded. This happens, for example, when there is no
			// connection.
			if (progress == null || !progress.isShowing())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("the screen did not load");
	}

	/** the texts of a row, joined by single spaces */
	static String metin(View view) {
		// Texts are trimmed and empty ones skipped, so padding and blank views never add spaces to
		// a row.
		if (view instanceof TextView)
			return ((TextView) view).getText().toString().trim();
		List<String> parts = new ArrayList<>();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String s = metin(((ViewGroup) view).getChildAt(i));
				if (!s.isEmpty())
					parts.add(s);
			}
		return String.join(" ", parts);
	}

	/** the LinearLayout1 of the screen on top, which holds its rows */
	static ViewGroup liste(Activity activity) {
		ViewGroup container = activity.findViewById(R.id.fragment_continer);
		return container.getChildAt(container.getChildCount() - 1).findViewById(R.id.LinearLayout1);
	}

	/** the rows of the screen on top that show any text */
	static List<String> satirlar(Activity activity) {
		return satirlar(liste(activity));
	}

	static List<String> satirlar(ViewGroup list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			String s = metin(list.getChildAt(i));
			// Rows with no text are dropped, so an index into this list can differ from the same
			// row's getChildAt index.
			if (!s.isEmpty())
				rows.add(s);
		}
		return rows;
	}
}
