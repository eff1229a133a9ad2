/*
 * Walks the top screen, settings, tag search, item lists, calendar, day memos, guide and purchase
 * button, checking the screen number and kept state after each step. Most tests build a fresh Host
 * and tap screen coordinates for a 480x800 layout. saveItems writes items the way the app does, a
 * PNG plus a record, so that lists and searches have something to find. tick opens a tag heading
 * and taps the choice it reveals, while today builds the date tags the app uses. Settings are
 * checked for persistence by changing a static and calling loadSettings.
 */
package lorsara.net.img_edit_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Top screen, language, settings, tags, lists, calendar, memos, guide and purchase. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = ScreenSurfaceShadow.class)
public class MenuJobsTest {
	/** Saves items as the app does: a PNG in WalkinClosetData and a record in data.txt. */
	static void saveItems(Img_edit_freeActivity a, int count, boolean locked, String... tags) {
		for (int i = 0; i < count; i++) {
			DraggableImage item = new DraggableImage(a.screenInfo);
			// The name uses the count of entries before addEntry, so names keep rising across
			// calls: item0, item1, and so on.
			item.name = (locked ? "look" : "item") + a.entries.length + ".png";
			item.locked = locked;
			item.tags = tags;
			item.bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
			// Each item gets its own colour within one call, 40 times i modulo 256, so the bitmaps
			// differ.
			item.bitmap.eraseColor(Color.rgb(40 * i % 256, 100, 200));
			Img_edit_freeActivity.saveImage(a.getContentResolver(), item.bitmap, "WalkinClosetData", item.name);
			a.addEntry(item);
		}
		// The records are written only once, after the whole batch.
		a.saveData();
	}

	static String today() {
		Calendar c = Calendar.getInstance();
		// Returns year, month and day tags joined by commas, for the caller to split into three
		// tags.
		return "y-" + c.get(Calendar.YEAR) + "," + DecorationBitmaps.getMonthName(c.get(Calendar.MONTH) + 1) + "," + DecorationBitmaps.getDayName(c.get(Calendar.DAY_OF_MONTH));
	}

	/** Taps the middle of a view over the surface, as a finger would. */
	static void tapView(Host host, android.view.View view) {
		int[] at = new int[2];
		// Window coordinates match the touch coordinates Host sends, so the tap hits the view's
		// centre.
		view.getLocationInWindow(at);
		host.tap(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	/** Ticks the heading at x, y and picks choice n of the choices it slides out. */
	static void tick(Host host, float x, float y, int n) {
		host.tap(x, y);
		// The choices only exist after the heading has been tapped, so they are read after the
		// first tap.
		TextButton choice = host.activity.subMenuItems[n];
		host.tap((choice.left + choice.right) / 2, (choice.top + choice.bottom) / 2);
	}

	@Test
	public void topScreenAreasBackAndQuit() throws Exception {
		Host host = new Host();
		host.tap(400, 400);
		assertEquals(1, host.activity.screen);
		host.back();
		assertEquals(0, host.activity.screen);
		// The top-right corner opens settings, screen 8, and back returns to the top screen.
		host.tap(430, 40);
		assertEquals(8, host.activity.screen);
		host.back();
		assertEquals(0, host.activity.screen);
		host.tap(77, 363);
		assertEquals(9, host.activity.screen);
		host.back();
		assertEquals(0, host.activity.screen);
		host.tap(77, 615);
		// Screen 4 goes back to screen 1, not to the top screen.
		assertEquals(4, host.activity.screen);
		host.back();
		assertEquals(1, host.activity.screen);
		host.back();
		host.back();
		// 終了してよろしいですか？: いいえ stays, はい ends the activity.
		host.tap(320, 400);
		assertFalse(host.activity.isFinishing());
		host.back();
		host.tap(160, 400);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void languageSwitchesLabelsAndIsKept() throws Exception {
		Host host = new Host();
		host.tap(360, 130);
		assertTrue(DecorationBitmaps.useEnglish);
		host.tap(400, 400);
		assertEquals("Quit?", DecorationBitmaps.getMessage(10));
		assertTrue(Arrays.stream(host.activity.pageButtons).anyMatch(b -> b != null && b.text.equals("File")));
		// Every tag keeps a text of its own.
		String[] tags = DecorationBitmaps.getAllTags();
		// A set built from the tag texts is the same size as the array, so no two tags share a
		// text.
		assertEquals(tags.length, new java.util.HashSet<>(Arrays.asList(tags)).size());
		DecorationBitmaps.useEnglish = false;
		host.activity.loadSettings();
		// English is kept: the reload restores it after it is cleared in memory.
		assertTrue(DecorationBitmaps.useEnglish);
		// Screen 8 switches back.
		host.back();
		host.tap(430, 40);
		host.tap(162, 312);
		assertFalse(DecorationBitmaps.useEnglish);
	}

	@Test
	public void itemsPerPageIsChosenAndKept() throws Exception {
		Host host = new Host();
		host.tap(430, 40);
		// The two buttons set the items per page to 15 and 100, and the setting survives a reload.
		host.tap(67, 550);
		assertEquals(15, DecorationBitmaps.size);
		host.tap(297, 550);
		assertEquals(100, DecorationBitmaps.size);
		DecorationBitmaps.size = 50;
		host.activity.loadSettings();
		assertEquals(100, DecorationBitmaps.size);
		host.tap(412, 37);
		assertEquals(0, host.activity.screen);
	}

	@Test
	public void tagsAreTickedAndRegisteredOnTheLayer() throws Exception {
		Host host = EditorJobsTest.editorWithPhoto();
		host.tap(182, 38);
		assertEquals(3, host.activity.screen);
		// Choice 1 under the heading at (85,320) is ハンチング; leaving registers it on slot 0 and
		// locks that slot.
		tick(host, 85, 320, 1);
		host.tap(60, 30);
		host.tap(240, 30);
		assertEquals(2, host.activity.screen);
		assertEquals(Arrays.asList("ハンチング"), Arrays.asList(host.activity.fileSlots[0].tags));
		assertTrue(host.activity.fileSlots[0].locked);
	}

	@Test
	public void tagSearchListsTheMatchingRecords() throws Exception {
		Host host = new Host();
		saveItems(host.activity, 3, false, "ハット");
		saveItems(host.activity, 2, false, "トップス");
		host.tap(77, 615);
		tick(host, 85, 320, 0);
		// Searching by the ticked tag finds only the three ハット records; listNames is a
		// comma-terminated list.
		host.tap(272, 32);
		host.idle(1500);
		assertEquals(5, host.activity.screen);
		assertEquals("item0.png,item1.png,item2.png,", host.activity.listNames);
		// Nothing holds every ticked tag: 見つかりませんでした。 and the search stays.
		host.back();
		host.tap(60, 30);
		host.tap(272, 32);
		host.idle(1500);
		// When no record matches, the screen stays on the search, screen 4.
		assertEquals(4, host.activity.screen);
	}

	@Test
	public void recordsWhoseNamesEndAlikeAreBothRead() throws Exception {
		Img_edit_freeActivity a = new Host().activity;
		// ba.png ends with a.png, yet a save followed by a load still gives two separate records
		// in their saved order.
		for (String name : new String[] { "ba.png", "a.png" }) {
			DraggableImage item = new DraggableImage(a.screenInfo);
			item.name = name;
			a.addEntry(item);
		}
		a.saveData();
		a.loadData();
		assertEquals(2, a.entries.length);
		assertEquals("a.png", a.entries[1].name);
	}

	@Test
	public void aListedItemOpensInTheFirstFreeLayer() throws Exception {
		Host host = new Host();
		saveItems(host.activity, 3, false, "ハット");
		host.tap(77, 248);
		host.idle(1500);
		assertEquals(7, host.activity.screen);
		// Picks the second item in the list; the tap at (240,630) then opens it in slot 1, the
		// first free layer, at its saved 40-pixel width.
		host.tap(240, 160);
		host.idle(1000);
		host.tap(240, 630);
		host.idle(1500);
		assertEquals(1, host.activity.screen);
		assertEquals("item1.png", host.activity.fileSlots[1].name);
		assertEquals(40, host.activity.fileSlots[1].bitmap.getWidth());
	}

	@Test
	public void calendarMonthsAndADaysRecords() throws Exception {
		Host host = new Host();
		// Two locked records carry today's tags, so today's box should list them.
		saveItems(host.activity, 2, true, today().split(","));
		host.tap(77, 363);
		Calendar c = Calendar.getInstance();
		assertEquals(c.get(Calendar.MONTH) + 1, host.activity.month);
		// Today's box, in the grid of 7 columns 14 % wide from 1 % and rows 13 % high from 11 %.
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Counts blank cells before the 1st, then adds today's day; for a month starting on
		// Wednesday, day 10 lands in cell 12.
		int cell = c.get(Calendar.DAY_OF_WEEK) - 1 + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
		// A percent of width is 4.8 pixels and of height 8, so cell 12 is at column 5, row 1: x =
		// (8+70)*4.8 = 374.4 and y = (17.5+13)*8 = 244.
		float x = (8 + cell % 7 * 14) * 4.8f;
		float y = (17.5f + cell / 7 * 13) * 8f;
		host.tap(x, y);
		host.idle(1500);
		assertEquals(10, host.activity.screen);
		assertEquals("look0.png,look1.png,", host.activity.listNames);
		host.back();
		host.tap(410, 37);
		// Next month wraps from December, value 11, to 1.
		assertEquals(c.get(Calendar.MONTH) + 2 - (c.get(Calendar.MONTH) == 11 ? 12 : 0), host.activity.month);
		host.tap(65, 37);
		host.tap(65, 37);
		// Two taps back land one month before the start, with January going to 12.
		assertEquals(c.get(Calendar.MONTH) == 0 ? 12 : c.get(Calendar.MONTH), host.activity.month);
	}

	@Test
	public void aDayMemoIsSavedAndReadBack() throws Exception {
		Host host = new Host();
		host.tap(77, 363);
		host.tap(240, 750);
		// Taps the box in column 3, row 2 of the grid, which is cell 17.
		host.tap(8 * 4.8f + 14 * 4.8f * 3, 17.5f * 8 + 13 * 8 * 2);
		assertTrue(host.activity.startEdit.isShown());
		int day = host.activity.dayOfMonth;
		host.type("買い物");
		tapView(host, host.activity.saveButton);
		assertFalse(host.activity.startEdit.isShown());
		// Memos are stored per month, in a file named year-month.txt.
		File memo = new File(Environment.getExternalStorageDirectory(), "WalkinClosetData/Memo/" + host.activity.year + "-" + host.activity.month + ".txt");
		assertTrue(new String(Files.readAllBytes(memo.toPath()), StandardCharsets.UTF_8).contains("買い物"));
		// The line is cleared in memory so that loadMemo has to read it back from the file.
		host.activity.memoLines[day] = "";
		host.activity.loadMemo();
		assertEquals("買い物", host.activity.memoLines[day]);
	}

	@Test
	public void guidePagesAndItsWebPage() throws Exception {
		Host host = new Host();
		// Opens the guide and steps through its pages; the tap at (240,24) starts an ACTION_VIEW
		// intent.
		host.tap(360, 760);
		host.tap(410, 754);
		host.tap(240, 24);
		host.idle(500);
		assertEquals(Intent.ACTION_VIEW, host.started.get(0).getAction());
		host.tap(240, 754);
		// Closing the guide returns to the top screen, which still takes taps.
		assertEquals(0, host.activity.screen);
		// The top screen answers the next tap: 設定.
		host.tap(430, 40);
		assertEquals(8, host.activity.screen);
	}

	@Test
	public void purchaseButtonOpensTheStorePageAndTheTrialStays() throws Exception {
		Host host = new Host();
		// The store button only starts an ACTION_VIEW intent; readOnly stays false.
		host.tap(240, 523);
		host.idle(500);
		assertEquals(Intent.ACTION_VIEW, host.started.get(0).getAction());
		assertFalse(host.activity.readOnly);
	}
}
