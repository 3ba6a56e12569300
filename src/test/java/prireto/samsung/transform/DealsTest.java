package prireto.samsung.transform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DealsTest extends AppCase {

	static String deal(Drip drip) {
		drip.getTabHost().setCurrentTab(2);
		Activity deals = drip.getLocalActivityManager().getCurrentActivity();
		return shadowOf((WebView) deals.findViewById(R.id.aboutWebView)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void dealsShowsOneDealThenTheNextOnTheNextVisit() throws Exception {
		Drip drip = startApp();
		String first = deal(drip);
		assertTrue(first.contains("Transform case, half price"));
		assertTrue("the image fits the screen", first.contains("width=\"" + drip.getWindowManager().getDefaultDisplay().getWidth() * 300 / 480 + "\""));

		Drip again = Robolectric.buildActivity(Drip.class, drip.getIntent()).setup().get();
		assertTrue(deal(again).contains("Car charger deal"));
	}
}
