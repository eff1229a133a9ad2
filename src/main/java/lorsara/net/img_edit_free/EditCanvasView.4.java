package lorsara.net.img_edit_free;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.util.Calendar;

/* 画面ビュー */
class EditCanvasView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private Thread drawThread;
	final Img_edit_freeActivity activity;

	/* アイテムの移動をアニメートする */
	public void animateItemMove(int itemIndex) {

		int plusCount;

		/* アクティブなアイテムをハイライトして登録 */
		activity.listItems[itemIndex].highlighted = true;
		activity.addOrUpdateEntry(activity.listItems[itemIndex]);

		/* サブメニューの項目が設定されている場合のみ実施 */
		if (activity.subMenuItems.length != 0) {

			/* 色や日付の項目は1行あたり5項目として計算 */
			if ((activity.listItems[itemIndex].textCopy.length() >= 3 && activity.listItems[itemIndex].textCopy.substring(0, 3).equals("col"))
				|| (activity.listItems[itemIndex].textCopy.length() >= 2 && activity.listItems[itemIndex].textCopy.substring(0, 2).equals("y-"))
				|| (activity.listItems[itemIndex].textCopy.length() >= 2 && activity.listItems[itemIndex].textCopy.substring(0, 2).equals("m-"))
				|| (activity.listItems[itemIndex].textCopy.length() >= 2 && activity.listItems[itemIndex].textCopy.substring(0, 2).equals("d-"))) {
				plusCount = 5;

			/* カラーパレットや柄の場合は1行あたり6項目、それ以外は3項目 */
			} else if (activity.listItems[itemIndex].text.length() >= 3
				&& (activity.listItems[itemIndex].text.substring(0, 3).equals("col") || activity.listItems[itemIndex].text.substring(0, 3).equals("pat"))) {
				plusCount = 6;
			} else plusCount = 3;

			/* 移動量は行数に高さを掛け算して計算 */
			float stepSize = (float)(((activity.subMenuItems.length - 1) / plusCount + 1) * activity.screenHeight * 1 / 14) / 10;
			float stepSizeY[] = new float[activity.subMenuItems.length];
			float stepSizeX[] = new float[activity.subMenuItems.length];
			for (int i = 0; i < activity.subMenuItems.length; i++) {
				// Half the height difference between the entry and the tapped item, used to centre
				// the entry vertically on the item while collapsed.
				int addCount = (int)(activity.subMenuItems[i].bottom - activity.subMenuItems[i].top - (activity.listItems[itemIndex].bottom - activity.listItems[itemIndex].top)) / 2;
				// Each delta is one tenth of the distance back to the entry's laid-out position.
				// This matches the fixed 10 frames, so after the opening loop every entry lands
				// exactly where it started.
				stepSizeY[i] = (float)(activity.subMenuItems[i].top - activity.listItems[itemIndex].top + addCount) / 10;
				stepSizeX[i] = (float)(activity.subMenuItems[i].left - activity.listItems[itemIndex].left - activity.pageOffset[0]) / 10;

				// Collapses every submenu entry onto the tapped item (shifted by the page offset)
				// after its deltas are taken. The opening animation then spreads them out from
				// that point.
				activity.subMenuItems[i].left = activity.listItems[itemIndex].left + activity.pageOffset[0];
				activity.subMenuItems[i].right = activity.listItems[itemIndex].right + activity.pageOffset[0];
				activity.subMenuItems[i].top = activity.listItems[itemIndex].top - addCount;
				activity.subMenuItems[i].bottom = activity.listItems[itemIndex].bottom + addCount;
			}
			activity.paint.setAlpha(192);

			/* 10フレームかけてメニューを広げる */
			int frameCount = 0;
			do {

				/* フレーム数を数える */
				frameCount++;

				/* 後続のアイテムをずらす */
				for (int i = itemIndex + 1; i < activity.listItems.length; i++) {
					if (activity.listItems[itemIndex].right < activity.listItems[i].right) {
						activity.listItems[i].left += stepSize;
						activity.listItems[i].right += stepSize;
					}
				}

				/* 選択リストのアイテムを元の位置へ移動 */
				for (int i = 0; i < activity.subMenuItems.length; i++) {
					activity.subMenuItems[i].left += stepSizeX[i];
					activity.subMenuItems[i].right += stepSizeX[i];
					activity.subMenuItems[i].top += stepSizeY[i];
					activity.subMenuItems[i].bottom += stepSizeY[i];
				}

				Canvas canvas = getHolder().lockCanvas();
				canvas.save();

				/* 背景を表示 */
				drawBackdrop(canvas);

				/* 選択メニューの背景を表示 */
				drawDimmer(canvas);

				/* メニューのアイテム表示 */
				for (int i = 0; i < activity.subMenuItems.length; i++) activity.subMenuItems[i].drawAt(canvas, activity.settings, 0, 0, activity.paint);

				/* アイテムを表示 */
				drawItems(canvas);

				/* 設定を戻して画像を書き換え */
				canvas.restore();
				getHolder().unlockCanvasAndPost(canvas);

			} while (frameCount < 10);

			/* 画面がタッチされるまでメニューを表示し続ける */
			do {

				/* アイテムを更新 */
				updateItems();

				Canvas canvas = getHolder().lockCanvas();
				canvas.save();

				/* 背景を表示 */
				drawBackdrop(canvas);

				/* 選択メニューの背景を表示 */
				drawDimmer(canvas);

				/* メニューのアイテム表示 */
				for (int i = 0; i < activity.subMenuItems.length; i++) activity.subMenuItems[i].drawAt(canvas, activity.settings, 0, 0, activity.paint);

				/* アイテムの表示 */
				drawItems(canvas);

				/* 設定を戻して画像を書き換え */
				canvas.restore();
				getHolder().unlockCanvasAndPost(canvas);

				/* バックキーが押されたらループを抜ける */
				if (activity.backPressed) return;

			/* 画面にタッチされた場合にループを抜ける */
			} while (activity.isPinching == false || activity.isMoving);

			/* アイテムをハイライトせずに選択に変更 */
			activity.listItems[itemIndex].highlighted = false;
			// The first entry containing the last touch point wins. If none contains it, the item
			// stays unhighlighted and keeps its text and border.
			for (int i = 0; i < activity.subMenuItems.length; i++) {
				if (activity.subMenuItems[i].containsPoint(activity.touchLastX, activity.touchLastY)) {
					activity.listItems[itemIndex].text = activity.subMenuItems[i].text;
					activity.listItems[itemIndex].textCopy = activity.subMenuItems[i].textCopy;
					if (activity.subMenuItems[i].borderPaint != null) {
						// Only the colour is copied into a fresh Paint, so the item does not share
						// the submenu entry's Paint object.
						activity.listItems[itemIndex].borderPaint = new Paint();
						activity.listItems[itemIndex].borderPaint.setColor(activity.subMenuItems[i].borderPaint.getColor());
					}
					activity.listItems[itemIndex].highlighted = true;
					break;
				}
			}
			// Clears the touch state so the same tap is not taken as a selection again; -1 marks
			// no touch.
			activity.isPinching = false;
			activity.touchLastX = -1;
			activity.touchLastY = -1;

			/* アイテムの帰還の表示 */
			activity.paint.setAlpha(128);
			frameCount = 0;
			// Subtracts the same per-frame steps for 10 frames. The entries fold back onto the
			// item and the following items return by the same amount they were shifted.
			do {

				/* フレーム数を数える */
				frameCount++;

				/* 後続のアイテムを戻す */
				for (int i = itemIndex + 1; i < activity.listItems.length; i++) {
					if (activity.listItems[itemIndex].right < activity.listItems[i].right) {
						activity.listItems[i].left -= stepSize;
						activity.listItems[i].right -= stepSize;
					}
				}

				/* 選択リストのアイテムを戻す */
				for (int i = 0; i < activity.subMenuItems.length; i++) {
					activity.subMenuItems[i].left -= stepSizeX[i];
					activity.subMenuItems[i].right -= stepSizeX[i];
					activity.subMenuItems[i].top -= stepSizeY[i];
					activity.subMenuItems[i].bottom -= stepSizeY[i];
				}

				Canvas canvas = getHolder().lockCanvas();
				canvas.save();

				/* 背景を表示 */
				drawBackdrop(canvas);

				/* 選択メニューの背景を表示 */
				drawDimmer(canvas);

				/* メニューのアイテム表示 */
				for (int i = 0; i < activity.subMenuItems.length; i++) activity.subMenuItems[i].drawAt(canvas, activity.settings, 0, 0, activity.paint);

				/* アイテムを表示 */
				drawItems(canvas);

				/* 設定を戻して画像を書き換え */
				canvas.restore();
				getHolder().unlockCanvasAndPost(canvas);

			} while (frameCount < 10);
		}
	}

	/* カレンダーを画面に表示する */
	public void drawCalendar(Canvas canvas) {

		/* キャンバスの状態を保存 */
		canvas.save();

		Paint dotPaint = new Paint();
		dotPaint.setAntiAlias(true);

		/* バックドロップを表示 */
		drawBackdrop(canvas);

		/* ディマーの表示 */
		drawDimmer(canvas);

		// The calendar is laid out on a 100 by 100 grid scaled by these factors. Columns are 14
		// units wide from 1 (the last spans 85 to 99), and rows are 13 high from 11.
		float magnifyX = (float)(activity.touchPoint[0]) / 100;
		float magnifyY = (float)(activity.touchPoint[1]) / 100;
		dotPaint.setStyle(Paint.Style.STROKE);

		/* 表示中の月の最終日を取得 */
		Calendar testCalen = Calendar.getInstance();
		// Calendar months are zero-based, while activity.month is used here as 1 to 12.
		testCalen.set(activity.year, activity.month - 1, 1);
		int mdays = testCalen.getActualMaximum(Calendar.DAY_OF_MONTH);

		/* 日付の文字サイズを設定 */
		dotPaint.setTextSize(activity.screenWidth / 25);
		Paint.FontMetrics metrics = dotPaint.getFontMetrics();
		// Number of blank cells before day 1 in the first row. The 6 rows of 7 cells always leave
		// room for the month.
		int firstLineStartPos = DecorationBitmaps.getWeekday(activity.year, activity.month, 1) - 1;
		int dayCount = 0;
		for (int lines = 0; lines < 6; lines++) {
			for (int blocks = 0; blocks < 7; blocks++) {
				int xSta = (int)((1 + blocks * 14) * magnifyX);
				int xStp = (int)((15 + blocks * 14) * magnifyX);
				int ySta = (int)((11 + lines * 13) * magnifyY);
				int yStp = (int)((24 + lines * 13) * magnifyY);

				/* カレンダーの日付項目を取得 */
				int currentDay = dayCount - firstLineStartPos + 1;
				// Cells before the first day or after the last day are drawn shaded with only an
				// outline.
				if (dayCount < firstLineStartPos || dayCount - firstLineStartPos >= mdays) {
					dotPaint.setStyle(Paint.Style.FILL);
					dotPaint.setARGB(128, 0, 0, 0);
					canvas.drawRect(xSta, ySta, xStp, yStp, dotPaint);
					dotPaint.setStyle(Paint.Style.STROKE);
					dotPaint.setARGB(255, 0, 0, 0);
					canvas.drawRect(xSta, ySta, xStp, yStp, dotPaint);
				} else {
					dotPaint.setStyle(Paint.Style.FILL);
					// memoLines is indexed by day number, so it must hold at least mdays + 1
					// entries.
					if (activity.memoLines[currentDay].equals("") == true) dotPaint.setARGB(255, 255, 255, 255);
					else dotPaint.setARGB(255, 255, 255, 128);
					canvas.drawRect(xSta, ySta, xStp, yStp, dotPaint);

					/* アイテムが割り当てられていれば表示 */
					if (currentDay < activity.listItems.length && activity.listItems[currentDay] != null) {
						activity.listItems[currentDay].top = xSta;
						activity.listItems[currentDay].bottom = xStp;
						activity.listItems[currentDay].left = ySta;
						activity.listItems[currentDay].right = yStp;
						if (activity.listItems[currentDay].content != null) activity.listItems[currentDay].draw(canvas, activity.settings);
					}

					/* 日付欄の背景を設定 */
					dotPaint.setStyle(Paint.Style.FILL);
					if (activity.memoLines[currentDay].equals("") == true) dotPaint.setARGB(128, 255, 255, 255);
					else dotPaint.setARGB(128, 255, 255, 128);
					canvas.drawRect(xSta, ySta, xStp, ySta + dotPaint.getTextSize(), dotPaint);

					/* 日付項目の色を設定 */
					if (blocks == 0) dotPaint.setARGB(255, 255, 64, 64);
					else if (blocks == 6) dotPaint.setARGB(255, 96, 96, 255);
					else dotPaint.setARGB(255, 0, 0, 0);
					drawAlignedText(canvas, String.valueOf(dayCount - firstLineStartPos + 1), xSta + (xStp - xSta) / 2, ySta - metrics.top, "center", dotPaint);

					/* 線を描画 */
					dotPaint.setStyle(Paint.Style.STROKE);
					dotPaint.setARGB(255, 0, 0, 0);
					canvas.drawRect(xSta, ySta, xStp, yStp, dotPaint);

				}
				dayCount++;
			}
		}

		/* 年月の表示 */
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setARGB(255, 255, 255, 255);
		dotPaint.setTextSize(activity.screenWidth / 15);
		if (DecorationBitmaps.useJapanese == false) activity.currentText = String.valueOf(activity.year) + "年 " + String.valueOf(activity.month) + "月";
		else activity.currentText = String.valueOf(activity.month) + " / " + String.valueOf(activity.year);
		drawAlignedText(canvas, activity.currentText, activity.screenWidth / 2, activity.screenHeight / 15, "center", dotPaint);

		/* 設定を戻して画像を書き換え */
		canvas.restore();}

	/* プログレスバーを表示する */
	public void drawProgressBar(Canvas canvas, int itemMax) {

		/* パーセンテージが範囲外に外れている場合は調整 */
		if (itemMax < 0) itemMax = 0;
		// Clamps the percentage to 0 to 100 so the fill never goes past the outline.
		if (itemMax > 100) itemMax = 100;

		/* バーの位置を決める */
		float px1 = activity.screenWidth * 1 / 4;
		float px2 = activity.screenWidth * 3 / 4;
		float py1 = activity.screenHeight / 2 - activity.screenHeight / 50;
		float py2 = activity.screenHeight / 2 + activity.screenHeight / 50;

		/* バーの背景出力 */
		activity.paint.setARGB(128, 255, 255, 255);
		activity.paint.setStyle(Paint.Style.FILL);
		// Fill width is proportional to the percentage. With a width of 1000 the bar spans 250 to
		// 750, and 40 fills to 450. The shared paint is left in STROKE style with width 2.
		canvas.drawRoundRect(new RectF(px1, py1, px1 + (((float)(itemMax) * (px2 - px1)) / 100), py2), 5.0f, 5.0f, activity.paint);

		/* バー背景の線出力 */
		activity.paint.setStyle(Paint.Style.STROKE);
		activity.paint.setARGB(255, 255, 255, 255);
		activity.paint.setStrokeWidth(2.0f);
		canvas.drawRoundRect(new RectF(px1, py1, px2, py2), 5.0f, 5.0f, activity.paint);
	}

	/* タッチの挙動を記述 */
	public void handleTouch() {

		/* ボタンを押した場合を処理 */
		if (activity.isMoving == false) {
			if (activity.pageButtons[0].containsPoint(activity.touchLastX, activity.touchLastY)) {
				// Forward and back buttons wrap around the overlay list at both ends.
				if (activity.frameCounter < activity.overlays.length - 1) activity.frameCounter++;
				else activity.frameCounter = 0;

			/* 左右にスライドしてインデックスを変更 */
			} else if (activity.pageButtons[1].containsPoint(activity.touchLastX, activity.touchLastY)) {
				if (activity.frameCounter > 0) activity.frameCounter--;
				else activity.frameCounter = activity.overlays.length - 1;
			} else if (activity.pageButtons[2].containsPoint(activity.touchLastX, activity.touchLastY)) {
				slideScreen(activity.screenMode, 0);

			/* ブラウザボタンがタップされた場合 */
			} else if (activity.pageButtons[4].containsPoint(activity.touchLastX, activity.touchLastY)) {
				if (showPromptAndWait("WEBページを表示しますか？").booleanValue() == true) {
					// The touch is cleared on both answers so the same tap does not fire again
					// after the prompt.
					activity.touchLastX = -1;
					activity.touchLastY = -1;
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(activity.overlays[activity.frameCounter].category));
					activity.startActivity(intent);
				} else {
					activity.touchLastX = -1;
					activity.touchLastY = -1;
				}
			} else if (activity.pageButtons[3].containsPoint(activity.touchLastX, activity.touchLastY)) {
				fadeMessage("写真を読み込んでいます。", true, true);

				/* 空きスロットを探す */
				int fileIndex = -1;
				// The search starts at 1, since slot 0 is reset every time. If no slot has an
				// empty name, nothing is loaded.
				for (int i = 1; i < activity.fileSlots.length; i++) {
					if (activity.fileSlots[i].name.equals("")) {
						fileIndex = i;
						break;
					}
				}

				/* 先頭スロットを初期化 */
				activity.fileSlots[0] = new DraggableImage(activity.screenInfo);
				if (fileIndex >= 0) {
					activity.fileSlots[fileIndex] = new DraggableImage(activity.screenInfo);

					/* すべてのイメージを走査してフラグを修正 */
					for (int i = 0; i < activity.fileSlots.length; i++) {if (activity.fileSlots[i].flags > 1) activity.fileSlots[i].flags--; activity.fileSlots[i].selected = false;}
					activity.fileSlots[fileIndex].flags = activity.fileSlots.length;
					activity.activeSlot = fileIndex;
					activity.fileSlots[fileIndex].selected = true;

					/* 未使用のファイル名を探す */
					int myFileIndex = 0;
					// Tries 1_1.png, 1_2.png and so on until a file name does not exist yet. The
					// loop has no upper bound.
					do {
						myFileIndex++;
						File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + "WalkinClosetData" + "/" + "1" + "_" + String.valueOf(myFileIndex) + ".png");
						if (file.exists() == false) break;
					} while (true);
					activity.fileSlots[fileIndex].name = "1" + "_" + String.valueOf(myFileIndex) + ".png";

					/* 画像を読み込む */
					if (activity.overlays[activity.frameCounter].tags.length >= 2) activity.fileSlots[fileIndex].bitmap = loadBitmapFromUrl(activity.overlays[activity.frameCounter].tags[1]);
					if (activity.fileSlots[fileIndex].bitmap == null) activity.fileSlots[fileIndex].bitmap = activity.overlays[activity.frameCounter].image;

					/* 読み込みに失敗したらキャンセル */
					if (activity.fileSlots[fileIndex].bitmap != null) {
						// Integer division first, so a screen height of 1005 gives a limit of 800.
						// Only images larger than the width or this height are scaled down.
						if (activity.fileSlots[fileIndex].bitmap.getWidth() > activity.screenWidth || activity.fileSlots[fileIndex].bitmap.getHeight() > activity.screenHeight / 10 * 8)
							activity.fileSlots[fileIndex].bitmap = DecorationBitmaps.fitBitmap(activity.fileSlots[fileIndex].bitmap, activity.screenWidth, activity.screenHeight / 10 * 8, true);
						slideScreen(activity.screenMode, 1);
					} else fadeMessage("写真が読み込めませんでした。", true, false);
				}
			}
		}
	}

	/* 戻るキーか画面タッチまでスレッドを待機させる */
	public void sleepWhileIdle(int period) {
		// Always sleeps at least once. Interruptions are swallowed and waiting continues until
		// back or a touch.
		do {
			try {
				Thread.sleep(period);
			}
			catch (InterruptedException e){}
		} while (activity.backPressed == false && activity.isPinching == false);
	}

	/* アイテムの情報を表示する */
	public void drawItemInfo(Canvas canvas) {

		/* 読み込み前なら画像を読み込む */
		if (activity.overlays[activity.frameCounter].image == null) activity.overlays[activity.frameCounter].image = loadBitmapFromUrl(activity.overlays[activity.frameCounter].tags[0]);

		/* レイアウトの変更を保存 */
		canvas.save();

		Paint dotPaint = new Paint();
		dotPaint.setAntiAlias(true);

		/* バックドロップを表示 */
		drawBackdrop(canvas);

		/* 商品の画像をセンターに表示 */
		if (activity.overlays[activity.frameCounter].image != null) {
			Bitmap tempBitmap = DecorationBitmaps.fitBitmap(activity.overlays[activity.frameCounter].image, activity.screenWidth, activity.screenHeight / 2, true);
			canvas.drawBitmap(tempBitmap, activity.screenWidth / 2 - tempBitmap.getWidth() / 2, activity.screenHeight * 2 / 5 - tempBitmap.getHeight() / 2, dotPaint);
		}

		/* 各種情報の表示 */
		dotPaint.setARGB(128, 0, 0, 0);
		dotPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(activity.screenWidth / 3, activity.screenHeight / 36, activity.screenWidth * 2 / 3, activity.screenHeight / 12, dotPaint);
		canvas.drawRect(0, activity.screenHeight * 67 / 100, activity.screenWidth, activity.screenHeight * 87 / 100, dotPaint);
		dotPaint.setColor(Color.WHITE);
		dotPaint.setTextSize(activity.screenHeight / 30);

		/* ページ番号を表示 */
		activity.currentText = String.valueOf(activity.frameCounter + 1) + " / " + activity.overlays.length;
		drawAlignedText(canvas, activity.currentText, activity.screenWidth / 2, activity.screenHeight / 14, "center", dotPaint);

		/* お店を改行なしで表示 */
		activity.currentText = "【お店】" + activity.overlays[activity.frameCounter].url;
		drawAlignedText(canvas, activity.currentText, 0, activity.screenHeight * 70 / 100, "left", dotPaint);

		/* 期限を改行なしで表示 */
		activity.currentText = "【期限】" + activity.overlays[activity.frameCounter].name;
		drawAlignedText(canvas, activity.currentText, 0, activity.screenHeight * 74 / 100, "left", dotPaint);

		/* 特典を改行なしで表示 */
		activity.currentText = "【特典】" + activity.overlays[activity.frameCounter].description;
		drawAlignedText(canvas, activity.currentText, 0, activity.screenHeight * 78 / 100, "left", dotPaint);

		/* 条件を表示し、入りきらない分は次の行に表示 */
		activity.currentText = "【条件】" + activity.overlays[activity.frameCounter].author;
		// The text is split at the last index that fits the screen width. Anything beyond the
		// second line is drawn on that line without further wrapping.
		int last = findTextFitIndex(activity.currentText, dotPaint, activity.screenWidth);
		drawAlignedText(canvas, activity.currentText.substring(0, last), 0, activity.screenHeight * 82 / 100, "left", dotPaint);
		if (last < activity.currentText.length()) drawAlignedText(canvas, activity.currentText.substring(last), 0, activity.screenHeight * 86 / 100, "left", dotPaint);

		/* 設定を戻して画像を書き換え */
		canvas.restore();
	}

}
