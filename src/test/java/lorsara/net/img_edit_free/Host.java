/*
 * Stands in for the device around the activity in the tests and in the launcher. It starts the
 * activity on a 480x800 ScreenSurfaceShadow screen and keeps the JVM alive when the app calls
 * exit. It feeds in touches, keys, text, dialog choices and gallery results, and runs the main
 * looper between steps. Every input method ends in idle, so the app's reactions land before the
 * next step. The step method reads one command per line, and two content providers answer the
 * app's gallery and media-store Uris.
 */
package lorsara.net.img_edit_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part for the launcher and the tests: starts the activity with a screen, hands it
 * touches, keys, text, dialog choices and gallery picks, and lets its render loop run.
 */
class Host {
	final Img_edit_freeActivity activity;
	final ActivityController<Img_edit_freeActivity> controller;
	final ScreenSurfaceShadow.Screen screen;
	/**
	 * Where progress lines go; the launcher may replace this stream.
	 */
	PrintStream log = System.out;

	Host() {
		// The app ends its process with System.exit; the host keeps the JVM and ends the loop thread.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkExit(int status) {
				for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
					// Exit is refused only while a frame of a class in this package whose name
					// starts with Edit is on the stack; other callers exit normally.
					if (e.getClassName().startsWith(Host.class.getPackage().getName() + ".Edit")) {
						throw new SecurityException("exit " + status);
					}
				}
			}
		});
		// Each start is a new process: the app's static state starts as the class declares it.
		DecorationBitmaps.useEnglish = false;
		// These statics last for the life of the JVM, so each Host sets them back before the
		// activity is built.
		DecorationBitmaps.theme = 0;
		DecorationBitmaps.size = 50;
		DecorationBitmaps.human = null;
		DecorationBitmaps.userId = "";
		// The same Screen is stored as the shadow's holder and kept here for surface callbacks and
		// snapshots.
		screen = ScreenSurfaceShadow.holder = new ScreenSurfaceShadow.Screen(480, 800);
		// The providers are registered before the activity starts, so its gallery and media Uris
		// resolve from its very first query.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Robolectric.setupContentProvider(MediaStore.class, "media");
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(Img_edit_freeActivity.class).setup();
		activity = controller.get();
		surface(true);
		// Surface callbacks only run once the activity has registered them, hence after setup;
		// idle then lets the first frames draw.
		idle(1500);
	}

	/** Creates or destroys the surface as the system does when the activity is shown or covered. */
	void surface(boolean created) {
		// Callbacks are copied to an array first, so a callback that changes the list does not
		// upset the loop.
		for (SurfaceHolder.Callback c : screen.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			if (created) {
				c.surfaceCreated(screen);
			} else {
				c.surfaceDestroyed(screen);
			}
		}
	}

	/** Lets real time pass while the main looper runs, and prints what the app started or showed. */
	void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The do-while makes even a zero wait run the looper once.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started;
			// Started intents are drained into the started list, stopping at the first
			// ACTION_GET_CONTENT; that one stays queued for pick to read.
			while ((started = shadowOf(activity).peekNextStartedActivity()) != null
					&& !Intent.ACTION_GET_CONTENT.equals(started.getAction())) {
				this.started.add(shadowOf(activity).getNextStartedActivity());
				log.println("intent " + started.getAction() + " " + started.getData());
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Each new dialog that is showing is logged once, and its list items are printed when
			// it has any.
			if (dialog != shownDialog && dialog != null && dialog.isShowing()) {
				shownDialog = dialog;
				if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
					ListView list = ((AlertDialog) dialog).getListView();
					for (int i = 0; i < list.getAdapter().getCount(); i++) {
						log.println("dialog item " + i + ": " + list.getAdapter().getItem(i));
					}
				}
			}
			// Pauses 10 ms between passes until the wall-clock deadline is reached.
			SystemClock.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * The dialog already logged, so it is not printed again on later passes.
	 */
	private Dialog shownDialog;
	/** The intents the app started, but for its gallery requests. */
	final List<Intent> started = new ArrayList<>();

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A one-pointer event, recycled once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The 150 ms pause between down and up, then 600 ms after up, let the app react to each
		// half of the tap.
		idle(150);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(600);
	}

	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		idle(150);
		// Ten equal moves; for example, from (170,400) to (220,420) the first goes to (175,402)
		// and the last to (220,420).
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			idle(50);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle(600);
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(600);
	}

	/** Types into the EditText that is shown. */
	void type(String text) {
		// Both text fields are checked, and each one that is shown gets the text.
		for (EditText edit : new EditText[] { activity.startEdit, activity.searchEdit }) {
			if (edit.isShown()) {
				edit.setText(text);
			}
		}
		idle(200);
	}

	/** Picks item n of the dialog shown. */
	void choose(int n) {
		// Throws ClassCastException if the latest dialog is not an AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(n);
		idle(600);
	}

	/** Answers the app's ACTION_GET_CONTENT as a gallery would, with the file's path and bytes. */
	void pick(String file) {
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		// With no pending request nothing is delivered, and the step is only logged.
		if (asked == null) {
			log.println("pick: the app asked for no image");
			return;
		}
		Intent request = asked.intent;
		log.println("intent " + request.getAction() + " " + request.getType());
		// The surface is destroyed and rebuilt around the result, as when the gallery covers the
		// activity and then returns.
		surface(false);
		Intent result = new Intent().setData(Uri.parse("content://gallery" + new File(file).getAbsolutePath()));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		surface(true);
		idle(1500);
	}

	/** Writes what the screen shows to target/shots/NAME.png. */
	File shot(String name) throws IOException {
		// The path is relative to the working directory.
		File file = new File("target/shots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A mutable copy is needed so the views can be drawn on top of the surface's pixels.
			Bitmap shown = screen.snapshot().copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(shown);
			// The views over the surface: the memo editor, the search bar, messages.
			for (int i = 0; i < activity.rootLayout.getChildCount(); i++) {
				View child = activity.rootLayout.getChildAt(i);
				// Each visible child other than the surface is drawn at its own offset inside the
				// root layout.
				if (!(child instanceof SurfaceView) && child.getVisibility() == View.VISIBLE) {
					canvas.save();
					canvas.translate(child.getLeft(), child.getTop());
					child.draw(canvas);
					canvas.restore();
				}
			}
			shown.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Plays one step line of the launcher's steps file. */
	void step(String line) throws IOException {
		// The first word is the command; for type and pick, the rest of the line is used whole,
		// spaces included.
		String[] w = line.trim().split("\\s+", 2);
		String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
		switch (w[0]) {
			case "tap": tap(Float.parseFloat(a[0]), Float.parseFloat(a[1])); break;
			case "drag": drag(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]), Float.parseFloat(a[3])); break;
			case "back": back(); break;
			case "type": type(w.length > 1 ? w[1] : ""); break;
			case "choose": choose(Integer.parseInt(a[0])); break;
			case "pick": pick(w[1]); break;
			case "wait": idle(Long.parseLong(a[0])); break;
			case "shot": log.println("shot " + shot(a[0])); break;
			// Blank lines and lines starting with # are skipped; any other unknown command throws
			// with the line.
			default: if (!w[0].isEmpty() && !w[0].startsWith("#")) throw new IllegalArgumentException(line);
		}
	}

	/** The device's media store as the app's platform has it: rows are kept, _data included. */
	public static class MediaStore extends ContentProvider {
		/**
		 * Each insert keeps a copy of its values and returns the Uri with the new row count
		 * appended, so the first insert gives .../1.
		 */
		final List<ContentValues> rows = new ArrayList<>();
		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues v) {
			rows.add(new ContentValues(v));
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}
		/**
		 * Queries return no cursor.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The gallery's content Uris: content://gallery/PATH, whose _data column is PATH. */
	public static class Gallery extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// A single row whose _data is the Uri's path, so the app can read the path back.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the file at that path read-only.
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public String getType(Uri uri) { return "image/*"; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
