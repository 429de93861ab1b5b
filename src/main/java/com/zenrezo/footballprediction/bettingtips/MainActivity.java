/*
 * Shows one screen at a time in the fragment_continer view: a fresh start shows StartFragment, and
 * each of the four menu items swaps in its own list screen through EkranGoster, which first clears
 * the back stack. The static counter is shared by every instance and is raised only through
 * ReklamSayar.
 */
package com.zenrezo.footballprediction.bettingtips;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends FragmentActivity {
	// detail screens opened so far
	static int reklamSayaci = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// On a restore the fragment manager already brings the shown screen back, so adding one
		// here would lay a second screen over it.
		if (savedInstanceState == null)
			EkranGoster(new StartFragment());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_start:
			EkranGoster(new StartFragment());
			return true;
		case R.id.menu_topligs:
			EkranGoster(new TopLaguesFragment());
			return true;
		case R.id.menu_allligs:
			EkranGoster(new AllLaguesFragment());
			return true;
		case R.id.menu_tips7days:
			EkranGoster(new Tips7DaysFragment());
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// the list screen takes the container; the detail screens over it are closed
	void EkranGoster(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry at once; the
		// replace that follows is not added to the back stack.
		fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentManager.beginTransaction().replace(R.id.fragment_continer, fragment).commit();
	}

	public static void ReklamSayar() {
		reklamSayaci++;
	}
}
