/*
 * Drives the fitting room and the item editor through the taps, drags, pinches and gallery picks a
 * user would make, then checks the activity's slots, undo history and saved files. Every test
 * builds a fresh Host, which starts the activity on a 480x800 screen and runs its render loop
 * between steps. Photos are drawn into PNG files under DCIM, and Host.pick hands them back through
 * a content Uri. Helpers chain these steps: roomWithTwoPhotos fills slots 1 and 2 and
 * editorWithPhoto opens slot 0. Results are read straight from the activity's fields and from the
 * files it writes under WalkinClosetData.
 */
package lorsara.net.img_edit_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The fitting room and the item editor, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = ScreenSurfaceShadow.class)
public class EditorJobsTest {
	/** A photo file: a red disc with a blue centre on white, or a blue square on transparent. */
	static String photo(String name, int width, int height, boolean disc) throws Exception {
		// ARGB_8888 starts fully transparent, so the square photo keeps alpha 0 wherever nothing
		// is drawn, while the disc photo is painted white first.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		if (disc) {
			canvas.drawColor(Color.WHITE);
			paint.setColor(Color.rgb(200, 30, 30));
			// For a 480x360 photo the disc is centred at (240,180) with radius 120, and the blue
			// square spans 210..270 by 150..210, so pixel (240,180) reads blue.
			canvas.drawCircle(width / 2f, height / 2f, height / 3f, paint);
			paint.setColor(Color.rgb(30, 60, 200));
			canvas.drawRect(width / 2f - height / 12f, height / 2f - height / 12f, width / 2f + height / 12f, height / 2f + height / 12f, paint);
		} else {
			paint.setColor(Color.rgb(30, 60, 200));
			// For 200x200 the blue square covers 50..150 on both axes; the border around it stays
			// clear.
			canvas.drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
		}
		return photo(name, bitmap);
	}

	static String photo(String name, Bitmap bitmap) throws Exception {
		// The file lands under external storage in DCIM, and its path is what Host.pick turns into
		// a content Uri.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG at any quality is lossless, so the exact colours drawn here come back when the
			// app decodes the file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** Starts, opens screen 1 and loads two photos into slots 1 and 2 through 写真 → 開く. */
	static Host roomWithTwoPhotos() throws Exception {
		Host host = new Host();
		// A tap in the middle of the top screen opens screen 1, the fitting room, as the assertion
		// below requires.
		host.tap(400, 400);
		assertEquals(1, host.activity.screen);
		// The 写真 heading opens its menu, and 開く starts the image request that the pick below
		// answers.
		host.tap(60, 30);
		host.tap(60, 125);
		host.pick(photo("red.png", 640, 480, true));
		host.tap(60, 30);
		host.tap(60, 125);
		host.pick(photo("blue.png", 200, 200, false));
		return host;
	}

	@Test
	public void openPhotoFromTheTopShrinksItIntoTheEditor() throws Exception {
		Host host = new Host();
		host.tap(77, 720);
		// The 960x720 photo is halved to 480x360, which matches the 480-pixel screen width checked
		// below.
		host.pick(photo("shot.png", 960, 720, true));
		assertEquals(2, host.activity.screen);
		assertEquals("shot_1.png", host.activity.fileSlots[0].name);
		assertEquals(480, host.activity.fileSlots[0].bitmap.getWidth());
		assertEquals(360, host.activity.fileSlots[0].bitmap.getHeight());
		// The render loop goes on: the photo is on the screen.
		assertEquals(Color.rgb(200, 30, 30), host.screen.snapshot().getPixel(240, 330) | 0xff000000);
	}

	@Test
	public void pickedPhotosTakeFreeSlotsAndFreeNames() throws Exception {
		Host host = roomWithTwoPhotos();
		assertEquals("red_1.png", host.activity.fileSlots[1].name);
		assertEquals("blue_1.png", host.activity.fileSlots[2].name);
		// The photo picked last becomes the current layer with order 10, and the one before it
		// drops to 9.
		assertEquals(2, host.activity.currentLayer);
		assertEquals(10, host.activity.fileSlots[2].order);
		assertEquals(9, host.activity.fileSlots[1].order);
		// A name already saved in WalkinClosetData takes the next number.
		File saved = new File(Environment.getExternalStorageDirectory(), "WalkinClosetData/red_1.png");
		saved.getParentFile().mkdirs();
		// An empty file with the name is enough to make that name taken.
		saved.createNewFile();
		// The result is delivered straight to onActivityResult with a gallery Uri, without a
		// pending request.
		host.activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + photo("red.png", 64, 48, true))));
		assertEquals("red_2.png", host.activity.fileSlots[3].name);
		// A saved item comes back with its name, scale, lock flag and tags.
		DraggableImage record = new DraggableImage(host.activity.screenInfo);
		record.name = "item.png";
		record.scale = 0.5f;
		record.locked = true;
		record.tags = new String[] { "y-2026", "col101" };
		// The list of saved records is replaced by this single record, so only item.png can match
		// the next pick.
		host.activity.entries = new DraggableImage[] { record };
		File item = new File(photo("item.png", 64, 48, true));
		File inData = new File(saved.getParentFile(), "item.png");
		// Moving the file into WalkinClosetData gives it the same name and folder as the saved
		// record.
		item.renameTo(inData);
		host.activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + inData.getPath())));
		assertEquals("item.png", host.activity.fileSlots[4].name);
		assertEquals(0.5f, host.activity.fileSlots[4].scale, 0);
		assertTrue(host.activity.fileSlots[4].locked);
		assertEquals(Arrays.asList("y-2026", "col101"), Arrays.asList(host.activity.fileSlots[4].tags));
		// With every slot from 1 named, a picked photo is dropped.
		for (int i = 1; i < 10; i++) {
			host.activity.fileSlots[i].name = "n" + i;
		}
		host.activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + photo("x.png", 64, 48, true))));
		// The picked photo went nowhere, so slot 9 keeps its name.
		assertEquals("n9", host.activity.fileSlots[9].name);
	}

	/**
	 * Builds one event carrying two pointers with ids 0 and 1; for a second finger the action can
	 * hold pointer index 1 shifted by ACTION_POINTER_INDEX_SHIFT.
	 */
	static void pointers(Host host, int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = x0;
		coords[0].y = y0;
		coords[1].x = x1;
		coords[1].y = y1;
		long t = SystemClock.uptimeMillis();
		// The arguments are down time, event time, action, pointer count, properties, coordinates,
		// meta and button state, precision 1 by 1, and zero device, edge flags, source and flags.
		host.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		host.idle(100);
	}

	@Test
	public void layersAreSelectedMovedScaledAndArranged() throws Exception {
		Host host = roomWithTwoPhotos();
		// The blue layer is on top but clear at this point; the red one under it is picked.
		host.tap(170, 400);
		assertEquals(1, host.activity.currentLayer);
		assertEquals(10, host.activity.fileSlots[1].order);
		int x = host.activity.fileSlots[1].x;
		// The drag moves 50 pixels right in ten steps, and the layer's x shifts by exactly that
		// amount.
		host.drag(170, 400, 220, 420);
		assertEquals(x + 50, host.activity.fileSlots[1].x);
		// A tap on the very edge of the layer hits nothing there.
		host.tap(host.activity.fileSlots[1].x + 240, 400);
		// Two fingers spreading apart scale the layer up, clamped to 5.
		host.touch(MotionEvent.ACTION_DOWN, 240, 300);
		// The first finger goes down at (240,300); the second finger then goes down at (240,500),
		// 200 pixels below.
		host.idle(100);
		pointers(host, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 240, 300, 240, 500);
		// Each move lifts the first finger 40 pixels, so the gap grows from 200 to 600 over the
		// ten moves, three times its starting length.
		for (int i = 1; i <= 10; i++) {
			pointers(host, MotionEvent.ACTION_MOVE, 240, 300 - i * 40, 240, 500);
		}
		pointers(host, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 240, -100, 240, 500);
		host.touch(MotionEvent.ACTION_UP, 240, -100);
		// The longer wait lets any deferred handling of the release finish before the scale is
		// read.
		host.idle(600);
		int layer = host.activity.currentLayer;
		assertTrue(host.activity.fileSlots[layer].scale > 1);
		assertTrue(host.activity.fileSlots[layer].scale <= 5);
		// 表示 → 並べる cascades the layers from the top left in slot order.
		host.tap(182, 30);
		// 並べる resets the order by slot, giving slots 1 and 2 orders 2 and 3.
		host.tap(182, 125);
		assertEquals(2, host.activity.fileSlots[1].order);
		assertEquals(3, host.activity.fileSlots[2].order);
		assertEquals(100 + 80 + 53, host.activity.fileSlots[2].y);
		// 固定 takes the current layer out of the order; 閉じる empties it.
		host.tap(182, 30);
		// 固定 drops the current layer, slot 2, to order 0 and clears the current selection.
		host.tap(182, 283);
		assertEquals(0, host.activity.fileSlots[2].order);
		assertEquals(0, host.activity.currentLayer);
		// The selection is set back to slot 1 by hand so that 閉じる has a layer to empty.
		host.activity.currentLayer = 1;
		host.tap(182, 30);
		host.tap(182, 178);
		assertNull(host.activity.fileSlots[1].bitmap);
		// クリア asks first.
		host.tap(182, 30);
		host.tap(182, 230);
		// The tap at (160,400) accepts the question that クリア shows; without it slot 2 would keep
		// its bitmap.
		host.tap(160, 400);
		assertNull(host.activity.fileSlots[2].bitmap);
	}

	@Test
	public void themeAndFigureAreChosenAndKept() throws Exception {
		Host host = new Host();
		host.tap(400, 400);
		// Opens the third page heading; its menu items are laid out when it opens.
		host.tap(297, 30);
		// The items open under their own button.
		TextButton item = host.activity.subMenuItems[0], button = host.activity.pageButtons[2];
		// The first item's centre must sit within 1 pixel of the button's centre.
		assertEquals((button.left + button.right) / 2, (item.left + item.right) / 2, 1);
		host.tap(297, 125);
		assertEquals(1, DecorationBitmaps.theme);
		assertEquals(Color.BLACK, DecorationBitmaps.borderColor);
		host.tap(297, 30);
		host.tap(297, 230);
		assertNotNull(DecorationBitmaps.human);
		DecorationBitmaps.theme = 0;
		// Theme is reset in memory and then read back from the kept settings, which still say 1.
		host.activity.loadSettings();
		assertEquals(1, DecorationBitmaps.theme);
		host.tap(297, 30);
		host.tap(297, 178);
		assertEquals(0, DecorationBitmaps.theme);
	}

	@Test
	public void saveWritesTheCompositeAndItsDatedRecord() throws Exception {
		Host host = roomWithTwoPhotos();
		host.tap(60, 30);
		// The third item of the 写真 menu saves the composite, and the tap at (160,400) confirms it.
		host.tap(60, 230);
		host.tap(160, 400);
		// Writing the file and its record takes a while, so the loop is given 1.5 seconds.
		host.idle(1500);
		File dir = new File(Environment.getExternalStorageDirectory(), "WalkinClosetData");
		String[] saved = dir.list();
		assertEquals(1, saved.length);
		host.activity.loadData();
		// The new record is appended last, named after the written file, and flagged locked.
		DraggableImage record = host.activity.entries[host.activity.entries.length - 1];
		assertEquals(saved[0], record.name);
		assertTrue(record.locked);
		// The date tags come in year, month, day order, with prefixes y-, m- and d-.
		assertTrue(record.tags[0].startsWith("y-"));
		assertTrue(record.tags[1].startsWith("m-"));
		assertTrue(record.tags[2].startsWith("d-"));
		// Saving again asks to overwrite the kept name.
		host.tap(60, 30);
		// Saving a second time asks to overwrite; after confirming, the folder still holds a
		// single file.
		host.tap(60, 230);
		host.tap(160, 400);
		host.idle(1500);
		assertEquals(1, dir.list().length);
	}

	@Test
	public void theTrialKeepsTenRecordsAtMost() throws Exception {
		Host host = roomWithTwoPhotos();
		// Ten entries, even null ones, fill the trial's limit, so the save menu writes nothing and
		// asks no question.
		host.activity.entries = new DraggableImage[10];
		host.tap(60, 30);
		host.tap(60, 230);
		host.idle(1500);
		// The WalkinClosetData folder is never even created, and the activity stays writable.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "WalkinClosetData").exists());
		assertFalse(host.activity.readOnly);
	}

	/** Starts and opens a red disc on white (480x360 once shrunk) into the editor, slot 0. */
	static Host editorWithPhoto() throws Exception {
		Host host = new Host();
		host.tap(77, 720);
		host.pick(photo("disc.png", 480, 360, true));
		// 480x360 already fits the screen width, so it opens unshrunk in slot 0.
		assertEquals(2, host.activity.screen);
		return host;
	}

	/**
	 * Counts pixels whose alpha byte is zero; the unsigned shift >>> 24 keeps the alpha at 0..255,
	 * so partly transparent pixels are not counted.
	 */
	static int clearPixels(Bitmap bitmap) {
		int count = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				count += (bitmap.getPixel(x, y) >>> 24) == 0 ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void eraseToolsClearPixelsEachAsOneUndoStep() throws Exception {
		Host host = editorWithPhoto();
		DraggableImage layer = host.activity.fileSlots[0];
		// 消しゴム特: the stroke runs a tenth of the screen above the finger.
		host.tap(240, 752);
		host.tap(95, 577);
		// A single horizontal stroke at y 410 clears a band of more than 1000 pixels and makes
		// exactly one undo step.
		host.drag(100, 410, 380, 410);
		assertTrue(clearPixels(layer.bitmap) > 1000);
		assertEquals(1, host.activity.undoIndex);
		// 近似色 狭 on the white: the white goes, the layer is cropped to the disc.
		host.tap(240, 752);
		host.tap(240, 752);
		// Chooses the 近似色 狭 tool; the tap at (20,560) then lands on the white corner of the photo.
		host.tap(385, 735);
		host.tap(20, 560);
		// Three seconds of running loop let the erase and crop finish before the results are
		// checked.
		host.idle(3000);
		assertEquals(2, host.activity.undoIndex);
		// After the crop the layer is only as wide as the disc, under 300 pixels, and its
		// bottom-left corner is clear.
		assertTrue(layer.bitmap.getWidth() < 300);
		assertEquals(0, layer.bitmap.getPixel(0, layer.bitmap.getHeight() - 1) >>> 24);
		// 自動 中 on the blue centre clears that patch.
		host.tap(240, 752);
		host.tap(240, 752);
		// Chooses the 自動 中 tool, and the tap at (240,400) lands on the blue centre of the disc.
		host.tap(240, 682);
		host.tap(240, 400);
		host.idle(3000);
		assertEquals(3, host.activity.undoIndex);
		assertEquals(0, layer.bitmap.getPixel(layer.bitmap.getWidth() / 2, layer.bitmap.getHeight() - 121) >>> 24);
	}

	/** 自動 中 at the middle of a 480x360 red photo with blue pixels at the given points. */
	static Bitmap autoErase(Host host, String name, int[][] blue) throws Exception {
		// The photo is solid red, so only the blue points can stop the fill.
		Bitmap bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 30, 30));
		for (int[] p : blue) {
			bitmap.setPixel(p[0], p[1], Color.rgb(30, 60, 200));
		}
		// Assumes a request is already pending; the caller must have started one just before.
		host.pick(photo(name, bitmap));
		host.tap(240, 752);
		host.tap(240, 682);
		// The tap at (240,400) lands at the photo's middle, image row 180, and starts 自動 中 there.
		host.tap(240, 400);
		host.idle(3000);
		return host.activity.fileSlots[0].bitmap;
	}

	@Test
	public void autoEraseStopsAtAnotherColourAndSpreadsAlongTheStartRow() throws Exception {
		Host host = new Host();
		// Starts the pick that the first autoErase call answers.
		host.tap(77, 720);
		// A blue line across row 100: what lies above it stays.
		int[][] line = new int[480][];
		for (int x = 0; x < 480; x++) {
			line[x] = new int[] { x, 100 };
		}
		Bitmap left = autoErase(host, "line.png", line);
		// The fill from row 180 is blocked by row 100, so the layer is cropped to rows 0..100, 101
		// in all, with red at the top.
		assertEquals(101, left.getHeight());
		assertEquals(Color.rgb(200, 30, 30), left.getPixel(0, 0));
		// Blue just above and below the touch: the fill spreads from the start row, all goes.
		host.tap(240, 752);
		// Leaves the tool and starts a new request through 写真 → 開く with its confirmation, ready
		// for the next autoErase pick.
		host.tap(60, 30);
		host.tap(60, 125);
		host.tap(160, 400);
		// Blue dots at rows 179 and 181 sit just above and below the touch point, yet every pixel
		// ends up clear, dots included.
		left = autoErase(host, "dots.png", new int[][] { { 240, 179 }, { 240, 181 } });
		assertEquals(480 * 360, clearPixels(left));
	}

	@Test
	public void colourBalanceAndBrightnessChangeTheLayerOrRevert() throws Exception {
		Host host = editorWithPhoto();
		Bitmap before = host.activity.fileSlots[0].bitmap;
		// Pixel (240,180) is the blue centre square.
		int disc = before.getPixel(240, 180);
		// 色補正: more green, then 戻る keeps the photo as it was.
		host.tap(70, 752);
		host.tap(70, 735);
		host.tap(400, 706);
		// 戻る at (411,555) discards the change: the pixel is unchanged and no undo step was
		// recorded.
		host.tap(411, 555);
		assertEquals(disc, host.activity.fileSlots[0].bitmap.getPixel(240, 180));
		assertEquals(0, host.activity.undoIndex);
		// 色補正 again, 決定 keeps it.
		host.tap(70, 752);
		host.tap(70, 735);
		host.tap(400, 706);
		// 決定 at (297,555) applies the extra green and records one undo step.
		host.tap(297, 555);
		int green = Color.green(host.activity.fileSlots[0].bitmap.getPixel(240, 180));
		assertTrue(green > Color.green(disc));
		assertEquals(1, host.activity.undoIndex);
		// 明るさ: brighter, 決定.
		host.tap(70, 752);
		host.tap(70, 682);
		// Raises the brightness, and 決定 at (297,635) applies it as the second undo step.
		host.tap(420, 706);
		host.tap(297, 635);
		assertTrue(Color.blue(host.activity.fileSlots[0].bitmap.getPixel(240, 180)) > Color.blue(disc));
		assertEquals(2, host.activity.undoIndex);
	}

	@Test
	public void rotateCropAndEraseARectangle() throws Exception {
		Host host = editorWithPhoto();
		// 回転: a drag turns the layer, and the result is applied once confirmed.
		host.tap(70, 752);
		host.tap(70, 630);
		// A 40-pixel drag to the left turns the layer; the tap at (160,400) then confirms it.
		host.drag(300, 500, 260, 500);
		host.tap(160, 400);
		Bitmap turned = host.activity.fileSlots[0].bitmap;
		// A turned 480x360 bitmap no longer has a width of 480.
		assertNotEquals(480, turned.getWidth());
		assertEquals(1, host.activity.undoIndex);
		// 選択範囲 then 切り抜く crops to the box.
		host.tap(70, 752);
		host.tap(70, 577);
		// The drag draws a 200x200 selection box, and 切り抜く crops the layer to at most 201 pixels
		// per side.
		host.drag(140, 300, 340, 500);
		host.tap(160, 630);
		assertTrue(host.activity.fileSlots[0].bitmap.getWidth() <= 201);
		assertTrue(host.activity.fileSlots[0].bitmap.getHeight() <= 201);
		assertEquals(2, host.activity.undoIndex);
		// The tool stays on: another box, then 消去 clears it.
		host.drag(200, 360, 280, 440);
		host.tap(320, 630);
		assertTrue(clearPixels(host.activity.fileSlots[0].bitmap) > 3000);
		assertEquals(3, host.activity.undoIndex);
	}

	@Test
	public void undoAndRedoStepThroughTheHistory() throws Exception {
		Host host = editorWithPhoto();
		host.tap(240, 752);
		host.tap(95, 577);
		host.drag(100, 410, 380, 410);
		host.tap(240, 752);
		int erased = clearPixels(host.activity.fileSlots[0].bitmap);
		// The history menu's first item undoes the stroke and brings back a photo with no clear
		// pixels.
		host.tap(400, 752);
		host.tap(400, 735);
		assertEquals(0, clearPixels(host.activity.fileSlots[0].bitmap));
		host.tap(400, 752);
		// Its second item redoes the stroke, restoring exactly the count of clear pixels it had
		// before.
		host.tap(400, 682);
		assertEquals(erased, clearPixels(host.activity.fileSlots[0].bitmap));
	}

	@Test
	public void undoHistoryKeepsTheLastNineAndStopsAtItsEnds() throws Exception {
		Host host = new Host();
		Img_edit_freeActivity a = host.activity;
		Bitmap current = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// With no history, undo hands back the current bitmap unchanged.
		assertEquals(current.getPixel(0, 0), a.undo(current).getPixel(0, 0));
		for (int i = 1; i <= 12; i++) {
			Bitmap step = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			step.setPixel(0, 0, Color.rgb(i, 0, 0));
			// Twelve pushes into a history of nine drop the three oldest steps, leaving red 4
			// through 12 in slots 0 through 8.
			a.pushUndo(step);
		}
		assertEquals(9, a.undoIndex);
		assertEquals(12, Color.red(a.undoBitmaps[8].getPixel(0, 0)));
		assertEquals(4, Color.red(a.undoBitmaps[0].getPixel(0, 0)));
		Bitmap back = current;
		for (int i = 0; i < 12; i++) {
			// Twelve undo calls go past the nine stored steps; the index stops at 0 and further
			// calls keep returning the oldest step, red 4.
			back = a.undo(back);
		}
		assertEquals(0, a.undoIndex);
		assertEquals(4, Color.red(back.getPixel(0, 0)));
		// Redo from the bottom returns the next step, red 5.
		assertEquals(4, Color.red(a.redo(back).getPixel(0, 0)) - 1);
	}

	@Test
	public void aNewEditEndsTheRedoSteps() throws Exception {
		Img_edit_freeActivity a = new Host().activity;
		Bitmap[] step = new Bitmap[5];
		for (int i = 1; i < 5; i++) {
			step[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			step[i].setPixel(0, 0, Color.rgb(i, 0, 0));
		}
		a.pushUndo(step[1]);
		a.pushUndo(step[2]);
		a.undo(a.undo(step[3]));
		// A push after two undo calls cuts off the redo steps, so redo hands back its own
		// argument, red 4.
		a.pushUndo(step[1]);
		assertEquals(4, Color.red(a.redo(step[4]).getPixel(0, 0)));
	}

	@Test
	public void anItemIsSavedReloadedAndLeftForTheRoom() throws Exception {
		Host host = editorWithPhoto();
		host.tap(60, 30);
		// The second item of the 写真 menu saves the item, and the tap at (160,400) confirms it.
		host.tap(60, 178);
		host.tap(160, 400);
		host.idle(1500);
		// A new item is named by the time it is saved.
		String[] saved = new File(Environment.getExternalStorageDirectory(), "WalkinClosetData").list();
		assertEquals(1, saved.length);
		// The layer in slot 0 takes the file's name, and a reload shows that name as the first
		// record.
		assertEquals(saved[0], host.activity.fileSlots[0].name);
		host.activity.loadData();
		assertEquals(saved[0], host.activity.entries[0].name);
		// Erase, then 復帰 brings the saved item back.
		host.tap(240, 752);
		host.tap(95, 577);
		host.drag(100, 410, 380, 410);
		host.tap(240, 752);
		host.tap(60, 30);
		// 復帰 reloads the saved item after confirmation, undoing the erase stroke made just before
		// it.
		host.tap(60, 230);
		host.tap(160, 400);
		host.idle(1000);
		assertEquals(0, clearPixels(host.activity.fileSlots[0].bitmap));
		// メイン goes back to the fitting room.
		host.tap(411, 30);
		// Leaving through メイン asks for confirmation first; only after the tap at (160,400) does
		// the screen switch to 1.
		host.tap(160, 400);
		host.idle(1000);
		assertEquals(1, host.activity.screen);
	}
}
