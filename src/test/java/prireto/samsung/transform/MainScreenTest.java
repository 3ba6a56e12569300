/*
 * Tests the main screen: its tabs and the Popular feed URLs, the first-run greeting, the Popular
 * bar shown only on the Popular tab, the loading dialog being dismissed by each tab, the banner in
 * its three forms, and the menu items that open About, mail, the site and the store.
 */
package prireto.samsung.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppCase {

	@Test
	public void theMainScreenHoldsItsTabsBarAndBannerAndGreetsAFirstRun() throws Exception {
		Drip drip = startApp();
		TabHost host = drip.getTabHost();

		assertEquals(4, host.getTabWidget().getTabCount());
		assertTrue(drip.getLocalActivityManager().getCurrentActivity() instanceof Lead);
		// The shared Popular prefix, with posts=4 as the served config is expected to give.
		String popular = splash.BASE_FEED_URL + "?linkto=source&content=full&posts=4&atts=true&sortby=";
		assertEquals(popular + "popular&period=weekly", Drip.tabs.get(4).getIntent().getStringExtra("site_name"));
		assertEquals(popular + "popular&period=monthly", Drip.tabs.get(5).getIntent().getStringExtra("site_name"));
		assertEquals(popular + "highlights", Drip.tabs.get(6).getIntent().getStringExtra("site_name"));
		// The alert still open after start is the first-run greeting from the config's popup text.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(View.GONE, Drip.pop_bar.getVisibility());

		assertTrue(openTab(drip, 1) instanceof Categories);
		// The tab click raised the loading dialog and the Popular tab took it down; the loop then
		// checks the same for the other tabs.
		assertFalse("the tab takes the loading dialog down", Drip.dialog.isShowing());
		assertEquals(View.VISIBLE, Drip.pop_bar.getVisibility());
		for (int tab : new int[] {2, 3, 0}) {
			openTab(drip, tab);
			assertFalse(Drip.dialog.isShowing());
		}
		assertEquals(View.GONE, Drip.pop_bar.getVisibility());

		// the config's banner image stands in the banner area and opens its page
		assertNull(drip.findViewById(R.id.ad));
		ImageView banner = (ImageView) drip.findViewById(R.id.Alternate);
		banner.performClick();
		Intent page = shadowOf((Activity) drip).getNextStartedActivity();
		assertEquals("http://feedhub.example/mobile-apps/banner.html", page.getStringExtra("site_name"));
	}

	@Test
	public void withoutABannerImageTheAdAreaClosesAndWithNoBannerAtAllItIsGone() throws Exception {
		// An empty BANNER_URL leaves no banner image, so the ad is used, and with no ad received
		// the banner area ends up gone.
		serveConfig(shippedConfig().replaceFirst("<BANNER_URL>[^<]*", "<BANNER_URL>"));
		assertEquals(View.GONE, startApp().findViewById(R.id.BannerPlace).getVisibility());

		// With AdMob also disabled, splash flags no banner at all and the area is hidden from the
		// start.
		serveConfig(shippedConfig().replaceFirst("<BANNER_URL>[^<]*", "<BANNER_URL>").replace("<ADMOB_ENABLED>1", "<ADMOB_ENABLED>0"));
		Drip drip = startApp();
		assertEquals(View.GONE, Drip.banner_place.getVisibility());
		assertTrue(splash.no_banner_atall);
	}

	@Test
	public void aboutShowsTheMenuItsPage() throws Exception {
		Drip drip = startApp();
		Lead lead = (Lead) drip.getLocalActivityManager().getCurrentActivity();
		// The About item opens the About page with the config's URL as site_name, and About then
		// loads that same URL into its web view.
		shadowOf(lead).clickMenuItem(R.id.About);
		Intent about = shadowOf(lead).getNextStartedActivity();
		assertEquals("http://feedhub.example/mobile-apps/about-us.html", about.getStringExtra("site_name"));

		About page = Robolectric.buildActivity(About.class, about).setup().get();
		assertEquals("http://feedhub.example/mobile-apps/about-us.html", shadowOf((WebView) page.findViewById(R.id.aboutWebView)).getLastLoadedUrl());
	}

	@Test
	public void theOtherMenuItemsOpenMailTheSiteAndTheStore() throws Exception {
		Lead lead = (Lead) startApp().getLocalActivityManager().getCurrentActivity();
		shadowOf(lead).clickMenuItem(R.id.Contacts);
		assertEquals("mailto:support@feedhub.example", shadowOf(lead).getNextStartedActivity().getDataString());
		shadowOf(lead).clickMenuItem(R.id.Visit);
		assertEquals("http://feedhub.example/?utm_source=Visit-Us&utm_medium=Android-Apps", shadowOf(lead).getNextStartedActivity().getDataString());
		shadowOf(lead).clickMenuItem(R.id.Rate);
		assertEquals("market://details?id=prireto.samsung.transform", shadowOf(lead).getNextStartedActivity().getDataString());
	}
}
