/*
 * Tests the Popular tab. A first run lists the Highlights feed, the Popular bar's buttons switch
 * between feeds, a row opens its post, and a later run lists the Weekly feed and pages to its end.
 */
package prireto.samsung.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PopularTest extends AppCase {

	@Test
	public void aFirstRunListsTheHighlightsThenTheBarSwitchesFeedsAndOpensAPost() throws Exception {
		Categories popular = (Categories) openTab(startApp(), 1);
		assertTrue(popular.highlights_btn.isSelected());
		assertEquals("Highlights story 1", Categories.items[0]);

		Drip.pop_bar.findViewById(R.id.Weekly).performClick();
		// The main looper is advanced 500 ms after each button before the list is checked, so the
		// switch has finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("Weekly story 1", Categories.items[0]);

		Drip.pop_bar.findViewById(R.id.Monthly).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(3, popular.FollowtabAdapter.getCount());
		assertEquals("Monthly story 1", Categories.items[0]);
		assertTrue(popular.monthly_btn.isSelected());

		Drip.pop_bar.findViewById(R.id.Highlights).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("Highlights story 2", Categories.items[1]);

		// Row 1 of Highlights opens in FollowHome, and the server counts one view for that post,
		// 4002.
		popular.FollowtabLay.performItemClick(null, 1, 0);
		FollowHome post = Robolectric.buildActivity(FollowHome.class, shadowOf(popular).getNextStartedActivity()).setup().get();
		assertTrue(shadowOf((WebView) post.findViewById(R.id.webview1)).getLastLoadDataWithBaseURL().data.contains("Highlights story 2 in full."));
		assertEquals(Integer.valueOf(1), server.views.get("4002"));
		// LastPost steps back to the row before, Highlights story 1.
		post.findViewById(R.id.LastPost).performClick();
		assertTrue(shadowOf((WebView) post.findViewById(R.id.webview1)).getLastLoadDataWithBaseURL().data.contains("Highlights story 1 in full."));
	}

	@Test
	public void laterRunsListTheWeeklyFeedWhichPagesOnToItsShortLastPage() throws Exception {
		Intent main = shadowOf(launch()).getNextStartedActivity();
		// firstRun is cleared after splash has loaded but before the main screen is built, because
		// Drip reads it in onCreate to choose the Weekly feed over Highlights.
		splash.firstRun = false;
		Categories popular = (Categories) openTab(Robolectric.buildActivity(Drip.class, main).setup().get(), 1);
		assertTrue(popular.weekly_btn.isSelected());
		assertEquals("Weekly story 1", Categories.items[0]);
		int rows = popular.FollowtabLay.getAdapter().getCount();
		// Scrolling to the end loads the next page; the weekly feed then holds 5 posts, and the
		// short page ends the paging.
		popular.scrollListener.onScroll(popular.FollowtabLay, 0, rows, rows);
		host.Host.await(() -> !Categories.loadingMoreItems);
		assertEquals(5, Categories.count_items);
		assertEquals("Weekly story 5", Categories.items[4]);
		assertTrue(Categories.no_more_items);
	}
}
