/*
 * Robolectric tests of the launch activity, driven through helpers inherited from AppCase (launch,
 * serve, serveConfig, shipped) against files served by StubServer. Each test launches, then checks
 * the static fields the launch fills: the feed URL, the cache TTL, rating and banner choices, and
 * the Lead arrays parsed from the first feed page. It also checks either the activity that was
 * started or the toast shown on closing. Some tests change the served config or feed, remove the
 * network, or rewrite the cached page's timestamp in SharedPreferences between launches; static
 * fields keep their values from one launch to the next.
 */
package prireto.samsung.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.content.SharedPreferences;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppCase {
	/**
	 * The Robolectric application, used here to read and rewrite the preference files the app
	 * keeps.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Test
	public void startReadsTheConfigLoadsTheLatestFeedAndOpensTheMainScreen() throws Exception {
		splash launcher = launch();

		assertEquals(Drip.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// Five posts are requested in the URL, which matches the five items Lead is expected to
		// hold below.
		assertEquals(splash.BASE_FEED_URL + "?linkto=source&content=full&posts=5&atts=true", splash.late_site_name);
		assertEquals("4", splash.pop_feed_item);
		// CACHE_TTL in the shipped config is 15 and is read as minutes: 15 × 60 × 1000 = 900000
		// ms.
		assertEquals(15 * 60 * 1000, splash.EXPIRATION_TIME);
		assertEquals(3, splash.rateAppThreshold);
		assertTrue(splash.use_caching_proxy);
		// Takes the text between the REGISTRATION_PAGE_TITLE tags; 25 is the length of the opening
		// tag, so the substring begins just after it.
		assertEquals("Get in sync", splash.online_config.substring(splash.online_config.indexOf("<REGISTRATION_PAGE_TITLE>") + 25, splash.online_config.indexOf("</REGISTRATION_PAGE_TITLE>")));
		assertEquals("Thanks for installing! The latest Samsung Transform news, every day.", splash.popupText);
		assertEquals("I read my Samsung Transform news here", splash.wallPostTitle);
		assertNotNull(splash.sMap);
		assertEquals(5, Lead.count_items);
		assertEquals("Transform gets its November update", Lead.items[0]);
		// The first credit carries an author before the source and the second only the source, so
		// both forms are checked.
		assertEquals("Dana Reader, Publisher Daily | NOV 20", Lead.post_credit[0]);
		assertEquals("Publisher Daily | NOV 19", Lead.post_credit[1]);
		// Thumbnails are expected behind the resizer prefix; StubServer answers that prefix by
		// serving the image named in its url parameter.
		assertEquals("http://resizer.example/s/140/?url=http://feeds.example/thumbs/1001.png", Lead.thumb_url[0]);
		assertEquals("None", Lead.fileNames[2]);
		// The open counter is stored as text, so this single launch leaves "1".
		assertEquals("1", new Settings("AppOpenCounter").ReadSettings(app));
	}

	@Test
	public void bannerAdMobAndNoBannerBranches() throws Exception {
		launch();
		assertNotNull("the config's banner image", splash.bMap);
		assertFalse(splash.no_banner_atall);

		// bMap is static and would still hold the first launch's image, so it is cleared before
		// the next launch can show whether it loads one.
		splash.bMap = null;
		// An empty BANNER_URL with AdMob still enabled: no image is loaded, but a banner is still
		// expected.
		serveConfig(shippedConfig().replaceFirst("<BANNER_URL>[^<]*", "<BANNER_URL>"));
		launch();
		assertNull("AdMob fills the banner", splash.bMap);
		assertFalse(splash.no_banner_atall);

		// Empty URL and ADMOB_ENABLED set to 0 leave no banner source, which is the only case here
		// that sets no_banner_atall.
		serveConfig(shippedConfig().replaceFirst("<BANNER_URL>[^<]*", "<BANNER_URL>").replace("<ADMOB_ENABLED>1", "<ADMOB_ENABLED>0"));
		launch();
		assertTrue(splash.no_banner_atall);
	}

	@Test
	public void emptyCacheTtlAndPopularCountTakeTheirDefaults() throws Exception {
		serveConfig(shippedConfig().replace("<CACHE_TTL>15", "<CACHE_TTL>").replace("<POPULAR_FEED_ITEMS>4", "<POPULAR_FEED_ITEMS>"));
		launch();
		// The defaults for empty tags: 750000 ms, which is 12.5 minutes, and ten popular items.
		assertEquals(750000, splash.EXPIRATION_TIME);
		assertEquals("10", splash.pop_feed_item);
	}

	@Test
	public void theLatestFeedIsCachedForTheTtlThenFetchedAgain() throws Exception {
		launch();
		assertEquals("Transform gets its November update", Lead.items[0]);

		// within the TTL the cached first page stands, whatever the server has now
		serve("feeds.example/samsung/transform/rss.xml", shipped("feeds.example/samsung/transform/rss.xml").replace("Transform gets its November update", "Updated headline"));
		// Builds the same name the app is expected to give the page's timestamp: the URL without
		// its host prefix, slashes turned to underscores, then a trailing T for both the file and
		// the key.
		String key = splash.late_site_name.replace("http://feeds.example/", "").replaceAll("/", "_");
		SharedPreferences stamp = app.getSharedPreferences(key + "T", 0);
		// Backdating by 14 minutes stays inside the 15-minute TTL, so the cached page must win
		// over the changed feed.
		stamp.edit().putLong(key + "T", System.currentTimeMillis() - 14 * 60 * 1000).commit();
		launch();
		assertEquals("Transform gets its November update", Lead.items[0]);

		// past the TTL it is fetched again
		stamp.edit().putLong(key + "T", System.currentTimeMillis() - 16 * 60 * 1000).commit();
		launch();
		assertEquals("Updated headline", Lead.items[0]);
	}

	@Test
	public void noNetworkWithoutACachedConfigSaysSoAndCloses() throws Exception {
		// No active network and nothing cached yet, so the launcher must close with a toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		splash launcher = launch();
		assertTrue(launcher.isFinishing());
		assertEquals("No connectivity detected, please aquire connectivity before trying again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkStartsFromTheCachedConfigAndFirstPage() throws Exception {
		launch();
		String key = splash.late_site_name.replace("http://feeds.example/", "").replaceAll("/", "_");
		// A zero stamp makes the cached page look long expired. Clearing Lead.items means the
		// assertion below can only pass if this launch refills it.
		app.getSharedPreferences(key + "T", 0).edit().putLong(key + "T", 0).commit();
		Lead.items = null;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// and nothing can be reached
		String port = System.getProperty("http.proxyPort");
		// The app's HTTP goes through the proxy port, so a port with nothing on it makes every
		// request fail; the finally restores the port so later tests reach StubServer again.
		System.setProperty("http.proxyPort", "1");
		try {
			assertNotNull(shadowOf(launch()).getNextStartedActivity());
			assertEquals("Transform gets its November update", Lead.items[0]);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void anUnusableConfigWithNothingCachedSaysSoAndCloses() throws Exception {
		// With a folder that does not exist as the only root, StubServer answers the config
		// request with 404.
		server.roots = new File[] {new File("no-such-folder")};
		splash launcher = launch();
		assertTrue(launcher.isFinishing());
		assertEquals("There is a problem with your internet connectivity. Please try again later.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsWithNoFileReadEmptyAndTheCountersStartOver() throws Exception {
		// No settings file exists before the launch, so ReadSettings gives the empty string and
		// the counters the launch derives start from their initial values.
		assertEquals("", new Settings("AppRated").ReadSettings(app));
		launch();
		assertEquals(Integer.valueOf(99), splash.rateAction);
		assertEquals(Integer.valueOf(0), splash.articlesViewed);
	}
}
