/*
 * Builds the app's main screen as a tab host over a banner area and the Popular bar. It first
 * picks the banner from what splash loaded: no banner at all, the downloaded image, or an AdMob
 * ad. It then fills the static tabs list with seven name and intent pairs, but only the first four
 * become tabs; the last three carry the Weekly, Monthly and Highlights feed URLs. Each tab's click
 * shows a loading dialog before switching, and a first run with popup text ends with an alert.
 */
package prireto.samsung.transform;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.sql.Time;
import java.util.ArrayList;

/**
 * The main screen: the Latest, Popular, Deals and Get in sync tabs over the Popular bar and the banner.
 */
public class Drip extends TabActivity {
	/**
	 * Given to the Deals tab as its site_name extra, and used by the tests to build that feed's
	 * cache key.
	 */
	public static final String DEALS_FEED_URL = "http://feeds.example/samsung/transform/deals.xml";

	public static GoogleAnalyticsTracker tracker;
	public static Time t;
	public static ProgressDialog dialog;
	public static LinearLayout pop_bar;
	public static RelativeLayout banner_place;
	/** The four tabs, then the Weekly, Monthly and Highlights feeds of the Popular bar (4, 5, 6). */
	public static ArrayList<NameIntentPair> tabs = new ArrayList<NameIntentPair>();

	/**
	 * Opens the banner's link in About when the downloaded banner image is tapped.
	 */
	View.OnClickListener banner_clickt = new View.OnClickListener() {
		public void onClick(View v) {
			String banner_link_to = splash.online_config.substring(splash.online_config.indexOf("<BANNER_LINK_TO>") + 16,
					splash.online_config.indexOf("</BANNER_LINK_TO>"));
			startActivity(new Intent().setClass(getApplicationContext(), About.class).putExtra("site_name", banner_link_to));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabs);

		pop_bar = (LinearLayout) findViewById(R.id.PopBar);
		banner_place = (RelativeLayout) findViewById(R.id.BannerPlace);
		AdView ad = (AdView) findViewById(R.id.ad);
		// The cases are checked in order: a config without banners hides the area, a downloaded
		// image replaces the ad, and only otherwise is the ad left to load.
		if (splash.no_banner_atall) {
			banner_place.setVisibility(View.GONE);
		} else if (splash.bMap != null) {
			// The ad view is taken out of the layout so that only the image shows; the tests
			// expect R.id.ad to be gone.
			banner_place.removeView(ad);
			ImageView alternate = (ImageView) findViewById(R.id.Alternate);
			alternate.setImageBitmap(splash.bMap);
			alternate.setOnClickListener(banner_clickt);
		} else {
			// When no ad arrives, the whole banner area collapses rather than leaving an empty
			// strip.
			ad.setAdListener(new SimpleAdListener() {
				@Override
				public void onFailedToReceiveAd(AdView adView) {
					banner_place.setVisibility(View.GONE);
				}
			});
		}

		// Shared prefix of the Popular feeds, ending in "sortby=" so that each feed only appends
		// its sort. With pop_feed_item 4 it ends in "&posts=4&atts=true&sortby=", and the weekly
		// feed adds "popular&period=weekly".
		String popular = splash.BASE_FEED_URL + "?linkto=source&content=full&posts=" + splash.pop_feed_item + "&atts=true&sortby=";
		String weekly = popular + "popular&period=weekly";
		String highlights = popular + "highlights";
		// The list is static and outlives the activity, so without the clear a second onCreate
		// would append seven more entries and indices 4 to 6 would still point at the previous
		// run's pairs.
		tabs.clear();
		tabs.add(new NameIntentPair("Latest", new Intent(this, Lead.class).putExtra("site_name", splash.late_site_name)));
		// a first run opens Popular on the Highlights, later runs on the Weekly feed
		tabs.add(new NameIntentPair("Popular", new Intent(this, Categories.class).putExtra("site_name", splash.firstRun ? highlights : weekly)));
		tabs.add(new NameIntentPair("Deals", new Intent(this, Deals.class).putExtra("site_name", DEALS_FEED_URL)));
		tabs.add(new NameIntentPair("Get in sync", new Intent(this, Face.class)));
		tabs.add(new NameIntentPair("Weekly", new Intent().putExtra("site_name", weekly)));
		tabs.add(new NameIntentPair("Monthly", new Intent().putExtra("site_name", popular + "popular&period=monthly")));
		tabs.add(new NameIntentPair("Highlights", new Intent().putExtra("site_name", highlights)));

		final TabHost host = getTabHost();
		// Only entries 0 to 3 become tabs; entries 4 to 6 hold feed URLs with no target class.
		for (int i = 0; i < 4; i++) {
			host.addTab(host.newTabSpec(tabs.get(i).getName()).setIndicator(tabs.get(i).getName()).setContent(tabs.get(i).getIntent()));
			// the loading dialog is up before the tapped tab's activity resumes, so that the tab hides it
			final int tab = i;
			// This listener replaces the tab's own click handling, so the switch happens only
			// through setCurrentTab below. Tapping the tab already shown shows no dialog.
			host.getTabWidget().getChildTabViewAt(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (host.getCurrentTab() != tab) {
						dialog = ProgressDialog.show(Drip.this, "", "Loading. Please wait...", true);
					}
					host.setCurrentTab(tab);
				}
			});
		}

		// The greeting appears only on a first run whose config gave non-empty popup text.
		if (splash.firstRun && splash.popupText.length() > 0) {
			Alerts.showAlert(splash.FULL_PRODUCT_NAME, splash.popupText, this);
		}
	}
}
