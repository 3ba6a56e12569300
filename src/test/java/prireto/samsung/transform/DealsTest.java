/*
 * Tests the Deals tab. Each visit shows one deal from the deals feed, and a saved index chooses
 * which deal. deal() opens tab 2 and returns the HTML the tab loaded into its web view.
 */
package prireto.samsung.transform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DealsTest extends AppCase {

	static String deal(Drip drip) {
		Activity deals = openTab(drip, 2);
		return shadowOf((WebView) deals.findViewById(R.id.aboutWebView)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void dealsShowsOneDealThenTheNextOnTheNextVisit() throws Exception {
		Drip drip = startApp();
		String first = deal(drip);
		assertTrue(first.contains("Transform case, half price"));
		// The check covers the deal's HTML as it is shown, with its image centered.
		assertTrue("the deal's own html", first.contains("<center><img src=\"http://feeds.example/thumbs/1001.png\""));
		// The image width is the display width scaled by 300/480; on a 480-pixel-wide display that
		// gives width="300".
		assertTrue("the image fits the screen", first.contains("width=\"" + drip.getWindowManager().getDefaultDisplay().getWidth() * 300 / 480 + "\""));

		// A new main screen over the same intent stands for a later visit, which should move on to
		// the feed's second deal.
		Drip again = Robolectric.buildActivity(Drip.class, drip.getIntent()).setup().get();
		assertTrue(deal(again).contains("Car charger deal"));
	}

	@Test
	public void aSavedDealPastTheEndOfTheFeedStartsAgainFromTheFirst() throws Exception {
		Drip drip = startApp();
		// Index 9 lies past the feed's deals, so the tab has to wrap around to the first.
		RuntimeEnvironment.getApplication().getSharedPreferences("WHICH_DEAL", 0).edit().putInt("WHICH_DEAL", 9).commit();
		assertTrue(deal(drip).contains("Transform case, half price"));
	}

	@Test
	public void theDealsFeedIsFetchedAgainOnceItsCacheHasExpired() throws Exception {
		Drip drip = startApp();
		deal(drip);
		serve("feeds.example/samsung/transform/deals.xml", shipped("feeds.example/samsung/transform/deals.xml").replace("Car charger deal", "Cable deal"));
		// The cache timestamp key is the feed URL with each slash changed to an underscore, plus
		// "T".
		String key = Drip.DEALS_FEED_URL.replaceAll("/", "_") + "T";
		// The stored time is set 60 seconds beyond EXPIRATION_TIME in the past, so the cache
		// counts as expired and the replaced feed served above is fetched again.
		RuntimeEnvironment.getApplication().getSharedPreferences(key, 0).edit().putLong(key, System.currentTimeMillis() - splash.EXPIRATION_TIME - 60000).commit();
		assertTrue(deal(Robolectric.buildActivity(Drip.class, drip.getIntent()).setup().get()).contains("Cable deal"));
	}
}
