/*
 * Drives product search and the campaign viewer against a local server that StandIn starts, then
 * checks the static search fields and the activity's fields. Some tests use Host taps, typed text
 * and waits, and others call the static search methods directly. Each test opens its server in
 * try-with-resources, so the server property is set only while that test runs. Tests that search
 * without a Host set AppGlobals.context and resources first. The search state lives in static
 * fields, so it is reset before every test.
 */
package lorsara.net.img_edit_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Product search and the campaign viewer through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = ScreenSurfaceShadow.class)
public class NetworkJobsTest {
	/**
	 * Static fields keep their values from earlier calls, so each test starts from the same state:
	 * empty keyword and query, no thumbnails, page 1, no selection and nothing loading. The one
	 * history entry is the same query that searchHistoryPutsTheLatestFirstOnce searches again.
	 */
	@Before
	public void resetSearch() {
		AmazonSearch.keyword = "";
		AmazonSearch.pendingQuery = "";
		AmazonSearch.thumbnails = null;
		AmazonSearch.selectedItem = -1;
		AmazonSearch.searchHistory = "ハット レディース,";
		AmazonSearch.page = 1;
		AmazonSearch.loadingIndex = -1;
	}

	@Test
	public void productSearchListsPagesAndTriesAProduct() throws Exception {
		// keywords.txt is rewritten to one line, so the server's day-of-year index modulo one
		// always picks it.
		try (StandIn server = new StandIn("keywords.txt", "花柄\n")) {
			Host host = new Host();
			host.tap(60, 415);
			host.tap(160, 400);
			assertEquals(13, host.activity.screen);
			host.tap(240, 600);
			// The search field already holds the served keyword before anything is typed.
			assertEquals("花柄", host.activity.searchEdit.getText().toString());
			host.type("ワンピース");
			// Two pages of results show that the typed word is what gets searched. The two-word
			// query in searchCountsPagesAndReadsOldPrices fits on one page, while this word alone
			// gives 24 results on page 1 and 9 on page 2.
			host.tap(420, 28);
			// The idle gives the search and thumbnail fetches time, so thumbnails[3][0] exists by
			// the check.
			host.idle(4000);
			assertEquals(24, AmazonSearch.titles.length);
			assertEquals(2, AmazonSearch.pageCount);
			assertNotNull(AmazonSearch.thumbnails[3][0]);
			// This tap moves to page 2, and the tap below followed by choose(0) returns to page 1.
			host.tap(440, 770);
			host.idle(2000);
			assertEquals(2, AmazonSearch.page);
			host.tap(300, 770);
			host.choose(0);
			host.idle(2000);
			assertEquals(1, AmazonSearch.page);
			// Page 2 holds nine: the ninth, alone in the last row, is drawn and taken.
			host.tap(440, 770);
			host.idle(2000);
			// selectedItem counts within the page, so the ninth product of page 2 is 8, not 32.
			host.tap(60, 640);
			assertEquals(8, AmazonSearch.selectedItem);
			host.tap(237, 607);
			host.tap(160, 400);
			// started holds the intents the activity started, in order.
			Intent shop = host.started.get(0);
			assertEquals(Intent.ACTION_VIEW, shop.getAction());
			// The server builds each product link from its catalogue ID, so the ninth match on
			// page 2 is catalogue item 38.
			assertTrue(shop.getDataString().endsWith("/item/38"));
			host.tap(70, 607);
			host.tap(160, 400);
			host.idle(1000);
			host.tap(160, 400);
			assertEquals(1, host.activity.screen);
			assertEquals("1_1.png", host.activity.fileSlots[1].name);
			// The white background was cleared, the product's own colour stays.
			assertEquals(0, host.activity.fileSlots[1].bitmap.getPixel(5, 5) >>> 24);
			// (120,160) is the middle of the server's 240 by 320 picture, inside the rounded shape
			// drawn at 40..200 by 40..280 in the colour its path names. (5,5) above lies in the
			// white margin.
			assertEquals(0xff0aee4e, host.activity.fileSlots[1].bitmap.getPixel(120, 160));
		}
	}

	@Test
	public void anUnavailableKeywordKeepsTheTopScreen() throws Exception {
		// These are the same taps as in the first test, but the only served keyword is x. After
		// the idle, the top screen and an empty keyword remain.
		try (StandIn server = new StandIn("keywords.txt", "x\n")) {
			Host host = new Host();
			host.tap(60, 415);
			host.tap(160, 400);
			host.idle(1500);
			assertEquals(0, host.activity.screen);
			assertEquals("", AmazonSearch.keyword);
		}
	}

	@Test
	public void searchCountsPagesAndReadsOldPrices() throws Exception {
		// No Host is built here, so the context and resources that search uses are set by hand.
		AppGlobals.context = RuntimeEnvironment.getApplication();
		AppGlobals.resources = AppGlobals.context.getResources();
		try (StandIn server = new StandIn()) {
			// Each field of the first result comes from one part of the server's markup: the
			// struck-out price, the plain price, the shipping span and the rating title.
			assertTrue(AmazonSearch.search("花柄 ワンピース", 1));
			// The page count comes from the total in the count line, and this query matches no
			// more than 24 items.
			assertEquals(1, AmazonSearch.pageCount);
			assertEquals("￥5,980", AmazonSearch.oldPrices[0]);
			assertEquals("￥3,980", AmazonSearch.prices[0]);
			assertTrue(AmazonSearch.freeShipping[0]);
			assertEquals(4.5f, AmazonSearch.ratings[0], 0);
			// This is the same word as in the first test. Its 33 matches give two pages of 24, and
			// page 2 holds the last 9. The result arrays hold only the requested page, so index 0
			// is the 25th match, which has no old price.
			assertTrue(AmazonSearch.search("ワンピース", 2));
			assertEquals(2, AmazonSearch.pageCount);
			assertEquals(9, AmazonSearch.titles.length);
			assertNull(AmazonSearch.oldPrices[0]);
			// search returns false when no catalogue title holds every word.
			assertFalse(AmazonSearch.search("存在しない", 1));
		}
	}

	@Test
	public void theDetailFollowsTheSelectedProduct() throws Exception {
		AppGlobals.context = RuntimeEnvironment.getApplication();
		AppGlobals.resources = AppGlobals.context.getResources();
		try (StandIn server = new StandIn()) {
			// The server closes right after the search, and the thumbnails below are set by hand,
			// so drawing needs no network.
			assertTrue(AmazonSearch.search("ワンピース", 1));
		}
		Bitmap small = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// Item 0 gets a tall picture and item 1 a square one, so the button position depends on
		// which of them is taken as the selected one.
		AmazonSearch.thumbnails[0] = new Bitmap[] { small, Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888) };
		AmazonSearch.thumbnails[1] = new Bitmap[] { small, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888) };
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// The buttons sit below the selected product's own picture.
		AmazonSearch.selectedItem = 1;
		AmazonSearch.drawResults(canvas, 0, 0, null);
		assertTrue(AmazonSearch.closeButton.top >= AppGlobals.screenHeight / 2 + 50);
		// A product whose picture has not come yet shows the list.
		AmazonSearch.selectedItem = 2;
		// Item 2's thumbnails are left as the search set them, and the test passes as long as
		// drawing does not throw.
		AmazonSearch.drawResults(canvas, 0, 0, null);
	}

	@Test
	public void searchHistoryPutsTheLatestFirstOnce() throws Exception {
		AppGlobals.context = RuntimeEnvironment.getApplication();
		AppGlobals.resources = AppGlobals.context.getResources();
		try (StandIn server = new StandIn()) {
			// The comma is the history separator, so this query is stored as a b.
			AmazonSearch.search("a,b", 1);
			AmazonSearch.search("ハット レディース", 1);
		}
		// History starts as ハット レディース followed by a comma, and the first search puts a b in front
		// of it. Searching the older entry again moves it to the front rather than adding it
		// twice, which gives the order checked here.
		assertArrayEquals(new String[] { "ハット レディース", "a b" }, AmazonSearch.searchHistory.split(","));
	}

	@Test
	public void campaignViewerShowsLiveRecordsAndEnters() throws Exception {
		try (StandIn server = new StandIn()) {
			Host host = new Host();
			host.tap(60, 470);
			host.tap(160, 400);
			host.idle(1500);
			assertEquals(12, host.activity.screen);
			// The ID the server hands out for chat.php mode 1 is ten characters long.
			assertEquals(10, DecorationBitmaps.userId.length());
			// Only campaigns.txt rows still within a week of their deadline are kept, and the
			// default data leaves two.
			assertEquals(2, host.activity.campaigns.length);
			host.tap(410, 752);
			assertEquals(1, host.activity.currentItem);
			// With two campaigns, the next tap wraps from 1 back to 0.
			host.tap(410, 752);
			assertEquals(0, host.activity.currentItem);
			host.tap(182, 752);
			host.tap(160, 400);
			// Entering stores the campaign ID as @101, in appliedEntries and also starts a view
			// intent.
			assertTrue(host.activity.appliedEntries.contains("@101,"));
			assertEquals(Intent.ACTION_VIEW, host.started.get(0).getAction());
			host.tap(68, 752);
			host.tap(160, 400);
			// The server builds each campaign's link as /campaign/ plus its ID, so this intent
			// opens the same campaign.
			assertTrue(host.started.get(1).getDataString().endsWith("/campaign/101"));
			host.tap(68, 38);
			host.idle(1500);
			assertEquals(1, host.activity.screen);
			assertNotNull(host.activity.fileSlots[1].bitmap);
			// Read back at the next start: the ID and the entry stay in setting.txt.
			host.activity.loadSettings();
			assertTrue(host.activity.appliedEntries.contains("@101,"));
		}
	}

	@Test
	public void noLiveCampaignKeepsTheTopScreen() throws Exception {
		// The row's offset of -8 puts its deadline eight days back, one day past the week the date
		// filter allows, so no campaign is live.
		try (StandIn server = new StandIn("campaigns.txt", "9 | -8 | M | a | b | 1 | 1 |  | 808080\n")) {
			Host host = new Host();
			host.tap(60, 470);
			host.tap(160, 400);
			host.idle(1500);
			assertEquals(0, host.activity.screen);
			assertEquals(0, host.activity.campaigns.length);
		}
	}

	@Test
	public void dateFilterKeepsRecordsUntilAWeekAfterTheirDeadline() {
		// A date exactly a week ago is the last one kept, and eight days ago is the first one
		// dropped. A record with no date, or a date missing its day, is dropped. The kept records
		// stay in input order.
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, -7);
		// Calendar months count from 0, hence the +1. The date has no zero padding, the same as
		// the server writes it.
		String weekAgo = c.get(java.util.Calendar.YEAR) + "/" + (c.get(java.util.Calendar.MONTH) + 1) + "/" + c.get(java.util.Calendar.DAY_OF_MONTH);
		// This steps one more day back from the week-ago date.
		c.add(java.util.Calendar.DAY_OF_MONTH, -1);
		String eightDaysAgo = c.get(java.util.Calendar.YEAR) + "/" + (c.get(java.util.Calendar.MONTH) + 1) + "/" + c.get(java.util.Calendar.DAY_OF_MONTH);
		RecordEntry[] kept = RecordEntry.filterByDate(new RecordEntry[] {
				new RecordEntry("1&" + weekAgo), new RecordEntry("2&" + eightDaysAgo), new RecordEntry("3&2099/1/1"),
				new RecordEntry("4"), new RecordEntry("5&2099/1") });
		assertEquals(2, kept.length);
		assertEquals(1, kept[0].id);
		assertEquals(3, kept[1].id);
	}
}
