/*
 * Tests MainActivity under Robolectric by pressing its views and calling its callbacks directly,
 * then reading back what it did through shadows: started intents, broadcasts, toasts, dialogs,
 * wallpaper and WebView state. Each test gets a fresh activity from start(). The helpers simulate
 * what Robolectric does not do by itself. finishPage() plays the WebView's page-finished event,
 * and click() drains the main looper. install() registers fake launchers. The start buttons appear
 * only after a finished page, so openManager() must finish a page before it presses the manager
 * button. Tests whose action finishes the activity call start() again to get a new one.
 */
package com.elrilia.nextlauncher.theme.softtouchredbygaaanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Package names of the two launchers; the apply tests register fake home activities under
	 * them.
	 */
	private static final String TRIAL = "com.elrilia.nextlauncher.trial";
	private static final String FULL = "com.elrilia.nextlauncher";

	private MainActivity activity;
	private WebView webView;

	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = (WebView) activity.findViewById(R.id.webview);
	}

	private View view(int id)
	{
		return activity.findViewById(id);
	}

	private void click(int id)
	{
		view(id).performClick();
		// Clicks can post work to the main looper, such as dialogs, toasts or an animation start;
		// idling runs that work so the assertions see its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowWebView web()
	{
		return shadowOf(webView);
	}

	private void finishPage()
	{
		// ShadowWebView never loads pages, so the activity's own client is told that the last
		// requested URL has finished.
		web().getWebViewClient().onPageFinished(webView, web().getLastLoadedUrl());
	}

	private void openManager()
	{
		finishPage();
		click(R.id.btnOpenManager);
	}

	private String nextStartedUrl()
	{
		// getNextStartedActivity removes the intent it returns, so consecutive calls read
		// successive launches, and a call with none left gives null.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	private void assertVisibility(int visibility, int... ids)
	{
		for (int id : ids)
		{
			assertEquals(visibility, view(id).getVisibility());
		}
	}

	private void install(String packageName) throws Exception
	{
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		ComponentName home = new ComponentName(packageName, packageName + ".Home");
		// A MAIN/LAUNCHER filter on a home activity makes the package show up to intent queries as
		// an installed launcher.
		packageManager.addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(home, filter);
	}

	private void assertThemeAppliedWith(String launcher)
	{
		// get(0) is the first broadcast since start(); the call throws if the activity sent none.
		Intent broadcast = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.gau.go.launcherex.MyThemes.mythemeaction", broadcast.getAction());
		// The default 0 makes a missing extra fail the check instead of passing.
		assertEquals(1, broadcast.getIntExtra("type", 0));
		assertEquals(activity.getPackageName(), broadcast.getStringExtra("pkgname"));
		assertEquals(activity.getString(R.string.Done), ShadowToast.getTextOfLatestToast());
		assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startShowsTheLoadingScreenOverTheThemeSite()
	{
		assertEquals("https://theme-site.example/", web().getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals(Color.parseColor("#0b0b0b"), web().getBackgroundColor());
		assertVisibility(View.VISIBLE, R.id.loadingScreen, R.id.progressBar1, R.id.btnCloseHome);
		assertVisibility(View.GONE, R.id.btnOpenManager, R.id.btnPrime, R.id.btnExit);
		assertFalse(view(R.id.menu2).isShown());
	}

	@Test
	public void sidePanelTakesTwoThirdsOfTheWidthInPortrait()
	{
		// Robolectric's default screen is 320dp wide at density 1, so pixels equal dp: 320 - 320 /
		// 3 = 320 - 106 = 214, with the integer division kept.
		assertEquals(320 - 320 / 3, view(R.id.menu2).getLayoutParams().width);
	}

	@Test
	@Config(qualifiers = "land")
	public void sidePanelTakesTwoThirdsOfTheHeightInLandscape()
	{
		// Landscape swaps the default screen to 470 by 320, and the expected width is still 214,
		// taken from the 320 side.
		assertEquals(320 - 320 / 3, view(R.id.menu2).getLayoutParams().width);
	}

	@Test
	public void progressFollowsThePageAndTheFirstFinishedPageShowsTheStartButtons()
	{
		web().getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(40, ((ProgressBar) view(R.id.progressBar1)).getProgress());
		finishPage();
		assertVisibility(View.GONE, R.id.progressBar1, R.id.btnCloseHome);
		assertVisibility(View.VISIBLE, R.id.btnOpenManager, R.id.btnPrime, R.id.btnExit);
	}

	@Test
	public void openManagerHidesTheLoadingScreenAndEnablesTheMenu()
	{
		assertFalse(view(R.id.buttonMenuLeft).isEnabled());
		openManager();
		assertVisibility(View.GONE, R.id.loadingScreen, R.id.btnPrime);
		assertTrue(view(R.id.buttonMenuLeft).isEnabled());
		// A second finished page leaves btnPrime hidden, so only the first finished page reveals
		// the start buttons.
		finishPage();
		assertVisibility(View.GONE, R.id.btnPrime);
	}

	@Test
	public void menuButtonShowsAndHidesTheSideMenu()
	{
		openManager();
		click(R.id.buttonMenuLeft);
		assertTrue(view(R.id.menu2).isShown());
		click(R.id.buttonMenuLeft);
		assertFalse(view(R.id.menu2).isShown());
	}

	@Test
	public void applyPrefersTheTrialLauncher() throws Exception
	{
		install(FULL);
		// With both launchers present, the trial one is chosen whatever the order they were
		// registered in.
		install(TRIAL);
		click(R.id.applyButton);
		assertThemeAppliedWith(TRIAL);
	}

	@Test
	public void applyWithTheFullLauncherSendsTheThemeAndStartsIt() throws Exception
	{
		install(FULL);
		click(R.id.applyButton);
		assertThemeAppliedWith(FULL);
	}

	@Test
	public void applyWithoutLauncherAsksToGetTheTrial()
	{
		click(R.id.applyButton);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.buttonDialogNo).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		click(R.id.applyButton);
		// A second apply builds a new dialog, so the latest dialog is fetched again rather than
		// reused.
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.buttonDialogYes).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("https://play.google.com/store/apps/details?id=" + TRIAL, nextStartedUrl());
	}

	@Test
	public void eachWallpaperButtonSetsItsOwnWallpaper()
	{
		int[] buttons = {R.id.setWall1, R.id.setWall2, R.id.setWall3, R.id.setWall4};
		int[] walls = {R.drawable.wall1, R.drawable.wall2, R.drawable.wall3, R.drawable.wall4};
		for (int i = 0; i < buttons.length; i++)
		{
			// A new activity for each button, since every wallpaper click finishes the one before;
			// the toast count keeps growing within the test, hence i + 1.
			start();
			click(buttons[i]);
			assertTrue(WallpaperManager.getInstance(activity).hasResourceWallpaper(walls[i]));
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals(activity.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void wallpaperPanelOpensToItsHeightAndClosesHidden()
	{
		LinearLayout panel = (LinearLayout) view(R.id.wallpaperTest);
		assertEquals(View.GONE, panel.getVisibility());
		openManager();
		click(R.id.buttonMenuLeft);
		// An UNSPECIFIED measure gives the panel's natural height even while it is GONE, which is
		// the height the open animation must reach.
		int unlimited = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		panel.measure(unlimited, unlimited);
		int height = panel.getMeasuredHeight();
		assertTrue(height > 0);
		click(R.id.menuButtonNew);
		// Advancing the clock one second lets the open animation run to its end before the size is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(height, panel.getHeight());
		click(R.id.menuButtonNew);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, panel.getVisibility());
		// Closing leaves a height of 0 in the layout params as well as hiding the panel.
		assertEquals(0, panel.getLayoutParams().height);
	}

	@Test
	public void outsideLinksOpenOutside()
	{
		click(R.id.googleButton);
		assertEquals("https://social.example/author/posts", nextStartedUrl());
		click(R.id.emailButton);
		assertEquals("mailto:contact@mail.example", nextStartedUrl());
		finishPage();
		click(R.id.btnPrime);
		assertEquals("https://play.google.com/store/apps/details?id="
				+ "com.elrilia.nextlauncher.theme.softtouchredfull", nextStartedUrl());
	}

	@Test
	public void leaveButtonsClose()
	{
		click(R.id.exitButton);
		// Leaving through exitButton also clears the WebView cache.
		assertTrue(web().wasClearCacheCalled());
		assertTrue(activity.isFinishing());
		for (int id : new int[] {R.id.btnExit, R.id.btnCloseHome})
		{
			start();
			finishPage();
			// btnCloseHome is GONE after a finished page, but performClick still calls its
			// listener.
			click(id);
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void linksInsideThePage()
	{
		// False lets the WebView load the same-site https link itself; for the http link the
		// activity loads the https form, and a link to any other host opens in another app.
		assertFalse(web().getWebViewClient().shouldOverrideUrlLoading(webView, "https://theme-site.example/a"));
		assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(webView, "http://theme-site.example/b"));
		assertEquals("https://theme-site.example/b", web().getLastLoadedUrl());
		assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/c"));
		assertEquals("https://other.example/c", nextStartedUrl());
	}

	@Test
	public void backIsIgnoredBeforeTheManagerOpens()
	{
		// Until the manager opens, back neither finishes the activity nor moves the page back.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertVisibility(View.VISIBLE, R.id.loadingScreen);
		assertEquals(0, web().getGoBackInvocations());
	}

	@Test
	public void backGoesBackInThePageThenTogglesTheMenu()
	{
		openManager();
		// With page history, back goes back in the WebView and leaves the menu alone; without it,
		// back toggles the menu and the activity stays open.
		web().setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, web().getGoBackInvocations());
		assertFalse(view(R.id.menu2).isShown());
		web().setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(view(R.id.menu2).isShown());
		assertFalse(activity.isFinishing());
	}
}
