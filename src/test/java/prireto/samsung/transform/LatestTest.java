/*
 * Tests the Latest tab: its first page, loading the next page when the list is scrolled to its
 * end, row text and dates, thumbnails, and Lead.validator's entity decoding. Each test starts the
 * app, whose current tab is Latest. latest() waits until every thumbnail download has finished
 * before it returns.
 */
package prireto.samsung.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import host.Host;

import java.util.Locale;

import org.junit.Test;

public class LatestTest extends AppCase {

	static Lead latest() throws Exception {
		Lead lead = (Lead) startApp().getLocalActivityManager().getCurrentActivity();
		// Rows are checked only after the thumbnails are in, so the image assertions below do not
		// race the downloads.
		Host.await(() -> Lead.downloadTasks.stream().allMatch(t -> t.getStatus() == AsyncTask.Status.FINISHED));
		return lead;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theLatestListShowsTheFirstPageThenTheNextAtTheEnd() throws Exception {
		Lead lead = latest();
		assertTrue("finished thumbnail downloads are let go", Lead.downloadTasks.isEmpty());
		assertEquals(5, lead.tabAdapter.getCount());
		assertEquals("Transform gets its November update", text(lead.tabAdapter.getView(0, null, lead.tabLay), R.id.excerpt));

		int rows = lead.tabLay.getAdapter().getCount();
		// The scroll is reported with the visible rows equal to the total, which is what the
		// list's listener sees when the last row comes into view.
		lead.scrollListener.onScroll(lead.tabLay, 0, rows, rows);
		Host.await(() -> !Lead.loadingMoreItems.get());

		// page two repeats post 1002 and holds one item cut short: only 1008 is added
		assertEquals(6, Lead.count_items);
		assertEquals("Transform sales top a million", Lead.items[5]);
		assertTrue("a short page ends the paging", Lead.no_more_items);
		// Once paging ends, the list is left with exactly one footer view.
		assertEquals(0, lead.tabLay.getFooterViewsCount() - 1);
	}

	@Test
	public void aPageStillLoadingWhenTheListIsLeftKeepsASecondLoadOut() throws Exception {
		Drip drip = startApp();
		Lead lead = (Lead) drip.getLocalActivityManager().getCurrentActivity();
		int rows = lead.tabLay.getAdapter().getCount();
		lead.scrollListener.onScroll(lead.tabLay, 0, rows, rows);
		// Switching to the Deals tab leaves Latest while its page is still loading; the flag stays
		// set, and the count of 6 after the load shows the page was added once, not twice.
		openTab(drip, 2);
		assertTrue(Lead.loadingMoreItems.get());
		Host.await(() -> !Lead.loadingMoreItems.get());
		assertEquals(6, Lead.count_items);
	}

	@Test
	public void rowsShowTextAfterTheLinkOrTheWholeTextAndTheDate() throws Exception {
		Lead lead = latest();
		View linked = lead.tabAdapter.getView(0, null, lead.tabLay);
		// The description is cut to its first 50 characters plus "..." ("The update ... longer
		// batte" is 50 characters). Dates read as month/day/year.
		assertEquals("The update brings a faster camera and longer batte...", text(linked, R.id.description));
		assertEquals("11/20/2026", text(linked, R.id.date));
		View plain = lead.tabAdapter.getView(1, null, lead.tabLay);
		assertEquals("Dim the screen, turn off what you don't use and ke...", text(plain, R.id.description));
		assertEquals("11/19/2026", text(plain, R.id.date));
	}

	@Test
	public void rowDatesReadInAnyLanguageAndWithAZoneName() throws Exception {
		// Only the first post's "+0000" zone is replaced with the name GMT, and a German default
		// locale is set, so the dates have to be read independently of the device language.
		serve("feeds.example/samsung/transform/rss.xml", shipped("feeds.example/samsung/transform/rss.xml").replaceFirst("\\+0000", "GMT"));
		Locale language = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Lead lead = latest();
			assertEquals("11/20/2026", text(lead.tabAdapter.getView(0, null, lead.tabLay), R.id.date));
			assertEquals("11/19/2026", text(lead.tabAdapter.getView(1, null, lead.tabLay), R.id.date));
		} finally {
			// The default locale is restored in finally so that a failed assertion cannot leak
			// German into later tests.
			Locale.setDefault(language);
		}
	}

	@Test
	public void thumbnailsShowDownloadedHiddenOrOffline() throws Exception {
		Lead lead = latest();
		ImageView downloaded = (ImageView) lead.tabAdapter.getView(0, null, lead.tabLay).findViewById(R.id.thumbnail);
		// The first row's thumbnail is the one downloaded from the server, checked by its top-left
		// pixel.
		assertEquals(0xFFE53935, pixel(downloaded));
		assertEquals(View.VISIBLE, downloaded.getVisibility());
		ImageView none = (ImageView) lead.tabAdapter.getView(2, null, lead.tabLay).findViewById(R.id.thumbnail);
		// Row 2 has no thumbnail at all, so its image is hidden; row 3's thumbnail could not be
		// found, so it shows the offlinethumb drawable instead.
		assertEquals(View.GONE, none.getVisibility());
		ImageView missing = (ImageView) lead.tabAdapter.getView(3, null, lead.tabLay).findViewById(R.id.thumbnail);
		Bitmap offline = BitmapFactory.decodeResource(lead.getResources(), R.drawable.offlinethumb);
		assertTrue("the offline image", ((BitmapDrawable) missing.getDrawable()).getBitmap().sameAs(offline));
		assertFalse(((BitmapDrawable) downloaded.getDrawable()).getBitmap().sameAs(offline));
	}

	static int pixel(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void validatorDecodesTheFeedsEntities() {
		// Entities become plain characters: the curly closing quote becomes a straight quote, the
		// dash becomes "-", and the ellipsis becomes "...". The tab is dropped, the non-breaking
		// space becomes a space, and the surrounding whitespace is trimmed.
		assertEquals("Tom's \"new\" phone & case < 5 > 3 - yesa b...",
				Lead.validator(" Tom&#039;s &quot;new&#8221; phone &amp; case &lt; 5 &gt; 3 &#8211; yes\ta&#160;b&#8230;\n"));
		// Numeric entities such as &#163; and &#35; are decoded, while a URL escape like %25 is
		// left as it is.
		assertEquals("C++ at 100%25 off \u00a3 #1!", Lead.validator("C++ at 100%25 off &#163; &#35;1&#33;"));
	}
}
