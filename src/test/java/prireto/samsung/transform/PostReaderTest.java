/*
 * Tests the post reader that a Latest row opens: its page and the view it counts, paging between
 * posts, the original link, sharing, and the banner. It also tests the rate dialog that shows when
 * the user returns to the main screen after enough articles or a share. page() and position() read
 * the reader's loaded HTML and its "n/total" counter.
 */
package prireto.samsung.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PostReaderTest extends AppCase {

	static String page(Activity reader) {
		return shadowOf((WebView) reader.findViewById(R.id.webview1)).getLastLoadDataWithBaseURL().data;
	}

	static String position(Activity reader) {
		return ((TextView) reader.findViewById(R.id.WhichPost)).getText().toString();
	}

	@Test
	public void aRowOpensItsPostWhichCountsTheViewAndPagesSharesAndLinksOut() throws Exception {
		Lead lead = (Lead) startApp().getLocalActivityManager().getCurrentActivity();
		lead.tabLay.performItemClick(null, 0, 0);
		Intent open = shadowOf(lead).getNextStartedActivity();
		Home home = Robolectric.buildActivity(Home.class, open).setup().get();

		assertTrue(page(home).contains("Transform gets its November update"));
		assertTrue(page(home).contains("Dana Reader, Publisher Daily | NOV 20"));
		// Opening the post sends one view of post 1001 to the server and counts one article viewed
		// in the app.
		assertEquals(Integer.valueOf(1), server.views.get("1001"));
		assertEquals(Integer.valueOf(1), splash.articlesViewed);

		home.findViewById(R.id.NextPost).performClick();
		assertEquals("2/5", position(home));
		assertTrue(page(home).contains("Five tips for a longer battery life"));
		// After Next shows 2/5, the first LastPost goes back to 1/5 and the second stays there;
		// the counter does not wrap below the first post.
		home.findViewById(R.id.LastPost).performClick();
		home.findViewById(R.id.LastPost).performClick();
		assertEquals("1/5", position(home));

		home.findViewById(R.id.SitePointer).performClick();
		assertEquals("http://publisher.example/2026/11/1001", shadowOf(home).getNextStartedActivity().getDataString());
		home.findViewById(R.id.AndroidShare).performClick();
		// The share goes out as a chooser whose EXTRA_INTENT carries the text: title, short link
		// and "via Prireto".
		Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Transform gets its November update http://feedhub.example/p/1001 via Prireto", share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(splash.doneAndroidShare);

		// the config's banner opens its page
		home.findViewById(R.id.Alternate).performClick();
		assertEquals("http://feedhub.example/mobile-apps/banner.html", shadowOf(home).getNextStartedActivity().getStringExtra("site_name"));
	}

	@Test
	public void withoutABannerImageThePostsAdAreaCloses() throws Exception {
		// An empty BANNER_URL leaves the post screen with no banner image, so its banner area is
		// closed.
		serveConfig(shippedConfig().replaceFirst("<BANNER_URL>[^<]*", "<BANNER_URL>"));
		Lead lead = (Lead) startApp().getLocalActivityManager().getCurrentActivity();
		lead.tabLay.performItemClick(null, 1, 0);
		Home home = Robolectric.buildActivity(Home.class, shadowOf(lead).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, home.findViewById(R.id.BannerPlace).getVisibility());
	}

	@Test
	public void afterEnoughArticlesTheRateDialogShowsOnReturnOnceAndIsRemembered() throws Exception {
		ActivityController<Drip> main = Robolectric.buildActivity(Drip.class, shadowOf(launch()).getNextStartedActivity()).setup();
		Lead lead = (Lead) main.get().getLocalActivityManager().getCurrentActivity();
		for (int i = 0; i < 3; i++) {
			// Three rows are opened so that the articles viewed reach the count that brings up the
			// rate dialog.
			lead.tabLay.performItemClick(null, i, 0);
		}
		ShadowAlertDialog.reset();
		// Pausing and resuming the main screen stands for returning to it; a second of idle time
		// lets the dialog appear.
		main.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		assertEquals("Like our app?", shadowOf(rate).getTitle());
		// While the dialog is up, the AppRated setting holds "3".
		assertEquals("3", new Settings("AppRated").ReadSettings(lead));

		// Activities already started are drained, so that the next started activity is the one the
		// positive button opens.
		while (shadowOf(lead).getNextStartedActivity() != null) {
		}
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=prireto.samsung.transform", shadowOf(lead).getNextStartedActivity().getDataString());
		// After the positive button, AppRated is "1" and the dialog is gone, and the next return
		// shows no dialog.
		assertEquals("1", new Settings("AppRated").ReadSettings(lead));
		assertFalse(rate.isShowing());

		ShadowAlertDialog.reset();
		main.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull("shown once", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aShareAloneBringsTheRateDialogOnReturnToPopular() throws Exception {
		ActivityController<Drip> main = Robolectric.buildActivity(Drip.class, shadowOf(launch()).getNextStartedActivity()).setup();
		openTab(main.get(), 1);
		// With Popular as the current tab, the share flag alone, with no articles read, is enough
		// to bring the dialog on return.
		splash.doneAndroidShare = true;
		ShadowAlertDialog.reset();
		main.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
