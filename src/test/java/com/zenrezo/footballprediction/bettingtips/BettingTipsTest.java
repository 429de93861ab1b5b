package com.zenrezo.footballprediction.bettingtips;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vitibet.VitibetSite;

/** Each job of the app, driven from MainActivity as a user does, against the site stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class BettingTipsTest {
	/**
	 * Each constant is one row as Ekran.metin joins it: home, predicted score, away, the 1/X/2
	 * shares, tip, "INDEX" and the index value. Tests put the kick-off time in front on today's
	 * screen and the date in front on league and 7-day screens.
	 */
	static final String ARSENAL_CITY = "Arsenal 2:1 Manchester City 46% 28% 26% 1 INDEX 12.4";
	static final String SEVILLA_BARCELONA = "Sevilla 0:2 Barcelona 18% 24% 58% 2 INDEX 18.7";
	static final String VALENCIA_REAL = "Valencia 1:2 Real Madrid 25% 30% 45% 02 INDEX 8.9";

	/**
	 * Replaced in withNoMatchTheListScreensShowMacyok, so siteStop stops whichever server is
	 * current.
	 */
	HttpServer site;
	MainActivity activity;

	@Before
	public void siteStart() throws Exception {
		site = VitibetSite.start(Paths.get("stubs/vitibet"));
	}

	@After
	public void siteStop() {
		site.stop(0);
	}

	/**
	 * Touch mode has to be set before setupActivity creates the activity. setupActivity returns
	 * only after the create, start and resume calls, and bekle then waits out the first download.
	 */
	void baslat() throws Exception {
		// a phone's user touches the screen
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		activity = Robolectric.setupActivity(MainActivity.class);
		Ekran.bekle();
	}

	void menu(int id) throws Exception {
		// The shadow sends the item to the activity's options-menu handling, as a tap on that menu
		// entry would.
		shadowOf(activity).clickMenuItem(id);
		Ekran.bekle();
	}

	void tikla(View view) throws Exception {
		view.performClick();
		Ekran.bekle();
	}

	View satir(int i) {
		// Counts every child of the top screen's list, including rows that satirlar drops for
		// showing no text. On today's screen satirlar gives four rows, yet tipRengi(4) reads a
		// fifth child.
		return Ekran.liste(activity).getChildAt(i);
	}

	String metin(int id) {
		return Ekran.metin(activity.findViewById(id));
	}

	int renk(int color) {
		// Resolves the colour resource to its ARGB value so it can be compared with
		// getCurrentTextColor or a ColorDrawable's colour.
		return activity.getResources().getColor(color);
	}

	/**
	 * Uses the same dd.MM.yyyy pattern and the same offset from today as VitibetSite.date, so
	 * gun(2) names the day of a match stored with day 2.
	 */
	static String gun(int day) {
		return LocalDate.now().plusDays(day).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
	}

	/**
	 * Both events are needed: Activity only starts tracking the back key on ACTION_DOWN and calls
	 * onBackPressed on the matching ACTION_UP. Nothing waits here, so callers run bekle when a
	 * download is involved.
	 */
	void geri() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	int ekranSayisi() {
		// Each open screen is one child of fragment_continer. Ekran.liste reads the last child as
		// the screen on top.
		return ((ViewGroup) activity.findViewById(R.id.fragment_continer)).getChildCount();
	}

	@Test
	public void launchShowsTodaysTipsByLeague() throws Exception {
		baslat();
		assertEquals("Today's tips", activity.getTitle().toString());
		// Liverpool - Chelsea is played today but has no prediction yet: its incomplete row is left out
		assertEquals(asList("England - Premier League", "18:30 " + ARSENAL_CITY, "Spain - La Liga",
				"21:00 " + SEVILLA_BARCELONA), Ekran.satirlar(activity));
	}

	@Test
	public void topLeaguesListTheLeaguesBeforeKokosAndOpenOne() throws Exception {
		baslat();
		menu(R.id.menu_topligs);
		assertEquals("Top leagues", activity.getTitle().toString());
		assertEquals(asList("England - Premier League", "Spain - La Liga"), Ekran.satirlar(activity));
		// Child 1 is "Spain - La Liga" here, because the top-leagues list has no text-less rows
		// before it.
		tikla(satir(1));
		assertEquals("Spain - La Liga", activity.getTitle().toString());
		assertEquals(asList("Spain - La Liga", gun(0) + " " + SEVILLA_BARCELONA, gun(2) + " " + VALENCIA_REAL),
				Ekran.satirlar(activity));
	}

	@Test
	public void allLeaguesListTheLeaguesAfterKokosAndOpenOne() throws Exception {
		baslat();
		menu(R.id.menu_allligs);
		assertEquals("All leagues", activity.getTitle().toString());
		assertEquals(asList("Germany - Bundesliga", "Scotland - Premiership"), Ekran.satirlar(activity));
		tikla(satir(0));
		assertEquals("Germany - Bundesliga", activity.getTitle().toString());
		assertEquals(asList("Germany - Bundesliga", gun(5) + " Bayern 1:1 Dortmund 38% 35% 27% 0 INDEX 0.4"),
				Ekran.satirlar(activity));
	}

	@Test
	public void aLeagueWithNoComingMatchShowsNomach() throws Exception {
		baslat();
		menu(R.id.menu_allligs);
		tikla(satir(1));
		assertEquals("Scotland - Premiership", activity.getTitle().toString());
		// Scotland has no coming match, so the screen shows only the nomach text.
		assertEquals(asList(activity.getString(R.string.nomach)), Ekran.satirlar(activity));
	}

	@Test
	public void tipsFor7DaysListTheComingWeek() throws Exception {
		baslat();
		menu(R.id.menu_tips7days);
		assertEquals("Tips for 7 days", activity.getTitle().toString());
		// The first row is the column heading, then the matches in day order.
		assertEquals(asList("1 X 2 Tip Index", gun(0) + " " + ARSENAL_CITY, gun(0) + " " + SEVILLA_BARCELONA,
				gun(2) + " " + VALENCIA_REAL, gun(3) + " Chelsea 1:1 Arsenal 34% 33% 33% 10 INDEX 3.1",
				gun(5) + " Bayern 1:1 Dortmund 38% 35% 27% 0 INDEX 0.4"), Ekran.satirlar(activity));
	}

	int tipRengi(int row) {
		return ((TextView) satir(row).findViewById(R.id.textViewTip)).getCurrentTextColor();
	}

	@Test
	public void tipColoursFollowTheTip() throws Exception {
		baslat();
		// Tip text decides the colour, as this 7-day list shows: "1" gives koyuyesil (Arsenal),
		// "2" kirmizi (Sevilla), "02" turuncu (Valencia), "10" yesil (Chelsea - Arsenal), and
		// Bayern's "0" gets none of the four. On today's screen the Sevilla row is child 4.
		assertEquals(renk(R.color.koyuyesil), tipRengi(1));
		assertEquals(renk(R.color.kirmizi), tipRengi(4));
		menu(R.id.menu_tips7days);
		assertEquals(renk(R.color.koyuyesil), tipRengi(1));
		assertEquals(renk(R.color.kirmizi), tipRengi(2));
		assertEquals(renk(R.color.turuncu), tipRengi(3));
		assertEquals(renk(R.color.yesil), tipRengi(4));
		assertFalse(asList(renk(R.color.koyuyesil), renk(R.color.yesil), renk(R.color.turuncu),
				renk(R.color.kirmizi)).contains(tipRengi(5)));
		menu(R.id.menu_topligs);
		tikla(satir(1));
		assertEquals(renk(R.color.kirmizi), tipRengi(1));
		assertEquals(renk(R.color.turuncu), tipRengi(2));
	}

	@Test
	public void theMatchIconOpensItsAnalysis() throws Exception {
		baslat();
		// The icon sits in the Arsenal - Manchester City row, which is child 1 of today's list.
		tikla(satir(1).findViewById(R.id.imageViewMacDetayLink));
		assertEquals("Arsenal vs Manchester City", activity.getTitle().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.genel_continer).getVisibility());
		int[] ids = {R.id.takim_adi, R.id.skor, R.id.takim_2, R.id.text_index, R.id.yuzde_1, R.id.yuzde_orta,
				R.id.yuzde_2, R.id.power_value_1, R.id.power_value_2, R.id.recent_from_value_1,
				R.id.recent_from_value_2, R.id.total_1, R.id.total_sayi_1, R.id.total_sayi_2, R.id.total_defence_1,
				R.id.total_defence_2, R.id.home_2, R.id.home_sayi_1, R.id.home_sayi_2, R.id.home_defence_1,
				R.id.home_defence_2, R.id.away_1, R.id.away_sayi_1, R.id.away_sayi_2, R.id.away_defence_1,
				R.id.away_defence_2};
		// These values follow from the played matches in the rows below. Arsenal won 1 and 2
		// matches, drew 1 and lost 1, so it has 7 of 12 points, giving power 58, and form WDLW. It
		// scored 6 in 4 matches (1.50) and conceded 6, shown as "6 | 1.50".
		String[] shown = {"Arsenal", "2:1", "Manchester City", "Index 12.4", "46%", "28%", "26%", "58", "58",
				"WDLW", "WLWD", "Total: Arsenal", "1.50", "2.00", "6 | 1.50", "3 | 0.75", "Home: Manchester City",
				"2.00", "3.50", "3 | 1.50", "1 | 0.50", "Away: Arsenal", "1.00", "0.50", "3 | 1.50", "2 | 1.00"};
		for (int i = 0; i < ids.length; i++)
			assertEquals(shown[i], metin(ids[i]));

		ViewGroup gecmis = activity.findViewById(R.id.layout_gecmis_maclar);
		// The first five rows hold each side's last matches in newest-first order. After the "Last
		// home / Last away" heading come Arsenal's home matches beside City's away ones.
		assertEquals(asList("Last matches: Arsenal Last matches: Manchester City",
				"Liverpool - Arsenal 0:1 Manchester City - Chelsea 4:0",
				"Arsenal - Liverpool 2:2 Chelsea - Manchester City 1:0",
				"Manchester City - Arsenal 3:1 Manchester City - Arsenal 3:1",
				"Arsenal - Chelsea 2:1 Liverpool - Manchester City 1:1",
				"Last home: Arsenal Last away: Manchester City",
				"Arsenal - Liverpool 2:2 Chelsea - Manchester City 1:0",
				"Arsenal - Chelsea 2:1 Liverpool - Manchester City 1:1"), Ekran.satirlar(gecmis));
		// Child 3 is the row with Arsenal's 2:2 draw (mac_blue) beside City's 1:0 loss (mac_red).
		// Child 2 holds Arsenal's 0:1 win at Liverpool (mac_green).
		View last = gecmis.getChildAt(3);
		assertEquals(renk(R.color.mac_blue),
				((TextView) last.findViewById(R.id.gacmis_home_skor_1)).getCurrentTextColor());
		assertEquals(renk(R.color.mac_red),
				((TextView) last.findViewById(R.id.gacmis_home_skor_2)).getCurrentTextColor());
		assertEquals(renk(R.color.mac_green),
				((TextView) gecmis.getChildAt(2).findViewById(R.id.gacmis_home_skor_1)).getCurrentTextColor());
	}

	/** wins, draws and losses, then the goals' rows, each a count and a share */
	void sekme(String points, String... figures) {
		// Ids go in the order of the figures argument. Only the first figures.length ids are
		// checked, so a call can stop after any pair.
		int[] ids = {R.id.all_wins_bolum, R.id.all_wins_yuzde, R.id.all_draw_bolum, R.id.all_draw_yuzde,
				R.id.all_losses_bolum, R.id.all_losses_yuzde, R.id.all_goals_scored_bolum,
				R.id.all_goals_scored_avg, R.id.all_goals_received_bolum, R.id.all_goals_received_avg,
				R.id.all_goals_total_bolum, R.id.all_goals_total_avg, R.id.all_goals_under_bolum,
				R.id.all_goals_under_avg, R.id.all_goals_over_bolum, R.id.all_goals_over_avg,
				R.id.all_matches_scored_yes_x, R.id.all_matches_scored_yes_yuzde, R.id.all_matches_scored_no_x,
				R.id.all_matches_scored_no_yuzde, R.id.all_matches_received_yes_x,
				R.id.all_matches_received_yes_yuzde, R.id.all_matches_received_no_x,
				R.id.all_matches_received_no_yuzde};
		assertEquals(points, metin(R.id.all_pts));
		for (int i = 0; i < figures.length; i++)
			assertEquals(figures[i], metin(ids[i]));
	}

	@Test
	public void aTeamsNameOpensItsProfileAndTabs() throws Exception {
		baslat();
		// Opens the profile through the away team's name in the Arsenal - Manchester City row.
		tikla(satir(1).findViewById(R.id.textViewTakim2));
		assertEquals("Team details", activity.getTitle().toString());
		assertEquals("Manchester City", metin(R.id.takim_adi));
		// City's four played matches, 4:0 W, 0:1 L, 3:1 W and 1:1 D, give 7 points, 8 goals scored
		// (2.00 a match), 3 received (0.75), 2 of 4 matches under 2.5 goals, 3 of 4 with a City
		// goal and 3 of 4 with a goal conceded.
		sekme("Points 7", "2/4", "50%", "1/4", "25%", "1/4", "25%", "8", "2.00", "3", "0.75", "11", "2.75", "2/4",
				"50%", "2/4", "50%", "3/4", "75%", "1/4", "25%", "3/4", "75%", "1/4", "25%");
		ViewGroup played = activity.findViewById(R.id.gecmis_maclar_continer);
		// Played matches are listed newest first, with their dates a week apart before today.
		assertEquals(asList(gun(-7) + " Manchester City 4:0 Chelsea W", gun(-14) + " Chelsea 1:0 Manchester City L",
				gun(-21) + " Manchester City 3:1 Arsenal W", gun(-28) + " Liverpool 1:1 Manchester City D"),
				Ekran.satirlar(played));
		// The result cell's colour follows each row's W, L, W and D.
		int[] colours = {R.color.mac_green, R.color.mac_red, R.color.mac_green, R.color.mac_blue};
		for (int i = 0; i < 4; i++)
			assertEquals(renk(colours[i]), ((ColorDrawable) played.getChildAt(i).findViewById(R.id.team_sonuc)
					.getBackground()).getColor());
		assertEquals(renk(R.color.siyah),
				((TextView) played.getChildAt(0).findViewById(R.id.team_name_1)).getCurrentTextColor());

		// There is no bekle here, so each tab's figures must be on screen right after the click.
		// The home tab has City's 4:0 and 3:1 wins (6 points, 7 goals, 3.50 a match). The away tab
		// has the 0:1 loss and 1:1 draw (1 point, 1 goal).
		activity.findViewById(R.id.btn_tab2).performClick();
		sekme("Points 6", "2/2", "100%", "0/2", "0%", "0/2", "0%", "7", "3.50");
		activity.findViewById(R.id.btn_tab3).performClick();
		sekme("Points 1", "0/2", "0%", "1/2", "50%", "1/2", "50%", "1", "0.50");
		activity.findViewById(R.id.btn_tab1).performClick();
		sekme("Points 7", "2/4", "50%");
	}

	@Test
	public void theBackKeyClosesADetailScreenAndRestoresTheTitle() throws Exception {
		baslat();
		menu(R.id.menu_topligs);
		tikla(satir(0));
		tikla(satir(1).findViewById(R.id.imageViewMacDetayLink));
		// Top leagues, the league and the analysis are stacked as three screens.
		assertEquals(3, ekranSayisi());
		geri();
		assertEquals(2, ekranSayisi());
		// Closing the analysis brings the league's title back.
		assertEquals("England - Premier League", activity.getTitle().toString());
		tikla(satir(1).findViewById(R.id.textViewTakim1));
		assertEquals("Team details", activity.getTitle().toString());
		geri();
		assertEquals("England - Premier League", activity.getTitle().toString());
		geri();
		// Closing the team screen and then the league leaves only the first screen, with its own
		// title restored.
		assertEquals(1, ekranSayisi());
		assertEquals("Top leagues", activity.getTitle().toString());
	}

	@Test
	public void goingBackBeforeADetailScreenLoadsLeavesTheScreenBelow() throws Exception {
		baslat();
		menu(R.id.menu_topligs);
		// performClick without bekle, so the back key arrives while the league page is still
		// downloading.
		satir(0).performClick();
		geri(); // the league's page is still on its way
		Ekran.bekle();
		// A screen whose download finishes after the back key must not be added on top.
		assertEquals(1, ekranSayisi());
		tikla(satir(0));
		satir(1).findViewById(R.id.textViewTakim1).performClick();
		geri();
		Ekran.bekle();
		// The team screen cancelled this way also leaves the league screen alone on top of the
		// first one.
		assertEquals(2, ekranSayisi());
	}

	@Test
	public void aFailedDownloadSaysSo() throws Exception {
		baslat();
		// With the site down after launch, the analysis download fails and a VeriAlinamadi toast
		// appears.
		site.stop(0);
		tikla(satir(1).findViewById(R.id.imageViewMacDetayLink));
		assertEquals(activity.getString(R.string.VeriAlinamadi), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoConnectionTheScreenSaysSoAndStaysEmpty() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app shows the InternetYok toast, shows no loading dialog, and
		// leaves the list empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		baslat();
		assertEquals(activity.getString(R.string.InternetYok), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(Ekran.satirlar(activity).isEmpty());
	}

	@Test
	public void withNoMatchTheListScreensShowMacyok() throws Exception {
		site.stop(0);
		Path data = Files.createTempDirectory("vitibet");
		Files.copy(Paths.get("stubs/vitibet/leagues.txt"), data.resolve("leagues.txt"));
		// The only match is a played one (day -7), so no list screen has a coming match to show.
		Files.write(data.resolve("matches.txt"), asList("eng | -7 | 16:00 | Arsenal | Chelsea | 2:1"));
		site = VitibetSite.start(data);
		baslat();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.macyok).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.scrollView).getVisibility());
		menu(R.id.menu_tips7days);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.macyok).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.scrollView).getVisibility());
	}
}
