package com.zenrezo.footballprediction.bettingtips;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vitibet.VitibetSite;

/** The app's start here: the site stand-in, then MainActivity under Robolectric; prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		HttpServer site = VitibetSite.start(Paths.get(System.getProperty("data", "stubs/vitibet")));
		try {
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			Ekran.bekle();
			System.out.println("== " + activity.getTitle());
			for (String row : Ekran.satirlar(activity))
				System.out.println(row);
		} finally {
			site.stop(0);
		}
	}
}
