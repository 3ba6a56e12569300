/*
 * Robolectric tests of the home-screen widget. place() sends the enable broadcast, creates a
 * widget through the shadow AppWidgetManager and runs the update service the receiver started;
 * shown() then reads the texts the widget currently displays. Tests advance the main looper to
 * step the slider, send screen, connectivity, package and widget broadcasts to DripWidget, and
 * open WidgetHome to check the post it shows. Statics such as Widget_titles, serviceIntent and
 * screen_on are set or cleared by hand to put the widget into a given state before a broadcast.
 */
package prireto.samsung.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class WidgetTest extends AppCase {
	Application app = RuntimeEnvironment.getApplication();
	AppWidgetManager widgets = AppWidgetManager.getInstance(app);
	/**
	 * Id of the widget made by place(); shown() and the update broadcasts address it.
	 */
	int widget;

	/** The widget is placed: enabled, then updated, its service run as the system runs it. */
	void place() {
		new DripWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		widget = shadowOf(widgets).createWidget(DripWidget.class, R.layout.dripplerwidgetlayout);
		runService();
	}

	void runService() {
		// Robolectric records started services without running them, so the intent the receiver
		// started is replayed through a built UpdateService: create, then a single startCommand.
		Robolectric.buildService(DripWidget.UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	/**
	 * Reads from the view Robolectric builds from the widget's latest RemoteViews, so it shows the
	 * last update that was pushed.
	 */
	String shown(int id) {
		return ((TextView) shadowOf(widgets).getViewFor(widget).findViewById(id)).getText().toString();
	}

	void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void theWidgetShowsTheDailyPopularPostsAndSlidesWhileTheScreenIsOn() throws Exception {
		place();
		assertEquals("Daily story 1", shown(R.id.WidgetText));
		assertEquals("11/21/2026", shown(R.id.WidgetPostTime));

		// Eight seconds of main-looper time move the slider by one post, from the first daily
		// story to the second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals("Daily story 2", shown(R.id.WidgetText));
		assertEquals("11/20/2026", shown(R.id.WidgetPostTime));

		// With the screen off, the same eight seconds leave the post unchanged, so the slider only
		// runs while the screen is on.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals("Daily story 2", shown(R.id.WidgetText));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DripWidget.screen_on);
		// Turning the screen on again is expected to start the service again.
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	/** The next update fetches the config and feeds again, the daily feed as given. */
	void updateWith(String daily) throws Exception {
		serve("widget-feeds.example/samsung/transform/rss-popular-daily.xml", daily);
		// A zero WIDGET_TIME makes the last fetch look old, so the update refetches rather than
		// keeping the posts already loaded.
		app.getSharedPreferences("WIDGET_WHICH_ITEM", 0).edit().putLong("WIDGET_TIME", 0).commit();
		new DripWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widget}));
		runService();
	}

	@Test
	public void aShorterFeedStartsFromItsFirstPostAndAnEmptyOneStopsTheSlider() throws Exception {
		place();
		// Sixteen seconds are two slides, from story 1 to story 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("Daily story 3", shown(R.id.WidgetText));

		String daily = shipped("widget-feeds.example/samsung/transform/rss-popular-daily.xml");
		// The greedy regex replaces everything from the first </item> to the </channel> tag with
		// just those two tags, which keeps only the first item. The slider, which stood at post 3,
		// must then restart at post 1.
		updateWith(daily.replaceAll("(?s)(</item>).*(</channel>)", "$1$2"));
		assertEquals("Daily story 1", shown(R.id.WidgetText));
		WidgetHome post = Robolectric.buildActivity(WidgetHome.class, new Intent(app, WidgetHome.class)).setup().get();
		// WidgetHome counts its position over the single remaining post.
		assertEquals("1/1", ((TextView) post.findViewById(R.id.WhichPost)).getText().toString());

		// Both the main widget feed and the daily feed become empty channels, leaving no posts at
		// all. After two slide periods the offline text is expected.
		serve("widget-feeds.example/samsung/transform/rss.xml", "<rss><channel></channel></rss>");
		updateWith("<rss><channel></channel></rss>");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("You are offline. Please connect and wait a few seconds.", shown(R.id.WidgetText));
	}

	@Test
	public void offlineTheWidgetSaysSoUnlessItHasCachedPosts() throws Exception {
		offline();
		place();
		assertEquals("You are offline. Please connect and wait a few seconds.", shown(R.id.WidgetText));
		// With nothing fetched, the time line is left empty.
		assertEquals("", shown(R.id.WidgetPostTime));
	}

	@Test
	public void offlineTheWidgetShowsItsCachedPosts() throws Exception {
		place();
		// Clearing the titles in memory and the saved service intent keeps the offline update from
		// reusing them, so story 1 can only come from what the first, online run stored.
		DripWidget.Widget_titles = null;
		offline();
		DripWidget.serviceIntent = null;
		new DripWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widget}));
		runService();
		assertEquals("Daily story 1", shown(R.id.WidgetText));
	}

	@Test
	public void broadcastsStartAndStopTheWidgetsService() throws Exception {
		place();
		Intent wifi = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A broadcast for a connected wifi network is expected to start the service.
		new DripWidget().onReceive(app, wifi);
		assertNotNull(shadowOf(app).getNextStartedService());

		// Removing a package with this app's name is expected to stop the service.
		new DripWidget().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:prireto.samsung.transform")));
		assertNotNull(shadowOf(app).getNextStoppedService());

		// Drains all queued stops so that the check after the delete broadcast sees only the stop
		// that broadcast causes.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		new DripWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
		assertFalse(DripWidget.screen_on);
		assertNotNull("the removed widget's service stops", shadowOf(app).getNextStoppedService());
		// The title is read before eight seconds pass and compared after them; an unchanged text
		// means the slider has stopped.
		String title = shown(R.id.WidgetText);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals("the slider has stopped", title, shown(R.id.WidgetText));

		// Forced to true so that the assertion below proves the disabled broadcast is what clears
		// it.
		DripWidget.screen_on = true;
		new DripWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertFalse(DripWidget.screen_on);
	}

	@Test
	public void aWidgetPostOpensWithItsViewCountedAndPages() throws Exception {
		place();
		WidgetHome post = Robolectric.buildActivity(WidgetHome.class, new Intent(app, WidgetHome.class)).setup().get();
		// The first post's full text goes into the WebView, and opening it records one view for
		// its id at addview.php.
		assertTrue(shadowOf((WebView) post.findViewById(R.id.webview1)).getLastLoadDataWithBaseURL().data.contains("Daily story 1 in full."));
		assertEquals(Integer.valueOf(1), server.views.get("5001"));

		post.findViewById(R.id.NextPost).performClick();
		// After Next, the position reads 2 of the 3 daily posts.
		assertEquals("2/3", ((TextView) post.findViewById(R.id.WhichPost)).getText().toString());
		post.findViewById(R.id.SitePointer).performClick();
		// The source link opens the page of the second post, since Next moved to it.
		assertEquals("http://publisher.example/2026/11/5002", shadowOf(post).getNextStartedActivity().getDataString());

		// a tap on the share icon that is seen reaches the one that is bound
		int[] at = new int[2];
		// Window coordinates plus 2 px fall inside the icon. The events are sent to the decor
		// view, so ordinary hit testing picks which view receives them.
		post.findViewById(R.id.AndroidShare).getLocationInWindow(at);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			post.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 2, at[1] + 2, 0));
		}
		// Runs what the tap posted to the main looper before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(post).getNextStartedActivity().getAction());
	}

	@Test
	public void aWidgetPostWithNothingLoadedSaysTheWidgetIsReloading() throws Exception {
		// Opened without place(), so no widget posts are loaded.
		WidgetHome post = Robolectric.buildActivity(WidgetHome.class, new Intent(app, WidgetHome.class)).setup().get();
		assertEquals("The widget is reloading, please try again.", ShadowToast.getTextOfLatestToast());
		assertTrue(post.isFinishing());
	}

	@Test
	public void widgetConfigOpens() {
		assertFalse(Robolectric.buildActivity(WidgetConfig.class).setup().get().isFinishing());
	}
}
