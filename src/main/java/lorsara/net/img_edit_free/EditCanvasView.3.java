package lorsara.net.img_edit_free;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.util.Calendar;

/**
 * Surface view for the editor screens. The blocking dialogs below draw straight onto the holder's
 * canvas and poll touch fields on the activity, so they only return once other code updates those
 * fields.
 */
class EditCanvasView extends SurfaceView implements
        SurfaceHolder.Callback, Runnable {
    private Thread drawThread;
    final Img_edit_freeActivity activity;
    // Makes the pixels inside the dragged rectangle transparent; returns whether the rectangle has an area.
    public Boolean eraseRegion(int editSlot, int downX, int downY, int upX, int upY, Boolean shouldErase) {
        int bmpHeight = activity.fileSlots[editSlot].bitmap.getHeight();
        int bmpWidth = activity.fileSlots[editSlot].bitmap.getWidth();
        int[] pixels = new int[bmpWidth * bmpHeight];
        activity.fileSlots[editSlot].bitmap.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
        float[] startPtr = new float[]{-1,-1};
        float[] tailPtr = new float[]{-1,-1};
        // toLocal followed by division by scale turns a screen point into bitmap pixel
        // coordinates. For example, a local x of 100 at scale 2 gives pixel column 50.
        startPtr = activity.fileSlots[editSlot].toLocal(downX, downY);
        startPtr[0] = startPtr[0] / activity.fileSlots[editSlot].scale;
        startPtr[1] = startPtr[1] / activity.fileSlots[editSlot].scale;
        tailPtr = activity.fileSlots[editSlot].toLocal(upX, upY);
        tailPtr[0] = tailPtr[0] / activity.fileSlots[editSlot].scale;
        tailPtr[1] = tailPtr[1] / activity.fileSlots[editSlot].scale;
        // Clamp both corners to 0..width and 0..height. The width and height themselves are
        // allowed because the loops below stop before them.
        if (startPtr[0] < 0) startPtr[0] = 0;
        if (startPtr[1] < 0) startPtr[1] = 0;
        if (tailPtr[0] < 0) tailPtr[0] = 0;
        if (tailPtr[1] < 0) tailPtr[1] = 0;
        if (startPtr[0] > bmpWidth) startPtr[0] = bmpWidth;
        if (startPtr[1] > bmpHeight) startPtr[1] = bmpHeight;
        if (tailPtr[0] > bmpWidth) tailPtr[0] = bmpWidth;
        if (tailPtr[1] > bmpHeight) tailPtr[1] = bmpHeight;
        Boolean repaintFlag = false;
        // Both axes must differ after truncation to whole pixels. A drag that stays inside one
        // pixel column or row returns false and leaves the bitmap as it is. With shouldErase
        // false, nothing is erased, but the result still says whether the rectangle has an area.
        if ((int)startPtr[0] != (int)tailPtr[0] && (int)startPtr[1] != (int)tailPtr[1]) {
            repaintFlag = true;
            if (shouldErase) {
                int regionX = 0;
                int regionLeft = 0;
                // Order the corners so that regionX <= regionLeft and regionY <= regionTop. Both
                // ends are inclusive: x values 10 and 3 clear columns 3 to 10, which is 8 columns.
                if (startPtr[0] < tailPtr[0]) {
                    regionX = (int)startPtr[0];
                    regionLeft = (int)tailPtr[0];
                } else {
                    regionX = (int)tailPtr[0];
                    regionLeft = (int)startPtr[0];
                }
                int regionY = 0;
                int regionTop = 0;
                if (startPtr[1] < tailPtr[1]) {
                    regionY = (int)startPtr[1];
                    regionTop = (int)tailPtr[1];
                } else {
                    regionY = (int)tailPtr[1];
                    regionTop = (int)startPtr[1];
                }
                // Every pixel is scanned, and only those inside the inclusive rectangle are set to
                // 0, which in ARGB is fully transparent.
                for (int py = 0; py < bmpHeight; py++) {
                    int offset = py * bmpWidth;
                    for (int px = 0; px < bmpWidth; px++) {
                        if (regionX <= px && px <= regionLeft) {
                            if (regionY <= py && py <= regionTop) {
                                pixels[px + offset] = (int)0;
                            }
                        }
                    }
                }
                // An ARGB_8888 bitmap keeps the alpha channel, so the cleared pixels stay
                // transparent whatever the config of the source bitmap. The new bitmap replaces
                // the one in the slot.
                Bitmap newBmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
                newBmp.setPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
                activity.fileSlots[editSlot].bitmap = newBmp;
                // Runs after the slot's bitmap has been replaced, so it sees the erased pixels.
                cropToContent(editSlot, null);
            }
        }
        return repaintFlag;
    }
    /**
     * Shows the prompt with two buttons and blocks until a button is tapped or back is pressed. It
     * returns true only when the last touch lies inside the accept button.
     */
    public Boolean showPromptAndWait(String promptText) {
        TextButton acceptButton = new TextButton(activity.screenInfo,
                (int)(activity.screenWidth / 3),
                (int)(activity.screenHeight / 2),
                DecorationBitmaps.getMessage(13), 2, null, true, activity.screenWidth * 6 / 20, false);
        TextButton declineButton = new TextButton(activity.screenInfo,
                (int)(activity.screenWidth * 2 / 3),
                (int)(activity.screenHeight / 2),
                DecorationBitmaps.getMessage(14), 2, null, true, activity.screenWidth * 6 / 20, false);
        Boolean userChoice = false;
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setARGB(255, 255, 255, 255);
        int fontSize = activity.screenWidth / 16;
        textPaint.setTextSize(fontSize);
        Paint backdropPaint = new Paint();
        backdropPaint.setAntiAlias(true);
        backdropPaint.setARGB(255, 0, 0, 0);
        backdropPaint.setStyle(Paint.Style.FILL);
        // The fade runs only when screenMode is not 0. Six frames raise the backdrop alpha through
        // 0, 25, 51, 76, 102, 128 and the text alpha through 0, 51, 102, 153, 204, 255.
        if (activity.screenMode != 0) {
            for (int fadeStep = 0; fadeStep <= 5; fadeStep++) {
                Canvas canvas = getHolder().lockCanvas();
                drawScreen(canvas, activity.screenMode);
                int backdropAlpha = 128 * fadeStep / 5;
                backdropPaint.setAlpha(backdropAlpha);
                canvas.drawRect(0, 0, activity.screenWidth, activity.screenHeight, backdropPaint);
                int textAlpha = 255 * fadeStep / 5;
                textPaint.setAlpha(textAlpha);
                drawAlignedText(canvas, promptText, activity.screenWidth / 2, activity.screenHeight / 3, "center", textPaint);
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
        // Full opacity is set here so the final frame is the same whether or not the fade ran.
        textPaint.setAlpha(255);
        Canvas canvas = getHolder().lockCanvas();
        drawScreen(canvas, activity.screenMode);
        drawDimmer(canvas);
        drawAlignedText(canvas, promptText, activity.screenWidth / 2, activity.screenHeight / 3, "center", textPaint);
        acceptButton.draw(canvas, activity.settings);
        declineButton.draw(canvas, activity.settings);
        getHolder().unlockCanvasAndPost(canvas);
        // Polls every 100 ms. A touch counts only while isPinching is set and isMoving is clear,
        // so a drag never selects a button.
        while (true) {
            activity.sleep(100);
            if (activity.backPressed) break;
            if (!activity.isPinching || activity.isMoving) continue;
            if (acceptButton.containsPoint(activity.touchLastX, activity.touchLastY)
                    || declineButton.containsPoint(activity.touchLastX, activity.touchLastY)) {
                break;
            }
        }
        if (acceptButton.containsPoint(activity.touchLastX, activity.touchLastY)) {
            userChoice = true;
        }
        // Cleared so that the same back press does not also close the screen underneath.
        activity.backPressed = false;
        if (activity.screenMode != 0) {
            for (int fadeStep = 0; fadeStep <= 5; fadeStep++) {
                Canvas canvas1 = getHolder().lockCanvas();
                drawScreen(canvas1, activity.screenMode);
                // Reverse fade: backdrop alpha goes from 128 to 0 and text alpha from 255 to 0.
                int backdropAlpha = 128 - 128 * fadeStep / 5;
                backdropPaint.setAlpha(backdropAlpha);
                canvas1.drawRect(0, 0, activity.screenWidth, activity.screenHeight, backdropPaint);
                int textAlpha = 255 - 255 * fadeStep / 5;
                textPaint.setAlpha(textAlpha);
                drawAlignedText(canvas1, promptText, activity.screenWidth / 2, activity.screenHeight / 3, "center", textPaint);
                getHolder().unlockCanvasAndPost(canvas1);
            }
        }
        // Waits for the finger to stop moving, so the gesture that answered the prompt is not then
        // handled by the screen below.
        do {
            activity.sleep(100);
        } while (activity.isMoving);
        // Clears the touch state so the caller does not treat this touch as a new tap.
        activity.touchLastX = -1;
        activity.touchLastY = -1;
        activity.isPinching = false;
        return userChoice;
    }
    /**
     * Dispatches a menu tap to its hit areas in order, and does nothing while a drag is in
     * progress. If no area takes the tap and screenMode is 0, it slides to screen 1.
     */
    public void handleTap() {
        if (activity.isMoving) return;
        Boolean tapConsumed = false;
        if (activity.pageButtons[0].containsPoint(activity.touchLastX, activity.touchLastY)) {
            if (!activity.readOnly) {
                tapConsumed = true;
                // The touch is cleared first so that none of the area tests below also fire for
                // this tap.
                activity.touchLastX = -1;
                activity.touchLastY = -1;
                Intent appLauncher = new Intent();
                appLauncher.setAction(Intent.ACTION_VIEW);
                appLauncher.setData(
                        Uri.parse(
                                "https://play.google.com/store/apps/details?id=com.example.imageeditor"));
                activity.startActivity(appLauncher);
            }
        }
        // Hit areas below are given in percent of the menu image, which is centred on the screen.
        int marginX = (int)(activity.screenWidth - activity.touchPoint[0]) / 2;
        int marginY = (int)(activity.screenHeight - activity.touchPoint[1]) / 2;
        Paint framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setARGB(255, 0, 255, 255);
        framePaint.setStyle(Paint.Style.STROKE);
        // Pixels per percent of the menu image. For an image 600 wide, widthRatio is 6.0, so the
        // 80–99 % area spans marginX+480 to marginX+594.
        float widthRatio = (float)activity.touchPoint[0] / 100;
        float heightRatio = (float)activity.touchPoint[1] / 100;
        if ((int)(marginX + 80 * widthRatio) <= activity.touchLastX
                && activity.touchLastX <= (int)(marginX + 99 * widthRatio)
                && (int)(marginY + 0) <= activity.touchLastY
                && activity.touchLastY <= (int)(marginY + 10 * heightRatio)) {
            slideScreen(activity.screenMode, 8);
            tapConsumed = true;
        }
        if ((int)(marginX + 40 * widthRatio) <= activity.touchLastX
                && activity.touchLastX <= (int)(marginX + 64 * widthRatio)
                && (int)(marginY + 13 * heightRatio) <= activity.touchLastY
                && activity.touchLastY <= (int)(marginY + 20 * heightRatio)) {
            DecorationBitmaps.useJapanese = false;
            activity.saveSettings();
            tapConsumed = true;
        }
        if ((int)(marginX + 64 * widthRatio) <= activity.touchLastX
                && activity.touchLastX <= (int)(marginX + 88 * widthRatio)
                && (int)(marginY + 13 * heightRatio) <= activity.touchLastY
                && activity.touchLastY <= (int)(marginY + 20 * heightRatio)) {
            DecorationBitmaps.useJapanese = true;
            activity.saveSettings();
            tapConsumed = true;
        }
        // Collects the names of unlocked entries as a comma-separated list with a trailing comma.
        // If there are none, it shows a message and returns.
        if ((int)(marginX + 4 * widthRatio) <= activity.touchLastX
                && activity.touchLastX <= (int)(marginX + 30 * widthRatio)
                && (int)(marginY + 27 * heightRatio) <= activity.touchLastY
                && activity.touchLastY <= (int)(marginY + 35 * heightRatio)) {
            tapConsumed = true;
            String imagePaths = "";
            for (int fi = 0; fi < activity.entries.length; fi++) {
                Boolean isLocked = false;
                isLocked = activity.entries[fi].locked;
                if (!isLocked) {
                    imagePaths += activity.entries[fi].name + ",";
                }
            }
            if (imagePaths.equals("")) {
                fadeMessage(DecorationBitmaps.getMessage(7), true, false);
                resetTouchState();
                fadeMessage(DecorationBitmaps.getMessage(7), false, false);
                return;
            }
            activity.pageButtons = new TextButton[0];
            activity.selectedIndex = 0;
            loadImageList(imagePaths, 7, 0);
        }
        // Same as above, but collects the locked entries.
        if ((int)(marginX + 4 * widthRatio) <= activity.touchLastX
                && activity.touchLastX <= (int)(marginX + 30 * widthRatio)
                && (int)(marginY + 35 * heightRatio) <= activity.touchLastY
                && activity.touchLastY <= (int)(marginY + (42) * heightRatio)) {
            tapConsumed = true;
            String imagePaths = "";
            for (int fi = 0; fi < activity.entries.length; fi++) {
                Boolean isLocked = false;
                isLocked = activity.entries[fi].locked;
                if (isLocked) {
                    imagePaths += activity.entries[fi].name + ",";
                }
            }
            if (imagePaths.equals("")) {
                fadeMessage(DecorationBitmaps.getMessage(7), true, false);
                resetTouchState();
                fadeMessage(DecorationBitmaps.getMessage(7), false, false);
                return;
            }
            activity.pageButtons = new TextButton[0];
            loadImageList(imagePaths, 7, 0);
        }
        // The bottom edge sits at 48.5 %, which is shared with the top of the next area. Both
        // tests are inclusive, so a y exactly on that edge matches both areas.
        if ((int)(marginX + 4 * widthRatio) <= activity.touchLastX
                && activity.touchLastX <= (int)(marginX + 30 * widthRatio)
                && (int)(marginY + (42) * heightRatio) <= activity.touchLastY
                && activity.touchLastY <= (int)(marginY + (48) * heightRatio + heightRatio / 2)) {
            tapConsumed = true;
            Calendar currentCal = Calendar.getInstance();
            activity.year = currentCal.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so adding 1 gives 1–12.
            activity.month = currentCal.get(Calendar.MONTH) + 1;
            activity.dayOfMonth = currentCal.get(Calendar.DAY_OF_MONTH);
            activity.showAll = true;
            activity.loadMemo();
            slideScreen(activity.screenMode, 9);
        }
        if ((int)(marginX + 4 * widthRatio) <= activity.touchLastX
                && activity.touchLastX <= (int)(marginX + 30 * widthRatio)
                && (int)(marginY + (48) * heightRatio + heightRatio / 2) <= activity.touchLastY
                && activity.touchLastY <= (int)(marginY + (55) * heightRatio)) {
            if (!DecorationBitmaps.useJapanese) {
                tapConsumed = true;
                // The keyword is fetched only while it is still empty and there are no overlays.
                // It is stored only after a successful fetch, so a failed attempt is retried on
                // the next tap.
                if (AmazonSearch.keyword.equals("") && activity.overlays.length == 0) {
                    if (!showPromptAndWait("通信機能を利用しますか？")) {
                        return;
                    }
                    fadeMessage("データを取得しています。", true, true);
                    String keywordUrl = "http://files.example/app/imgEdit_keyword.txt";
                    String fetchedKeyword = NetworkHelper.fetchText(keywordUrl, "Shift-JIS");
                    if (fetchedKeyword == null || fetchedKeyword.equals("")) {
                        fadeMessage("取得できませんでした。", true, false);
                        return;
                    }
                    // A reply of "x" is handled as "not available" rather than as a keyword.
                    if (fetchedKeyword.equals("x")) {
                        fadeMessage("現在利用できません。", true, false);
                        return;
                    }
                    AmazonSearch.loadHistory();
                    AmazonSearch.keyword = fetchedKeyword;
                }
                slideScreen(activity.screenMode, 13);
                Boolean searchDone = false;
                // Runs until back is pressed or the user chooses to move to screen 1. Each pass
                // redraws the screen and sleeps for 10 ms.
                while (true) {
                    // A non-empty statusMessage triggers a search for the current page. On
                    // success, loading starts with the thumbnail at focusIndex.
                    if (!AmazonSearch.statusMessage.equals("")) {
                        Canvas canvas = getHolder().lockCanvas();
                        canvas.drawColor(-1);
                        AmazonSearch.drawResults(canvas, 0, (int)activity.pageOffset[0],
                                new String[]{"データを取得しています。"});
                        getHolder().unlockCanvasAndPost(canvas);
                        if (AmazonSearch.search(AmazonSearch.statusMessage, AmazonSearch.page)) {
                            activity.pageOffset[0] = 0;
                            activity.renderer = new ImageLoadTask();
                            activity.renderer.execute(
                                    new String[]{AmazonSearch.imageUrls[AmazonSearch.focusIndex]});
                        }
                        else {
                            Canvas failCanvas = getHolder().lockCanvas();
                            failCanvas.drawColor(-1);
                            AmazonSearch.drawResults(failCanvas, 0, (int)activity.pageOffset[0],
                                    new String[]{"見つかりませんでした。"});
                            getHolder().unlockCanvasAndPost(failCanvas);
                            activity.sleep(1000);
                        }
                    }
                    // Thumbnails load one at a time. When the renderer has finished, its result is
                    // stored, focusIndex moves on by one, and the next load starts, until the end
                    // of thumbnails.
                    if (!activity.renderer.loading) {
                        if (AmazonSearch.focusIndex != -1) {
                            if (AmazonSearch.focusIndex < AmazonSearch.thumbnails.length) {
                                AmazonSearch.thumbnails[AmazonSearch.focusIndex] =
                                        activity.renderer.results;
                                AmazonSearch.focusIndex = AmazonSearch.focusIndex + 1;
                                if (AmazonSearch.focusIndex < AmazonSearch.thumbnails.length) {
                                    activity.renderer = new ImageLoadTask();
                                    if (AmazonSearch.focusIndex < 0) {
                                        AmazonSearch.focusIndex = 0;
                                    }
                                    activity.renderer.execute(
                                            new String[]{AmazonSearch.imageUrls[AmazonSearch.focusIndex]});
                                }
                            }
                        }
                    }
                    if (activity.isPinching && !activity.isEditing) {
                        int searchResult = AmazonSearch.handleTouch(activity.touchLastX,
                                activity.touchLastY, 0, (int)activity.pageOffset[0], activity.isMoving);
                        if (searchResult == 2) {
                            int freeSlotIndex = -1;
                            // Slot 0 is never used for a new image. A slot counts as free when its
                            // name is empty.
                            for (int j = 1; j < activity.fileSlots.length; j++) {
                                if (activity.fileSlots[j].name.equals("")) {
                                    freeSlotIndex = j;
                                    break;
                                }
                            }
                            // Slot 0 is reset on every add.
                            activity.fileSlots[0] = new DraggableImage(activity.screenInfo);
                            // If no slot is free, the user can close every slot, after which slot
                            // 1 is used.
                            if (freeSlotIndex < 0) {
                                fadeMessage("これ以上読み込めません。", true, true);
                                activity.sleep(1000);
                                fadeMessage("これ以上読み込めません。", false, true);
                                if (showPromptAndWait("開いている写真を閉じますか？")) {
                                    for (int j = 0; j < activity.fileSlots.length; j++) {
                                        activity.fileSlots[j] = new DraggableImage(activity.screenInfo);
                                    }
                                    freeSlotIndex = 1;
                                }
                            }
                            if (freeSlotIndex > 0) {
                                if (showPromptAndWait("背景(白色)を消去しますか？")) {
                                    activity.fileSlots[freeSlotIndex] = new DraggableImage(activity.screenInfo);
                                    for (int j = 0; j < activity.fileSlots.length; j++) {
                                        // flags gives the stacking order. Every value above 1
                                        // drops by one and the new slot takes fileSlots.length.
                                        // With 5 slots, the new image gets 5 and the one that had
                                        // 5 gets 4.
                                        if (activity.fileSlots[j].flags > 1) {
                                            activity.fileSlots[j].flags = activity.fileSlots[j].flags - 1;
                                        }
                                        activity.fileSlots[j].selected = false;
                                    }
                                    activity.fileSlots[freeSlotIndex].flags = activity.fileSlots.length;
                                    activity.activeSlot = freeSlotIndex;
                                    activity.fileSlots[freeSlotIndex].selected = true;
                                    int width = AmazonSearch.thumbnails[AmazonSearch.selectedItem][1].getWidth();
                                    int height = AmazonSearch.thumbnails[AmazonSearch.selectedItem][1].getHeight();
                                    // The pixels are copied into a new ARGB_8888 bitmap, and then
                                    // into a mutable copy so that replaceColorAt can change the
                                    // slot's pixels.
                                    int[] pixels = new int[width * height];
                                    AmazonSearch.thumbnails[AmazonSearch.selectedItem][1].getPixels(
                                            pixels, 0, width, 0, 0, width, height);
                                    Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                    resultBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                                    activity.fileSlots[freeSlotIndex].bitmap = resultBitmap.copy(
                                            Bitmap.Config.ARGB_8888, true);
                                    float startX = activity.fileSlots[activity.activeSlot].x
                                            - activity.fileSlots[activity.activeSlot].bitmap.getWidth() / 2;
                                    float endX = activity.fileSlots[activity.activeSlot].y
                                            - activity.fileSlots[activity.activeSlot].bitmap.getHeight() / 2;
                                    replaceColorAt(startX, endX, 5.0);
                                }
                                else {
                                    activity.fileSlots[freeSlotIndex] = new DraggableImage(activity.screenInfo);
                                    for (int j = 0; j < activity.fileSlots.length; j++) {
                                        if (activity.fileSlots[j].flags > 1) {
                                            activity.fileSlots[j].flags = activity.fileSlots[j].flags - 1;
                                        }
                                        activity.fileSlots[j].selected = false;
                                    }
                                    activity.fileSlots[freeSlotIndex].flags = activity.fileSlots.length;
                                    activity.activeSlot = freeSlotIndex;
                                    activity.fileSlots[freeSlotIndex].selected = true;
                                    activity.fileSlots[freeSlotIndex].bitmap =
                                            AmazonSearch.thumbnails[AmazonSearch.selectedItem][1];
                                }
                                // First free file number in the data folder.
                                int counter = 0;
                                // counter starts at 1 and stops at the first name that has no
                                // file. If 1_1.png and 1_2.png exist, the name is 1_3.png. Only
                                // the name is set here, and nothing is written.
                                while (true) {
                                    counter++;
                                    File externalDir = Environment.getExternalStorageDirectory();
                                    File checkPath = new File(
                                            externalDir.toString() + "/" + "WalkinClosetData"
                                                    + "/" + "1" + "_" + String.valueOf(counter) + ".png");
                                    if (!checkPath.exists()) {
                                        break;
                                    }
                                }
                                activity.fileSlots[freeSlotIndex].name =
                                        "1" + "_" + String.valueOf(counter) + ".png";
                                fadeMessage("試着室にキープしました。", true, false);
                                activity.sleep(500);
                                fadeMessage("試着室にキープしました。", false, true);
                                if (showPromptAndWait("試着室に移動しますか？")) {
                                    slideScreen(activity.screenMode, 1);
                                    break;
                                }
                            }
                        }
                        else if (searchResult == 3) {
                            if (showPromptAndWait("商品ページを表示しますか?")) {
                                Intent shopIntent = new Intent();
                                shopIntent.setAction(Intent.ACTION_VIEW);
                                shopIntent.setData(
                                        Uri.parse(AmazonSearch.shopUrls[AmazonSearch.selectedItem]));
                                activity.startActivity(shopIntent);
                            }
                        }
                    }
                    // During a tap or drag, isPinching is cleared so a held touch is handled only
                    // once. Otherwise isEditing is cleared, which allows handleTouch above to run
                    // again.
                    if (activity.isPinching || activity.isMoving) {
                        activity.isPinching = false;
                    }
                    else {
                        activity.isEditing = false;
                    }
                    Canvas bgCanvas = getHolder().lockCanvas();
                    drawScreen(bgCanvas, activity.screenMode);
                    getHolder().unlockCanvasAndPost(bgCanvas);
                    activity.sleep(10);
                    if (searchDone || activity.backPressed) break;
                }
            }
        }
        int headerRightXInt = (int)(marginX + 30 * widthRatio);
        int headerTopY = (int)(marginY + (55) * heightRatio);
        int headerBottomYInt = (int)(marginY + (62) * heightRatio);
        if ((int)(marginX + 4 * widthRatio) <= activity.touchLastX
                && activity.touchLastX <= headerRightXInt
                && headerTopY <= activity.touchLastY
                && activity.touchLastY <= headerBottomYInt) {
            if (!DecorationBitmaps.useJapanese) {
                tapConsumed = true;
                // When items are already loaded, it goes straight to screen 12 without asking or
                // fetching.
                if (activity.items.length > 0) {
                    activity.frameCounter = 0;
                    slideScreen(activity.screenMode, 12);
                    return;
                }
                if (activity.items.length == 0) {
                    if (!showPromptAndWait("通信機能を利用しますか？")) {
                        return;
                    }
                }
                fadeMessage("データを取得しています。", true, true);
                // defaultText is fetched only while empty, and it is kept through saveSettings
                // once a non-empty value arrives.
                if (DecorationBitmaps.defaultText.equals("")) {
                    activity.historyStack = new NetworkHelper();
                    String chatUrl = activity.historyStack.fetchChatLog();
                    if (!chatUrl.equals("")) {
                        DecorationBitmaps.defaultText = chatUrl;
                        activity.saveSettings();
                    }
                }
                if (DecorationBitmaps.defaultText.equals("")) {
                    fadeMessage("データを取得しています。", false, false);
                    fadeMessage("取得に失敗しました。", true, false);
                    return;
                }
                activity.historyStack = new NetworkHelper();
                String roomInfoUrl = activity.historyStack.fetchRoomInfo();
                // A null reply means the fetch failed and an empty reply means there is no
                // information. Otherwise, records are separated by '#' and filtered by date before
                // use.
                if (roomInfoUrl == null) {
                    fadeMessage("データを取得しています。", false, false);
                    fadeMessage("取得できませんでした。", true, false);
                }
                else if (!roomInfoUrl.equals("")) {
                    String[] records = roomInfoUrl.split("#");
                    activity.items = new RecordEntry[records.length];
                    for (int ri = 0; ri < records.length; ri++) {
                        activity.items[ri] = new RecordEntry(records[ri]);
                    }
                    activity.items = RecordEntry.filterByDate(activity.items);
                    if (activity.items.length > 0) {
                        activity.overlays = new ImageInfo[0];
                        activity.frameCounter = 0;
                        slideScreen(activity.screenMode, 12);
                    }
                    else {
                        fadeMessage("データを取得しています。", false, false);
                        fadeMessage("現在情報はありません。", true, false);
                    }
                }
                else {
                    fadeMessage("データを取得しています。", false, false);
                    fadeMessage("現在情報はありません。", true, false);
                }
            }
        }
        if ((int)(marginX + 4 * widthRatio) <= activity.touchLastX
                && activity.touchLastX <= (int)(marginX + 28 * widthRatio)
                && (int)(marginY + 73 * heightRatio) <= activity.touchLastY
                && activity.touchLastY <= (int)(marginY + 81 * heightRatio)) {
            slideScreen(activity.screenMode, 4);
            tapConsumed = true;
        }
        if ((int)(marginX + 4 * widthRatio) <= activity.touchLastX
                && activity.touchLastX <= (int)(marginX + 28 * widthRatio)
                && (int)(marginY + 86 * heightRatio) <= activity.touchLastY
                && activity.touchLastY <= (int)(marginY + 94 * heightRatio)) {
            tapConsumed = true;
            // The screen slides to 2 before the picker opens.
            slideScreen(activity.screenMode, 2);
            pickImageFromGallery();
        }
        if ((int)(marginX + 54 * widthRatio) <= activity.touchLastX
                && activity.touchLastX <= (int)(marginX + 97 * widthRatio)
                && (int)(marginY + 92 * heightRatio) <= activity.touchLastY
                && activity.touchLastY <= (int)(marginY + 99 * heightRatio)) {
            // The touch is cleared before runGuide so that it does not act on this tap.
            activity.touchLastX = -1;
            activity.touchLastY = -1;
            runGuide();
            tapConsumed = true;
        }
        if (!tapConsumed) {
            if (activity.screenMode == 0) {
                slideScreen(activity.screenMode, 1);
            }
        }
        // On paths that reach this point, the touch is cleared so the same tap is not handled
        // twice.
        activity.touchLastX = -1;
        activity.touchLastY = -1;
    }
}
