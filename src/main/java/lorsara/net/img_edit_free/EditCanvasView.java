/*
 * Runs the editor's whole user interface on a SurfaceView: a render thread started in
 * surfaceCreated loops in run, reads touch state that onTouchEvent writes into fields on the
 * activity, acts on it according to activity.screen, and repaints through drawScreen. Many
 * handlers block that same thread in their own lock-draw-post loops for slides, fades, prompts and
 * sub menus, and they reset touchX, touchY and touchEvent so a tap they consumed is not handled
 * again. Image edits work on int pixel arrays copied from the bitmaps in activity.fileSlots, where
 * 0 stands for an empty pixel: brightness, contrast, colour balance, erasing, colour clearing,
 * flood clearing, cropping to content, and compositing the layers by their order values.
 * surfaceDestroyed clears renderThread to stop the loop, and it exits the process unless
 * activity.isRunning was set beforehand.
 */
package lorsara.net.img_edit_free;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

//
// Surface view on which the editor screen and its menus are drawn.
//
class EditCanvasView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * The render loop runs while this is its own thread. Clearing or replacing it ends the loop
     * after the current pass.
     */
    private Thread renderThread;
    /**
     * Nearly all state lives on the activity and is read and written here: the screen number, the
     * touch fields, the file slots, the buttons and list items, the page offsets and the edit
     * mode. The UI thread writes the touch fields in onTouchEvent while the render thread reads
     * and clears them.
     */
    final Img_edit_freeActivity activity;
    /**
     * Builds the view for the given activity, stores resources on both the activity and
     * AppGlobals, loads settings and data, and creates the decoration set before any surface
     * exists.
     */
    public EditCanvasView(Img_edit_freeActivity act, Context context) {
        super(context);
        activity=act;
        // Registering this view as the holder's callback is what makes surfaceCreated start the
        // render thread.
        final SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // The buffer is fixed at the activity's screen size, so every drawing call in this class
        // uses those screen coordinates.
        holder.setFixedSize(activity.screenWidth, activity.screenHeight);
        setFocusable(true);            // make sure we get key events
        activity.resources = getContext().getResources();
        // Load up the local copy of resources
        AppGlobals.resources= getContext().getResources();
        activity.loadSettings();
        activity.loadData();
        // The decoration set is built only after loadSettings and loadData have run, from the
        // static theme and the activity's screenInfo.
        activity.decorationBitmaps = new DecorationBitmaps(DecorationBitmaps.theme, activity.screenInfo);
        // Screen 0 is the title image, so the first frame run draws is drawTopImage.
        activity.screen = 0;
    }
    //
    // Slides the sub menu of a page button out, waits for a pick, then slides it back
    //
    public int animateItem(int itemID) {
        // The return value is the index of the picked sub menu item, or -1 when the menu is empty,
        // when back is pressed, or when the finger lifts outside every item.
        int pickedItem=-1;
        int i,j;
        int animateFrames=10;
        float animateFactor;
        int xOffset;
        float cellHeight;
        float[] xFactor;
        float[] yFactor;
        // Items per row decides how many rows the menu has; button texts starting with "col" or
        // "pat" use 6, every other text uses 3.
        int itemsPerPage=3;

        // The button stays highlighted while its menu is open; it is cleared at the end unless an
        // item is picked.
        activity.pageButtons[itemID].highlighted=true;
        activity.pageButtons[itemID].hovered=false;
        activity.buildSubMenu(activity.pageButtons[itemID]);
        // An empty menu returns at once, before any drawing, and leaves the button highlighted.
        if (activity.subMenuItems.length==0){return pickedItem;}
        // Color and pattern menus hold 6 items per row, the others 3
        if (activity.pageButtons[itemID].text.length()<3) {itemsPerPage=3;}
        else if ((activity.pageButtons[itemID].text.substring(0, 3).equals("col")) ||
                (activity.pageButtons[itemID].text.substring(0, 3).equals("pat"))) {
            itemsPerPage=6;
        }
        // Rows are counted by integer division: 7 items at 3 per row give 1 + 6/3 = 3 rows, each
        // screenHeight/15 tall.
        cellHeight=(1+((activity.subMenuItems.length-1)/itemsPerPage))*activity.screenHeight/15;
        Paint thePaint = new Paint();
        // The menu slides out at alpha 192 and slides back at alpha 128.
        thePaint.setAlpha(192);
        animateFactor=cellHeight/(animateFrames);
        xFactor=new float[activity.subMenuItems.length];
        yFactor=new float[activity.subMenuItems.length];
        // Render menu items with a certain transparency; start in underneath position
        for (i=0; i<activity.subMenuItems.length; i++) {
            // xOffset is half the width difference between an item and its button: an item 200
            // wide over a button 100 wide gives 50, so the item starts centred on the button.
            xOffset=(int) (activity.subMenuItems[i].right-activity.subMenuItems[i].left-(activity.pageButtons[itemID].right-activity.pageButtons[itemID].left))/2 ;

            // Each item starts with its left edge at button.left - xOffset, so the per-frame step
            // is the distance to its built left edge divided by the ten frames.
            xFactor[i]=(activity.subMenuItems[i].left-activity.pageButtons[itemID].left+xOffset)/animateFrames;
            // The start top is button.top + pageOffset[0], so that offset is subtracted from the
            // distance to the built top before dividing by ten.
            yFactor[i]=(activity.subMenuItems[i].top-activity.pageButtons[itemID].top-activity.pageOffset[0])/animateFrames;
            // Put each submenu right on top of its button offset up; this will draw the submenus
            // moving out from behind the button
            activity.subMenuItems[i].top=activity.pageButtons[itemID].top+activity.pageOffset[0];
            activity.subMenuItems[i].bottom=activity.pageButtons[itemID].bottom+activity.pageOffset[0];
            activity.subMenuItems[i].left=activity.pageButtons[itemID].left-xOffset;
            activity.subMenuItems[i].right=activity.pageButtons[itemID].right+xOffset;
        }
        // After ten frames each item is back at its built position, apart from float rounding in
        // the steps.
        for (j=0; j<animateFrames; j++) {
            for (i=0; i<activity.subMenuItems.length; i++) {
                activity.subMenuItems[i].top+=yFactor[i];
                activity.subMenuItems[i].bottom+=yFactor[i];
                activity.subMenuItems[i].left+=xFactor[i];
                activity.subMenuItems[i].right+=xFactor[i];
            }
            // Lock the area to draw on
            Canvas canvas= getHolder().lockCanvas();
            canvas.save();
            // The whole screen is redrawn first in every frame, so the items' positions from the
            // previous frame disappear.
            drawScreen(canvas, activity.screen);
            for (i=0; i<activity.subMenuItems.length; i++) {
                activity.subMenuItems[i].drawAt(canvas, activity.decorationBitmaps, 0,  0, thePaint);
            }
            canvas.restore();
            // Unlock the area drawn
            getHolder().unlockCanvasAndPost(canvas);
        }
        // Now go to main loop, monitoring for a press of a menu item or the back button
        do {
            // Update items according to position of finger
            updateItems();
            // Draw the screen on the canvas
            Canvas canvas= getHolder().lockCanvas();
            // Each waiting pass repaints the screen and the items with their hover state from
            // updateItems, and the loop ends only when a touch event arrives with no finger down,
            // that is on a release.
            canvas.save();
            drawScreen(canvas, activity.screen);
            for (i=0; i<activity.subMenuItems.length; i++) {
                activity.subMenuItems[i].drawAt(canvas, activity.decorationBitmaps, 0,  0, thePaint);
            }
            canvas.restore();
            // Unlock the area drawn
            getHolder().unlockCanvasAndPost(canvas);
            // Back returns -1 while the items are still out and leaves backPressed set, so the
            // back handling in run still sees the press.
            if (activity.backPressed==true) {return pickedItem;}
        } while ((activity.touchEvent==false)||(activity.touching==true));
        // See if the up touch event is inside a item
        activity.pageButtons[itemID].highlighted=false;
        // The first item whose area contains the release point is picked; the button takes its
        // text and stays highlighted, and the item is marked highlighted too.
        for (i=0; i<activity.subMenuItems.length; i++) {
            // If the touch is within the item
            if (activity.subMenuItems[i].containsPoint(activity.touchX, activity.touchY)) {
                activity.pageButtons[itemID].highlighted=true;
                activity.pageButtons[itemID].text=activity.subMenuItems[i].text;
                pickedItem=i;
                activity.subMenuItems[i].highlighted=true;
                break;
            }
        }
        // Reset the touch state
        activity.touchEvent=false;
        // The release coordinates are set to -1 so that no later hit test in this pass matches the
        // point that picked the item.
        activity.touchX=-1;
        activity.touchY=-1;
        thePaint.setAlpha(128);
        // Slide the items back under the button
        for (j=0; j<animateFrames; j++) {
            // The closing slide subtracts the same per-frame steps in the same order, so each item
            // ends on its button again.
            for (i=0; i<activity.subMenuItems.length; i++) {
                activity.subMenuItems[i].top-=yFactor[i];
                activity.subMenuItems[i].bottom-=yFactor[i];
                activity.subMenuItems[i].left-=xFactor[i];
                activity.subMenuItems[i].right-=xFactor[i];
            }
            // Lock the area to draw on
            Canvas canvas= getHolder().lockCanvas();
            canvas.save();
            drawScreen(canvas, activity.screen);
            for (i=0; i<activity.subMenuItems.length; i++) {
                activity.subMenuItems[i].drawAt(canvas, activity.decorationBitmaps, 0,  0, thePaint);
            }
            // List items are drawn over the returning sub menu items in the closing frames only.
            drawItems(canvas);
            canvas.restore();
            // Unlock the area drawn
            getHolder().unlockCanvasAndPost(canvas);
        }
        // touchEvent is cleared again after the closing slide so run does not treat the release as
        // a new tap.
        activity.touchEvent=false;
        return pickedItem;
    }
    //
    // Returns the width of the text string
    //
    public int measureTextWidth(String t, Paint p) {
        // The width is an int and each float glyph width is added with a narrowing compound
        // assignment, so the sum is truncated at every step: widths 3.6 and 3.6 give 3, then 6.
        int textWidth = 0;
        if (t != "") {
            float[] widths = new float[t.length()];
            // getTextWidths returns the number of widths written, and only that many entries are
            // summed.
            int count = p.getTextWidths(t, widths);
            for (int i = 0; i < count; i++) {
                textWidth += widths[i];
            }
        }
        return textWidth;
    }
    //
    // Returns the index of the last char that fits in the given width
    //
    public int findTextFitIndex(String t, Paint p, int width) {
        // Walks the glyph widths from the start and stops at the first index whose running total
        // exceeds width.
        int textWidth = 0;
        if (t != "") {
            float[] widths = new float[t.length()];
            int count = p.getTextWidths(t, widths);
            for (int i = 0; i < count; i++) {
                textWidth += widths[i];
                if (textWidth > width) {
                    // The result is one less than the first index that overflows: widths of 10
                    // each with width 25 overflow at index 2 (total 30), so 1 is returned; callers
                    // pass the result as the end of substring.
                    return i - 1;
                }
            }
            // When the whole string fits, its length is returned, so substring(0, result) is the
            // whole text and nothing spills to a second line.
            return t.length();
        }
        return 0;
    }
    //
    // Moves the channels of each opaque pixel toward mid-gray for a negative amount and
    // toward 255 for a positive one (amount in percent)
    //
    public Bitmap adjustContrast(float contrast, Bitmap bitmap) {

        // A new bitmap is returned; the input bitmap is only read.
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int pixels[] = new int[width * height];
        int R, G, B;

        // Pixels are read row-major into one array, so pixel (x, y) is at y * width + x.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        double contrastPercent = (width * height) / 100;
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                index = y * width + x;
                // A pixel value of 0 is treated as empty and left at 0; every other pixel is
                // rebuilt with Color.rgb and so leaves fully opaque, whatever its alpha was.
                if (pixels[index] != 0) {
                    R = Color.red(pixels[index]);
                    G = Color.green(pixels[index]);
                    B = Color.blue(pixels[index]);
                    // A negative amount moves each channel toward 127 by that percent: R = 27 with
                    // contrast -50 gives 27 + 100 * 50 / 100 = 77, and contrast -100 sets every
                    // channel to 127.
                    if (contrast <= 0) {
                        R = (int) (R + (((127 - R) * -contrast) / 100));
                        G = (int) (G + (((127 - G) * -contrast) / 100));
                        B = (int) (B + (((127 - B) * -contrast) / 100));
                    } else {
                        int avg = (R + G + B) / 3;
                        // A positive amount grows a channel at or below 127 by its own value times
                        // the percent (100 at 50 gives 150) and moves a channel above 127 toward
                        // 255 (200 at 50 gives 227); for amounts between -100 and 100 the results
                        // stay within 0 to 255.
                        if (R <= 127) {
                            R = (int) (R + (R * contrast) / 100);
                        } else {
                            R = (int) (R + (((255 - R) * contrast) / 100));
                        }
                        if (B <= 127) {
                            B = (int) (B + (B * contrast) / 100);
                        } else {
                            B = (int) (B + (((255 - B) * contrast) / 100));
                        }
                        if (G <= 127) {
                            G = (int) (G + (G * contrast) / 100);
                        } else {
                            G = (int) (G + (((255 - G) * contrast) / 100));
                        }
                    }
                    // Color.rgb sets alpha to 255.
                    pixels[index] = Color.rgb(R,G,B);
                }
            }
        }
        // ARGB_8888 keeps the per-pixel alpha the other methods test against 0.
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bm.setPixels(pixels, 0, width, 0, 0, width, height);
        return bm;
    }

    // cropTop, cropLeft, cropRight, and cropBottom are data indicators for the minimum
    // size of the bitmap that is basically cut from the top, left, right, bottom, to figure
    // out the needed x, y to move icon back if the dimensions are reduced
    //
    public Bitmap cropToContent(int slot, Bitmap moveFromBitmap) {
        // Finds the smallest rectangle holding every non-zero pixel and copies it out; the four
        // bounds are inclusive at the top and left and exclusive at the bottom and right.
        int pixels[];
        int width;
        int height;
        // All bounds start at 0; a bitmap with no non-zero pixel leaves cropRight at 0, which the
        // check after the sweeps uses to keep the full size.
        int cropTop=0;
        int cropLeft=0;
        int cropRight=0;
        int cropBottom=0;
        int count = 0;
        // With a null bitmap the method reads and replaces the slot's bitmap and returns null;
        // with a bitmap it leaves the slot alone, ignores the slot index and returns the cropped
        // copy.
        if (moveFromBitmap == null) {
            height=activity.fileSlots[slot].bitmap.getHeight();
            width=activity.fileSlots[slot].bitmap.getWidth();
            pixels = new int[width * height];
            activity.fileSlots[slot].bitmap.getPixels(pixels, 0,  width, 0, 0, width, height);
        } else {
            height=moveFromBitmap.getHeight();
            width=moveFromBitmap.getWidth();
            pixels = new int[width * height];
            moveFromBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        }
        // Sweep from 0 and down by 1 until get to a non-zero for cropTop, break
        for (int y = 0; y < height; y++)
        {
            // One flag per row stops the column scan at the first non-zero pixel, and the row loop
            // stops at the first row that has one.
            boolean aboutToBreak = false;
            for (int x = 0; x < width; x++)
            {
                int pixel = pixels[x + (y * width)];
                if (pixel != 0)
                {
                    aboutToBreak = true;
                    break;
                }
            }
            // cropTop is the index of the first row from the top that holds content.
            if (aboutToBreak) {cropTop = y; break;}
        }
        // Sweep from height and up by 1 until get to a non-zero for cropBottom, break
        for (int y = height-1; y >= 0; y--)
        {
            // The bottom sweep runs from the last row upward, so the first hit is the lowest
            // content row.
            boolean aboutToBreak = false;
            for (int x = 0; x < width; x++)
            {
                int pixel = pixels[x + (y * width)];
                if (pixel != 0)
                {
                    aboutToBreak = true;
                    break;
                }
            }
            if (aboutToBreak) {cropBottom = y+1; break;} // 1 offset for 26 to result in 27 count
        }
        // Sweep from 0 and right by 1 until get to a non-zero for cropLeft, break
        for (int x = 0; x < width; x++)
        {
            // The left sweep tests columns instead of rows, reading every row of a column before
            // moving right.
            boolean aboutToBreak = false;
            for (int y = 0; y < height; y++)
            {
                int pixel = pixels[x + (y * width)];
                if (pixel != 0)
                {
                    aboutToBreak = true;
                    break;
                }
            }
            // cropLeft is the first column from the left that holds content.
            if (aboutToBreak) {cropLeft = x; break;}
        }
        // Sweep from width and left by 1 until get to a non-zero for cropRight, break
        for (int x = width-1; x >= 0; x--)
        {
            // The right sweep runs from the last column leftward.
            boolean aboutToBreak = false;
            for (int y = 0; y < height; y++)
            {
                int pixel = pixels[x + (y * width)];
                if (pixel != 0)
                {
                    aboutToBreak = true;
                    break;
                }
            }
            if (aboutToBreak) {cropRight = x+1; break;} // 1 offset for 26 to result in 27 count
        }
        // A bitmap with no content at all keeps its size
        if (cropRight == 0) {cropRight = width; cropBottom = height;}
        // Create the new array for it
        int[] cropPixels=new int[(cropRight-cropLeft)*(cropBottom-cropTop)];
        // For the cropped set take pixels from cropped vertical range
        for (int y = cropTop; y < cropBottom; y++)
        {
            // Take pixels from cropped horizontal range
            for (int x = cropLeft; x < cropRight; x++)
            {
                // count runs through cropPixels row by row, so the copied rectangle keeps its
                // row-major layout with a stride of cropRight - cropLeft.
                cropPixels[count]=pixels[x + (y * width)];
                count++;
            }
        }
        if (moveFromBitmap==null) {
            // The cropped bitmap is created with a size and then filled, which gives a mutable
            // bitmap of exactly the content's size.
            Bitmap bitmap = Bitmap.createBitmap((cropRight-cropLeft), (cropBottom-cropTop), Bitmap.Config.ARGB_8888);
            bitmap.setPixels(cropPixels, 0, (cropRight-cropLeft), 0, 0, (cropRight-cropLeft), (cropBottom-cropTop));
            // Alter the bitmap & adjust the x,y to compensate for change in bitmap size
            activity.fileSlots[slot].bitmap = bitmap;
            // The slot's x is the centre of its bitmap, so it moves by half the trimmed left
            // margin minus half the trimmed right margin: width 100 with content in columns 10 to
            // 69 gives x -= 15 then x += 5, a net shift of -10, and the new centre (10 + 70) / 2 =
            // 40 sits 10 left of the old centre 50.
            activity.fileSlots[slot].x -= ((width - cropRight)/2);
            activity.fileSlots[slot].x += (cropLeft/2);
            activity.fileSlots[slot].y -= ((height - cropBottom)/2);
            activity.fileSlots[slot].y += (cropTop/2);
        } else {
            // In the returning mode nothing on the activity is touched; the rotate tool uses this
            // path on a freshly rotated bitmap.
            Bitmap bitmap=Bitmap.createBitmap((cropRight - cropLeft), (cropBottom - cropTop), Bitmap.Config.ARGB_8888);
            bitmap.setPixels(cropPixels, 0, (cropRight - cropLeft), 0, 0, (cropRight - cropLeft), (cropBottom - cropTop));
            return bitmap;
        }
        // Slot mode always ends here, so callers of that mode ignore the return value.
        return null;
    }
    //
    // Clears each pixel whose two horizontal or two vertical neighbours are both transparent
    //
    public Bitmap erodeEdges(Bitmap bitmap) {
        // Returns a new bitmap of the same size; the input bitmap is only read.
        int pixels[];
        int height, width;
        height = bitmap.getHeight();
        width = bitmap.getWidth();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0,  width, 0, 0, width, height);
        // The clone keeps the pixels as they were before this pass while pixels itself is changed.
        int[] original = pixels.clone();
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                index = y * width + x;
                // Neighbours are read from the pixels as they were before this pass. Outside the
                // bitmap counts as transparent, so any line one pixel thick is removed.
                int[] adjacent = new int[2];
                int[] vertical = new int[2];
                if (x != 0) {adjacent[0]=original[index-1];} else {adjacent[0]=0;}
                if (x != width-1) {adjacent[1]=original[index+1];} else {adjacent[1]=0;}
                if (y != 0) {vertical[0]=original[index-width];} else {vertical[0]=0;}
                if (y != height-1) {vertical[1]=original[index+width];} else {vertical[1]=0;}
                // A pixel survives only when at least one horizontal and at least one vertical
                // neighbour are non-zero; in a 2x2 block every pixel has one filled neighbour each
                // way, so the whole block survives.
                if (((adjacent[0] == 0) && (adjacent[1] == 0)) || ((vertical[0] == 0) && (vertical[1] == 0))) {
                    pixels[index] = 0;
                }
            }
        }
        // The result is a new mutable bitmap filled from the edited array.
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bm.setPixels(pixels, 0, width, 0, 0, width, height);
        // Return a new bitmap with the changed color image
        return bm;
    }
    //
    // Shifts the red, green and blue of each opaque pixel toward 0 for a negative percent
    // and toward 255 for a positive one
    //
    public Bitmap adjustColorBalance(Bitmap bitmap, int redPercent, int greenPercent, int bluePercent) {
        // A new bitmap is returned; the input is only read, so callers can keep reapplying new
        // percents to one untouched copy.
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int pixels[] = new int[width * height];
        int R, G, B;

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                index = y * width + x;
                // Pixels equal to 0 stay empty; all others leave fully opaque because Color.rgb
                // sets alpha to 255.
                if (pixels[index] != 0) {
                    R = Color.red(pixels[index]);
                    G = Color.green(pixels[index]);
                    B = Color.blue(pixels[index]);
                    // A percent at or below 0 moves the channel toward 0 with integer arithmetic:
                    // R = 200 at -25 gives 200 + (200 * -25) / 100 = 150.
                    if (redPercent <= 0) {
                        R = R + R * redPercent / 100;
                    } else {
                        // A positive percent moves the channel toward 255 by that share of the
                        // headroom: R = 100 at 50 gives 100 + 155 * 50 / 100 = 100 + 77 = 177;
                        // percents from -100 to 100 keep channels within 0 to 255.
                        R = R + (255 - R) * redPercent / 100;
                    }
                    if (greenPercent <= 0) {
                        // Green and blue use the same two formulas with the terms in a different
                        // order, which gives the same integer results.
                        G = G * greenPercent / 100 + G;
                    } else {
                        G = (255 - G) * greenPercent / 100 + G;
                    }
                    if (bluePercent <= 0) {
                        B = B * bluePercent / 100 + B;
                    } else {
                        B = (255 - B) * bluePercent / 100 + B;
                    }
                    pixels[index] = Color.rgb(R,G,B);
                }
            }
        }
        // The adjusted array goes into a new mutable ARGB_8888 bitmap.
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bm.setPixels(pixels, 0, width, 0, 0, width, height);
        return bm;
    }
    //
    // Downloads the image at the given URL; returns null when the URL is malformed or reading fails
    //
    public Bitmap loadBitmapFromUrl(String imageUrl)
    {
        try
        {
            // The URL string is passed through NetworkHelper.route before it is parsed, and a
            // malformed result goes straight to the outer catch and null.
            URL newurl = new URL(NetworkHelper.route(imageUrl));
            HttpURLConnection connection = null;
            try
            {
                // Each network step has its own catch, so a failing step does not stop the next
                // from being tried.
                connection = (HttpURLConnection) newurl.openConnection();
            }
            catch (IOException e) {}
            try
            {
                connection.setRequestMethod("GET");
            }
            catch (ProtocolException e) {}
            try
            {
                // The request runs on the calling thread; here that is the render thread, so
                // nothing redraws until the download ends.
                connection.connect();
            }
            catch (IOException e) {}
            try
            {
                // BitmapFactory.decodeStream gives null when the data cannot be decoded, so a
                // non-image response also ends as null.
                return BitmapFactory.decodeStream(connection.getInputStream());
            }
            catch (IOException e) {}
        }
        catch (MalformedURLException e) {}
        // Reached only after an exception, so a null return means the image could not be read.
        return null;
    }
    //
    // Clears the pixels of the active slot's bitmap whose color lies within the given distance
    // of the color picked at (posX, posY), then erodes and crops the result
    //
    public Boolean replaceColorAt(float posX, float posY, double colorTolerance) {
        // Works on the slot at activity.currentLayer: every pixel of its bitmap, not only the
        // connected ones, is compared with the colour picked at the given point.
        int pixels[];
        int width;
        int height;
        height = activity.fileSlots[activity.currentLayer].bitmap.getHeight();
        width = activity.fileSlots[activity.currentLayer].bitmap.getWidth();
        pixels = new int[width * height];
        activity.fileSlots[activity.currentLayer].bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // pickColor returns the colour as a decimal string; null or "0" means there is no colour
        // to match and the method returns false before touching any pixel.
        String pickedColor= activity.fileSlots[activity.currentLayer].pickColor(posX, posY);
        double rgbColorMax = width * height / 100;
        int index = 0;
        if ((pickedColor==null) || pickedColor.equals("0")) {
            return false;
        }
        // The string is parsed as a signed int, so opaque colours, which are negative ints, parse
        // as well.
        int theColor = Integer.valueOf(pickedColor);
        int R = Color.red(theColor);
        int G = Color.green(theColor);
        int B = Color.blue(theColor);
        // Distance is Euclidean in RGB and alpha is ignored: picked (200,200,200) and pixel
        // (203,204,200) are sqrt(9 + 16) = 5 apart, so a tolerance of 20 clears the pixel and a
        // tolerance of 5 keeps it, because the test is strict.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                index = y * width + x;
                int rDiff=R-Color.red(pixels[index]);
                int gDiff=G-Color.green(pixels[index]);
                int bDiff=B-Color.blue(pixels[index]);
                if (colorTolerance >
                        Math.sqrt(rDiff*rDiff+gDiff*gDiff+bDiff*bDiff))
                {pixels[index] = 0;}
            }
        }
        // setPixels writes into the slot's current bitmap in place, which Android allows only on a
        // mutable bitmap.
        activity.fileSlots[activity.currentLayer].bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // Erosion clears the one-pixel remnants left around the cleared area, and its result
        // replaces the slot's bitmap.
        activity.fileSlots[activity.currentLayer].bitmap = erodeEdges(activity.fileSlots[activity.currentLayer].bitmap);
        // The slot's x and y move with the trimmed margins, so the picture stays where it was.
        cropToContent(activity.currentLayer, null);
        // True means a colour was picked and the pass ran, even if no pixel was within tolerance.
        return true;
    }



	/**
	 * Maps a screen rectangle into the layer's bitmap pixels and reports whether it has an area;
	 * with doCrop true it also replaces the bitmap with that part and moves the layer so the kept
	 * part stays where it was on screen. The rubber band tool calls it with doCrop false to enable
	 * its buttons and with true to crop.
	 */
	public Boolean cropLayerRegion(int layer, int left, int top, int right, int bottom, Boolean doCrop) {

		// The bitmap is copied out whole because the cropped part is taken from this array after
		// the rectangle is known.
		int height=activity.fileSlots[layer].bitmap.getHeight();
		int width=activity.fileSlots[layer].bitmap.getWidth();
		int[] original=new int[width*height];
		activity.fileSlots[layer].bitmap.getPixels(original, 0, width, 0, 0, width, height);
		float[] newLeftTop={-1, -1};
		float[] newRightBottom={-1, -1};

		// search new left, top
		// convert coordinate to pixel in screen to pixel in bitmap
		newLeftTop=activity.fileSlots[layer].toLocal(left, top);
		// toLocal yields coordinates in the slot's scaled space, and dividing by scale converts
		// them into bitmap pixels.
		newLeftTop[0]=newLeftTop[0]/activity.fileSlots[layer].scale;
		newLeftTop[1]=newLeftTop[1]/activity.fileSlots[layer].scale;
		newRightBottom=activity.fileSlots[layer].toLocal(right, bottom);
		newRightBottom[0]=newRightBottom[0]/activity.fileSlots[layer].scale;
		newRightBottom[1]=newRightBottom[1]/activity.fileSlots[layer].scale;

		// Each corner is clamped to 0 through width or height, so a rectangle dragged past the
		// bitmap is cut at its edges.
		if(newLeftTop[0]<0) 		newLeftTop[0]=0;
		if(newLeftTop[1]<0) 		newLeftTop[1]=0;
		if(newRightBottom[0]<0) 	newRightBottom[0]=0;
		if(newRightBottom[1]<0) 	newRightBottom[1]=0;
		if(newLeftTop[0]>width) 	newLeftTop[0]=width;
		if(newLeftTop[1]>height) 	newLeftTop[1]=height;
		if(newRightBottom[0]>width) newRightBottom[0]=width;
		if(newRightBottom[1]>height) newRightBottom[1]=height;

		// After truncation a zero width or zero height gives false: left 10.2 and right 10.9 both
		// become 10.
		if((int)newLeftTop[0]==(int)newRightBottom[0] || (int)newLeftTop[1]==(int)newRightBottom[1])		return false;
		// With doCrop false the method stops here and changes nothing.
		if(!doCrop)																						return true;
		// The corners can come in any order, since the rectangle may be dragged up or left, so
		// each axis is sorted into left < right and top < bottom.
		if(newLeftTop[0]<newRightBottom[0]){
			left=(int)newLeftTop[0];
			right=(int)newRightBottom[0];
		}
		else{
			right=(int)newLeftTop[0];
			left=(int)newRightBottom[0];
		}
		if(newLeftTop[1]<newRightBottom[1]){
			top=(int)newLeftTop[1];
			bottom=(int)newRightBottom[1];
		}
		else{
			bottom=(int)newLeftTop[1];
			top=(int)newRightBottom[1];
		}

		// Right and bottom are exclusive, so the size is right - left by bottom - top and is at
		// least 1 after the check above.
		int w=right-left;
		int h=bottom-top;
		int[] pixel=new int[w*h];

		int p=0;
		// Each row of the region is copied from original at y * width plus the column.
		for(int y=top; y<bottom; y++){
			int yy=y*width;										// next line
			for(int x=left; x<right; x++){
				pixel[p]=original[yy+x];
				p++;
			}
		}
		// The new bitmap is created with a size, so it is mutable for later in-place edits.
		Bitmap canvasBitmap=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvasBitmap.setPixels(pixel, 0, w, 0, 0, w, h);
		activity.fileSlots[layer].bitmap=canvasBitmap;
		// shift the layer position by the trimmed margins
		activity.fileSlots[layer].x-=(width-right)/2;
		activity.fileSlots[layer].x+=left/2;
		activity.fileSlots[layer].y-=(height-bottom)/2;
		activity.fileSlots[layer].y+=top/2;

		// True here means the crop was done.
		return true; 	// trimmed
	}




	/**
	 * Removes from activity.entries every entry whose name appears in the comma-separated list;
	 * with deleteImageFile true a confirmation dialog comes first, and declining it leaves the
	 * entries unchanged. The code here changes only the in-memory entries array.
	 */
	public Boolean removeItems(String list, Boolean deleteImageFile){
		// An empty list returns false at once, and loadImageList relies on that when no file was
		// missing.
		if(list.equals(""))		return false;

		// String.split drops trailing empty strings, so "a.png,b.png," gives two names.
		String[] itemArray=list.split(",");
		// The dialog is shown once, for the first non-empty name only; the break after it ends the
		// loop whatever the list holds.
		if(deleteImageFile==true){
			for(int i=0; i<itemArray.length; i++){
				if(itemArray[i]==null || itemArray[i].equals(""))		continue;

				// Accept and decline buttons sit at one third and two thirds of the width,
				// mid-height, with messages 13 and 14.
				TextButton acceptButton=new TextButton(activity.screenInfo, activity.screenWidth/3, activity.screenHeight/2, DecorationBitmaps.getMessage(13), 2, null,
						true, activity.screenWidth*6/20, false);
				TextButton declineButton=new TextButton(activity.screenInfo, activity.screenWidth*2/3, activity.screenHeight/2, DecorationBitmaps.getMessage(14), 2, null,
						true, activity.screenWidth*6/20, false);
				// One frame is drawn: the current screen, the dimmer, two lines of text and both
				// buttons.
				Canvas screen=getHolder().lockCanvas();
				drawScreen(screen, activity.screen);
				drawDimmer(screen);

				Paint message=new Paint();
				message.setAntiAlias(true);
				message.setARGB(255, 255, 255, 255);
				message.setTextSize(activity.screenWidth/16);
				drawAlignedText(screen, DecorationBitmaps.getMessage(15), activity.screenWidth/2, activity.screenHeight/4, "center", message);
				drawAlignedText(screen, DecorationBitmaps.getMessage(16), activity.screenWidth/2, activity.screenHeight/3, "center", message);
				acceptButton.draw(screen, activity.decorationBitmaps);
				declineButton.draw(screen, activity.decorationBitmaps);
				getHolder().unlockCanvasAndPost(screen);

				// Polls every 50 ms until back is pressed or a finger is down on either button; a
				// press, not a release, ends the wait.
				while(true){
					activity.sleep(50);
					if(activity.backPressed || (activity.touchEvent && activity.touching && 
							(acceptButton.containsPoint(activity.touchX, activity.touchY) || declineButton.containsPoint(activity.touchX, activity.touchY))))
						break;
				}
				// After back, touchX and touchY still hold the last touch, so unless that lies on
				// accept the method returns false; backPressed is not cleared here.
				if(!acceptButton.containsPoint(activity.touchX, activity.touchY))		return false;

				break;
			}
		}

		// remove file name from array 
		DraggableImage[] tempArray=new DraggableImage[activity.entries.length];
		// a counts the kept entries and is the next free index in tempArray.
		int a=0;
		// Each entry is compared against every name in the list; an entry that matches any of them
		// is dropped.
		for(int i=0; i<activity.entries.length; i++){
			// This flag becomes true when the entry's name matches an item in the list. Matching
			// entries are dropped.
			Boolean isInItemArray=false;
			for(int j=0; j<itemArray.length; j++){
				if(itemArray[j]==null || itemArray[j].equals(""))	continue;
				if(activity.entries[i].name.equals(itemArray[j])==true)
					isInItemArray=true;
			}
			// Kept entries are copied with copyFrom into new DraggableImage objects, not shared.
			if(isInItemArray==false){
				tempArray[a]=new DraggableImage(activity.screenInfo);
				tempArray[a].copyFrom(activity.entries[i]);
				a++;
			}
		}
		// copy entries to "activity.entries" from "tempArray"
		int candidateNum=0;
		// Kept entries fill tempArray from index 0 without gaps, so the first null marks the
		// count.
		for(int i=0; i<tempArray.length; i++){
			if(tempArray[i]==null)	break;
			candidateNum++;
		}
		// The activity gets a new array sized to the kept count: entries a, b, c with list "b,"
		// leave a and c.
		activity.entries=new DraggableImage[candidateNum];
		for(int i=0; i<activity.entries.length; i++){
			activity.entries[i]=new DraggableImage(activity.screenInfo);
			activity.entries[i].copyFrom(tempArray[i]);
		}
		// True means the list was non-empty and the removal ran, including when no entry matched.
		return true;
	}



	/**
	 * Dispatches the screens whose taps are handled in separate methods: 0 goes to handleTap, 11
	 * to handleTouch and 12 to handleClick; run calls it for those screens.
	 */
	public void handleState(){
		switch(activity.screen){
		case 0:	handleTap();	break;
		case 11: handleTouch();	break;
		case 12: handleClick();	break;
		default:				break;
		}
	}

	/**
	 * Clears a square, not a circle, of side 2 * size bitmap pixels around the touched point of
	 * the current layer; size is in bitmap pixels because the point is divided by the slot's
	 * scale.
	 */
	public void eraseCircle(float x, float y, float size){
		int height=activity.fileSlots[activity.currentLayer].bitmap.getHeight();
		int width=activity.fileSlots[activity.currentLayer].bitmap.getWidth();
		float[] leftTop={-1, -1};	// coordinate pixel of Touch event(x,y)
		// The whole bitmap is read and written back, even though only the square changes.
		int[] pixelArray=new int[width*height];

		activity.fileSlots[activity.currentLayer].bitmap.getPixels(pixelArray, 0, width, 0, 0, width, height);
		// The touch point is mapped into bitmap pixels the same way as in cropLayerRegion.
		leftTop=activity.fileSlots[activity.currentLayer].toLocal(x, y);
		leftTop[0]=leftTop[0]/activity.fileSlots[activity.currentLayer].scale;
		leftTop[1]=leftTop[1]/activity.fileSlots[activity.currentLayer].scale;

		// find erasing region (square around circle)
		int[] erasingL={(int)(leftTop[0]-size), (int)(leftTop[1]-size)};
		// The square spans from the point minus size to the point plus size, the upper bound being
		// exclusive in the loops below.
		int[] erasingR={(int)(leftTop[0]+size), (int)(leftTop[1]+size)};
		// Lower bounds are clamped to 0 and upper bounds to the bitmap size; a square lying fully
		// outside the bitmap leaves its loops empty.
		if(erasingL[0]<0)	  erasingL[0]=0;
		if(erasingL[1]<0)	  erasingL[1]=0;
		if(erasingR[0]>=width)  erasingR[0]=width;
		if(erasingR[1]>=height) erasingR[1]=height;

		// erase region by make alpha-chanel "0"
		int y2, yy;
		// yy is the start of row y2 in the row-major array.
		for(y2=erasingL[1]; y2<erasingR[1]; y2++){
			yy=y2*width;
			for(int x2=erasingL[0]; x2<erasingR[0]; x2++){
				int x3=x2+yy;
				// Color.argb(0, 0, 0, 0) is the int 0, the value every other method here treats as
				// empty.
				pixelArray[x3]=Color.argb(0, 0, 0, 0);
			}
		}
		// The bitmap is changed in place, which needs a mutable bitmap; the editor copies each
		// layer into one when screen 2 is entered.
		activity.fileSlots[activity.currentLayer].bitmap.setPixels(pixelArray, 0, width, 0, 0, width, height);
	}


	/**
	 * Moves from one screen to another behind a sliding bar: the bar crosses the old screen, the
	 * screen number and layout change, and the bar slides off the new screen.
	 */
	public void slideScreen(int fromScreen, int toScreen){
		// pageCount is reset on every change of screen.
		activity.pageCount=0;
		int distance=activity.screenWidth;
		int x=activity.screenWidth;
		// b is the direction: +1 when the target screen number is higher, -1 otherwise, and x
		// starts at 0 or at screenWidth to match.
		int b=-1;
		if(fromScreen<toScreen){
			x=0;
			b=1;
		}

		// isDragging is cleared so no drag carries over into the new screen.
		activity.isDragging=false;
		Paint bar=new Paint();
		bar.setStyle(Paint.Style.FILL);
		bar.setColor(DecorationBitmaps.borderColor);
		Canvas screen;
		int i;
		int shift;

		// first, slide the bar over the current screen
		if(fromScreen!=0){
			i=0;
			// The bar moves 100 px per frame until its shift reaches the screen width: with width
			// 720 the frames have shifts 0, 100, ... 800, nine frames in all.
			do{
				shift=100*i*b;
				screen=getHolder().lockCanvas();
				screen.save();
				drawScreen(screen, activity.screen);
				bar.setAlpha(64);
				// The bar's leading edge is two 20 px bands at alpha 64 and 128, followed by the
				// opaque bar.
				screen.drawRect(x-20*b+shift, 0, x+shift, activity.screenHeight, bar);
				bar.setAlpha(128);
				screen.drawRect(x-40*b+shift, 0, x-20*b+shift, activity.screenHeight, bar);
				bar.setAlpha(255);
				// Which corner is left and which is right depends on the direction.
				if(fromScreen<toScreen)
					screen.drawRect(x-activity.screenWidth*b-100*b+shift, 0, x-40*b+shift, activity.screenHeight, bar);
				else
					screen.drawRect(x-40*b+shift, 0, x-activity.screenWidth*b-100*b+shift, activity.screenHeight, bar);
				screen.restore();
				getHolder().unlockCanvasAndPost(screen);
				i++;
			}while(shift*b<distance);
		}
		// The screen number changes between the two halves, so the second half already draws the
		// new screen.
		activity.screen=toScreen;
		activity.pageOffset[0]=0;
		activity.pageOffset[1]=0;
		// Both page offsets are reset before setupScreen lays out the new screen.
		activity.setupScreen(toScreen);

		// second, slide the bar off the next screen
		if(toScreen!=0){
			// The second half is skipped when the target is screen 0, and the first half when the
			// source is 0.
			i=0;
			do{
				shift=100*i*b;
				screen=getHolder().lockCanvas();
				screen.save();
				drawScreen(screen, activity.screen);
				bar.setAlpha(64);
				screen.drawRect(x-20*b+shift, 0, x-40*b+shift, activity.screenHeight, bar);
				bar.setAlpha(128);
				screen.drawRect(x+shift, 0, x-20*b+shift, activity.screenHeight, bar);
				bar.setAlpha(255);
				if(fromScreen<toScreen)
					screen.drawRect(x+shift, 0, x+activity.screenWidth*b+shift, activity.screenHeight, bar);
				else
					screen.drawRect(x+activity.screenWidth*b+shift, 0, x+shift, activity.screenHeight, bar);
				screen.restore();
				getHolder().unlockCanvasAndPost(screen);

				i++;
			}while(shift*b<distance);
		}		
		// The touch is cleared so the tap that started the slide is not handled again on the new
		// screen.
		activity.touchEvent=false;
		activity.touchX=-1;
		activity.touchY=-1;
		return;
	}



	/**
	 * Draws the title image for the current language fitted to the screen on a black background,
	 * and records the drawn size for the hit areas in handleTap and the grid in drawCalendar.
	 */
	public void drawTopImage(Canvas screen){
		Bitmap decoded;
		// The resource is decoded again on every call, and this method runs for every frame of
		// screen 0.
		if(DecorationBitmaps.useEnglish==false)	decoded=BitmapFactory.decodeResource(AppGlobals.resources, R.drawable.img_top_jp);
		else										decoded=BitmapFactory.decodeResource(AppGlobals.resources, R.drawable.img_top_en);
		int width=decoded.getWidth();
		int height=decoded.getHeight();
		int newW=activity.screenWidth;
		int newH=activity.screenHeight;

		// When both factors are at least 1 the image is stretched to fill the screen exactly, each
		// axis on its own; otherwise the smaller factor is used for both axes, so the image fits
		// and keeps its shape.
		float scaleWidth=(float)newW/width;
		float scaleHeight=(float)newH/height;
		// Example: a 720x1280 screen and an 800x1200 image give 0.9 and about 1.07, so both become
		// 0.9 and the image is drawn at 720x1080.
		if(scaleWidth>=1.0f && scaleHeight>=1.0f){}
		else if(scaleWidth>scaleHeight && scaleHeight<=1.0f)		scaleWidth=scaleHeight;
		else if(scaleWidth>scaleHeight)
			scaleHeight=scaleWidth;
		else if(scaleWidth<scaleHeight && scaleWidth<=1.0f)	scaleHeight=scaleWidth;
		else if(scaleWidth<scaleHeight)
			scaleWidth=scaleHeight;
		Matrix matrix=new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// The filter flag smooths the scaled image.
		Bitmap resized=Bitmap.createBitmap(decoded, 0, 0, width, height, matrix, true);		// create resized image.

		// The image is centred, so with the numbers above it sits 100 px below the top.
		int adjustedX=(activity.screenWidth-resized.getWidth())/2;
		int adjustedY=(activity.screenHeight-resized.getHeight())/2;
		// topImageSize receives the drawn image size.
		activity.topImageSize[0]=resized.getWidth();
		activity.topImageSize[1]=resized.getHeight();
		screen.save();
		screen.drawColor(0xFF000000);
		screen.drawBitmap(resized, adjustedX, adjustedY, null);
		screen.restore();
		return;
	}


	/**
	 * Outlines the pen area around the given screen point; radius is in bitmap pixels and is
	 * multiplied by the layer's scale, so the box matches the square eraseCircle clears on screen.
	 */
	public void drawSelectionBox(Canvas output, float radius, float x, float y){
		int margin=activity.screenWidth/10;
		float size=radius*activity.fileSlots[activity.currentLayer].scale;
		Paint border=new Paint();

		// draw selection outer-outer line
		border.setARGB(128,  255, 255, 255);
		// Both outlines are drawn over the same rectangle at half alpha, white first and black on
		// top.
		border.setStyle(Paint.Style.STROKE);
		output.drawRect(x-size, y-size, x+size, y+size, border);
		// draw selection outer line
		border.setARGB(128,  0, 0, 0);
		border.setStyle(Paint.Style.STROKE);
		output.drawRect((x-size), y-size, x+size, y+size, border);
	}


	/**
	 * Picks the painter from activity.screen and then draws every non-null page button on top.
	 */
	public void drawScreen(Canvas output, int mode){
		switch(activity.screen){
		case 0:								drawTopImage(output);		break;
		case 1:								drawFooter(output);			break;
		case 2:								drawSelection(output);		break;
		case 3:
		case 4:								drawScene(output);			break;
		case 5:
		case 7:
		case 10:							drawPageCounter(output);	break;
		case 8:								drawControls(output);		break;
		case 9:								drawCalendar(output);		break;
		case 11:							drawItemInfo(output);		break;
		case 12:							drawDetail(output);			break;
		// Screen 13 has a white background with the search results drawn at a vertical offset of
		// pageOffset[0].
		case 13:
			output.drawColor(0xFFFFFFFF);
			AmazonSearch.drawResults(output, 0, (int)activity.pageOffset[0], null);
			break;
		default:															break;
		}
		// Page buttons are drawn last, so they stay above every screen's content.
		for(int i=0; i<activity.pageButtons.length; i++)
			if(activity.pageButtons[i]!=null)
				activity.pageButtons[i].draw(output, activity.decorationBitmaps);
	}


	/**
	 * kind is a colour int; a rounded swatch of it is drawn from three to one button units above
	 * the point, so the finger does not hide it, with an outline in the inverted colour at half
	 * alpha.
	 */
	public void drawRoundButton(Canvas output, int kind, float x, float y){
		// One unit is a tenth of the screen width: 72 px on a 720 px screen, so the swatch is 144
		// px wide.
		int ui=activity.screenWidth/10;
		Paint paint=new Paint();
		paint.setColor(kind);
		paint.setStyle(Paint.Style.FILL);
		output.drawRoundRect(new RectF(x-ui, y-ui*3, x+ui, y-ui), 5, 5, paint);
		// Inverting the channels keeps the outline visible: an opaque red swatch gets a cyan
		// outline.
		paint.setARGB(128,  255-Color.red(kind), 255-Color.green(kind), 255-Color.blue(kind));
		paint.setStyle(Paint.Style.STROKE);
		output.drawRoundRect(new RectF(x-ui, y-ui*3, x+ui, y-ui), 5, 5, paint);
	}


	/**
	 * Draws text with x and y measured in the view area, which is centred in the screen; null text
	 * draws nothing.
	 */
	public void drawAlignedText(Canvas output,  String message, float x, float y, String kind, Paint style){
		if(message==null)	return;
		// The horizontal margin is half the difference between screen and view width: 720 and 700
		// give 10.
		float resizedX=(activity.screenWidth-activity.viewWidth)/2+x;

		// "center" subtracts half the measured width and "right" all of it; any other kind draws
		// from x.
		if(kind.equals("center"))
			resizedX=x-measureTextWidth(message, style)/2+(activity.screenWidth-activity.viewWidth)/2;
		else if(kind.equals("right"))
			resizedX=x-measureTextWidth(message, style)+(activity.screenWidth-activity.viewWidth)/2;
		// using x and y and kind and style, draw text on screen
		output.drawText(message, resizedX, (activity.screenHeight-activity.viewHeight)/2+y, style);
		return;
	}


	/**
	 * Fills activity.listItems with thumbnails for one page of the comma-separated names, slides
	 * to targetScreen, shows progress while decoding, and then offers to drop the names whose
	 * files are gone.
	 */
	public void loadImageList(String names, int targetScreen, int startIndex){
		activity.listNames=names;
		activity.listStart=startIndex;
		// The page size is the list size chosen on screen 8: 15, 50, 100 or 200.
		int pageSize=DecorationBitmaps.size;

		// A negative start, as produced by the previous-page button on the first page, is clamped
		// to 0.
		if(startIndex<0)			startIndex=0;
		String[] filesArray=names.split(",");
		// The end is exclusive and limited to the number of names.
		int endIndex=startIndex+pageSize;
		if(endIndex>filesArray.length)	endIndex=filesArray.length;

		// When readOnly is false the end index is capped at 10, counted from the start of the
		// list, and message 24 is faded in and out.
		if(activity.readOnly!=true && endIndex>10){		// no more than 10 items here
			endIndex=10;
			fadeMessage(DecorationBitmaps.getMessage(24),  true, false);
			activity.sleep(1000);
			fadeMessage(DecorationBitmaps.getMessage(24),  false, false);
		}

		// The array is sized for the whole range, so slots whose files are missing stay null and
		// are skipped by drawItems.
		activity.listItems=new TextButton[endIndex-startIndex];
		// The slide comes first, so the progress bar below is drawn over the new screen.
		slideScreen(activity.screen, targetScreen);

		// draw the empty progress bar first
		Canvas screen=getHolder().lockCanvas();
		screen.save();
		drawScreen(screen, activity.screen);
		drawDimmer(screen);
		drawProgressBar(screen, 0);
		screen.restore();
		getHolder().unlockCanvasAndPost(screen);

		screen=getHolder().lockCanvas();
		screen.save();
		drawScreen(screen, activity.screen);
		drawDimmer(screen);
		drawProgressBar(screen, 0);
		screen.restore();
		getHolder().unlockCanvasAndPost(screen);

		// Add 3 buttons. NEXT(right), BEFORE(left), TOP(center)
		final String dir=Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/";
		// Thumbnails go in three columns at one sixth, three sixths and five sixths of the width,
		// with rows every screenWidth/4 from screenHeight/5: on a 720 px screen the columns are at
		// 120, 360 and 600 and rows are 180 apart.
		int[] x={activity.screenWidth*1/6, activity.screenWidth*3/6, activity.screenWidth*5/6};
		int y=activity.screenHeight/5;
		int rowHeight=activity.screenWidth/4;
		int i=0, g=0, p=0, row=0, progress=0;
		String notFoundList="";

		// Three page buttons are built fresh: [0] in the centre returns from the list, [1] on the
		// right shows the next page and [2] on the left the previous one, as handled in run for
		// screens 5, 7 and 10.
		activity.pageButtons=new TextButton[3];
		activity.pageButtons[0]=new TextButton(activity.screenInfo, activity.screenWidth/2, activity.screenHeight*1/17, DecorationBitmaps.getMessage(21), 1,
				null, true, -1, true);
		activity.pageButtons[1]=new TextButton(activity.screenInfo, activity.screenWidth*4/5, activity.screenHeight*1/17, DecorationBitmaps.getMessage(19), 1,
				null, true, -1, true);
		// The next-page button is disabled on the last page.
		if(endIndex==filesArray.length)
			activity.pageButtons[1].enabled=false;
		activity.pageButtons[2]=new TextButton(activity.screenInfo, activity.screenWidth*1/5, activity.screenHeight*1/17, DecorationBitmaps.getMessage(20), 1,
				null, true, -1, true);
		// The previous-page button is disabled when the page starts at 0.
		if(startIndex==0)
			activity.pageButtons[2].enabled=false;

		double proc=0;
		// barStep is the number of names per percent of the bar: 300 names give 3.
		final double barStep=filesArray.length/100.0;
		// i counts placed thumbnails separately from g, so a missing file leaves no gap in
		// listItems but shortens the filled part.
		for(g=startIndex; g<endIndex; g++){
			// Names whose files are missing are collected with a trailing comma, the form
			// removeItems and the stripping loop below expect.
			if(new File(dir+filesArray[g]).exists()==false){
				notFoundList+=filesArray[g]+",";
				continue;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			BitmapFactory.decodeFile(dir+filesArray[g], options);

			options.inJustDecodeBounds = false;
			// inSampleSize 4 decodes a quarter of the width and height: a 2000x1600 file becomes a
			// 500x400 thumbnail.
			options.inSampleSize=4;
			Bitmap bitmap=BitmapFactory.decodeFile(dir+filesArray[g], options);

			// The thumbnail button's key holds the file name, which run uses to open the full
			// image.
			activity.listItems[i]=new TextButton(activity.screenInfo, x[p], rowHeight*row+y, "", -1, bitmap, true, activity.screenWidth/4, true);
			// The key is the bare file name; the full path is rebuilt from the data folder when
			// the item is opened.
			activity.listItems[i].key=filesArray[g];
			i++;
			// p walks the three columns; after the third the row advances and p returns to 0.
			if(p<2)		p++;
			else		{row++;	p=0;}

			if(proc<=barStep)		proc+=1;
			else{
				proc-=barStep;
				progress+=proc/barStep;

				screen=getHolder().lockCanvas();
				drawProgressBar(screen, progress);
				getHolder().unlockCanvasAndPost(screen);
			}
		}
		// Missing names are removed from listNames only after removeItems succeeds. The separating
		// commas stay in the string.
		if(removeItems(notFoundList,  true)==false)		return;

		// An empty notFoundList makes removeItems return false, so this stripping runs only when
		// names were missing and the user accepted the dialog.
		String[] notFoundArray=notFoundList.split(",");
		for(i=0; i<notFoundArray.length; i++){
			// A comma is added in front so the first name can match ",name," too, and substring(1)
			// removes it again: "a.png,b.png,c.png" without b becomes "a.png,,c.png".
			activity.listNames=("," + activity.listNames).replace("," + notFoundArray[i] + ",", ",,").substring(1);
		}
	}


	/**
	 * Fades a centred white message in or out over six frames on top of the current screen;
	 * hasBackground holds the dimming at 128 instead of fading it.
	 */
	public void fadeMessage(String message, Boolean isFadeIn, Boolean hasBackground){
		// Text size is a sixteenth of the screen width.
		int s=activity.screenWidth/16;			// text size
		Paint textPaint=new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setTextSize(s);
		Paint bar=new Paint();
		bar.setAntiAlias(true);
		bar.setARGB(255, 0, 0, 0);
		bar.setStyle(Paint.Style.FILL);
		Canvas screen;

		// Fade-in raises the text alpha through 0, 51, 102, 153, 204, 255 and the dimming through
		// 0, 25, 51, 76, 102, 128.
		if(isFadeIn==true){			// fade-in mode
			for(int i=0; i<=5;){
				screen=getHolder().lockCanvas();
				drawScreen(screen, activity.screen);
				// With hasBackground the dimming stays at alpha 128 in every frame.
				if(hasBackground)	bar.setAlpha(128);
				if(hasBackground!=true)		bar.setAlpha(i*128/5);
				screen.drawRect(0, 0, activity.screenWidth, activity.screenHeight, bar);
				textPaint.setAlpha(i*255/5);
				drawAlignedText(screen, message, activity.screenWidth/2, activity.screenHeight/2, "center", textPaint);
				getHolder().unlockCanvasAndPost(screen);
				i++;
			}
		}
		else{							// fade-out mode
			// Fade-out runs the same six frames in reverse: text alpha 255 down to 0 and dimming
			// 128, 103, 77, 52, 26, 0.
			for(int i=0; i<=5; ){
				screen=getHolder().lockCanvas();
				drawScreen(screen, activity.screen);
				if(hasBackground)	bar.setAlpha(128);
				if(hasBackground!=true)		bar.setAlpha(128-i*128/5);
				screen.drawRect(0, 0, activity.screenWidth, activity.screenHeight, bar);
				// After the last frame nothing more is drawn, so the final fade-in frame stays on
				// screen until the next redraw.
				textPaint.setAlpha(255-i*255/5);
				drawAlignedText(screen, message, activity.screenWidth/2, activity.screenHeight/2, "center", textPaint);
				getHolder().unlockCanvasAndPost(screen);
				i++;
			}
		}
	}





	/**
	 * Shifts every non-empty pixel's channels by the same percent, toward 0 for negative values
	 * and toward 255 for positive ones, and returns a new bitmap.
	 */
	public Bitmap adjustBrightness(int plus, Bitmap editing){
		int height=editing.getHeight();
		int width=editing.getWidth();
		// The array is edited in place and then copied into a new bitmap, so the input bitmap is
		// unchanged.
		int[] original=new int[width*height];
		editing.getPixels(original, 0, width, 0, 0, width, height);
		double amount=width*height/100;

		int y, yy, x, r, g, b;
		for(y=0; y<height; y++){
			yy=y*width;									// next line
			for(x=0; x<width; x++){
				// Empty pixels are skipped and stay 0; all others leave fully opaque.
				if(original[x+yy]==0)			continue;		// no-data-pixel
				r=Color.red(original[x+yy]);
				g=Color.green(original[x+yy]);
				b=Color.blue(original[x+yy]);

				if(plus<=0){			//darker -> direction is to 0
					// Darkening uses integer arithmetic: r = 100 at -30 gives 100 + (100 * -30) /
					// 100 = 70.
					r=r+(r*plus/100);
					g=g+(g*plus/100);
					b=b+(b*plus/100);
				}
				else{						// brighter -> direction is to 255
					// Brightening moves into the headroom: r = 200 at 20 gives 200 + 55 * 20 / 100
					// = 211; percents from -100 to 100 keep channels within 0 to 255.
					r=r+((255-r)*plus/100);
					g=g+((255-g)*plus/100);
					b=b+((255-b)*plus/100);
				}
				original[x+yy]=Color.rgb(r, g, b);
			}
		}

		// The caller replaces the layer's bitmap with this result.
		Bitmap ret=Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		ret.setPixels(original, 0, width, 0, 0, width, height);
		return ret;
	}








    // Makes the pixels inside the dragged rectangle transparent; returns whether the rectangle has an area.
    public Boolean eraseRegion(int editSlot, int downX, int downY, int upX, int upY, Boolean shouldErase) {
        // The rectangle's corners come as screen points and are mapped into bitmap pixels of the
        // slot at editSlot.
        int bmpHeight = activity.fileSlots[editSlot].bitmap.getHeight();
        int bmpWidth = activity.fileSlots[editSlot].bitmap.getWidth();
        int[] pixels = new int[bmpWidth * bmpHeight];
        activity.fileSlots[editSlot].bitmap.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
        float[] startPtr = new float[]{-1,-1};
        float[] tailPtr = new float[]{-1,-1};
        // Both corners go through toLocal and are divided by scale, as in cropLayerRegion.
        startPtr = activity.fileSlots[editSlot].toLocal(downX, downY);
        startPtr[0] = startPtr[0] / activity.fileSlots[editSlot].scale;
        startPtr[1] = startPtr[1] / activity.fileSlots[editSlot].scale;
        tailPtr = activity.fileSlots[editSlot].toLocal(upX, upY);
        tailPtr[0] = tailPtr[0] / activity.fileSlots[editSlot].scale;
        tailPtr[1] = tailPtr[1] / activity.fileSlots[editSlot].scale;
        // Corners are clamped to 0 through width or height, so a rectangle partly off the bitmap
        // is cut at its edges.
        if (startPtr[0] < 0) startPtr[0] = 0;
        if (startPtr[1] < 0) startPtr[1] = 0;
        if (tailPtr[0] < 0) tailPtr[0] = 0;
        if (tailPtr[1] < 0) tailPtr[1] = 0;
        if (startPtr[0] > bmpWidth) startPtr[0] = bmpWidth;
        if (startPtr[1] > bmpHeight) startPtr[1] = bmpHeight;
        if (tailPtr[0] > bmpWidth) tailPtr[0] = bmpWidth;
        if (tailPtr[1] > bmpHeight) tailPtr[1] = bmpHeight;
        Boolean repaintFlag = false;
        // Both axes must keep a non-zero span after truncation; a zero width or height returns
        // false without changing anything.
        if ((int)startPtr[0] != (int)tailPtr[0] && (int)startPtr[1] != (int)tailPtr[1]) {
            repaintFlag = true;
            // With shouldErase false the method only reports whether the rectangle has an area.
            if (shouldErase) {
                int minX = 0;
                int maxX = 0;
                // Order the corners so that minX <= maxX and minY <= maxY. Both
                // ends are inclusive: x values 10 and 3 clear columns 3 to 10, which is 8 columns.
                if (startPtr[0] < tailPtr[0]) {
                    minX = (int)startPtr[0];
                    maxX = (int)tailPtr[0];
                } else {
                    minX = (int)tailPtr[0];
                    maxX = (int)startPtr[0];
                }
                int minY = 0;
                int maxY = 0;
                if (startPtr[1] < tailPtr[1]) {
                    minY = (int)startPtr[1];
                    maxY = (int)tailPtr[1];
                } else {
                    minY = (int)tailPtr[1];
                    maxY = (int)startPtr[1];
                }
                // Every pixel of the bitmap is tested, and those inside the inclusive rectangle
                // are set to 0.
                for (int py = 0; py < bmpHeight; py++) {
                    int offset = py * bmpWidth;
                    for (int px = 0; px < bmpWidth; px++) {
                        // maxX and maxY can equal the bitmap size after clamping, but px and py
                        // never reach it, so the last row and column are the real limits.
                        if (minX <= px && px <= maxX) {
                            if (minY <= py && py <= maxY) {
                                pixels[px + offset] = 0;
                            }
                        }
                    }
                }
                // A new bitmap replaces the slot's, so this path also works when the old bitmap
                // was immutable.
                Bitmap newBmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
                newBmp.setPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
                activity.fileSlots[editSlot].bitmap = newBmp;
                // Cropping to content trims margins the erase may have emptied and moves the layer
                // so the rest stays in place.
                cropToContent(editSlot, null);
            }
        }
        // The result reports whether the rectangle had an area, whether or not pixels were
        // cleared.
        return repaintFlag;
    }
    /**
     * Shows promptText with accept and decline buttons over a dimmed screen, waits for a release
     * on one of them or for back, and returns true only for accept.
     */
    public Boolean showPromptAndWait(String promptText) {
        // Accept (message 13) sits at one third of the width and decline (message 14) at two
        // thirds, both mid-height.
        TextButton acceptButton = new TextButton(activity.screenInfo,
                activity.screenWidth / 3,
                activity.screenHeight / 2,
                DecorationBitmaps.getMessage(13), 2, null, true, activity.screenWidth * 6 / 20, false);
        TextButton declineButton = new TextButton(activity.screenInfo,
                activity.screenWidth * 2 / 3,
                activity.screenHeight / 2,
                DecorationBitmaps.getMessage(14), 2, null, true, activity.screenWidth * 6 / 20, false);
        // The answer stays false unless the release lands on accept; back therefore counts as
        // decline.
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
        // The fade runs only when screen is not 0. Six frames raise the backdrop alpha through
        // 0, 25, 51, 76, 102, 128 and the text alpha through 0, 51, 102, 153, 204, 255.
        if (activity.screen != 0) {
            for (int fadeStep = 0; fadeStep <= 5; fadeStep++) {
                Canvas canvas = getHolder().lockCanvas();
                drawScreen(canvas, activity.screen);
                int backdropAlpha = 128 * fadeStep / 5;
                backdropPaint.setAlpha(backdropAlpha);
                canvas.drawRect(0, 0, activity.screenWidth, activity.screenHeight, backdropPaint);
                int textAlpha = 255 * fadeStep / 5;
                textPaint.setAlpha(textAlpha);
                drawAlignedText(canvas, promptText, activity.screenWidth / 2, activity.screenHeight / 3, "center", textPaint);
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
        // The fade may have left the text alpha below full, so it is reset before the still frame
        // with the buttons.
        textPaint.setAlpha(255);
        Canvas canvas = getHolder().lockCanvas();
        drawScreen(canvas, activity.screen);
        drawDimmer(canvas);
        drawAlignedText(canvas, promptText, activity.screenWidth / 2, activity.screenHeight / 3, "center", textPaint);
        acceptButton.draw(canvas, activity.decorationBitmaps);
        declineButton.draw(canvas, activity.decorationBitmaps);
        getHolder().unlockCanvasAndPost(canvas);
        // Polls every 100 ms. A touch counts only while touchEvent is set and touching is clear,
        // so a drag never selects a button.
        while (true) {
            activity.sleep(100);
            // Back ends the wait at once.
            if (activity.backPressed) break;
            if (!activity.touchEvent || activity.touching) continue;
            if (acceptButton.containsPoint(activity.touchX, activity.touchY)
                    || declineButton.containsPoint(activity.touchX, activity.touchY)) {
                break;
            }
        }
        // The answer is taken from the last touch position, which is the release point when a
        // button ended the wait.
        if (acceptButton.containsPoint(activity.touchX, activity.touchY)) {
            userChoice = true;
        }
        // backPressed is cleared so the back that cancelled the prompt does not also trigger run's
        // back handling.
        activity.backPressed = false;
        if (activity.screen != 0) {
            for (int fadeStep = 0; fadeStep <= 5; fadeStep++) {
                Canvas canvas1 = getHolder().lockCanvas();
                drawScreen(canvas1, activity.screen);
                int backdropAlpha = 128 - 128 * fadeStep / 5;
                backdropPaint.setAlpha(backdropAlpha);
                canvas1.drawRect(0, 0, activity.screenWidth, activity.screenHeight, backdropPaint);
                int textAlpha = 255 - 255 * fadeStep / 5;
                textPaint.setAlpha(textAlpha);
                drawAlignedText(canvas1, promptText, activity.screenWidth / 2, activity.screenHeight / 3, "center", textPaint);
                getHolder().unlockCanvasAndPost(canvas1);
            }
        }
        // Waiting for the finger to lift keeps the release from reaching the caller's screen as a
        // new tap.
        do {
            activity.sleep(100);
        } while (activity.touching);
        // The touch is cleared, so the caller's hit tests that follow see no point.
        activity.touchX = -1;
        activity.touchY = -1;
        activity.touchEvent = false;
        return userChoice;
    }
    /**
     * Dispatches a menu tap to its hit areas in order, and does nothing while a drag is in
     * progress. If no area takes the tap and screen is 0, it slides to screen 1.
     */
    public void handleTap() {
        if (activity.touching) return;
        // tapConsumed records whether any hit area took the tap; only a tap no area took moves
        // screen 0 to screen 1.
        Boolean tapConsumed = false;
        // pageButtons[0] opens a store page in a viewer through ACTION_VIEW, but only when
        // readOnly is false.
        if (activity.pageButtons[0].containsPoint(activity.touchX, activity.touchY)) {
            if (!activity.readOnly) {
                tapConsumed = true;
                // Setting the point to -1 makes every hit area below miss, because each of them
                // needs a point at or beyond the image margin, which is never negative.
                activity.touchX = -1;
                activity.touchY = -1;
                Intent appLauncher = new Intent();
                appLauncher.setAction(Intent.ACTION_VIEW);
                appLauncher.setData(
                        Uri.parse(
                                "https://play.google.com/store/apps/details?id=com.example.imageeditor"));
                activity.startActivity(appLauncher);
            }
        }
        // Hit areas below are given in percent of the menu image, which is centred on the screen.
        int marginX = (int)(activity.screenWidth - activity.topImageSize[0]) / 2;
        // The margins are where the centred menu image starts; drawTopImage never draws it larger
        // than the screen, so they are never negative.
        int marginY = (int)(activity.screenHeight - activity.topImageSize[1]) / 2;
        Paint framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setARGB(255, 0, 255, 255);
        framePaint.setStyle(Paint.Style.STROKE);
        // One percent of the drawn image: with a 700 px image the area from 80 % to 99 % runs from
        // margin + 560 to margin + 693.
        float widthRatio = activity.topImageSize[0] / 100;
        float heightRatio = activity.topImageSize[1] / 100;
        // The strip at the top right, 80 to 99 % wide and the top 10 % high, opens the settings
        // screen 8.
        if ((int)(marginX + 80 * widthRatio) <= activity.touchX
                && activity.touchX <= (int)(marginX + 99 * widthRatio)
                && marginY <= activity.touchY
                && activity.touchY <= (int)(marginY + 10 * heightRatio)) {
            slideScreen(activity.screen, 8);
            tapConsumed = true;
        }
        // These two areas switch the language and save it; a point exactly on the 64 % boundary
        // matches both, and since the English one is tested second it wins.
        if ((int)(marginX + 40 * widthRatio) <= activity.touchX
                && activity.touchX <= (int)(marginX + 64 * widthRatio)
                && (int)(marginY + 13 * heightRatio) <= activity.touchY
                && activity.touchY <= (int)(marginY + 20 * heightRatio)) {
            DecorationBitmaps.useEnglish = false;
            activity.savePreferences();
            tapConsumed = true;
        }
        if ((int)(marginX + 64 * widthRatio) <= activity.touchX
                && activity.touchX <= (int)(marginX + 88 * widthRatio)
                && (int)(marginY + 13 * heightRatio) <= activity.touchY
                && activity.touchY <= (int)(marginY + 20 * heightRatio)) {
            DecorationBitmaps.useEnglish = true;
            activity.savePreferences();
            tapConsumed = true;
        }
        // This area lists the unlocked records: their names are joined into a comma-separated
        // string and opened in the list screen 7.
        if ((int)(marginX + 4 * widthRatio) <= activity.touchX
                && activity.touchX <= (int)(marginX + 30 * widthRatio)
                && (int)(marginY + 27 * heightRatio) <= activity.touchY
                && activity.touchY <= (int)(marginY + 35 * heightRatio)) {
            tapConsumed = true;
            String imagePaths = "";
            // Each name gets a trailing comma, the format loadImageList and removeItems expect.
            for (int fi = 0; fi < activity.entries.length; fi++) {
                Boolean isLocked = false;
                isLocked = activity.entries[fi].locked;
                if (!isLocked) {
                    imagePaths += activity.entries[fi].name + ",";
                }
            }
            // With no matching record, message 7 is faded in and stays until the user taps, then
            // fades out, and the tap ends here.
            if (imagePaths.equals("")) {
                fadeMessage(DecorationBitmaps.getMessage(7), true, false);
                resetTouchState();
                fadeMessage(DecorationBitmaps.getMessage(7), false, false);
                return;
            }
            // The old buttons are dropped before the list is loaded; loadImageList builds a new
            // set of three.
            activity.pageButtons = new TextButton[0];
            activity.listStart = 0;
            loadImageList(imagePaths, 7, 0);
        }
        // The area just below lists the locked records in the same way and on the same screen.
        if ((int)(marginX + 4 * widthRatio) <= activity.touchX
                && activity.touchX <= (int)(marginX + 30 * widthRatio)
                && (int)(marginY + 35 * heightRatio) <= activity.touchY
                && activity.touchY <= (int)(marginY + (42) * heightRatio)) {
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
        // The bottom edge sits at 48.5 %, which is the top of the next area; a y exactly on
        // that edge belongs to the next area alone.
        if ((int)(marginX + 4 * widthRatio) <= activity.touchX
                && activity.touchX <= (int)(marginX + 30 * widthRatio)
                && (int)(marginY + (42) * heightRatio) <= activity.touchY
                && activity.touchY < (int)(marginY + (48) * heightRatio + heightRatio / 2)) {
            tapConsumed = true;
            // The calendar opens on today's month: Calendar.MONTH counts from 0, so 1 is added to
            // get 1 through 12.
            Calendar currentCal = Calendar.getInstance();
            activity.year = currentCal.get(Calendar.YEAR);
            activity.month = currentCal.get(Calendar.MONTH) + 1;
            activity.dayOfMonth = currentCal.get(Calendar.DAY_OF_MONTH);
            // showAll and the memo load prepare the calendar before the slide draws it.
            activity.showAll = true;
            activity.loadMemo();
            slideScreen(activity.screen, 9);
        }
        if ((int)(marginX + 4 * widthRatio) <= activity.touchX
                && activity.touchX <= (int)(marginX + 30 * widthRatio)
                && (int)(marginY + (48) * heightRatio + heightRatio / 2) <= activity.touchY
                && activity.touchY <= (int)(marginY + (55) * heightRatio)) {
            // The search area is active only when the language is not English.
            if (!DecorationBitmaps.useEnglish) {
                tapConsumed = true;
                // A keyword is fetched only while none is stored and no overlays are loaded; the
                // user is asked first, and declining ends the tap.
                if (AmazonSearch.keyword.equals("") && activity.overlays.length == 0) {
                    if (!showPromptAndWait("通信機能を利用しますか？")) {
                        return;
                    }
                    fadeMessage("データを取得しています。", true, true);
                    String keywordUrl = "http://files.example/app/imgEdit_keyword.txt";
                    // The keyword text is read in the Shift-JIS encoding; null or empty shows a
                    // failure message and stops.
                    String fetchedKeyword = NetworkHelper.fetchText(keywordUrl, "Shift-JIS");
                    if (fetchedKeyword == null || fetchedKeyword.equals("")) {
                        fadeMessage("取得できませんでした。", true, false);
                        return;
                    }
                    // A body of exactly "x" shows another message and also stops.
                    if (fetchedKeyword.equals("x")) {
                        fadeMessage("現在利用できません。", true, false);
                        return;
                    }
                    // The search history is loaded before the keyword is stored.
                    AmazonSearch.loadHistory();
                    AmazonSearch.keyword = fetchedKeyword;
                }
                // After the slide this method stays in its own loop on screen 13 until back is
                // pressed; run's loop does not run in the meantime.
                slideScreen(activity.screen, 13);
                Boolean searchDone = false;
                while (true) {
                    // A non-empty pendingQuery triggers a search for the current page. On
                    // success, loading starts with the thumbnail at loadingIndex.
                    if (!AmazonSearch.pendingQuery.equals("")) {
                        // While a search is pending, a frame with a loading note is drawn before
                        // the blocking search call.
                        Canvas canvas = getHolder().lockCanvas();
                        canvas.drawColor(Color.WHITE);
                        AmazonSearch.drawResults(canvas, 0, (int)activity.pageOffset[0],
                                new String[]{"データを取得しています。"});
                        getHolder().unlockCanvasAndPost(canvas);
                        // A successful search resets the scroll and starts loading the first
                        // thumbnail, at loadingIndex, in an ImageLoadTask.
                        if (AmazonSearch.search(AmazonSearch.pendingQuery, AmazonSearch.page)) {
                            activity.pageOffset[0] = 0;
                            activity.imageLoader = new ImageLoadTask();
                            activity.imageLoader.execute(
                                    new String[]{AmazonSearch.imageUrls[AmazonSearch.loadingIndex]});
                        }
                        else {
                            // A failed search shows a not-found note for one second.
                            Canvas failCanvas = getHolder().lockCanvas();
                            failCanvas.drawColor(Color.WHITE);
                            AmazonSearch.drawResults(failCanvas, 0, (int)activity.pageOffset[0],
                                    new String[]{"見つかりませんでした。"});
                            getHolder().unlockCanvasAndPost(failCanvas);
                            activity.sleep(1000);
                        }
                    }
                    // Thumbnails load one at a time. When the image loader has finished, its result
                    // is stored, loadingIndex moves on by one, and the next load starts, until the
                    // end of thumbnails.
                    if (!activity.imageLoader.loading) {
                        // loadingIndex -1 means no thumbnail load has been started.
                        if (AmazonSearch.loadingIndex != -1) {
                            if (AmazonSearch.loadingIndex < AmazonSearch.thumbnails.length) {
                                // The finished task's results are stored at the current index
                                // before the index advances, so each result lands in the slot it
                                // was started for.
                                AmazonSearch.thumbnails[AmazonSearch.loadingIndex] =
                                        activity.imageLoader.results;
                                AmazonSearch.loadingIndex = AmazonSearch.loadingIndex + 1;
                                if (AmazonSearch.loadingIndex < AmazonSearch.thumbnails.length) {
                                    activity.imageLoader = new ImageLoadTask();
                                    if (AmazonSearch.loadingIndex < 0) {
                                        AmazonSearch.loadingIndex = 0;
                                    }
                                    activity.imageLoader.execute(
                                            new String[]{AmazonSearch.imageUrls[AmazonSearch.loadingIndex]});
                                }
                            }
                        }
                    }
                    // A tap is handled only when no drag happened; the search class's handleTouch
                    // returns a code, and here 2 keeps the selected item as a layer and 3 offers
                    // its shop page.
                    if (activity.touchEvent && !activity.dragged) {
                        int searchResult = AmazonSearch.handleTouch(activity.touchX,
                                activity.touchY, 0, (int)activity.pageOffset[0], activity.touching);
                        if (searchResult == 2) {
                            // Free layer slots are searched from index 1, since slot 0 is
                            // reserved; a slot with an empty name counts as free.
                            int freeSlotIndex = -1;
                            for (int j = 1; j < activity.fileSlots.length; j++) {
                                if (activity.fileSlots[j].name.equals("")) {
                                    freeSlotIndex = j;
                                    break;
                                }
                            }
                            // Slot 0 is reset whether or not a free slot is found.
                            activity.fileSlots[0] = new DraggableImage(activity.screenInfo);
                            // With no free slot the user may close every open picture; accepting
                            // resets all slots and uses slot 1, declining leaves the index at -1
                            // and skips the rest.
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
                                // The prompt asks whether to remove the white background;
                                // accepting copies the large image and clears near-white pixels
                                // from it.
                                if (showPromptAndWait("背景(白色)を消去しますか？")) {
                                    activity.fileSlots[freeSlotIndex] = new DraggableImage(activity.screenInfo);
                                    for (int j = 0; j < activity.fileSlots.length; j++) {
                                        // order gives the stacking order. Every value above 1
                                        // drops by one and the new slot takes fileSlots.length.
                                        // With 5 slots, the new image gets 5 and the one that had
                                        // 5 gets 4.
                                        if (activity.fileSlots[j].order > 1) {
                                            activity.fileSlots[j].order = activity.fileSlots[j].order - 1;
                                        }
                                        activity.fileSlots[j].selected = false;
                                    }
                                    activity.fileSlots[freeSlotIndex].order = activity.fileSlots.length;
                                    activity.currentLayer = freeSlotIndex;
                                    activity.fileSlots[freeSlotIndex].selected = true;
                                    // Index 1 of the selected item's pair is the image placed as a
                                    // layer.
                                    int width = AmazonSearch.thumbnails[AmazonSearch.selectedItem][1].getWidth();
                                    int height = AmazonSearch.thumbnails[AmazonSearch.selectedItem][1].getHeight();
                                    int[] pixels = new int[width * height];
                                    AmazonSearch.thumbnails[AmazonSearch.selectedItem][1].getPixels(
                                            pixels, 0, width, 0, 0, width, height);
                                    // The pixels are copied into a bitmap created with a size, and
                                    // then copied once more as mutable, because replaceColorAt
                                    // writes into the layer's bitmap in place.
                                    Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                    resultBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                                    activity.fileSlots[freeSlotIndex].bitmap = resultBitmap.copy(
                                            Bitmap.Config.ARGB_8888, true);
                                    // The point handed to replaceColorAt is built from the layer's
                                    // x and y minus half the bitmap's width and height.
                                    float startX = activity.fileSlots[activity.currentLayer].x
                                            - activity.fileSlots[activity.currentLayer].bitmap.getWidth() / 2;
                                    float endX = activity.fileSlots[activity.currentLayer].y
                                            - activity.fileSlots[activity.currentLayer].bitmap.getHeight() / 2;
                                    // Tolerance 5 clears only colours very close to the picked
                                    // one: (255,255,255) and (252,253,255) are sqrt(9 + 4) = 3.6
                                    // apart and are cleared.
                                    replaceColorAt(startX, endX, 5.0);
                                }
                                else {
                                    // Declining places the same bitmap object that the search
                                    // results hold, without a copy.
                                    activity.fileSlots[freeSlotIndex] = new DraggableImage(activity.screenInfo);
                                    for (int j = 0; j < activity.fileSlots.length; j++) {
                                        if (activity.fileSlots[j].order > 1) {
                                            activity.fileSlots[j].order = activity.fileSlots[j].order - 1;
                                        }
                                        activity.fileSlots[j].selected = false;
                                    }
                                    activity.fileSlots[freeSlotIndex].order = activity.fileSlots.length;
                                    activity.currentLayer = freeSlotIndex;
                                    activity.fileSlots[freeSlotIndex].selected = true;
                                    activity.fileSlots[freeSlotIndex].bitmap =
                                            AmazonSearch.thumbnails[AmazonSearch.selectedItem][1];
                                }
                                // First free file number in the data folder.
                                int counter = 0;
                                // The first number n whose file "1_n.png" is absent from the data
                                // folder names the layer: with 1_1 and 1_2 present the name is
                                // 1_3.png.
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
                                // A message confirms the layer was kept, then the user is asked
                                // whether to move to screen 1.
                                fadeMessage("試着室にキープしました。", true, false);
                                activity.sleep(500);
                                fadeMessage("試着室にキープしました。", false, true);
                                // Accepting slides to screen 1 and leaves this loop; declining
                                // stays in the search screen.
                                if (showPromptAndWait("試着室に移動しますか？")) {
                                    slideScreen(activity.screen, 1);
                                    break;
                                }
                            }
                        }
                        else if (searchResult == 3) {
                            // Code 3 asks whether to open the selected item's shop URL in a
                            // viewer.
                            if (showPromptAndWait("商品ページを表示しますか?")) {
                                Intent shopIntent = new Intent();
                                shopIntent.setAction(Intent.ACTION_VIEW);
                                shopIntent.setData(
                                        Uri.parse(AmazonSearch.shopUrls[AmazonSearch.selectedItem]));
                                activity.startActivity(shopIntent);
                            }
                        }
                    }
                    // During a tap or drag, touchEvent is cleared so a held touch is handled only
                    // once. Otherwise dragged is cleared, which allows handleTouch above to run
                    // again.
                    if (activity.touchEvent || activity.touching) {
                        activity.touchEvent = false;
                    }
                    else {
                        activity.dragged = false;
                    }
                    // The search screen is repainted every pass, about every 10 ms plus drawing
                    // time.
                    Canvas bgCanvas = getHolder().lockCanvas();
                    drawScreen(bgCanvas, activity.screen);
                    getHolder().unlockCanvasAndPost(bgCanvas);
                    activity.sleep(10);
                    // backPressed is left set, so after this method returns run's back handling
                    // slides screen 13 to 0.
                    if (searchDone || activity.backPressed) break;
                }
            }
        }
        // The next area opens the campaign screen 12, also only when the language is not English.
        if ((int)(marginX + 4 * widthRatio) <= activity.touchX
                && activity.touchX <= (int)(marginX + 30 * widthRatio)
                && (int)(marginY + (55) * heightRatio) <= activity.touchY
                && activity.touchY <= (int)(marginY + (62) * heightRatio)) {
            if (!DecorationBitmaps.useEnglish) {
                tapConsumed = true;
                // Campaigns already loaded open at once, starting from the first.
                if (activity.campaigns.length > 0) {
                    activity.currentItem = 0;
                    slideScreen(activity.screen, 12);
                    return;
                }
                if (activity.campaigns.length == 0) {
                    if (!showPromptAndWait("通信機能を利用しますか？")) {
                        return;
                    }
                }
                // A loading message is faded in before the blocking network calls.
                fadeMessage("データを取得しています。", true, true);
                // userId is fetched only while empty, and it is kept through savePreferences
                // once a non-empty value arrives.
                if (DecorationBitmaps.userId.equals("")) {
                    activity.networkHelper = new NetworkHelper();
                    String userId = activity.networkHelper.fetchUserId();
                    if (!userId.equals("")) {
                        DecorationBitmaps.userId = userId;
                        activity.savePreferences();
                    }
                }
                // Without a user id nothing more is fetched and a failure message is shown.
                if (DecorationBitmaps.userId.equals("")) {
                    fadeMessage("データを取得しています。", false, false);
                    fadeMessage("取得に失敗しました。", true, false);
                    return;
                }
                activity.networkHelper = new NetworkHelper();
                // null means the fetch failed, an empty string means there is nothing to show.
                String campaignText = activity.networkHelper.fetchCampaigns();
                if (campaignText == null) {
                    fadeMessage("データを取得しています。", false, false);
                    fadeMessage("取得できませんでした。", true, false);
                }
                else if (!campaignText.equals("")) {
                    // Records are separated by "#", each parsed by RecordEntry, then filtered by
                    // date.
                    String[] records = campaignText.split("#");
                    activity.campaigns = new RecordEntry[records.length];
                    for (int ri = 0; ri < records.length; ri++) {
                        activity.campaigns[ri] = new RecordEntry(records[ri]);
                    }
                    activity.campaigns = RecordEntry.filterByDate(activity.campaigns);
                    if (activity.campaigns.length > 0) {
                        // Overlays are emptied when campaigns are shown.
                        activity.overlays = new ImageInfo[0];
                        activity.currentItem = 0;
                        slideScreen(activity.screen, 12);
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
        // This area opens the tag search screen 4.
        if ((int)(marginX + 4 * widthRatio) <= activity.touchX
                && activity.touchX <= (int)(marginX + 28 * widthRatio)
                && (int)(marginY + 73 * heightRatio) <= activity.touchY
                && activity.touchY <= (int)(marginY + 81 * heightRatio)) {
            slideScreen(activity.screen, 4);
            tapConsumed = true;
        }
        // This area slides to the editor screen 2 and then opens the gallery picker, which blocks
        // until the picker returns.
        if ((int)(marginX + 4 * widthRatio) <= activity.touchX
                && activity.touchX <= (int)(marginX + 28 * widthRatio)
                && (int)(marginY + 86 * heightRatio) <= activity.touchY
                && activity.touchY <= (int)(marginY + 94 * heightRatio)) {
            tapConsumed = true;
            slideScreen(activity.screen, 2);
            pickImageFromGallery();
        }
        if ((int)(marginX + 54 * widthRatio) <= activity.touchX
                && activity.touchX <= (int)(marginX + 97 * widthRatio)
                && (int)(marginY + 92 * heightRatio) <= activity.touchY
                && activity.touchY <= (int)(marginY + 99 * heightRatio)) {
            // The point is cleared before the guide starts so its first hit tests do not see this
            // tap.
            activity.touchX = -1;
            activity.touchY = -1;
            runGuide();
            tapConsumed = true;
        }
        // A tap that hit no area on screen 0 moves to screen 1; any area that changed screen
        // already set tapConsumed.
        if (!tapConsumed) {
            if (activity.screen == 0) {
                slideScreen(activity.screen, 1);
            }
        }
        // The point is cleared on every path that reaches the end, so the next pass of run sees no
        // stale tap.
        activity.touchX = -1;
        activity.touchY = -1;
    }


	/* アイテムの移動をアニメートする */
	public void animateItemMove(int itemIndex) {

		// Opens the sub menu of a list item with a ten-frame slide, moves the items to its right
		// aside, waits for a pick, copies the pick into the item, and slides everything back.
		int itemsPerRow;

		/* アクティブなアイテムをハイライトして登録 */
		activity.listItems[itemIndex].highlighted = true;
		// buildSubMenu fills activity.subMenuItems for this item; an empty result skips the whole
		// animation and leaves the item highlighted.
		activity.buildSubMenu(activity.listItems[itemIndex]);

		/* サブメニューの項目が設定されている場合のみ実施 */
		if (activity.subMenuItems.length != 0) {

			/* 色や日付の項目は1行あたり5項目として計算 */
			if ((activity.listItems[itemIndex].key.length() >= 3 && activity.listItems[itemIndex].key.substring(0, 3).equals("col"))
				|| (activity.listItems[itemIndex].key.length() >= 2 && activity.listItems[itemIndex].key.substring(0, 2).equals("y-"))
				|| (activity.listItems[itemIndex].key.length() >= 2 && activity.listItems[itemIndex].key.substring(0, 2).equals("m-"))
				|| (activity.listItems[itemIndex].key.length() >= 2 && activity.listItems[itemIndex].key.substring(0, 2).equals("d-"))) {
				itemsPerRow = 5;

			/* カラーパレットや柄の場合は1行あたり6項目、それ以外は3項目 */
			} else if (activity.listItems[itemIndex].text.length() >= 3
				&& (activity.listItems[itemIndex].text.substring(0, 3).equals("col") || activity.listItems[itemIndex].text.substring(0, 3).equals("pat"))) {
				itemsPerRow = 6;
			} else itemsPerRow = 3;

			/* 移動量は行数に高さを掛け算して計算 */
			float stepSize = (float)(((activity.subMenuItems.length - 1) / itemsPerRow + 1) * activity.screenHeight * 1 / 14) / 10;
			float stepSizeY[] = new float[activity.subMenuItems.length];
			float stepSizeX[] = new float[activity.subMenuItems.length];
			for (int i = 0; i < activity.subMenuItems.length; i++) {
				// heightGap is half the height difference between a sub menu item and the list
				// item, so each sub item starts centred vertically on it.
				int heightGap = (int)(activity.subMenuItems[i].bottom - activity.subMenuItems[i].top - (activity.listItems[itemIndex].bottom - activity.listItems[itemIndex].top)) / 2;
				// The vertical step runs from the start top (item top minus heightGap) to the
				// built top, over ten frames.
				stepSizeY[i] = (activity.subMenuItems[i].top - activity.listItems[itemIndex].top + heightGap) / 10;
				// The horizontal step runs from the start left, which includes pageOffset[0], to
				// the built left.
				stepSizeX[i] = (activity.subMenuItems[i].left - activity.listItems[itemIndex].left - activity.pageOffset[0]) / 10;

				// Every sub item is placed over the list item before the first frame.
				activity.subMenuItems[i].left = activity.listItems[itemIndex].left + activity.pageOffset[0];
				activity.subMenuItems[i].right = activity.listItems[itemIndex].right + activity.pageOffset[0];
				activity.subMenuItems[i].top = activity.listItems[itemIndex].top - heightGap;
				activity.subMenuItems[i].bottom = activity.listItems[itemIndex].bottom + heightGap;
			}
			// activity.paint is shared and keeps the alpha set here; it ends at 128 after the
			// closing slide.
			activity.paint.setAlpha(192);

			/* 10フレームかけてメニューを広げる */
			int frameCount = 0;
			do {

				/* フレーム数を数える */
				frameCount++;

				/* 後続のアイテムをずらす */
				for (int i = itemIndex + 1; i < activity.listItems.length; i++) {
					// Only later items whose right edge is past the chosen item's right edge move,
					// by stepSize per frame; the closing loop moves the same items back by the
					// same amount, so they end where they started.
					if (activity.listItems[itemIndex].right < activity.listItems[i].right) {
						activity.listItems[i].left += stepSize;
						activity.listItems[i].right += stepSize;
					}
				}

				/* 選択リストのアイテムを元の位置へ移動 */
				for (int i = 0; i < activity.subMenuItems.length; i++) {
					// After ten frames each sub item reaches its built position.
					activity.subMenuItems[i].left += stepSizeX[i];
					activity.subMenuItems[i].right += stepSizeX[i];
					activity.subMenuItems[i].top += stepSizeY[i];
					activity.subMenuItems[i].bottom += stepSizeY[i];
				}

				// Each frame redraws the backdrop, dimmer, sub items and list items from scratch.
				Canvas canvas = getHolder().lockCanvas();
				canvas.save();

				/* 背景を表示 */
				drawBackdrop(canvas);

				/* 選択メニューの背景を表示 */
				drawDimmer(canvas);

				/* メニューのアイテム表示 */
				for (int i = 0; i < activity.subMenuItems.length; i++) activity.subMenuItems[i].drawAt(canvas, activity.decorationBitmaps, 0, 0, activity.paint);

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

				// The waiting loop keeps redrawing with the hover state from updateItems until a
				// release.
				Canvas canvas = getHolder().lockCanvas();
				canvas.save();

				/* 背景を表示 */
				drawBackdrop(canvas);

				/* 選択メニューの背景を表示 */
				drawDimmer(canvas);

				/* メニューのアイテム表示 */
				for (int i = 0; i < activity.subMenuItems.length; i++) activity.subMenuItems[i].drawAt(canvas, activity.decorationBitmaps, 0, 0, activity.paint);

				/* アイテムの表示 */
				drawItems(canvas);

				/* 設定を戻して画像を書き換え */
				canvas.restore();
				getHolder().unlockCanvasAndPost(canvas);

				/* バックキーが押されたらループを抜ける */
				if (activity.backPressed) return;

			/* 画面にタッチされた場合にループを抜ける */
			} while (activity.touchEvent == false || activity.touching);

			/* アイテムをハイライトせずに選択に変更 */
			activity.listItems[itemIndex].highlighted = false;
			// A picked sub item gives the list item its text, key and fill colour; with no pick
			// the item stays unhighlighted, so touching outside the menu unchecks it.
			for (int i = 0; i < activity.subMenuItems.length; i++) {
				if (activity.subMenuItems[i].containsPoint(activity.touchX, activity.touchY)) {
					activity.listItems[itemIndex].text = activity.subMenuItems[i].text;
					activity.listItems[itemIndex].key = activity.subMenuItems[i].key;
					// The colour is copied into a new Paint, so the list item does not share the
					// sub item's Paint.
					if (activity.subMenuItems[i].fillPaint != null) {
						activity.listItems[itemIndex].fillPaint = new Paint();
						activity.listItems[itemIndex].fillPaint.setColor(activity.subMenuItems[i].fillPaint.getColor());
					}
					activity.listItems[itemIndex].highlighted = true;
					break;
				}
			}
			// The release is cleared so run does not handle it again.
			activity.touchEvent = false;
			activity.touchX = -1;
			activity.touchY = -1;

			/* アイテムの帰還の表示 */
			activity.paint.setAlpha(128);
			// The closing slide mirrors the opening one at alpha 128.
			frameCount = 0;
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
				for (int i = 0; i < activity.subMenuItems.length; i++) activity.subMenuItems[i].drawAt(canvas, activity.decorationBitmaps, 0, 0, activity.paint);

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

		// Draws the month on screen 9 as a 7x6 grid over the backdrop and dimmer, with memo marks,
		// day thumbnails and a year-month header.
		Paint dotPaint = new Paint();
		dotPaint.setAntiAlias(true);

		/* バックドロップを表示 */
		drawBackdrop(canvas);

		/* ディマーの表示 */
		drawDimmer(canvas);

		// Grid positions are percents of the title image size last stored by drawTopImage, not of
		// the screen.
		float magnifyX = activity.topImageSize[0] / 100;
		float magnifyY = activity.topImageSize[1] / 100;
		dotPaint.setStyle(Paint.Style.STROKE);

		/* 表示中の月の最終日を取得 */
		Calendar testCalen = Calendar.getInstance();
		// Calendar months count from 0, so the stored 1 to 12 month is lowered by one;
		// getActualMaximum then gives the month's length, 29 for February of a leap year.
		testCalen.set(activity.year, activity.month - 1, 1);
		int mdays = testCalen.getActualMaximum(Calendar.DAY_OF_MONTH);

		/* 日付の文字サイズを設定 */
		dotPaint.setTextSize(activity.screenWidth / 25);
		Paint.FontMetrics metrics = dotPaint.getFontMetrics();
		// The weekday of the 1st minus one is the number of empty cells before day 1.
		int firstLineStartPos = DecorationBitmaps.getWeekday(activity.year, activity.month, 1) - 1;
		int dayCount = 0;
		for (int lines = 0; lines < 6; lines++) {
			for (int blocks = 0; blocks < 7; blocks++) {
				// Each cell spans 14 % across from 1 % and 13 % down from 11 %: with 7 px per
				// percent, column 0 spans 7 to 105 and column 6 spans 595 to 693.
				int xSta = (int)((1 + blocks * 14) * magnifyX);
				int xStp = (int)((15 + blocks * 14) * magnifyX);
				int ySta = (int)((11 + lines * 13) * magnifyY);
				int yStp = (int)((24 + lines * 13) * magnifyY);

				/* カレンダーの日付項目を取得 */
				int currentDay = dayCount - firstLineStartPos + 1;
				// Cells before day 1 or after the month's last day are filled dark: with 3 leading
				// cells and 30 days, cells 0 to 2 and 33 to 41 are dark and cell 3 is day 1.
				if (dayCount < firstLineStartPos || dayCount - firstLineStartPos >= mdays) {
					dotPaint.setStyle(Paint.Style.FILL);
					dotPaint.setARGB(128, 0, 0, 0);
					canvas.drawRect(xSta, ySta, xStp, yStp, dotPaint);
					dotPaint.setStyle(Paint.Style.STROKE);
					dotPaint.setARGB(255, 0, 0, 0);
					canvas.drawRect(xSta, ySta, xStp, yStp, dotPaint);
				} else {
					dotPaint.setStyle(Paint.Style.FILL);
					// memoLines is indexed by day number; a non-empty memo tints the cell pale
					// yellow.
					if (activity.memoLines[currentDay].equals("") == true) dotPaint.setARGB(255, 255, 255, 255);
					else dotPaint.setARGB(255, 255, 255, 128);
					canvas.drawRect(xSta, ySta, xStp, yStp, dotPaint);

					/* アイテムが割り当てられていれば表示 */
					if (currentDay < activity.listItems.length && activity.listItems[currentDay] != null) {
						// The list item for a day is moved into that day's cell on every draw, so
						// run's hit test on screen 9, which uses the list index as the day,
						// matches what is shown.
						activity.listItems[currentDay].top = ySta;
						activity.listItems[currentDay].bottom = yStp;
						activity.listItems[currentDay].left = xSta;
						activity.listItems[currentDay].right = xStp;
						if (activity.listItems[currentDay].image != null) activity.listItems[currentDay].draw(canvas, activity.decorationBitmaps);
					}

					/* 日付欄の背景を設定 */
					dotPaint.setStyle(Paint.Style.FILL);
					if (activity.memoLines[currentDay].equals("") == true) dotPaint.setARGB(128, 255, 255, 255);
					else dotPaint.setARGB(128, 255, 255, 128);
					// A translucent strip one text height tall sits behind the day number.
					canvas.drawRect(xSta, ySta, xStp, ySta + dotPaint.getTextSize(), dotPaint);

					/* 日付項目の色を設定 */
					if (blocks == 0) dotPaint.setARGB(255, 255, 64, 64);
					else if (blocks == 6) dotPaint.setARGB(255, 96, 96, 255);
					else dotPaint.setARGB(255, 0, 0, 0);
					// metrics.top is negative, so subtracting it puts the top of the digits at the
					// top of the cell.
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
		// The header is white and larger, a fifteenth of the screen width.
		dotPaint.setARGB(255, 255, 255, 255);
		dotPaint.setTextSize(activity.screenWidth / 15);
		if (DecorationBitmaps.useEnglish == false) activity.currentText = String.valueOf(activity.year) + "年 " + String.valueOf(activity.month) + "月";
		else activity.currentText = String.valueOf(activity.month) + " / " + String.valueOf(activity.year);
		// The header text is also kept in activity.currentText.
		drawAlignedText(canvas, activity.currentText, activity.screenWidth / 2, activity.screenHeight / 15, "center", dotPaint);

		/* 設定を戻して画像を書き換え */
		canvas.restore();}

	/* プログレスバーを表示する */
	public void drawProgressBar(Canvas canvas, int itemMax) {

		/* パーセンテージが範囲外に外れている場合は調整 */
		if (itemMax < 0) itemMax = 0;
		// itemMax is a percent, clamped to 0 through 100 before drawing.
		if (itemMax > 100) itemMax = 100;

		/* バーの位置を決める */
		float px1 = activity.screenWidth * 1 / 4;
		// The bar spans the middle half of the screen: on a 720 px screen it runs from 180 to 540,
		// and 50 % fills it to 360.
		float px2 = activity.screenWidth * 3 / 4;
		float py1 = activity.screenHeight / 2 - activity.screenHeight / 50;
		float py2 = activity.screenHeight / 2 + activity.screenHeight / 50;

		/* バーの背景出力 */
		activity.paint.setARGB(128, 255, 255, 255);
		activity.paint.setStyle(Paint.Style.FILL);
		// The fill grows from the left edge in proportion to the percent.
		canvas.drawRoundRect(new RectF(px1, py1, px1 + ((itemMax * (px2 - px1)) / 100), py2), 5.0f, 5.0f, activity.paint);

		/* バー背景の線出力 */
		activity.paint.setStyle(Paint.Style.STROKE);
		activity.paint.setARGB(255, 255, 255, 255);
		// The shared paint keeps stroke width 2 after this call.
		activity.paint.setStrokeWidth(2.0f);
		// The outline is always the full bar, so an empty bar still shows its frame.
		canvas.drawRoundRect(new RectF(px1, py1, px2, py2), 5.0f, 5.0f, activity.paint);
	}

	/* タッチの挙動を記述 */
	public void handleTouch() {

		/* ボタンを押した場合を処理 */
		if (activity.touching == false) {
			// Screen 11 acts only on a release; moves set touchEvent with touching still true and
			// are ignored here.
			if (activity.pageButtons[0].containsPoint(activity.touchX, activity.touchY)) {
				// Next wraps around: with 5 overlays, item 4 goes to 0.
				if (activity.currentItem < activity.overlays.length - 1) activity.currentItem++;
				else activity.currentItem = 0;

			/* 左右にスライドしてインデックスを変更 */
			} else if (activity.pageButtons[1].containsPoint(activity.touchX, activity.touchY)) {
				// Previous wraps the other way: item 0 goes to the last overlay.
				if (activity.currentItem > 0) activity.currentItem--;
				else activity.currentItem = activity.overlays.length - 1;
			} else if (activity.pageButtons[2].containsPoint(activity.touchX, activity.touchY)) {
				// pageButtons[2] returns to screen 0.
				slideScreen(activity.screen, 0);

			/* ブラウザボタンがタップされた場合 */
			} else if (activity.pageButtons[4].containsPoint(activity.touchX, activity.touchY)) {
				// pageButtons[4] asks first and then opens the overlay's category string as a URI
				// in a viewer.
				if (showPromptAndWait("WEBページを表示しますか？").booleanValue() == true) {
					activity.touchX = -1;
					activity.touchY = -1;
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// The touch was cleared before the viewer starts, so nothing is hit when the
					// screen comes back.
					intent.setData(Uri.parse(activity.overlays[activity.currentItem].category));
					activity.startActivity(intent);
				} else {
					activity.touchX = -1;
					activity.touchY = -1;
				}
			} else if (activity.pageButtons[3].containsPoint(activity.touchX, activity.touchY)) {
				// pageButtons[3] places the current overlay's picture as a new top layer.
				fadeMessage("写真を読み込んでいます。", true, true);

				/* 空きスロットを探す */
				int fileIndex = -1;
				// Free slots are searched from 1; slot 0 is never used for a picture.
				for (int i = 1; i < activity.fileSlots.length; i++) {
					if (activity.fileSlots[i].name.equals("")) {
						fileIndex = i;
						break;
					}
				}

				/* 先頭スロットを初期化 */
				activity.fileSlots[0] = new DraggableImage(activity.screenInfo);
				if (fileIndex >= 0) {
					// Every slot's order above 1 drops by one and every slot is deselected; the
					// new slot then takes the top order, the slot count.
					activity.fileSlots[fileIndex] = new DraggableImage(activity.screenInfo);

					/* すべてのイメージを走査してフラグを修正 */
					for (int i = 0; i < activity.fileSlots.length; i++) {if (activity.fileSlots[i].order > 1) activity.fileSlots[i].order--; activity.fileSlots[i].selected = false;}
					activity.fileSlots[fileIndex].order = activity.fileSlots.length;
					activity.currentLayer = fileIndex;
					activity.fileSlots[fileIndex].selected = true;

					/* 未使用のファイル名を探す */
					int myFileIndex = 0;
					// The first "1_n.png" name missing from the data folder is taken, counting n
					// from 1.
					do {
						myFileIndex++;
						File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + "WalkinClosetData" + "/" + "1" + "_" + String.valueOf(myFileIndex) + ".png");
						if (file.exists() == false) break;
					} while (true);
					activity.fileSlots[fileIndex].name = "1" + "_" + String.valueOf(myFileIndex) + ".png";

					/* 画像を読み込む */
					if (activity.overlays[activity.currentItem].tags.length >= 2) activity.fileSlots[fileIndex].bitmap = loadBitmapFromUrl(activity.overlays[activity.currentItem].tags[1]);
					// The picture comes from tags[1] when present, else the overlay's already
					// loaded image is used as the same object.
					if (activity.fileSlots[fileIndex].bitmap == null) activity.fileSlots[fileIndex].bitmap = activity.overlays[activity.currentItem].image;

					/* 読み込みに失敗したらキャンセル */
					if (activity.fileSlots[fileIndex].bitmap != null) {
						// Pictures wider than the screen or taller than 80 % of its height go
						// through fitBitmap with those limits.
						if (activity.fileSlots[fileIndex].bitmap.getWidth() > activity.screenWidth || activity.fileSlots[fileIndex].bitmap.getHeight() > activity.screenHeight / 10 * 8)
							activity.fileSlots[fileIndex].bitmap = DecorationBitmaps.fitBitmap(activity.fileSlots[fileIndex].bitmap, activity.screenWidth, activity.screenHeight / 10 * 8, true);
						// Only a loaded picture moves to screen 1; otherwise a failure message is
						// faded in.
						slideScreen(activity.screen, 1);
					} else fadeMessage("写真が読み込めませんでした。", true, false);
				}
			}
		}
	}

	/* 戻るキーか画面タッチまでスレッドを待機させる */
	public void sleepWhileIdle(int period) {
		// Blocks the calling thread in steps of period ms until back is pressed or a touch event
		// arrives, and returns at once if one is already set; run uses it after each frame, so the
		// loop redraws only after input.
		do {
			try {
				// An interrupt is ignored and the wait goes on.
				Thread.sleep(period);
			}
			catch (InterruptedException e){}
		} while (activity.backPressed == false && activity.touchEvent == false);
	}

	/* アイテムの情報を表示する */
	public void drawItemInfo(Canvas canvas) {

		/* 読み込み前なら画像を読み込む */
		if (activity.overlays[activity.currentItem].image == null) activity.overlays[activity.currentItem].image = loadBitmapFromUrl(activity.overlays[activity.currentItem].tags[0]);

		/* レイアウトの変更を保存 */
		canvas.save();

		// Screen 11's painter; the overlay's image, when still missing, is downloaded from tags[0]
		// on first draw, blocking the frame.
		Paint dotPaint = new Paint();
		dotPaint.setAntiAlias(true);

		/* バックドロップを表示 */
		drawBackdrop(canvas);

		/* 商品の画像をセンターに表示 */
		if (activity.overlays[activity.currentItem].image != null) {
			// The picture is fitted within the screen width and half its height and centred at two
			// fifths of the height.
			Bitmap tempBitmap = DecorationBitmaps.fitBitmap(activity.overlays[activity.currentItem].image, activity.screenWidth, activity.screenHeight / 2, true);
			canvas.drawBitmap(tempBitmap, activity.screenWidth / 2 - tempBitmap.getWidth() / 2, activity.screenHeight * 2 / 5 - tempBitmap.getHeight() / 2, dotPaint);
		}

		/* 各種情報の表示 */
		dotPaint.setARGB(128, 0, 0, 0);
		dotPaint.setStyle(Paint.Style.FILL);
		// Two translucent panels hold the page number at the top and the text lines below the
		// picture.
		canvas.drawRect(activity.screenWidth / 3, activity.screenHeight / 36, activity.screenWidth * 2 / 3, activity.screenHeight / 12, dotPaint);
		canvas.drawRect(0, activity.screenHeight * 67 / 100, activity.screenWidth, activity.screenHeight * 87 / 100, dotPaint);
		dotPaint.setColor(Color.WHITE);
		// Text size is a thirtieth of the screen height.
		dotPaint.setTextSize(activity.screenHeight / 30);

		/* ページ番号を表示 */
		activity.currentText = String.valueOf(activity.currentItem + 1) + " / " + activity.overlays.length;
		// The page number counts from 1 over the overlay count.
		drawAlignedText(canvas, activity.currentText, activity.screenWidth / 2, activity.screenHeight / 14, "center", dotPaint);

		/* お店を改行なしで表示 */
		activity.currentText = "【お店】" + activity.overlays[activity.currentItem].url;
		// Text lines are drawn at x = 0 of the view area with no wrapping.
		drawAlignedText(canvas, activity.currentText, 0, activity.screenHeight * 70 / 100, "left", dotPaint);

		/* 期限を改行なしで表示 */
		activity.currentText = "【期限】" + activity.overlays[activity.currentItem].name;
		drawAlignedText(canvas, activity.currentText, 0, activity.screenHeight * 74 / 100, "left", dotPaint);

		/* 特典を改行なしで表示 */
		activity.currentText = "【特典】" + activity.overlays[activity.currentItem].description;
		drawAlignedText(canvas, activity.currentText, 0, activity.screenHeight * 78 / 100, "left", dotPaint);

		/* 条件を表示し、入りきらない分は次の行に表示 */
		activity.currentText = "【条件】" + activity.overlays[activity.currentItem].author;
		// The last line is split once at findTextFitIndex; anything after that goes on a second
		// line without further wrapping.
		int last = findTextFitIndex(activity.currentText, dotPaint, activity.screenWidth);
		drawAlignedText(canvas, activity.currentText.substring(0, last), 0, activity.screenHeight * 82 / 100, "left", dotPaint);
		if (last < activity.currentText.length()) drawAlignedText(canvas, activity.currentText.substring(last), 0, activity.screenHeight * 86 / 100, "left", dotPaint);

		/* 設定を戻して画像を書き換え */
		canvas.restore();
	}

	//Constructorにメインクラスを渡すためのもの

    
	public void handleClick() {
		// Handles screen 12, the campaign pages; like handleTouch it acts only on a release.
		if(activity.touching) {
			// 処理しない
		} else {
	    	// pageButtons[0] and [1] step through the campaigns and wrap at both ends.
	    	if(activity.pageButtons[0].containsPoint(activity.touchX, activity.touchY)) {
	    		if (activity.currentItem < activity.campaigns.length - 1) {
	    			activity.currentItem ++;
	    		} else {
	    			activity.currentItem = 0;
	    		}
	    	} else if (activity.pageButtons[1].containsPoint(activity.touchX, activity.touchY)) {
	    		if (activity.currentItem > 0) {
	    			activity.currentItem --;
	    		} else {
	    			activity.currentItem = activity.campaigns.length - 1;
	    		}
	    	} else if (activity.pageButtons[2].containsPoint(activity.touchX, activity.touchY)) {
	        	// pageButtons[2] returns to screen 0.
	        	slideScreen(activity.screen, 0);
	        } else if (activity.pageButtons[4].containsPoint(activity.touchX, activity.touchY)) {
	        	// pageButtons[4] records the campaign as applied and opens the entry page.
	        	if (showPromptAndWait("WEBページを表示しますか？")) {
		        	//再表示したときにクリックできてしまわないように
		        	activity.touchX = -1;
		        	activity.touchY = -1;
	        		//応募済みの情報を記録
	        		activity.appliedEntries += "@" + String.valueOf(activity.campaigns[activity.currentItem].id) +",";
	        		// The applied list is saved before the viewer starts.
	        		activity.savePreferences();//端末にも保存
	    			Intent intent = new Intent();
	    			intent.setAction(android.content.Intent.ACTION_VIEW);
	    			// The query carries the app version, the user id, the campaign id and the
	    			// campaign URL; only the URL goes through Uri.encode.
	    			Uri data = Uri.parse("http://www.app.example/game/room_imgEdit.php?ver="+ DecorationBitmaps.appVersion + "&ID=" + DecorationBitmaps.userId + "&id=" + activity.campaigns[activity.currentItem].id + "&url=" + Uri.encode(activity.campaigns[activity.currentItem].url));
	    			intent.setData(data);
	    			// アクティビティを起動
	    			activity.startActivity(intent);
	        	} else {
		        	//再表示したときにクリックできてしまわないように
		        	activity.touchX = -1;
		        	activity.touchY = -1;
	        	}
	        } else if (activity.pageButtons[5].containsPoint(activity.touchX, activity.touchY)) {
	        	// pageButtons[5] asks and then opens the campaign's own URL.
	        	if (showPromptAndWait("WEBページを表示しますか？")) {
		        	//再表示したときにクリックできてしまわないように
		        	activity.touchX = -1;
		        	activity.touchY = -1;
	    			Intent intent = new Intent();
	    			intent.setAction(android.content.Intent.ACTION_VIEW);
	    			Uri data = Uri.parse(activity.campaigns[activity.currentItem].url);
	    			intent.setData(data);
	    			// アクティビティを起動
	    			activity.startActivity(intent);
	        	} else {
		        	//再表示したときにクリックできてしまわないように
		        	activity.touchX = -1;
		        	activity.touchY = -1;
	        	}
	        } else if (activity.pageButtons[6].containsPoint(activity.touchX, activity.touchY)) {
	        	// pageButtons[6] prepares a mail with the campaign id and user id as a keyword and
	        	// blank lines for the user to fill in.
	        	if (showPromptAndWait("メール連絡をしますか？")) {
	        		String mailtext = "[キーワード]\n";
	        		mailtext += String.valueOf(activity.campaigns[activity.currentItem].id) + " - " + DecorationBitmaps.userId; //キーワード送信
	        		mailtext += "\n\n*これより下をご記入ください。* \n郵便番号：\n住所：\n名前：\n";
	        	 	// メール送信
	    			Intent intent = new Intent();
	    			// ACTION_SENDTO with a mailto URI hands the subject and body extras to a mail
	    			// app.
	    			intent.setAction(android.content.Intent.ACTION_SENDTO);
	    			Uri data = Uri.parse("mailto:contact@mail.example");
	    			intent.setData(data);
	    			intent.putExtra(Intent.EXTRA_SUBJECT, "【当選連絡】");
	    			intent.putExtra(Intent.EXTRA_TEXT, mailtext);
	    			// アクティビティを起動
	    			activity.startActivity(intent);
	        	}
	        } else if(activity.pageButtons[3].containsPoint(activity.touchX, activity.touchY)) {
	        	//ボタン（画像生成）
	        	//読み込み中表示
	        	fadeMessage("写真を読み込んでいます。", true, true);
		        //レイヤーのスロットが使われているかチェック
		        int j = -1;
		        // pageButtons[3] loads the campaign's picture as a new layer, looking for a free
		        // slot from index 1.
		        for (int i = 1; i < activity.fileSlots.length; i++) { //0番は除く
		        	if(activity.fileSlots[i].name.equals("")) {
		        		//空いていれば使う！
		        		j = i;
		        		break;
		        	}
				}
		        //ベースレイヤーを初期化
		        activity.fileSlots[0] = new DraggableImage(activity.screenInfo);
		        // With no free slot nothing more happens, and slot 0 has still been reset.
		        if(j>=0){
		        	//空きスロットがなければ処理しない
		        	//初期化
		            activity.fileSlots[j] = new DraggableImage(activity.screenInfo);
		    		//画像選択状態を変更
		    		for (int i = 0; i < activity.fileSlots.length; i++) {
		    			// Each existing layer's order moves down one step but never below 1, so
		    			// the new layer alone holds the top value.
		    			if(activity.fileSlots[i].order > 1){
		    				activity.fileSlots[i].order--;
		    			}
		    			activity.fileSlots[i].selected = false;
		    		}
		    		// The top value equals the slot count, including slot 0; drawFooter paints
		    		// order 0 through that count, so this layer is drawn last and lies on top.
		    		activity.fileSlots[j].order = activity.fileSlots.length;//0も含む数
		    		activity.currentLayer = j;//現在の選択中スロット
		    		activity.fileSlots[j].selected = true;
					
			        //WalkinClosetDataフォルダ内のファイルをチェック
			        int k = 0; 
			        // k starts at 1 and stops at the first "1_k.png" missing from the data folder.
			        do {
						//ファイルが存在しなければループ終了
			        	k++;
					} while ((new File(Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/"+"1"+"_"+String.valueOf(k)+".png")).exists());
		        	activity.fileSlots[j].name = "1_"+String.valueOf(k)+".png";//ファイル名の設定
			        // A second image URL is preferred; the thumbnail already shown is the
			        // fallback.
			        if(activity.campaigns[activity.currentItem].imageUrls.length > 1){//複数あれば
			    		activity.fileSlots[j].bitmap = loadBitmapFromUrl(activity.campaigns[activity.currentItem].imageUrls[1]);
			    	}
			    	if(activity.fileSlots[j].bitmap == null){
			        		activity.fileSlots[j].bitmap = activity.campaigns[activity.currentItem].thumbnail;//すでに読み込んだ画像
			    	}
		    		if(activity.fileSlots[j].bitmap != null){
			        	// Pictures wider than the screen or taller than 80 % of its height go
			        	// through fitBitmap.
			        	if (activity.fileSlots[j].bitmap.getWidth() > activity.screenWidth || activity.fileSlots[j].bitmap.getHeight() > activity.screenHeight / 10 * 8){
		        			//リサイズ
		        			activity.fileSlots[j].bitmap = DecorationBitmaps.fitBitmap(activity.fileSlots[j].bitmap, activity.screenWidth, activity.screenHeight / 10 * 8, true);//ビットマップのサイズを変更する
			        	}
			        	//選択画面に移動
			        	slideScreen(activity.screen, 1);
		    		} else {
			        	fadeMessage("写真が読み込めませんでした。", true, false);
		        	}
		        }
	        }
		}
	}
	
	/**
	 * Screen 12's painter: the campaign picture, the page number, the record fields, and a state
	 * for pageButtons[4] chosen from the due date, the applied list and the winner id.
	 */
	public void drawDetail(Canvas canvas){
    	Paint paint = new Paint();
    	paint.setAntiAlias(true);
    	int i;
    	// When the thumbnail is missing, a loading frame is drawn and posted before the blocking
    	// download of imageUrls[0].
    	if(activity.campaigns[activity.currentItem].thumbnail == null) {
    		//写真読み込み中表示
        	paint.setColor(0xFFFFFFFF);
        	paint.setTextSize(activity.screenHeight / 30);
    		drawBackdrop(canvas);
    		for (i = 0; i < activity.pageButtons.length; i++) {
				activity.pageButtons[i].draw(canvas, activity.decorationBitmaps);
			}
    		drawDimmer(canvas);
			drawAlignedText( canvas, "写真を読み込んでいます。", activity.screenWidth / 2, activity.screenHeight /2, "center", paint);
			getHolder().unlockCanvasAndPost(canvas);
    		// 写真を入手
    		activity.campaigns[activity.currentItem].thumbnail = loadBitmapFromUrl(activity.campaigns[activity.currentItem].imageUrls[0]);
			// Drawing then goes on with a newly locked canvas.
			canvas = getHolder().lockCanvas();
		}
		//背景
		canvas.save();
    	drawBackdrop(canvas);
		//大きい写真などの文字枠を描画
    	Bitmap tmpBmp = activity.campaigns[activity.currentItem].thumbnail;
		// The picture is fitted within the screen width and half its height and centred at two
		// fifths of the height, as on screen 11.
		if (tmpBmp != null) {
    		//画面に収まるよう縮小
    		tmpBmp = DecorationBitmaps.fitBitmap(tmpBmp, activity.screenWidth, activity.screenHeight / 2, true);
	        //写真を描画
			canvas.drawBitmap(tmpBmp, activity.screenWidth / 2 - tmpBmp.getWidth() / 2, activity.screenHeight * 2 / 5 - tmpBmp.getHeight() / 2, paint);
		}
		paint.setARGB(128, 0, 0, 0);//黒
		paint.setStyle(Paint.Style.FILL);
		//ページ数の枠
		canvas.drawRect(activity.screenWidth / 3, activity.screenHeight / 36, activity.screenWidth * 2 / 3, activity.screenHeight / 12, paint);
		//文字部分
		canvas.drawRect(0, activity.screenHeight * 67 / 100, activity.screenWidth, activity.screenHeight * 87 / 100, paint);
    	paint.setColor(0xFFFFFFFF);//白
    	paint.setTextSize(activity.screenHeight / 30);
		//ページ数
		activity.currentText = String.valueOf(activity.currentItem +1) + " / " + String.valueOf(activity.campaigns.length);
		// The page number counts from 1 over the campaign count.
		drawAlignedText( canvas, activity.currentText, activity.screenWidth / 2, activity.screenHeight / 14, "center", paint);
		//テキストデータ
		//提供
		activity.currentText = "【提供】" + activity.campaigns[activity.currentItem].provider;
		// Each field is one unwrapped line; size and entry count go in a second column at half the
		// width.
		drawAlignedText( canvas, activity.currentText, 0, activity.screenHeight * 70 / 100, "left", paint);
		//期限
		activity.currentText = "【期限】" + activity.campaigns[activity.currentItem].date;
		drawAlignedText( canvas, activity.currentText, 0, activity.screenHeight * 74 / 100, "left", paint);
		activity.currentText = "【サイズ】" + activity.campaigns[activity.currentItem].size;
		drawAlignedText( canvas, activity.currentText, activity.screenWidth / 2, activity.screenHeight * 74 / 100, "left", paint);
		//数量
		activity.currentText = "【数量】" + activity.campaigns[activity.currentItem].quantity;
		drawAlignedText( canvas, activity.currentText, 0, activity.screenHeight * 78 / 100, "left", paint);
		//応募数
		activity.currentText = "【応募数】" + activity.campaigns[activity.currentItem].entryCount;
		drawAlignedText( canvas, activity.currentText, activity.screenWidth / 2, activity.screenHeight * 78 / 100, "left", paint);
		//詳細
		activity.currentText = activity.campaigns[activity.currentItem].description;
		// The description is split once, like the last line on screen 11.
		i = findTextFitIndex(activity.currentText, paint, activity.screenWidth);//幅に収まるぎりぎりのインデックス数
		drawAlignedText( canvas, activity.currentText.substring(0, i), 0, activity.screenHeight * 82 / 100, "left", paint);
		if(i < activity.currentText.length()) {
			drawAlignedText( canvas, activity.currentText.substring(i), 0, activity.screenHeight * 86 / 100, "left", paint);
		}
		
		//ボタン
		//日付チェック
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added to compare with the stored month.
		int nowyear = calendar.get(java.util.Calendar.YEAR);
		int nowmonth = calendar.get(java.util.Calendar.MONTH) + 1;
		int nowday = calendar.get(java.util.Calendar.DATE);
		//期限と比較
		//YYYY/MM/DD
		Boolean outdated = false;
		// The due date is read as year/month/day; anything that does not split into three parts
		// leaves outdated false.
		String[] values = activity.campaigns[activity.currentItem].date.split("/");
        Calendar childcal = java.util.Calendar.getInstance();
        // With three parts the calendar is set to the due date; the month is lowered by one for
        // Calendar.
        if(values.length == 3) childcal.set(Integer.valueOf(values[0]), Integer.valueOf(values[1]) - 1, Integer.valueOf(values[2]));
		int dueyear = childcal.get(java.util.Calendar.YEAR);
		int duemonth = childcal.get(java.util.Calendar.MONTH) + 1;//1～12
		int dueday = childcal.get(java.util.Calendar.DATE);
		// outdated becomes true while today is on or before the due date: due day D of this month
		// gives true on day D and false on day D + 1.
		if(values.length == 3) {
			if (nowyear < dueyear) {
				outdated = true;
			} else if (nowyear == dueyear && nowmonth < duemonth) {
				outdated = true;
			} else if (nowyear == dueyear && nowmonth == duemonth && nowday <= dueday) {
				outdated = true;
			} else {
				outdated = false;
			}
		}
		//ボタン表示の判定
		String tmpString = "@" + String.valueOf(activity.campaigns[activity.currentItem].id) +",";
		// pageButtons[6] is hidden unless the winning state below shows it.
		activity.pageButtons[6].visible = false;
		// Past the due date and applied with no winner id yet, the button shows the waiting state
		// and is disabled.
		if (!outdated && activity.appliedEntries.indexOf(tmpString) >= 0 && activity.campaigns[activity.currentItem].winnerId.equals("")){
			activity.pageButtons[4].text = "抽選中";
			activity.pageButtons[4].enabled = false;

		} else if (!outdated && activity.appliedEntries.indexOf(tmpString) >= 0 && activity.campaigns[activity.currentItem].winnerId.equals(DecorationBitmaps.userId)) {
			// 当選
			activity.pageButtons[4].text = "当選";
			// Past the due date, applied, and the winner id equal to this user's id: the button
			// stays enabled and pageButtons[6] and a panel with the contact details appear.
			activity.pageButtons[4].enabled = true;
			activity.pageButtons[6].visible = true;
			//連絡先などの表示
			paint.setARGB(128, 0, 0, 0);//黒
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, activity.screenHeight * 16 / 100, activity.screenWidth, activity.screenHeight * 37 / 100, paint);
			//次の表示
			paint.setColor(0xFFFFFFFF);//白
			paint.setTextSize(activity.screenHeight / 30);
			drawAlignedText( canvas, "ご当選おめでとうございます。", activity.screenWidth / 2, activity.screenHeight * 20 / 100, "center", paint);
			drawAlignedText( canvas, " 当選時の詳細は、WEB説明ページで", 0, activity.screenHeight * 24 / 100, "left", paint);
			drawAlignedText( canvas, " 必ずご確認ください。 ", 0, activity.screenHeight * 28 / 100, "left", paint);
			drawAlignedText( canvas, "【連絡先】contact@mail.example", 0, activity.screenHeight * 32 / 100, "left", paint);
			drawAlignedText( canvas, "【キーワード】" + String.valueOf(activity.campaigns[activity.currentItem].id) + " - " + DecorationBitmaps.userId, 0, activity.screenHeight * 36 / 100, "left", paint);
			
		} else if (!outdated && activity.appliedEntries.indexOf(tmpString) >= 0 && !activity.campaigns[activity.currentItem].winnerId.equals(DecorationBitmaps.userId)) {
			// 落選
			activity.pageButtons[4].text = "落選";
			// Past the due date and applied with a different winner id: the button is disabled.
			activity.pageButtons[4].enabled = false;

		} else if (!outdated) {
			// Past the due date without applying: the button is disabled.
			activity.pageButtons[4].text = "終了";
			activity.pageButtons[4].enabled = false;
			
		} else if (activity.appliedEntries.indexOf(tmpString) >= 0) { //応募済みの場合
			//応募済
			activity.pageButtons[4].text = "応募済";
			// Not yet past the due date and already applied: the button stays enabled with the
			// applied label.
			activity.pageButtons[4].enabled = true;

		} else {
			//抽選応募
			activity.pageButtons[4].text = "応募";
			// Not yet past the due date and not applied: the button offers to apply.
			activity.pageButtons[4].enabled = true;
		}
		//元のキャンバスに戻す
		canvas.restore();
	}

	/**
	 * Refreshes the hover state of the sub menu items from the last touch point, for the blocking
	 * menu loops.
	 */
	public void updateItems() {
	   	for (int i = 0; i < activity.subMenuItems.length; i++) {
			if(activity.subMenuItems[i] != null) {
				// Items that are not selectable use their plain area.
				if(activity.subMenuItems[i].selectable == false) {
					activity.subMenuItems[i].updateHover(activity.touchX, activity.touchY);
				} else {
					// Selectable items are tested with the negated second page offset, the same
					// offset run uses for sub menus.
					activity.subMenuItems[i].updateHoverOffset(activity.touchX, activity.touchY, 0, -activity.pageOffset[1]);
				}
			}
		}
		
	}
	
	/**
	 * Screen 1's painter: backdrop, a caption bar near the bottom, and every layer from slot 1 up
	 * in order.
	 */
	public void drawFooter(Canvas canvas){
		canvas.save();
    	Paint paint = new Paint();
    	paint.setAntiAlias(true);
		//背景
    	drawBackdrop(canvas);
		//フッター部分描画
		paint.setARGB(128, 0, 0, 0);//黒
		paint.setStyle(Paint.Style.FILL);
		// The caption bar is a translucent box across the middle third of the width.
		canvas.drawRect(activity.screenWidth / 3, activity.screenHeight - activity.screenHeight / 11, activity.screenWidth * 2 / 3, activity.screenHeight - activity.screenHeight / 25, paint);
		//フッター文字
    	paint.setColor(0xFFFFFFFF);//白
    	// Caption text size is a twentieth of the screen width.
    	paint.setTextSize(activity.screenWidth / 20);
		// An empty compositeFileName picks message 11; otherwise message 12 is shown.
		if(activity.compositeFileName.equals("")){
			drawAlignedText( canvas, DecorationBitmaps.getMessage(11), activity.screenWidth / 2, activity.screenHeight - activity.screenHeight / 20, "center", paint);
		} else {
			drawAlignedText( canvas, DecorationBitmaps.getMessage(12), activity.screenWidth / 2, activity.screenHeight - activity.screenHeight / 20, "center", paint);
		}
		// The outer loop runs fileSlots.length+1 times because order can reach fileSlots.length;
		// layers are painted in ascending order, so higher values cover lower ones.
		for(int l = 0; l < activity.fileSlots.length+1; l++){//fileSlots.length+1回
	        //レイヤーを下から上に順に描画
	        for (int i = 1; i < activity.fileSlots.length; i++) {//ベースレイヤーの描画をスキップ
				// Slots without a bitmap are skipped in every pass.
				if(activity.fileSlots[i].bitmap != null){//画像があれば
					// A slot is drawn in the pass whose number equals its order, so each layer is
					// drawn once and lower orders first; with 10 slots there are 11 passes over 9
					// slots.
					if(activity.fileSlots[i].order == l){
						activity.fileSlots[i].draw(canvas, activity.screenInfo);//flagsの値がlと合うものを描画
					}
				}
			}
		}
		canvas.restore();
	}

  /**
   * Shows a help overlay of up to three pages over the dimmed title image; next, back and title
   * buttons move between pages or leave, and a web button opens a help page in a viewer.
   */
  public void runGuide()
  {
    Bitmap bmpBack;
       if(DecorationBitmaps.useEnglish == false){
           bmpBack = BitmapFactory.decodeResource(AppGlobals.resources,  R.drawable.img_top_jp);
       }else{
           bmpBack = BitmapFactory.decodeResource(AppGlobals.resources,  R.drawable.img_top_en);
       }
    // The title image is scaled with the same rule as in drawTopImage and centred.
    float bitmapWidth = bmpBack.getWidth();
    float bitmapHeight = bmpBack.getHeight();

    float scaleWidth = activity.screenWidth / bitmapWidth;
    float scaleHeight = activity.screenHeight / bitmapHeight;

    // Both factors at least 1 stretch each axis on its own; otherwise the smaller factor is used
    // for both.
    if ((scaleWidth >= 1) && (scaleHeight >= 1))
    {
      // 画面が十分大きい場合は倍率をそのまま使う
    }
    else if ((scaleWidth > scaleHeight) && (scaleHeight <= 1))
    {
      scaleWidth = scaleHeight;
    }
    else if (scaleWidth > scaleHeight)
    {
      scaleHeight = scaleWidth;
    }
    else if (scaleWidth < scaleHeight && scaleWidth <= 1)
    {
      scaleHeight = scaleWidth;
    }
    else if (scaleWidth < scaleHeight)
    {
      scaleWidth=scaleHeight;
    }

    Matrix matrix = new Matrix();
    matrix.postScale(scaleWidth, scaleHeight);
    Bitmap scaledBitmap = Bitmap.createBitmap( bmpBack, 0, 0,
                                               (int)bitmapWidth,(int) bitmapHeight, matrix, true);

    // The image is centred on the screen.
    int startX = (activity.screenWidth -scaledBitmap.getWidth()) / 2;
    int startY = (activity.screenHeight - scaledBitmap.getHeight()) / 2;

    Paint paint = new Paint();
    paint.setARGB(255, 255, 255, 255);
    paint.setTextSize(activity.screenWidth / 21);
    paint.setAntiAlias(true);

                  //Text
           if(DecorationBitmaps.useEnglish == false){
               activity.currentText = "次";
           }else{
               activity.currentText = "next";
           }
              // Next sits at 17/20 of the width, back at 3/20 and title in the middle, all near
              // the bottom; the web button is at the top.
              TextButton nextButton =new TextButton(activity.screenInfo,activity.screenWidth *17 /20,activity.screenHeight * 21/22,activity.currentText,1,null,true,-1,false);
          if(DecorationBitmaps.useEnglish == false){
               activity.currentText = "前";
           }else{
               activity.currentText = "back";
           }
            TextButton backButton =new TextButton(activity.screenInfo,activity.screenWidth *3 /20,activity.screenHeight * 21/22,activity.currentText,1,null,true,-1,false);
          if(DecorationBitmaps.useEnglish == false){
               activity.currentText = "タイトル";
           }else{
               activity.currentText = "title";
           }
            TextButton titleButton =new TextButton(activity.screenInfo,activity.screenWidth/2 ,activity.screenHeight * 21/22,activity.currentText,11,null,true,-1,false);
              //ヘルプ画面へのリンクを表示する
           if(DecorationBitmaps.useEnglish == false){
               activity.currentText = "WEB説明ページ";
           }else{
               activity.currentText = "Web page";
           }
             TextButton webButton =new TextButton(activity.screenInfo,activity.screenWidth/2 ,activity.screenHeight * 1/22,activity.currentText,-1,null,true,activity.screenWidth/2,false);

            // mode names the page: 1, 2 and 3 are the pages and 0 ends the guide.
            int mode = 1;//1:初期表示
    do
    {
      // Each pass starts with a 500 ms pause and clears the touch before the page is drawn.
      activity.sleep(500);
      activity.touchX = -1;//-1ではない場合にそのタッチ座標を取得する
      activity.touchY = -1;//0は押した状態になるので-1にする

      switch(mode){
          case 1: {//初期表示
     //描画開始//
    Canvas canvas = null;
        canvas = new Canvas();
        // Each page is one frame: title image, a dark overlay at alpha 192, text lines and
        // buttons.
        canvas = getHolder().lockCanvas();

        canvas.save();
        canvas.drawColor(Color.BLACK);

        paint.setARGB(255, 255, 255, 255);
        canvas.drawBitmap(scaledBitmap, startX, startY, paint);
        paint.setARGB(192, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0,0,activity.screenWidth,activity.screenHeight, paint);

             // Only the first rows are filled; the array has room for twenty.
             String rows[] = new String[20];
             if(DecorationBitmaps.useEnglish == false){
                rows[0] = "- 重要 -";
             }else{
                rows[0] = " - Important -";
             }
              if(DecorationBitmaps.useEnglish == false){
                rows[1] = "当アプリの使用により生じた損失損害等、";
             }else{
                rows[1] = "Loss or any other damage caused by the use of";
             }
              if(DecorationBitmaps.useEnglish == false){
                rows[2] = "一切責任を負いかねますのでご了承ください。";
             }else{
                rows[2] = "this application program, Please note can not";
             }
                   if(DecorationBitmaps.useEnglish == false){
                rows[3] = "";
             }else{
                rows[3] = " be held responsible.";
             }
                    if(DecorationBitmaps.useEnglish == false){
                rows[4] = "- 写真の管理について -";
             }else{
                rows[4] = " - Photo Management -";
             }
              if(DecorationBitmaps.useEnglish == false){
                rows[5] = "";
             }else{
                rows[5] = "";
             }
               if(DecorationBitmaps.useEnglish == false){
                rows[6] = "「WalkinClosetData」が作成され、";
             }else{
                rows[6] = "WalkinClosetData is created,";
             }
                if(DecorationBitmaps.useEnglish == false){
                rows[7] = "その中に加工した写真が保存されます。";
             }else{
                rows[7] = "Processing photos in it will be saved.";
             }
                if(DecorationBitmaps.useEnglish == false){
                rows[8] = "不要な写真は、ギャラリーから削除してください。";
             }else{
                rows[8] = "Unnecessary images,please delete it from Gallery.";
             }
               if(DecorationBitmaps.useEnglish == false){
                rows[9] = "写真を削除すればタグデータも削除できます。";
             }else{
                rows[9] = "Delete the tag data if you delete a photo.";
             }
             //メッセージ//
             paint.setARGB(255, 255, 255, 255);
             // Lines are spaced a twenty-fifth of the view height apart, starting at three
             // twenty-fifths.
             paint.setTextSize(activity.viewWidth / 24 + 1);
            drawAlignedText(canvas,rows[0], 1, activity.viewHeight * 3 / 25, "left", paint);
            drawAlignedText(canvas,rows[1], 1, activity.viewHeight * 4 / 25, "left", paint);
           drawAlignedText(canvas,rows[2], 1, activity.viewHeight * 5 / 25, "left", paint);
           drawAlignedText(canvas,rows[3], 1, activity.viewHeight * 6 / 25, "left", paint);
            drawAlignedText(canvas,rows[4], 1, activity.viewHeight * 7 / 25, "left", paint);
            drawAlignedText(canvas,rows[5], 1, activity.viewHeight * 8 / 25, "left", paint);
            drawAlignedText(canvas,rows[6], 1, activity.viewHeight * 9 / 25, "left", paint);
            drawAlignedText(canvas,rows[7], 1, activity.viewHeight * 10 / 25, "left", paint);
            drawAlignedText(canvas,rows[8], 1, activity.viewHeight * 11 / 25, "left", paint);
            drawAlignedText(canvas,rows[9], 1, activity.viewHeight * 12 / 25, "left", paint);

            //ボタン//
         webButton.draw(canvas,activity.decorationBitmaps);
         nextButton.draw(canvas,activity.decorationBitmaps);
         titleButton.draw(canvas,activity.decorationBitmaps);

            canvas.restore();
                //バッファに描いた内容を反映する//
        getHolder().unlockCanvasAndPost(canvas);

        // The point is set to 0,0 before the page waits for input.
        activity.touchX = 0;
        activity.touchY = 0;
        do{
            // Each wait returns as soon as back or a touch event arrives.
            sleepWhileIdle( 50);
            //ヘルプページを表示
               if(webButton.containsPoint(activity.touchX, activity.touchY) && activity.touching == false){
                   activity.touchX = -1;
                   activity.touchY = -1;
                  Intent intent = new Intent();
                  intent.setAction(Intent.ACTION_VIEW);
                   if(DecorationBitmaps.useEnglish == false){
                      intent.setData(Uri.parse("http://guide.example/2012/04/walk-in-closet.html"));
                   }
                      if(DecorationBitmaps.useEnglish == true){
                      intent.setData(Uri.parse("http://guide.example/2012/04/kawaii-walk-in-closet.html"));
                   }
                  activity.startActivity(intent);
               }
        }while(!titleButton.containsPoint((int)activity.touchX, (int)activity.touchY) &&
            !nextButton.containsPoint((int)activity.touchX, (int)activity.touchY) && !activity.backPressed);

        // A back press is consumed by the guide so it does not also reach the title screen.
        if(activity.backPressed == true){
          activity.backPressed = false;//backはタイトル画面で。
        }
               // Next moves to page 2; title or back ends the guide.
               if(nextButton.containsPoint((int)activity.touchX, (int)activity.touchY) ){
         mode = 2;
        }else{
         mode = 0;//destroy.
        }
          break;//初期表示
          }


          // Page 2 has back, next and title buttons; back returns to page 1.
          case 2: {//コーディネートの説明
          //描画開始//
        Canvas canvas = null;
        canvas = new Canvas();
        canvas = getHolder().lockCanvas();
        canvas.save();
        canvas.drawColor(Color.BLACK);

        paint.setARGB(255, 255, 255, 255);
        canvas.drawBitmap(scaledBitmap, startX, startY, paint);
      paint.setARGB(192, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0,0,activity.screenWidth,activity.screenHeight, paint);

             String rows[] = new String[20];
             if(DecorationBitmaps.useEnglish == false){
                rows[0] = "- コーディネート -";
             }else{
                rows[0] = " - Coordinate -";
             }
              if(DecorationBitmaps.useEnglish == false){
                rows[1] = "写真を組み合わせて、1枚の写真として保存します。";
             }else{
                rows[1] = "A combination of pictures, photos and save it as a.";
             }
              if(DecorationBitmaps.useEnglish == false){
                rows[2] = "その時「組み合わせ」タグが付加されます。";
             }else{
                rows[2] = "Tag 'SOME' will be added at that time.";
             }
                   if(DecorationBitmaps.useEnglish == false){
                rows[3] = "タグは、編集から変更することができます。";
             }else{
                rows[3] = "Tag, you can change from editing.";
             }
                    if(DecorationBitmaps.useEnglish == false){
                rows[4] = "9枚まで組み合わせられます。";
             }else{
                rows[4] = "You can combine up to nine.";
             }
              if(DecorationBitmaps.useEnglish == false){
                rows[5] = "";
             }else{
                rows[5] = "";
             }
          if(DecorationBitmaps.useEnglish == false){
                rows[6] = "- 主なメニュー -";
             }else{
                rows[6] = " - The main menu -";
             }
               if(DecorationBitmaps.useEnglish == false){
                rows[7] = "【 開く 】";
             }else{
                rows[7] = "[ Open ]";
             }
                if(DecorationBitmaps.useEnglish == false){
                rows[8] = "ギャラリーから写真を選びます。";
             }else{
                rows[8] = "Select a photo from the gallery.";
             }
                if(DecorationBitmaps.useEnglish == false){
                rows[9] = "【検索】";
             }else{
                rows[9] = "[ Search ]";
             }
               if(DecorationBitmaps.useEnglish == false){
                rows[10] = "編集済みの写真をタグ検索します。";
             }else{
                rows[10] = "Search tags edited photos.";
             }
                if(DecorationBitmaps.useEnglish == false){
                rows[11] = "【閉じる】";
             }else{
                rows[11] = "[ Close ]";
             }
                if(DecorationBitmaps.useEnglish == false){
                rows[12] = "選択中の写真を非表示にします。";
             }else{
                rows[12] = "Hide the currently selected photo.";
             }
               if(DecorationBitmaps.useEnglish == false){
                rows[13] = "【固定】";
             }else{
                rows[13] = "[ Lock ]";
             }
                if(DecorationBitmaps.useEnglish == false){
                rows[14] = "選択中の写真を一番後ろに固定します。";
             }else{
                rows[14] = "Best to secure it to the back of the selected photos.";
             }
                if(DecorationBitmaps.useEnglish == false){
                rows[15] = "【クリア】";
             }else{
                rows[15] = "[ Clear ]";
             }
                if(DecorationBitmaps.useEnglish == false){
                rows[16] = "写真をすべて非表示にします。";
             }else{
                rows[16] = "To hide all of the photos.";
             }
             //メッセージ//
             paint.setARGB(255, 255, 255, 255);
             // The first line is centred and the rest start at x = 1.
             paint.setTextSize(activity.viewWidth / 24 + 1);
       drawAlignedText(canvas,rows[0], activity.screenWidth/2, activity.viewHeight * 3 / 25, "center", paint);              drawAlignedText(canvas,rows[1], 1, activity.viewHeight * 4 / 25, "left", paint);
            drawAlignedText(canvas,rows[2], 1, activity.viewHeight * 5 / 25, "left", paint);
           drawAlignedText(canvas,rows[3], 1, activity.viewHeight * 6 / 25, "left", paint);
            drawAlignedText(canvas,rows[4], 1, activity.viewHeight * 7 / 25, "left", paint);
            drawAlignedText(canvas,rows[5], 1, activity.viewHeight * 8 / 25, "left", paint);
            drawAlignedText(canvas,rows[6], 1, activity.viewHeight * 9 / 25, "left", paint);
            drawAlignedText(canvas,rows[7], 1, activity.viewHeight * 10 / 25, "left", paint);
            drawAlignedText(canvas,rows[8],1, activity.viewHeight * 11 / 25, "left", paint);
    drawAlignedText(canvas,rows[9], 1, activity.viewHeight * 12 / 25, "left", paint);
            drawAlignedText(canvas,rows[10],1,activity.viewHeight * 13 / 25, "left", paint);
            drawAlignedText(canvas,rows[11],1, activity.viewHeight * 14 / 25, "left", paint);
            drawAlignedText(canvas,rows[12], 1, activity.viewHeight * 15 / 25, "left", paint);
            drawAlignedText(canvas,rows[13], 1, activity.viewHeight * 16 / 25, "left", paint);
            drawAlignedText(canvas,rows[14], 1, activity.viewHeight * 17 / 25, "left", paint);
            drawAlignedText(canvas,rows[15], 1, activity.viewHeight * 18 / 25, "left", paint);
            drawAlignedText(canvas,rows[16], 1, activity.viewHeight * 19 / 25, "left", paint);

            //ボタン//
              webButton.draw(canvas,activity.decorationBitmaps);
              backButton.draw(canvas,activity.decorationBitmaps);
               nextButton.draw(canvas,activity.decorationBitmaps);
              titleButton.draw(canvas,activity.decorationBitmaps);

            canvas.restore();
                //バッファに描いた内容を反映する//
        getHolder().unlockCanvasAndPost(canvas);

        activity.touchX = 0;
        activity.touchY = 0;
        // This page waits for title, back, next or the back key.
        do{
            sleepWhileIdle( 50);
              //ヘルプページを表示
               if(webButton.containsPoint(activity.touchX, activity.touchY) && activity.touching == false){
                   activity.touchX = -1;
                   activity.touchY = -1;
                  Intent intent = new Intent();
                  intent.setAction(Intent.ACTION_VIEW);
                   if(DecorationBitmaps.useEnglish == false){
                      intent.setData(Uri.parse("http://guide.example/2012/04/walk-in-closet.html"));
                   }
                      if(DecorationBitmaps.useEnglish == true){
                      intent.setData(Uri.parse("http://guide.example/2012/04/kawaii-walk-in-closet.html"));
                   }
                  activity.startActivity(intent);
               }
        }while(!titleButton.containsPoint((int)activity.touchX, (int)activity.touchY) &&
             !backButton.containsPoint((int)activity.touchX, (int)activity.touchY) &&
               !nextButton.containsPoint((int)activity.touchX, (int)activity.touchY)&& !activity.backPressed);

        if(activity.backPressed == true){
          activity.backPressed = false;//backはタイトル画面で。
        }
               // Next goes to page 3, back to page 1, anything else ends the guide.
               if(nextButton.containsPoint((int)activity.touchX, (int)activity.touchY) ){
         mode = 3;
        }else if(backButton.containsPoint((int)activity.touchX, (int)activity.touchY) ){
         mode = 1;
        }else{
         mode = 0;//destroy.
        }
        break;
          }


          // Page 3 has back and title buttons only, so next cannot be reached from it.
          case 3: {//編集の説明
             //描画開始//
        Canvas canvas = null;
        canvas = new Canvas();
        canvas = getHolder().lockCanvas();
        canvas.save();
        canvas.drawColor(Color.BLACK);

        paint.setARGB(255, 255, 255, 255);
        canvas.drawBitmap(scaledBitmap, startX, startY, paint);
        paint.setARGB(192, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0,0,activity.screenWidth,activity.screenHeight, paint);

             String rows[] = new String[20];
             if(DecorationBitmaps.useEnglish == false){
                rows[0] = "- 編集 -";
             }else{
                rows[0] = " - Edit -";
             }
              if(DecorationBitmaps.useEnglish == false){
                rows[1] = "写真を加工します。";
             }else{
                rows[1] = "The photo processing.";
             }
              if(DecorationBitmaps.useEnglish == false){
                rows[2] = "背景を消しておくことにより、";
             }else{
                rows[2] = "By keeping off the background,";
             }
                   if(DecorationBitmaps.useEnglish == false){
                rows[3] = "コーディネートを綺麗に仕上げれます。";
             }else{
                rows[3] = "Will coordinate clean finish.";
             }
                    if(DecorationBitmaps.useEnglish == false){
                rows[4] = "";
             }else{
                rows[4] = "";
             }
              if(DecorationBitmaps.useEnglish == false){
                rows[5] = "- 主なメニュー -";
             }else{
                rows[5] = "- Main Menu -";
             }
               if(DecorationBitmaps.useEnglish == false){
                rows[6] = "【 開く 】";
             }else{
                rows[6] = "[ Open ]";
             }
                if(DecorationBitmaps.useEnglish == false){
                rows[7] = "ギャラリーから写真を選びます。";
             }else{
                rows[7] = "Select a photo from the gallery.";
             }
                if(DecorationBitmaps.useEnglish == false){
                rows[8] = "【復帰】";
             }else{
                rows[8] = "[ Reload ]";
             }
              if(DecorationBitmaps.useEnglish == false){
                rows[9] = "保存済みの写真を読み込みなおします。";
             }else{
                rows[9] = "Reload the saved photos.";
             }
               if(DecorationBitmaps.useEnglish == false){
                rows[10] = "【タグ】";
             }else{
                rows[10] = "[ Tag ]";
             }
             if(DecorationBitmaps.useEnglish == false){
                rows[11] = "タグ付けを行います。";
             }else{
                rows[11] = "Perform the tagging.";
             }
              if(DecorationBitmaps.useEnglish == false){
                rows[12] = "【機能】";
             }else{
                rows[12] = "[ Function ]";
             }
             if(DecorationBitmaps.useEnglish == false){
                rows[13] = "様々な加工が行えます。";
             }else{
                rows[13] = "Various processing can be performed.";
             }
             if(DecorationBitmaps.useEnglish == false){
                rows[14] = "【ツール】";
             }else{
                rows[14] = "[ Tool ]";
             }
             if(DecorationBitmaps.useEnglish == false){
                rows[15] = "背景を消すために使用します。";
             }else{
                rows[15] = "It is used to erase the background.";
             }

             //メッセージ//
             paint.setARGB(255, 255, 255, 255);
             paint.setTextSize(activity.viewWidth / 24 + 1);
            drawAlignedText(canvas,rows[0], activity.screenWidth/2, activity.viewHeight * 3 / 25, "center", paint);
            drawAlignedText(canvas,rows[1], 1, activity.viewHeight * 4 / 25, "left", paint);
            drawAlignedText(canvas,rows[2], 1, activity.viewHeight * 5 / 25, "left", paint);
           drawAlignedText(canvas,rows[3], 1, activity.viewHeight * 6 / 25, "left", paint);
           drawAlignedText(canvas,rows[4], 1, activity.viewHeight * 7 / 25, "left", paint);
            drawAlignedText(canvas,rows[5], 1, activity.viewHeight * 8 / 25, "left", paint);
            drawAlignedText(canvas,rows[6], 1, activity.viewHeight * 9 / 25, "left", paint);

            drawAlignedText(canvas,rows[7], 1, activity.viewHeight * 10 / 25, "left", paint);
            drawAlignedText(canvas,rows[8], 1, activity.viewHeight * 11 / 25, "left", paint);

            drawAlignedText(canvas,rows[9], 1, activity.viewHeight * 12 / 25, "left", paint);
            drawAlignedText(canvas,rows[10], 1, activity.viewHeight * 13 / 25, "left", paint);
            drawAlignedText(canvas,rows[11], 1, activity.viewHeight * 14 / 25, "left", paint);
              drawAlignedText(canvas,rows[12], 1, activity.viewHeight * 15 / 25, "left", paint);
              drawAlignedText(canvas,rows[13], 1, activity.viewHeight * 16 / 25, "left", paint);
             drawAlignedText(canvas,rows[14], 1, activity.viewHeight * 17 / 25, "left", paint);
             drawAlignedText(canvas,rows[15], 1, activity.viewHeight * 18 / 25, "left", paint);

            //ボタン//
                   webButton.draw(canvas,activity.decorationBitmaps);
              backButton.draw(canvas,activity.decorationBitmaps);
                 titleButton.draw(canvas,activity.decorationBitmaps);

            canvas.restore();
                //バッファに描いた内容を反映する//
        getHolder().unlockCanvasAndPost(canvas);

        activity.touchX = 0;
        activity.touchY = 0;
        // This page waits for title, back or the back key.
        do{
            sleepWhileIdle( 50);
              //ヘルプページを表示
               if(webButton.containsPoint(activity.touchX, activity.touchY) && activity.touching == false){
                   activity.touchX = -1;
                   activity.touchY = -1;
                  Intent intent = new Intent();
                  intent.setAction(Intent.ACTION_VIEW);
                   if(DecorationBitmaps.useEnglish == false){
                      intent.setData(Uri.parse("http://guide.example/2012/04/walk-in-closet.html"));
                   }
                      if(DecorationBitmaps.useEnglish == true){
                      intent.setData(Uri.parse("http://guide.example/2012/04/kawaii-walk-in-closet.html"));
                   }
                  activity.startActivity(intent);
               }
        }while(!titleButton.containsPoint((int)activity.touchX, (int)activity.touchY) &&
               !backButton.containsPoint((int)activity.touchX, (int)activity.touchY) &&!activity.backPressed);

             if(activity.backPressed == true){
          activity.backPressed = false;//backはタイトル画面で。
        }
        // Back returns to page 2 and anything else ends the guide.
        if(backButton.containsPoint((int)activity.touchX, (int)activity.touchY) ){
         mode = 2;
        }else{
         mode = 0;
        }
        break;
          }

      // Any mode outside 1 to 3 waits for the gesture to finish, clears the touch and its release
      // and returns at once.
      default:
        while(activity.touching);
        // The point and event are cleared so the caller does not see the touch that ended the
        // guide.
        activity.touchX = -1;
        activity.touchY = -1;
        activity.touchEvent = false;
        return;
      }
    }while(!titleButton.containsPoint((int)activity.touchX, (int)activity.touchY) && mode != 0);
       while(activity.touching);
    // These are cleared only after touching has turned false, so the gesture that closed the guide
    // is finished and neither its coordinates nor its release reach the caller's screen.
    activity.touchX = -1;//-1ではない場合にそのタッチ座標を取得する
    activity.touchY = -1;//0は押した状態になるので-1にする
    activity.touchEvent = false;
  }



	/**
	 * Paints the backdrop shared by most screens: the border colour, background1 from the top
	 * left, background2 aligned to the bottom, and the optional figure centred when loaded.
	 */
	public void drawBackdrop(Canvas canvas) {
		canvas.drawColor(DecorationBitmaps.borderColor);
		canvas.drawBitmap(DecorationBitmaps.background1, 0, 0, null);
		canvas.drawBitmap(DecorationBitmaps.background2, 0, activity.screenHeight - DecorationBitmaps.background2.getHeight(), null);
		if (DecorationBitmaps.human != null) {
			canvas.drawBitmap(DecorationBitmaps.human, activity.screenWidth / 2 - DecorationBitmaps.human.getWidth() / 2, activity.screenHeight / 2 - DecorationBitmaps.human.getHeight() / 2, null);
		}
	}

	/**
	 * Opens the system picker for an image and blocks the calling thread until the picker is left.
	 */
	public void pickImageFromGallery() {
		// isRunning marks that the surface may be destroyed while the picker is up, so
		// surfaceDestroyed does not quit the app.
		activity.isRunning = true;
		activity.intent = new Intent();
		activity.intent.setType("image/*");
		activity.intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 0 identifies this pick when the result comes back to the activity.
		activity.startActivityForResult(activity.intent, 0);
		activity.setupScreen(activity.screen);
		// Blocks the calling thread, polling once a second, until back is pressed or a new surface
		// has started another render loop.
		do {
			// When a new surface starts a new thread, renderThread no longer equals this thread,
			// so this wait ends and run's outer loop on this thread ends too.
			activity.sleep(1000);
		} while (!activity.backPressed && renderThread == Thread.currentThread());
	}

	/**
	 * Screen 8's painter: it sets the highlight of the language buttons 0 and 1 and the size
	 * buttons 2 to 5 from the stored settings, then draws the backdrop; the buttons themselves are
	 * drawn by drawScreen.
	 */
	public void drawControls(Canvas canvas) {
		canvas.save();
		// Exactly one language button is highlighted, matching useEnglish.
		if (!DecorationBitmaps.useEnglish) {
			activity.pageButtons[0].highlighted = true;
			activity.pageButtons[1].highlighted = false;
		}
		if (DecorationBitmaps.useEnglish) {
			activity.pageButtons[0].highlighted = false;
			activity.pageButtons[1].highlighted = true;
		}
		// Buttons 2 to 5 stand for sizes 15, 50, 100 and 200; any other size leaves all four
		// unhighlighted.
		if (DecorationBitmaps.size == 15) {
			activity.pageButtons[2].highlighted = true;
		} else {
			activity.pageButtons[2].highlighted = false;
		}
		if (DecorationBitmaps.size == 50) {
			activity.pageButtons[3].highlighted = true;
		} else {
			activity.pageButtons[3].highlighted = false;
		}
		if (DecorationBitmaps.size == 100) {
			activity.pageButtons[4].highlighted = true;
		} else {
			activity.pageButtons[4].highlighted = false;
		}
		if (DecorationBitmaps.size == 200) {
			activity.pageButtons[5].highlighted = true;
		} else {
			activity.pageButtons[5].highlighted = false;
		}
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		
		drawBackdrop(canvas);
		
		canvas.restore();
	}
	
	public void resetTouchState() {
		// Waits in 50 ms steps until back is pressed or a finger has lifted (touchEvent set,
		// touching cleared). Afterwards -1 marks the last touch point as unset.
		do {
			// Used after an informational fade, so the message stays on screen until the user taps
			// or presses back.
			activity.sleep(50);
		} while (!activity.backPressed && (!activity.touchEvent || activity.touching));
		activity.backPressed = false;
		activity.touchX = -1.0f;
		activity.touchY = -1.0f;
		activity.touchEvent = false;
	}

	/**
	 * Painter for the list screens 5, 7 and 10: backdrop, dimmer, thumbnails, and a counter near
	 * the bottom.
	 */
	public void drawPageCounter(Canvas canvas) {
		canvas.save();
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		
		drawBackdrop(canvas);
		
		drawDimmer(canvas);
		
		drawItems(canvas);
		
		// page counter
		paint.setTextSize(activity.screenWidth / 16);
		// The item count is the number of comma-separated entries in listNames. With listStart
		// 0, size 50 and 120 items the counter reads "1 - 50 (120)"; from listStart 100 it
		// reads "101 - 120 (120)".
		int itemCount = activity.listNames.split(",").length;
		// The upper number is start + size while more items follow, otherwise the item count.
		if (activity.listStart + DecorationBitmaps.size < itemCount) {
			drawAlignedText(canvas, String.valueOf(activity.listStart + 1) + " - " + String.valueOf((activity.listStart + DecorationBitmaps.size)) + " (" + String.valueOf(itemCount) + ")", activity.screenWidth / 2, activity.screenHeight - activity.screenHeight / 50, "center", paint);
		} else {
			drawAlignedText(canvas, String.valueOf(activity.listStart + 1) + " - " + String.valueOf(itemCount) + " (" + String.valueOf(itemCount) + ")", activity.screenWidth / 2, activity.screenHeight - activity.screenHeight / 50, "center", paint);
		}
		
		canvas.restore();
	}
	
	/**
	 * Merges every layer into one bitmap covering the union of their bounds, clipped to the
	 * screen, or returns null when that area is empty.
	 */
	public Bitmap renderCompositeImage() {
		// slot indices ordered by layer, unused entries stay -1
		int[] slotOrder = new int[activity.fileSlots.length];
		// -1 marks the end of the filled part of the list.
		for (int i = 0; i < slotOrder.length; i++) {
			slotOrder[i] = -1;
		}
		int slotIndex = 0;
		// Order values run from 0 to fileSlots.length, so i goes one past the last index. Lower
		// values are listed first and painted first, so higher layers end up on top. Slots whose
		// order falls outside that range are never painted.
		for (int i = 0; i < activity.fileSlots.length + 1; i++) {
			// Slots with the same order are listed in slot index order.
			for (int j = 0; j < activity.fileSlots.length; j++) {
				if (activity.fileSlots[j].bitmap != null) {
					if (activity.fileSlots[j].order == i) {
						slotOrder[slotIndex] = j;
						slotIndex++;
					}
				}
			}
		}
		
		// bounding box of all slots, clipped to the screen
		int minX = activity.screenWidth;
		// The bounds start inverted, so any slot with a bitmap widens them.
		int minY = activity.screenHeight;
		int maxX = 0;
		int maxY = 0;
		for (int i = 0; i < activity.fileSlots.length; i++) {
			if (activity.fileSlots[i].bitmap != null) {
				// Each bitmap is scaled by the slot's scale here and again when its pixels are
				// copied.
				Bitmap bitmap = activity.scaleBitmap(activity.fileSlots[i].bitmap, activity.fileSlots[i].scale, true);
				// x and y are the centre of a slot: x 300 with a scaled width of 200 gives a left
				// edge at 200 and a right edge at 400.
				int xPos = activity.fileSlots[i].x - bitmap.getWidth() / 2;
				int yPos = activity.fileSlots[i].y - bitmap.getHeight() / 2;
				if (minX > xPos) minX = xPos;
				if (maxX < xPos + bitmap.getWidth()) maxX = xPos + bitmap.getWidth();
				if (minY > yPos) minY = yPos;
				if (maxY < yPos + bitmap.getHeight()) maxY = yPos + bitmap.getHeight();
			}
		}
		// The bounds are clamped to the screen, so parts of layers outside it are left out.
		if (minX < 0) minX = 0;
		if (maxX < 0) maxX = 0;
		if (minY < 0) minY = 0;
		if (maxY < 0) maxY = 0;
		if (minX > activity.screenWidth) minX = activity.screenWidth;
		if (maxX > activity.screenWidth) maxX = activity.screenWidth;
		if (minY > activity.screenHeight) minY = activity.screenHeight;
		if (maxY > activity.screenHeight) maxY = activity.screenHeight;
			
		// No bitmap at all leaves minX at screenWidth and gives null; so do layers lying entirely
		// off the screen.
		if (minX == activity.screenWidth || minY == activity.screenHeight || maxX == 0 || maxY == 0 || minX == maxX || minY == maxY) {
			return null;
		}
		
		int imageWidth = maxX - minX;
		int imageHeight = maxY - minY;
		// A new int array is all 0, so areas no layer covers are left empty.
		int[] pixels = new int[imageWidth * imageHeight];
		for (int i = 0; i < slotOrder.length; i++) {
			// The first -1 ends the list, since filled entries come first.
			if (slotOrder[i] < 0) break;
			int slot = slotOrder[i];
			Bitmap bitmap = activity.scaleBitmap(activity.fileSlots[slot].bitmap, activity.fileSlots[slot].scale, true);
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
			int[] tempPixels = new int[width * height];
			bitmap.getPixels(tempPixels, 0, width, 0, 0, width, height);
			
			// The offset is where the layer's top-left corner lands in the output.
			int xOffset = activity.fileSlots[slot].x - width / 2 - minX;
			int yOffset = activity.fileSlots[slot].y - height / 2 - minY;
			int xStart = 0;
			// A layer sticking out left of minX starts its copy that many columns in: a left edge
			// at -50 with minX 0 gives xStart 50.
			if (activity.fileSlots[slot].x - width / 2 < minX) {
				xStart = minX - (activity.fileSlots[slot].x - width / 2);
			}
			int yStart = 0;
			if (activity.fileSlots[slot].y - height / 2 < minY) {
				yStart = minY - (activity.fileSlots[slot].y - height / 2);
			}
			int xEnd = width;
			// A layer sticking out right of maxX stops its copy early by the overhang.
			if (activity.fileSlots[slot].x - width / 2 + width > maxX) {
				xEnd = width - (activity.fileSlots[slot].x - width / 2 + width - maxX);
			}
			int yEnd = height;
			if (activity.fileSlots[slot].y - height / 2 + height > maxY) {
				yEnd = height - (activity.fileSlots[slot].y - height / 2 + height - maxY);
			}
			// copy only non-zero pixels so lower layers show through
			for (int y = yStart; y < yEnd; y++) {
				for (int x = xStart; x < xEnd; x++) {
					// Only non-zero pixels are copied, and they replace what lies below without
					// blending, so a half-transparent pixel covers the one under it.
					if (tempPixels[x + y * width] != 0) {
						pixels[xOffset + x + (yOffset + y) * imageWidth] = tempPixels[x + y * width];
					}
				}
			}
		}
		// The result is a new mutable bitmap of the union size.
		Bitmap previewCompositBase = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		previewCompositBase.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		return previewCompositBase;
	}
	
	/**
	 * Screen 2's painter: backdrop and only the current layer, marked selected on every draw.
	 */
	public void drawSelection(Canvas canvas) {
		canvas.save();
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		drawBackdrop(canvas);
		
		if (activity.fileSlots[activity.currentLayer].bitmap != null) {
			activity.fileSlots[activity.currentLayer].selected = true;
			activity.fileSlots[activity.currentLayer].draw(canvas, activity.screenInfo);
		}
		
		canvas.restore();
	}
	
	/**
	 * Painter for the tag screens 3 and 4: backdrop, dimmer and list items.
	 */
	public void drawScene(Canvas canvas) {
		canvas.save();
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		drawBackdrop(canvas);
		
		drawDimmer(canvas);

		drawItems(canvas);

		canvas.restore();
	}
	
	/**
	 * Draws each list item at its place shifted by pageOffset[0], skipping nulls and items fully
	 * above or below the screen.
	 */
	public void drawItems(Canvas canvas) {
		for (int i = 0; i < activity.listItems.length; i++) {
			if (activity.listItems[i] != null) {
				// An item from 1300 to 1400 with offset -200 sits at 1100 to 1200 and is drawn on
				// a 1280 px screen.
				if (activity.listItems[i].bottom + activity.pageOffset[0] > 0 && activity.listItems[i].top + activity.pageOffset[0] < activity.screenHeight) {
					activity.listItems[i].drawAt(canvas, activity.decorationBitmaps, 0, activity.pageOffset[0], null);
				}
			}
		}
	}
	
	/**
	 * Darkens the whole screen with black at alpha 128; prompts and menus draw over it.
	 */
	public void drawDimmer(Canvas canvas) {
		Paint paint = new Paint();
		paint.setARGB(128, 0, 0, 0);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, activity.screenWidth, activity.screenHeight, paint);
	}
	
	/**
	 * Runs on the UI thread and only records the touch in activity fields; the render thread acts
	 * on them. getAction here includes the pointer index bits, which is why the second and third
	 * finger constants are listed separately.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//test for a single touch down
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A first finger down sets both the down point and the current point, marks an event
			// and a press, and clears the two-finger state.
			activity.touchDownX = event.getX();
			activity.touchDownY = event.getY();
			activity.touchX = activity.touchDownX;
			activity.touchY = activity.touchDownY;
			activity.touchEvent = true;
			activity.touching = true;
			activity.fingerOrder = 0;
		
		// another finger down
		} else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN
				|| event.getAction() == MotionEvent.ACTION_POINTER_3_DOWN) {
			// Only the first extra finger starts a pinch; fingerOrder records which finger is
			// higher (-1 or 1), and later fingers leave the saved start point alone.
			if (activity.fingerOrder == 0) {
				// The first finger's position becomes the reference for the pinch scaling below.
				activity.firstPointerId = event.getPointerId(0);
				activity.touchDownX = event.getX(0);
				activity.touchDownY = event.getY(0);
				activity.touchX = event.getX(0);
				activity.touchY = event.getY(0);
				
				// order of the two fingers vertically
				if (activity.touchDownY < event.getY(1)) {
					activity.fingerOrder = -1;
				} else {
					activity.fingerOrder = 1;
				}
				
				// While pinching, every page button is disabled so the fingers cannot press them.
				activity.pinching = true;
				for (int i = 0; i < activity.pageButtons.length; i++) {
					if (activity.pageButtons[i] != null) {
						activity.pageButtons[i].enabled = false;
					}
				}
			}
		
		// test for a single finger up
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The release point is stored, touchEvent is set and touching cleared; the handlers in
			// run act on this combination.
			activity.touchX = event.getX();
			activity.touchY = event.getY();
			activity.touchEvent = true;
			activity.touching = false;
			activity.fingerOrder = 0;

			// The release that ends a pinch re-enables the buttons and does not select a layer.
			if (activity.pinching) {
				for (int i = 0; i < activity.pageButtons.length; i++) {
					if (activity.pageButtons[i] != null) {
						activity.pageButtons[i].enabled = true;
					}
				}
				activity.pinching = false;

			} else if (activity.screen == 1 && !activity.saving) {
				// On screen 1 outside a save, a release that misses all buttons and sub items and
				// follows no drag selects the layer under the finger.
				Boolean pageButtonHit = false;
				for (int i = 0; i < activity.pageButtons.length; i++) {
					if (activity.pageButtons[i] != null
							&& activity.pageButtons[i].containsPoint(event.getX(), event.getY())) {
						pageButtonHit = true;
						break;
					}
				}
				for (int i = 0; i < activity.subMenuItems.length; i++) {
					if (activity.subMenuItems[i] != null
							&& activity.subMenuItems[i].containsPoint(event.getX(), event.getY())) {
						pageButtonHit = true;
						break;
					}
				}
				if (!pageButtonHit && !activity.dragged) {
					// find the topmost slot hit at this point
					activity.fileSlots[activity.currentLayer].selected = false;
					// currentLayer falls back to 0 when nothing is hit, but slot 0 is then left
					// unselected.
					activity.currentLayer = 0;
					// The search starts at level 1 and the comparison is strict, so only slots
					// with order above 1 compete here; the highest level whose hit point has a
					// colour other than "0" wins. If none wins, the level stays 1 and a hit slot
					// at level 1 is taken below.
					int activeSlotLevel = 1;
					// Slots whose order is at most 1 never take part in this comparison.
					for (int i = 0; i < activity.fileSlots.length; i++) {
						if (activity.fileSlots[i].bitmap != null) {
							if (activeSlotLevel < activity.fileSlots[i].order) {
								if (activity.fileSlots[i].updateHit(event.getX(), event.getY(), true)) {
									// A missing colour is treated as "0", so transparent areas of
									// a layer do not count as a hit.
									if (!java.util.Objects.toString(activity.fileSlots[i].pickColor(event.getX(), event.getY()), "0").equals("0")) {
										activeSlotLevel = activity.fileSlots[i].order;
									}
								}
							}
						}
					}
					if (activeSlotLevel > 0) {
						for (int i = 0; i < activity.fileSlots.length; i++) {
							if (activity.fileSlots[i] != null) {
								// The winning slot is moved to the top: orders above 1 drop by one
								// and the slot takes order fileSlots.length.
								if (activeSlotLevel == activity.fileSlots[i].order) {
									if (activity.fileSlots[i].updateHit(event.getX(), event.getY(), true)) {
										// bring the hit slot to the top layer
										for (int j = 0; j < activity.fileSlots.length; j++) {
											if (activity.fileSlots[j] != null) {
												if (activity.fileSlots[j].order > 1) {
													activity.fileSlots[j].order--;
												}
											}
										}
										activity.fileSlots[i].order = activity.fileSlots.length;
										activity.currentLayer = i;
										activity.fileSlots[i].selected = true;
										break;
									}
								}
							}
						}
					}
				}
				// dragged is cleared here on screen 1, after the selection used it.
				activity.dragged = false;
				activity.touchX = event.getX();
				activity.touchY = event.getY();
			}
		
		// another finger up
		} else if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_POINTER_2_UP
				|| event.getAction() == MotionEvent.ACTION_POINTER_3_UP) {
			// Lifting one of two fingers counts as a release; pinching stays set until the last
			// finger lifts.
			activity.touchX = event.getX();
			activity.touchY = event.getY();
			activity.touchEvent = true;
			activity.touching = false;
			activity.fingerOrder = 0;
		
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Every move sets touchEvent, so run takes one pass per move.
			activity.touchEvent = true;

			// dragged is set when the finger moves more than 9 px since the previous event, not
			// since the down point, so slow moves of 5 px each never set it.
			if (Math.abs(activity.touchX - event.getX(0)) > 9f
					|| Math.abs(activity.touchY - event.getY(0)) > 9f) {
				activity.dragged = true;
			}
			activity.touchX = event.getX(0);
			activity.touchY = event.getY(0);

			// On screens 1 and 2, moves with two fingers scale the current layer instead of
			// dragging it.
			if (activity.screen == 2 || activity.screen == 1) {
				// two-finger scaling of the active slot
				if (activity.fingerOrder != 0) {
					activity.touchX = event.getX(0);
					activity.touchY = event.getY(0);
					// size adds the first finger's motion away from the second: spreading the
					// fingers gives a positive size and pinching them a negative one.
					float size = 0;
					if (activity.touchDownY < event.getY(1)) {
						size += -(activity.touchY - activity.touchDownY);
					} else {
						size += activity.touchY - activity.touchDownY;
					}
					if (activity.touchDownX < event.getX(1)) {
						size += -(activity.touchX - activity.touchDownX);
					} else {
						size += activity.touchX - activity.touchDownX;
					}
					// The change is relative to the current scale: scale 1 with size 50 on a 1000
					// px screen gives 1 + 50/1000 * 2 = 1.1.
					activity.fileSlots[activity.currentLayer].scale += size / activity.screenHeight
							* (activity.fileSlots[activity.currentLayer].scale + 1);
					// The scale is clamped to 0.01 through 5.
					if (activity.fileSlots[activity.currentLayer].scale < 0.01) {
						activity.fileSlots[activity.currentLayer].scale = 0.01f;
					}
					if (activity.fileSlots[activity.currentLayer].scale > 5) {
						activity.fileSlots[activity.currentLayer].scale = 5;
					}
					// The down point follows the finger, so each event adds only its own motion.
					activity.touchDownX = activity.touchX;
					activity.touchDownY = activity.touchY;
				}
			} else if (activity.screen == 3 || activity.screen == 4) {
				// Screens 3 and 4 scroll vertically; the offset never goes above 0.
				activity.pageOffset[0] += activity.touchY - activity.touchDownY;
				activity.touchDownX = activity.touchX;
				activity.touchDownY = activity.touchY;
				if (activity.pageOffset[0] > 0) {
					activity.pageOffset[0] = 0;
				} else {
					// Lists of more than 14 items scroll until the last item's bottom is at 20/21
					// of the screen: a bottom of 3000 on a 1260 px screen gives a lowest offset of
					// -1800; shorter lists do not scroll.
					if (activity.listItems.length > 14) {
						if (activity.pageOffset[0] < -activity.listItems[activity.listItems.length - 1].bottom + activity.screenHeight * 20 / 21)
							activity.pageOffset[0] = -activity.listItems[activity.listItems.length - 1].bottom + activity.screenHeight * 20 / 21;
					} else activity.pageOffset[0] = 0;
				}
			} else if (activity.screen == 5 || activity.screen == 7 || activity.screen == 10) {
				activity.pageOffset[0] += activity.touchY - activity.touchDownY;
				activity.touchDownX = activity.touchX;
				activity.touchDownY = activity.touchY;
				if (activity.pageOffset[0] > 0) {
					activity.pageOffset[0] = 0;
				} else {
					// The list screens need more than 15 items to scroll and stop when the second
					// to last item's bottom reaches 9/10 of the screen.
					if (activity.listItems.length > 15) {
						if (activity.pageOffset[0] < -activity.listItems[activity.listItems.length - 2].bottom + activity.screenHeight * 9 / 10) {
							activity.pageOffset[0] = -activity.listItems[activity.listItems.length - 2].bottom + activity.screenHeight * 9 / 10;
						}
					} else activity.pageOffset[0] = 0;
				}
			} else if (activity.screen == 13) {
				if (AmazonSearch.thumbnails != null) {
					if (AmazonSearch.selectedItem > -1) {
						// On screen 13, horizontal motion zooms the selected item by a hundredth
						// per pixel, between 1 and 3.
						AmazonSearch.zoomScale += (activity.touchX - activity.touchDownX) / 100f;
						if (AmazonSearch.zoomScale > 3f) AmazonSearch.zoomScale = 3f;
						else if (AmazonSearch.zoomScale < 1f) AmazonSearch.zoomScale = 1f;
					}
					activity.pageOffset[0] += activity.touchY - activity.touchDownY;
					activity.touchDownX = activity.touchX;
					activity.touchDownY = activity.touchY;
					if (activity.pageOffset[0] > 0) {
						activity.pageOffset[0] = 0;
					} else {
						if (AmazonSearch.thumbnails[0][0] != null) {
							// The scroll is limited to four thumbnail heights plus one thumbnail
							// width: 100x100 thumbnails give -500.
							if (activity.pageOffset[0] < -AmazonSearch.thumbnails[0][0].getHeight() * 4 - AmazonSearch.thumbnails[0][0].getWidth()) activity.pageOffset[0] = -AmazonSearch.thumbnails[0][0].getHeight() * 4 - AmazonSearch.thumbnails[0][0].getWidth();
						}
					}
				}
			}
		}
		
		// Returning true consumes every event, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}
	@Override
	public void run() {
		// The loop runs until renderThread is cleared or replaced; each pass handles at most one
		// touch event, then back, then repaints and waits for input.
		mainLoop:
		while (renderThread == Thread.currentThread()) {

			// Pressed states are tracked before handling. Scrollable items are hit-tested against
			// the negated scroll offset, using offset 1 for subMenuItems and offset 0 for the rest.
			for(int ia = 0; ia < activity.pageButtons.length; ia ++){
				if(activity.pageButtons[ia] != null){
					if(!activity.pageButtons[ia].selectable){
						activity.pageButtons[ia].updateHover(activity.touchX, activity.touchY);
					}else{
						activity.pageButtons[ia].updateHoverOffset(activity.touchX, activity.touchY, 0f, -1 * activity.pageOffset[0]);
					}
				}
			}
			for(int ia = 0; ia < activity.listItems.length; ia ++){
				if(activity.listItems[ia] != null){
					if(!activity.listItems[ia].selectable){
						activity.listItems[ia].updateHover(activity.touchX, activity.touchY);
					}else{
						activity.listItems[ia].updateHoverOffset(activity.touchX, activity.touchY, 0f, -1 * activity.pageOffset[0]);
					}
				}
			}
			for(int ia = 0; ia < activity.subMenuItems.length; ia ++){
				if(activity.subMenuItems[ia] != null){
					if(!activity.subMenuItems[ia].selectable){
						activity.subMenuItems[ia].updateHover(activity.touchX, activity.touchY);
					}else{
						activity.subMenuItems[ia].updateHoverOffset(activity.touchX, activity.touchY, 0f, -1 * activity.pageOffset[1]);
					}
				}
			}

			// The event is consumed at the start of the pass; handlers that set touchEvent again
			// and continue mainLoop skip the repaint and wait, so they run again on the next pass
			// while the finger is down.
			if(activity.touchEvent){
				activity.touchEvent = false;

				touchSwitch:
				switch(activity.screen){
				case 0:
					handleState();
					break;
				// Screen 1 is the layer arrangement screen.
				case 1:
					// While the finger is down and no button handling applies, the current layer
					// follows the finger by the motion since the last event.
					if(activity.touching){
						// drag the current layer
						activity.fileSlots[activity.currentLayer].x += (activity.touchX - activity.touchDownX);
						activity.fileSlots[activity.currentLayer].y += (activity.touchY - activity.touchDownY);

						activity.touchDownX = activity.touchX;
						activity.touchDownY = activity.touchY;
						break;
					}

					// pageButtons[0] opens the editor, screen 2, for the current layer.
					if(activity.pageButtons[0].containsPoint(activity.touchX, activity.touchY)){
						if(activity.fileSlots[activity.currentLayer].bitmap != null){
							int width = activity.fileSlots[activity.currentLayer].bitmap.getWidth();
							int height = activity.fileSlots[activity.currentLayer].bitmap.getHeight();
							int pixels[] = new int[width * height];
							activity.fileSlots[activity.currentLayer].bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

							// createBitmap with a size gives a mutable bitmap, which the in-place
							// setPixels calls in eraseCircle, replaceColorAt and floodFillSelect
							// need.
							Bitmap img = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
							img.setPixels(pixels, 0, width, 0, 0, width, height);

							activity.fileSlots[activity.currentLayer].bitmap = img;
							// Undo history is cleared and the layer counts as unmodified when the
							// editor opens.
							activity.clearUndo();
							activity.modified = false;
						}

						slideScreen(activity.screen, 2);
					}else if(activity.pageButtons[4].containsPoint(activity.touchX, activity.touchY)){
						// pageButtons[4] returns to screen 0.
						slideScreen(activity.screen, 0);

					}else if(activity.pageButtons[1].containsPoint(activity.touchX, activity.touchY)){
						// pageButtons[1] opens a menu: 0 picks from the gallery, 1 opens the tag
						// search and 2 saves the composite.
						int choice = animateItem(1);
						if(choice == 0){
							pickImageFromGallery();
						}else if(choice == 1){
							slideScreen(activity.screen, 4);
						}else if(choice == 2){
							// the limited version keeps at most 10 records
							if(!activity.readOnly && activity.entries.length >= 10){
								// When readOnly is false and ten records exist, saving is refused
								// with message 24.
								fadeMessage(DecorationBitmaps.getMessage(24), true, false);
								activity.sleep(1000);
								fadeMessage(DecorationBitmaps.getMessage(24), false, false);
								activity.setupScreen(activity.screen);
								break;
							}

							Boolean saveAsNew = true;
							// saving stops onTouchEvent from selecting layers while the prompts
							// and save run.
							activity.saving = true;

							// With a composite already saved, prompt 23 offers to overwrite;
							// declining asks prompt 22 about a new file, and declining that
							// cancels.
							if(!activity.compositeFileName.equals("")){
								if(showPromptAndWait(DecorationBitmaps.getMessage(23))){
									saveAsNew = false;
								}else{
									if(!showPromptAndWait(DecorationBitmaps.getMessage(22))){
										activity.setupScreen(activity.screen);
										activity.saving = false;
										break;
									}
									saveAsNew = true;
								}
							}else{
								if(!showPromptAndWait(DecorationBitmaps.getMessage(22))){
									activity.saving = false;
									activity.setupScreen(activity.screen);
									break;
								}
								saveAsNew = true;
							}

							if(saveAsNew){
								// New names are timestamps down to milliseconds; a name already
								// taken gets "_n" added with the first free n, so "...-123.png"
								// taken gives "...-123_1.png".
								String newName = (new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")).format(Calendar.getInstance().getTime());

								File isfExist = new File(Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/"+newName+".png");
								if(isfExist.exists()){
									int cntloop = 0;
									while(true){
										cntloop++;

										isfExist = new File(Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/"+newName+"_"+String.valueOf(cntloop)+".png");
										if(!isfExist.exists()){
											break;
										}
									}
									newName += "_"+String.valueOf(cntloop);
								}

								newName += ".png";

								// Slot 0 carries the record of the composite: its name, locked
								// set, and three date tags.
								activity.fileSlots[0] = new DraggableImage(activity.screenInfo);
								activity.fileSlots[0].name = newName;
								activity.fileSlots[0].locked = true;

								activity.fileSlots[0].tags = new String[3];
								Calendar cal = Calendar.getInstance();
								// The tags are "y-" with the year, then the names
								// DecorationBitmaps gives for the month and day.
								activity.fileSlots[0].tags[0] = "y-" + String.valueOf(cal.get(Calendar.YEAR));
								activity.fileSlots[0].tags[1] = DecorationBitmaps.getMonthName(cal.get(Calendar.MONTH)+1);
								activity.fileSlots[0].tags[2] = DecorationBitmaps.getDayName(cal.get(Calendar.DAY_OF_MONTH));

							}else{
								// Overwriting keeps the stored composite name.
								activity.fileSlots[0].name = activity.compositeFileName;
								activity.fileSlots[0].locked = true;
							}

							// A null composite means no layer covers the screen, and an error
							// message is shown instead of saving.
							Bitmap outBMP = renderCompositeImage();
							if(outBMP != null){
								fadeMessage(DecorationBitmaps.getMessage(3), true, false);

								ContentResolver cr = activity.getContentResolver();
								Img_edit_freeActivity.saveImage(cr, outBMP, "WalkinClosetData", activity.fileSlots[0].name);
								// The record is added and saved, then the data is read back from
								// storage.
								activity.addEntry(activity.fileSlots[0]); activity.saveData();
								activity.loadData();
								// Storing the name makes the next save offer to overwrite this
								// file.
								activity.compositeFileName = activity.fileSlots[0].name;

								fadeMessage(DecorationBitmaps.getMessage(3), false, true);
								fadeMessage(DecorationBitmaps.getMessage(4), true, true);

								activity.sleep(500);
								fadeMessage(DecorationBitmaps.getMessage(4), false, false);
							}else{
								fadeMessage(DecorationBitmaps.getMessage(3), true, true);
								fadeMessage(DecorationBitmaps.getMessage(0), true, true);
								activity.sleep(1000);
								fadeMessage(DecorationBitmaps.getMessage(0), false, false);
							}

							// saving is cleared only after the prompts and the save have ended.
							activity.saving = false;

							activity.setupScreen(activity.screen);
						}

					}else if(activity.pageButtons[2].containsPoint(activity.touchX, activity.touchY)){
						// pageButtons[2] chooses the look: theme 1, theme 0, or loading the
						// figure; the choice is saved.
						int choice = animateItem(2);
						if(choice == 0){
							activity.decorationBitmaps = new DecorationBitmaps(1, activity.screenInfo);
						}else if(choice == 1){
							activity.decorationBitmaps = new DecorationBitmaps(0, activity.screenInfo);
						}else if(choice == 2){
							DecorationBitmaps.loadHuman(activity.screenInfo);
						}
						activity.savePreferences();
						activity.setupScreen(activity.screen);

					}else if(activity.pageButtons[3].containsPoint(activity.touchX, activity.touchY)){
						// pageButtons[3] offers layer actions: 0 lines up the layers, 1 closes the
						// current one, 2 closes all, 3 moves a layer to or from the back.
						int choice = animateItem(3);
						if(choice == 0){
							// cascade the layers from the top left
							int prev_w = 0;
							int prev_h = activity.screenHeight / 10;
							// Layers are stacked diagonally, each screenHeight/15 further right
							// and down: on a 1200 px screen the first top-left corner is at (0,
							// 120) and the next at (80, 200).
							int dinx = activity.screenHeight / 15;

							for(int slot = 0; slot < activity.fileSlots.length; slot ++){
								if(activity.fileSlots[slot].bitmap != null){
									activity.fileSlots[slot].x = activity.fileSlots[slot].bitmap.getWidth()/2 + prev_w;
									activity.fileSlots[slot].y = activity.fileSlots[slot].bitmap.getHeight()/2 + prev_h;

									prev_w += dinx;
									prev_h += dinx;
									activity.currentLayer = slot;
									// Orders become slot + 1 in slot order, and the last placed
									// layer becomes current.
									activity.fileSlots[slot].order = slot + 1;
								}
							}
							activity.setupScreen(activity.screen);
						}else if(choice == 1){
							// Closing skips slot 0 and resets the current slot to an empty one.
							if(activity.currentLayer > 0 && activity.currentLayer < activity.fileSlots.length){
								activity.fileSlots[activity.currentLayer] = new DraggableImage(activity.screenInfo);
								activity.currentLayer = 0;
							}
							activity.setupScreen(activity.screen);
						}else if(choice == 2){
							// Closing all asks prompt 5 first, then empties every slot and forgets
							// the composite name.
							if(showPromptAndWait(DecorationBitmaps.getMessage(5))){
								activity.currentLayer = 0;
								activity.compositeFileName = "";
								for(int slot = 0; slot < activity.fileSlots.length; slot ++){
									activity.fileSlots[slot] = new DraggableImage(activity.screenInfo);
								}
							}
							activity.setupScreen(activity.screen);
						}else if(choice == 3){
							// Order 0 puts a layer at the very back; such layers are drawn first
							// and never win the tap selection in onTouchEvent.
							Boolean chflg = false;
							for(int slot = 1; slot < activity.fileSlots.length; slot ++){
								if(activity.fileSlots[slot] != null && activity.fileSlots[slot].bitmap != null && activity.fileSlots[slot].order == 0){
									chflg = true;
									break;
								}
							}
							// If a back layer exists it is brought forward to order 1 and the
							// layer at order 1 moves to 2.
							if(chflg){
								for(int slot = 1; slot < activity.fileSlots.length; slot ++){
									if(activity.fileSlots[slot] != null && activity.fileSlots[slot].order == 1){
										activity.fileSlots[slot].order = 2;
										break;
									}
								}
								for(int slot = 1; slot < activity.fileSlots.length; slot ++){
									if(activity.fileSlots[slot] != null && activity.fileSlots[slot].order == 0){
										activity.fileSlots[slot].order = 1;
										break;
									}
								}
							}else{
								// Otherwise the current layer is sent to the back and deselected,
								// and currentLayer falls back to 0.
								activity.fileSlots[activity.currentLayer].order = 0;
								activity.fileSlots[activity.currentLayer].selected = false;

								activity.currentLayer = 0;
							}
							activity.setupScreen(activity.screen);
						}
					}
					// The tap is cleared once screen 1 has handled it.
					activity.touchX = -1f;
					activity.touchY = -1f;
					break;
				// Screen 2 is the editor for the current layer.
				case 2:
					if(activity.touching){
						// While the finger is down, modes other than the pens 1 to 4 are handled
						// here.
						if(activity.editMode != 1 && activity.editMode != 2 && activity.editMode != 3 && activity.editMode != 4){
							// The colour tools 5 to 12 show a swatch of the colour under the
							// finger while it moves.
							if(activity.editMode >= 5 && activity.editMode <= 12){
								Canvas c1 = this.getHolder().lockCanvas();
								c1.save();
								drawScreen(c1, activity.screen);

								String cln = activity.fileSlots[activity.currentLayer].pickColor(activity.touchX, activity.touchY);
								if(cln != null && !cln.equals("0")){
									drawRoundButton(c1, Integer.valueOf(cln), activity.touchX, activity.touchY);
								}

								c1.restore();
								this.getHolder().unlockCanvasAndPost(c1);
								// touchEvent was cleared at the start of the pass, so this wait
								// lasts until the next move or release.
								sleepWhileIdle(20);
								continue;
							}
							// Rotate mode centres the layer and turns it with horizontal finger
							// motion until release.
							if(activity.editMode == 100){
								// spin image by touch
								int span_w = activity.fileSlots[activity.currentLayer].bitmap.getWidth();
								int span_h = activity.fileSlots[activity.currentLayer].bitmap.getHeight();
								float used_rot = 0f;
								activity.fileSlots[activity.currentLayer].x = activity.screenWidth/2;// center img
								activity.fileSlots[activity.currentLayer].y = activity.screenHeight/2;
								// The untouched copy is the source of every frame, so each frame
								// is one rotation of the original, not a rotation of the previous
								// frame.
								Bitmap bmp = activity.fileSlots[activity.currentLayer].bitmap.copy(Bitmap.Config.ARGB_8888, true);
								while(true){
									Matrix imgmtx = new Matrix();
									// Moving left gives a positive angle in degrees: 30 px left
									// below the centre turns 30 degrees.
									float rotdif = activity.touchDownX - activity.touchX;
									activity.touchDownX = activity.touchX;
									activity.touchDownY = activity.touchY;

									// Above the centre the sign is flipped.
									if(activity.touchY < activity.fileSlots[activity.currentLayer].y){
										rotdif *= -1;
									}

									float new_rot = used_rot + rotdif;
									if(new_rot != 0f){
										imgmtx.postRotate(new_rot);
										// createBitmap with a rotation matrix grows the bitmap to
										// hold the turned image.
										activity.fileSlots[activity.currentLayer].bitmap = Bitmap.createBitmap(bmp, 0, 0, span_w, span_h, imgmtx, true);
									}

									// The rotated bitmap is cropped back to its content in the
									// returning mode, without moving the layer.
									activity.fileSlots[activity.currentLayer].bitmap = cropToContent(-1, activity.fileSlots[activity.currentLayer].bitmap);

									Canvas c1 = this.getHolder().lockCanvas();
									c1.save();
									drawScreen(c1, activity.screen);
									c1.restore();
									this.getHolder().unlockCanvasAndPost(c1);

									activity.touchEvent = false;
									// On release, prompt 6 asks whether to keep the rotation;
									// declining restores a copy of the original, accepting pushes
									// the original onto undo.
									if(!activity.touching){
										if(!showPromptAndWait(DecorationBitmaps.getMessage(6))){
											activity.fileSlots[activity.currentLayer].bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
										}else{
											activity.pushUndo(bmp);
										}

										activity.touchEvent = false;
										activity.editMode = 0;
										activity.modified = true;
										activity.setupScreen(activity.screen);
										// The labelled break leaves the whole screen switch.
										break touchSwitch;
									}
									used_rot = new_rot;
								}
							}
							// Rectangle mode draws a rubber band, then lets the user crop to it,
							// erase it or move it.
							if(activity.editMode == 200){
								// select a rectangle, then crop to it or erase it
								float sx = activity.touchX;
								float sy = activity.touchY;
								// The band starts one pixel wide and high, so it is never empty.
								float ex = activity.touchX + 1f;
								float ey = activity.touchY + 1f;

								Paint selectionPaint = new Paint();
								selectionPaint.setARGB(255, 0, 255, 255);
								selectionPaint.setStyle(Paint.Style.STROKE);
								selectionPaint.setStrokeWidth(2);

								// ok_btn (message 17) crops and cx_btn (message 18) erases; both
								// sit at 80 % of the height.
								TextButton ok_btn = new TextButton(activity.screenInfo, activity.screenWidth/3, activity.screenHeight*8/10, DecorationBitmaps.getMessage(17), 1, null, true, -1, false);
								TextButton cx_btn = new TextButton(activity.screenInfo, activity.screenWidth*2/3, activity.screenHeight*8/10, DecorationBitmaps.getMessage(18), 1, null, true, -1, false);

								Boolean isMvRangeSelect = false;
								// mask_selected keeps the chosen action: 0 none, 1 crop, 2 erase.
								int mask_selected = 0;
								float rectLeft;
								float rectBottom;
								float rex;
								while(true){

									// A finger on any page button leaves rectangle mode with the
									// last rectangle.
									Boolean chbtnf = false;
									for(int ia = 0; ia < activity.pageButtons.length; ia ++){
										if(activity.pageButtons[ia] != null && activity.pageButtons[ia].containsPoint(activity.touchX, activity.touchY)){
											chbtnf = true;
											break;
										}
									}
									if(chbtnf){
										rectBottom = ey;
										rectLeft = sx;
										rex = ex;
										break;
									}

									float rsx = activity.touchX;
									float rsy = activity.touchY;
									float rey;
									// The band follows the finger from the down point until
									// release, and a zero width or height is bumped to 1.
									do{
										rex = activity.touchX;
										rey = activity.touchY;
										if(rsx == rex){
											rex += 1f;
										}
										if(rsy == rey){
											rey += 1f;
										}

										Canvas canvas = this.getHolder().lockCanvas();
										drawScreen(canvas, activity.screen);
										canvas.drawRect(rsx, rsy, rex, rey, selectionPaint);
										this.getHolder().unlockCanvasAndPost(canvas);

										activity.touchEvent = false;
									}while(activity.touching);

									Boolean chosen;
									int pick;
									float outBottom;
									float outTop;
									float outLeft;
									while(true){
										// The rectangle is checked with cropLayerRegion without
										// cropping, and both buttons are enabled only when it
										// covers part of the layer.
										if(cropLayerRegion(activity.currentLayer, (int)rsx, (int)rsy, (int)rex, (int)rey, false)){
											ok_btn.enabled = true;
											cx_btn.enabled = true;
										}else{
											ok_btn.enabled = false;
											cx_btn.enabled = false;
										}
										Canvas canvas = this.getHolder().lockCanvas();
										drawScreen(canvas, activity.screen);
										canvas.drawRect(rsx, rsy, rex, rey, selectionPaint);

										ok_btn.draw(canvas, activity.decorationBitmaps);
										cx_btn.draw(canvas, activity.decorationBitmaps);

										this.getHolder().unlockCanvasAndPost(canvas);

										activity.touchEvent = false;
										// The wait returns on the next touch event or back.
										sleepWhileIdle(20);

										// ok_btn picks crop, cx_btn picks erase, and
										// pageButtons[2] keeps the earlier choice.
										if(ok_btn.containsPoint(activity.touchX, activity.touchY)){
											chosen = true;
											pick = 1;
											outBottom = rey;
											outTop = rsy;
											outLeft = rsx;
											break;
										}
										if(cx_btn.containsPoint(activity.touchX, activity.touchY)){
											chosen = true;
											pick = 2;
											outBottom = rey;
											outTop = rsy;
											outLeft = rsx;
											break;
										}
										if(activity.pageButtons[2].containsPoint(activity.touchX, activity.touchY)){
											chosen = true;
											pick = mask_selected;
											outBottom = rey;
											outTop = rsy;
											outLeft = rsx;
											break;
										}
										// A touch counts as inside when it lies between the
										// corners on both axes, whichever way the rectangle was
										// dragged.
										boolean inX = (rsx <= activity.touchX && activity.touchX <= rex)
												|| (rsx >= activity.touchX && activity.touchX >= rex);
										boolean inY = (rsy <= activity.touchY && activity.touchY <= rey)
												|| (rsy >= activity.touchY && activity.touchY >= rey);
										if(!inX || !inY){
											// touched outside the rectangle: wait for the next touch
											Canvas canvas1 = this.getHolder().lockCanvas();
											// A touch outside clears the band and waits, busily,
											// for the finger to lift and for the next touch.
											drawScreen(canvas1, activity.screen);
											this.getHolder().unlockCanvasAndPost(canvas1);
											while(activity.touching){}
											activity.touchEvent = false;
											while(!activity.touchEvent){}
											// pageButtons[0] accepts the current rectangle.
											// isMvRangeSelect is only ever assigned false, so any
											// other outside touch discards the choice and starts a
											// new rubber band.
											if(0 < activity.pageButtons.length && activity.pageButtons[0] != null
													&& activity.pageButtons[0].containsPoint(activity.touchX, activity.touchY)){
												chosen = true;
											}else{
												chosen = isMvRangeSelect;
											}
											pick = mask_selected;
											outBottom = rey;
											outTop = rsy;
											outLeft = rsx;
											break;
										}

										// touched inside the rectangle: move it
										float grabX = activity.touchX;
										// A touch inside drags the rectangle; it is drawn at its
										// original corners shifted by the finger's motion since
										// the grab.
										float grabY = activity.touchY;
										do{
											Canvas canvas1 = this.getHolder().lockCanvas();
											canvas1.save();
											drawScreen(canvas1, activity.screen);
											canvas1.drawRect(activity.touchX + rsx - grabX, activity.touchY + rsy - grabY,
													activity.touchX + rex - grabX, activity.touchY + rey - grabY, selectionPaint);
											canvas1.restore();
											this.getHolder().unlockCanvasAndPost(canvas1);
										}while(activity.touching);
										// The corners keep the final shift when the finger lifts.
										rsx = rsx + (activity.touchX - grabX);
										rsy = rsy + (activity.touchY - grabY);
										rex = rex + (activity.touchX - grabX);
										rey = rey + (activity.touchY - grabY);
										if(!isMvRangeSelect){
											continue;
										}
										chosen = isMvRangeSelect;
										outLeft = rsx;
										pick = mask_selected;
										outBottom = rey;
										outTop = rsy;
										break;
									}
									// Without a confirmed choice the loop starts again, keeping
									// the pick and the rectangle.
									if(!chosen){
										isMvRangeSelect = chosen;
										mask_selected = pick;
										ey = outBottom;
										ex = rex;
										sy = outTop;
										sx = outLeft;
										continue;
									}
									// The rectangle's left, top and bottom come from the chosen
									// values; its right stays in rex.
									mask_selected = pick;
									rectLeft = outLeft;
									rectBottom = outBottom;
									sy = outTop;
									break;
								}
								// Button hover is updated from the last touch before the final
								// frame.
								ok_btn.updateHover(activity.touchX, activity.touchY);
								cx_btn.updateHover(activity.touchX, activity.touchY);

								Canvas canvas = this.getHolder().lockCanvas();
								drawScreen(canvas, activity.screen);
								if(mask_selected != 0){
									canvas.drawRect(rectLeft, sy, rex, rectBottom, selectionPaint);
									ok_btn.draw(canvas, activity.decorationBitmaps);
									cx_btn.draw(canvas, activity.decorationBitmaps);
								}
								this.getHolder().unlockCanvasAndPost(canvas);

								// The method waits, busily, for a new press before acting on the
								// choice.
								while(!activity.touching){}
								activity.touchEvent = false;

								if(mask_selected == 1){
									// Crop pushes the current bitmap onto undo first, so undo
									// restores the uncropped layer.
									activity.pushUndo(activity.fileSlots[activity.currentLayer].bitmap);

									if(!cropLayerRegion(activity.currentLayer, (int)rectLeft, (int)sy, (int)rex, (int)rectBottom, true)){
										fadeMessage("msg", true, false);
										activity.sleep(1000);
										fadeMessage("msg", false, false);
									}
									break;
								}
								if(mask_selected == 2){
									// Erase also pushes the bitmap onto undo before clearing.
									activity.pushUndo(activity.fileSlots[activity.currentLayer].bitmap);

									if(!eraseRegion(activity.currentLayer, (int)rectLeft, (int)sy, (int)rex, (int)rectBottom, true)){
										fadeMessage("msg", true, false);
										activity.sleep(1000);
										fadeMessage("msg", false, false);
									}
								}
								break;
							}
							// no tool selected: drag the current layer
							activity.fileSlots[activity.currentLayer].x += (activity.touchX - activity.touchDownX);
							// With no tool active, a drag moves the current layer as on screen 1.
							activity.fileSlots[activity.currentLayer].y += (activity.touchY - activity.touchDownY);
							activity.touchDownX = activity.touchX;
							activity.touchDownY = activity.touchY;
							break;
						}
						// pen tool
						if(!activity.pageButtons[1].hovered && !activity.pinching){
							// Pressing on any page button skips the erasing and starts the next
							// pass.
							for(int ia = 0; ia < activity.pageButtons.length; ia ++){
								if(activity.pageButtons[ia] != null && activity.pageButtons[ia].containsPoint(activity.touchX, activity.touchY)){
									continue mainLoop;
								}
							}
							// pendingUndo makes the first dab of a stroke push one undo state;
							// later dabs of the same stroke do not.
							if(activity.pendingUndo){
								activity.pushUndo(activity.fileSlots[activity.currentLayer].bitmap);
								activity.pendingUndo = false;
							}
							// Pen modes 1 to 4 give squares of 1, 5 and 10 bitmap pixels and a
							// tenth of the screen width.
							int penSize = 0;
							if(activity.editMode == 1){
								penSize = 1;
							}else if(activity.editMode == 2){
								penSize = 5;
							}else if(activity.editMode == 3){
								penSize = 10;
							}else if(activity.editMode == 4){
								penSize = activity.screenWidth / 10;
							}
							// The eraser works a tenth of the screen height above the finger, so
							// the finger does not hide the spot: 120 px on a 1200 px screen.
							float penY = activity.touchY - activity.screenHeight / 10;
							Canvas c1 = this.getHolder().lockCanvas();
							c1.save();
							drawScreen(c1, activity.screen);
							// The frame is painted before this dab is erased, so it shows the
							// layer as of the previous dab.
							drawSelectionBox(c1, penSize, activity.touchX, penY);
							eraseCircle(activity.touchX, penY, penSize);
							c1.restore();
							this.getHolder().unlockCanvasAndPost(c1);
							// touchEvent is set again so the next pass erases once more while the
							// finger is down.
							activity.touchEvent = true;
							activity.modified = true;
							// Each dab is followed by cropping to content, which moves the layer
							// so its visible part stays in place.
							cropToContent(activity.currentLayer, null);
							continue;
						}
						break;
					}

					// pageButtons[6] leaves the editor for screen 1; with unsaved changes prompt 5
					// decides, and declining stays in the editor.
					if(activity.pageButtons[6].containsPoint(activity.touchX, activity.touchY)){
						if(activity.modified && !showPromptAndWait(DecorationBitmaps.getMessage(5))){
							activity.editMode = 0;
							activity.setupScreen(activity.screen);
						}else{
							slideScreen(activity.screen, 1);
						}
					}else if(activity.pageButtons[0].containsPoint(activity.touchX, activity.touchY)){
						// pageButtons[0] opens a file menu: 0 opens another picture, 1 saves this
						// layer, 2 reloads the saved file.
						int choice = animateItem(0);
						// Opening another picture resets the tool and asks prompt 5 first when the
						// layer was modified.
						if(choice == 0){
							activity.editMode = 0;
							activity.pendingUndo = false;
							activity.setupScreen(activity.screen);

							if(activity.modified && !showPromptAndWait(DecorationBitmaps.getMessage(5))){
								activity.setupScreen(activity.screen);
							}else{
								pickImageFromGallery();
							}

						}else if(choice == 1){
							// Saving is refused with message 24 when readOnly is false and ten
							// records exist.
							if(!activity.readOnly && activity.entries.length >= 10){
								fadeMessage(DecorationBitmaps.getMessage(24), true, false);
								activity.sleep(1000);
								fadeMessage(DecorationBitmaps.getMessage(24), false, false);
								activity.setupScreen(activity.screen);
								break;
							}
							activity.editMode = 0;
							activity.pendingUndo = false;
							activity.setupScreen(activity.screen);

							File isfExist = new File(Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/"+activity.fileSlots[activity.currentLayer].name);
							Boolean needNewName = true;
							// When the layer's file exists, prompt 2 decides whether to overwrite
							// it under the same name.
							if(isfExist.exists() && showPromptAndWait(DecorationBitmaps.getMessage(2))){
								needNewName = false;
							}
							// A new file, or a declined overwrite, asks prompt 1 before choosing a
							// timestamp name; declining cancels.
							if(!isfExist.exists() || needNewName){
								if(!showPromptAndWait(DecorationBitmaps.getMessage(1))){
									activity.setupScreen(activity.screen);
									break;
								}
								String str = (new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")).format(Calendar.getInstance().getTime());

								File isfExistadd = new File(Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/"+str+".png");
								if(isfExistadd.exists()){
									int cntloop = 0;
									while(true){
										cntloop++;

										isfExistadd = new File(Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/"+str+"_"+String.valueOf(cntloop)+".png");
										if(!isfExistadd.exists()){
											break;
										}
									}
									str += "_"+String.valueOf(cntloop);
								}

								str += ".png";
								// The layer takes the new name before it is saved.
								activity.fileSlots[activity.currentLayer].name = str;
							}
							// A layer without a name is not saved.
							if(activity.fileSlots[activity.currentLayer].name.equals("")){
								activity.setupScreen(activity.screen);
								break;
							}

							fadeMessage(DecorationBitmaps.getMessage(3), true, false);
							ContentResolver cr = activity.getContentResolver();
							// The layer's bitmap is written to the data folder under its name
							// through the content resolver.
							Img_edit_freeActivity.saveImage(cr, activity.fileSlots[activity.currentLayer].bitmap, "WalkinClosetData", activity.fileSlots[activity.currentLayer].name);

							// The record is added and saved, then the data is read back.
							activity.addEntry(activity.fileSlots[activity.currentLayer]); activity.saveData();
							activity.loadData();

							fadeMessage(DecorationBitmaps.getMessage(3), false, true);
							fadeMessage(DecorationBitmaps.getMessage(4), true, true);

							activity.sleep(500);
							activity.setupScreen(activity.screen);

							fadeMessage(DecorationBitmaps.getMessage(4), false, false);

							// After saving the layer counts as unmodified.
							activity.modified = false;

						}else if(choice == 2){
							// Reloading asks prompt 5 and then reads the layer's file again by
							// name.
							if(showPromptAndWait(DecorationBitmaps.getMessage(5))){
								activity.fileSlots[activity.currentLayer].bitmap = activity.loadBitmapFromDir(activity.fileSlots[activity.currentLayer].name);
							}
							activity.editMode = 0;
							activity.pendingUndo = false;
							activity.setupScreen(activity.screen);
							activity.setupScreen(activity.screen);
						}
					}else if(activity.pageButtons[4].containsPoint(activity.touchX, activity.touchY)){
						// show the tags of the current layer
						activity.editMode = 0;
						// pageButtons[4] opens the tag screen 3 and checks the items that match
						// the layer's tags.
						activity.pendingUndo = false;
						activity.setupScreen(activity.screen);

						slideScreen(activity.screen, 3);

						for(int tagIndex = 0; tagIndex < activity.fileSlots[activity.currentLayer].tags.length; tagIndex ++){
							String tag = activity.fileSlots[activity.currentLayer].tags[tagIndex];
							// getCategoryOptions gives the options for a tag's category; its first
							// entry is used to find the list item.
							String[] aryPartsOfKey = DecorationBitmaps.getCategoryOptions(tag);

							if(aryPartsOfKey.length > 0){

								// Colour tags hold "col" followed by an int colour; three
								// particular colours map to the list keys col1, col2 and col3.
								if(tag.length() >= 3 && tag.substring(0,3).equals("col")){
									if(aryPartsOfKey[0].equals("col"+String.valueOf(Color.rgb(255, 102, 153)))){
										aryPartsOfKey[0] = "col1";
									}else if(aryPartsOfKey[0].equals("col"+String.valueOf(Color.rgb(255, 204, 204)))){
										aryPartsOfKey[0] = "col2";
									}else if(aryPartsOfKey[0].equals("col"+String.valueOf(Color.rgb(0, 0, 0)))){
										aryPartsOfKey[0] = "col3";
									}
									for(int item = 0; item < activity.listItems.length; item ++){
										if(activity.listItems[item].key.equals(aryPartsOfKey[0])){
											// The list item takes the tag as its key and paints
											// with the tag's colour.
											activity.listItems[item].key = tag;// col[int]
											activity.listItems[item].paint = new Paint();
											activity.listItems[item].paint.setColor(Integer.valueOf(tag.substring(3)));
											activity.listItems[item].highlighted = true;
											break;
										}
									}
									continue;
								}
								// Year, month and day tags find their item by the two-character
								// prefix and show the text after it.
								if(tag.length() >= 2
										&& (tag.substring(0,2).equals("y-") || tag.substring(0,2).equals("m-") || tag.substring(0,2).equals("d-"))){
									for(int item = 0; item < activity.listItems.length; item ++){
										if(activity.listItems[item].key.length() >= 2 && activity.listItems[item].key.substring(0,2).equals(aryPartsOfKey[0].substring(0,2))){
											activity.listItems[item].text = tag.substring(2);
											activity.listItems[item].key = tag;
											activity.listItems[item].highlighted = true;
											break;
										}
									}
									continue;
								}
								// Other tags find their item by the first option's text and put
								// the tag in its place.
								for(int item = 0; item < activity.listItems.length; item ++){
									if(activity.listItems[item].text.equals(aryPartsOfKey[0])){
										activity.listItems[item].text = tag;
										activity.listItems[item].key = tag;
										activity.listItems[item].highlighted = true;
										break;
									}
								}
							}else{
								// Tags without options highlight the item with the same text.
								for(int item = 0; item < activity.listItems.length; item ++){
									if(activity.listItems[item].text.equals(tag)){
										activity.listItems[item].highlighted = true;
										break;
									}
								}
							}
						}

						// listItems[2] is the lock check box, checked when the layer is locked.
						if(activity.fileSlots[activity.currentLayer].locked){
							activity.listItems[2].highlighted = true;
						}

					}else if(activity.pageButtons[5].containsPoint(activity.touchX, activity.touchY)){
						// pageButtons[5] chooses the look as on screen 1, and also resets the
						// tool.
						int choice = animateItem(5);
						if(choice == 0){
							activity.decorationBitmaps = new DecorationBitmaps(1, activity.screenInfo);
						}else if(choice == 1){
							activity.decorationBitmaps = new DecorationBitmaps(0, activity.screenInfo);
						}else if(choice == 2){
							DecorationBitmaps.loadHuman(activity.screenInfo);
						}
						activity.savePreferences();
						activity.editMode = 0;
						activity.pendingUndo = false;

						activity.setupScreen(activity.screen);

					}else if(activity.pageButtons[2].containsPoint(activity.touchX, activity.touchY)){

						activity.setupScreen(activity.screen);

						// pageButtons[2] switches an active tool off; with no tool active it opens
						// the tool menu: 0 colour balance, 1 brightness and contrast, 2 rotate, 3
						// rectangle.
						if(activity.editMode != 0){
							activity.editMode = 0;
							activity.pendingUndo = false;
						}else{
							int choice = animateItem(2);
							if(choice == 0){
								// RGB balance sliders
								Bitmap shareBitmap = activity.fileSlots[activity.currentLayer].bitmap.copy(Bitmap.Config.ARGB_8888, true);

								// ok_btn (message 9) applies, cx_btn (message 8) cancels, and
								// orign_btn (message 28) toggles between the original and the
								// adjusted image.
								TextButton ok_btn = new TextButton(activity.screenInfo, activity.screenWidth*13/21, activity.screenHeight*7/10, DecorationBitmaps.getMessage(9), 1, null, true, -1, false);
								TextButton cx_btn = new TextButton(activity.screenInfo, activity.screenWidth*18/21, activity.screenHeight*7/10, DecorationBitmaps.getMessage(8), 1, null, true, -1, false);
								TextButton orign_btn = new TextButton(activity.screenInfo, activity.screenWidth*3/21, activity.screenHeight*7/10, DecorationBitmaps.getMessage(28), 1, null, true, -1, false);

								// The sliders run from 3/20 to 19/20 of the width.
								int trX = activity.screenWidth*3/20;
								int trXw = activity.screenWidth*19/20;

								// The red, green and blue bars sit at 24, 26 and 28 thirtieths of
								// the height, each one thirtieth tall, and the panel starts at 23.
								int trYr = activity.screenHeight*24/30;
								int trYrw = activity.screenHeight*25/30;

								int trYg = activity.screenHeight*26/30;
								int trYgw = activity.screenHeight*27/30;

								int trYb = activity.screenHeight*28/30;
								int trYbw = activity.screenHeight*29/30;

								int trBar = activity.screenHeight*23/30;

								// c255 is the middle of the bars, where the value is 0.
								int c255 = trX + (trXw - trX)/2;
								int shrh = (trYrw - trYr)/2 + 1;
								Paint p = new Paint();
								p.setAntiAlias(true);
								p.setTextSize(activity.screenWidth/20);

								// The percents start at 0 and the drawn fills at the middle.
								int indR = 0;
								int indG = 0;
								int indB = 0;

								int pindR = c255;
								int pindG = c255;
								int pindB = c255;

								// The slider loop has no pause; it repaints as fast as it can
								// until ok, cancel or back.
								while(true){
									if(trX <= activity.touchX && activity.touchX <= trXw && trBar <= activity.touchY){
										if(trYr <= activity.touchY && activity.touchY <= trYrw){
											// Position maps linearly to -100 through 100: on a 720
											// px screen the bar runs from 108 to 684, and a touch
											// at 396 gives 288 / 576 * 200 - 100 = 0.
											indR = (int)((activity.touchX - trX)/(trXw-trX) * 200 - 100);
											pindR = (int) activity.touchX;

										}else if(trYg <= activity.touchY && activity.touchY <= trYgw){
											indG = (int)((activity.touchX - trX)/(trXw-trX) * 200 - 100);
											pindG = (int) activity.touchX;

										}else if(trYb <= activity.touchY && activity.touchY <= trYbw){
											indB = (int)((activity.touchX - trX)/(trXw-trX) * 200 - 100);
											pindB = (int) activity.touchX;
										}
										// The point is cleared so the same touch is not read again
										// on the next pass.
										activity.touchX = -1;
										activity.touchY = -1;

										// Every change is computed again from the untouched copy,
										// so adjustments never build up.
										activity.fileSlots[activity.currentLayer].bitmap = adjustColorBalance(shareBitmap, indR, indG, indB);
										// highlighted means the adjusted image is showing. The button
										// toggles back to the untouched copy.
										orign_btn.highlighted = true;
									}
									// toggle between the original and the adjusted image
									if(orign_btn.containsPoint(activity.touchX, activity.touchY) && !activity.touching){

										// orign_btn reacts on a release only.
										activity.touchX = -1;
										activity.touchY = -1;
										if(orign_btn.highlighted){
											orign_btn.highlighted = false;
											activity.fileSlots[activity.currentLayer].bitmap = shareBitmap.copy(Bitmap.Config.ARGB_8888, true);

										}else{
											orign_btn.highlighted = true;
											activity.fileSlots[activity.currentLayer].bitmap = adjustColorBalance(shareBitmap, indR, indG, indB);
										}
									}
									Canvas c1 = this.getHolder().lockCanvas();
									c1.save();
									drawScreen(c1, activity.screen);

									p.setARGB(196, 0, 0, 0);
									p.setStyle(Paint.Style.FILL);
									// A dark panel behind the sliders covers the bottom of the
									// screen from the panel line down.
									c1.drawRect(0, trBar, activity.screenWidth, activity.screenHeight, p);

									ok_btn.draw(c1, activity.decorationBitmaps);
									cx_btn.draw(c1, activity.decorationBitmaps);
									orign_btn.draw(c1, activity.decorationBitmaps);

									p.setStyle(Paint.Style.FILL);

									p.setARGB(128, 255, 0, 0);
									// Each fill runs from the left end of its bar to the last
									// touched position.
									c1.drawRoundRect(new RectF(trX,trYr,pindR,trYrw), shrh, shrh, p);

									p.setARGB(128, 0, 255, 0);
									c1.drawRoundRect(new RectF(trX,trYg,pindG,trYgw), shrh, shrh, p);

									p.setARGB(128, 0, 0, 255);
									c1.drawRoundRect(new RectF(trX,trYb,pindB,trYbw), shrh, shrh, p);

									p.setStyle(Paint.Style.STROKE);
									p.setARGB(255, 128, 128, 128);
									c1.drawRoundRect(new RectF(trX,trYr,trXw,trYrw), shrh, shrh, p);
									c1.drawRoundRect(new RectF(trX,trYg,trXw,trYgw), shrh, shrh, p);
									c1.drawRoundRect(new RectF(trX,trYb,trXw,trYbw), shrh, shrh, p);
									// A grey line marks the zero point of each bar.
									c1.drawLine(c255, trYr, c255, trYrw, p);
									c1.drawLine(c255, trYg, c255, trYgw, p);
									c1.drawLine(c255, trYb, c255, trYbw, p);

									drawAlignedText(c1, " R:" + String.valueOf(indR), 0, trYrw, "left", p);
									drawAlignedText(c1, " G:" + String.valueOf(indG), 0, trYgw, "left", p);
									drawAlignedText(c1, " B:" + String.valueOf(indB), 0, trYbw, "left", p);

									c1.restore();
									this.getHolder().unlockCanvasAndPost(c1);

									// ok or cancel ends the loop on a release.
									if((ok_btn.containsPoint(activity.touchX, activity.touchY) || cx_btn.containsPoint(activity.touchX, activity.touchY)) && !activity.touching){
										break;
									}
									// Back ends the loop too, keeping the adjustment, and stays
									// set for run's back handling.
									if(activity.backPressed){
										break;
									}
								}

								// Cancel restores a copy of the original; anything else applies
								// the percents and pushes the original onto undo.
								if(cx_btn.containsPoint(activity.touchX, activity.touchY)){
									activity.fileSlots[activity.currentLayer].bitmap = shareBitmap.copy(Bitmap.Config.ARGB_8888, true);
								}else{
									activity.fileSlots[activity.currentLayer].bitmap = adjustColorBalance(shareBitmap, indR, indG, indB);

									activity.pushUndo(shareBitmap);
								}
								// The touch is cleared and the tool reset after either outcome.
								activity.touchEvent = false;

								activity.touchX = -1;
								activity.touchY = -1;

								activity.editMode = 0;

								activity.setupScreen(activity.screen);

							}else if(choice == 1){
								// brightness and contrast sliders
								Bitmap shareBitmap = activity.fileSlots[activity.currentLayer].bitmap.copy(Bitmap.Config.ARGB_8888, true);

								// This dialog sits lower: its buttons are at 16/20 of the height.
								TextButton ok_btn = new TextButton(activity.screenInfo, activity.screenWidth*13/21, activity.screenHeight*16/20, DecorationBitmaps.getMessage(9), 1, null, true, -1, false);
								TextButton cx_btn = new TextButton(activity.screenInfo, activity.screenWidth*18/21, activity.screenHeight*16/20, DecorationBitmaps.getMessage(8), 1, null, true, -1, false);
								TextButton orign_btn = new TextButton(activity.screenInfo, activity.screenWidth*3/21, activity.screenHeight*16/20, DecorationBitmaps.getMessage(28), 1, null, true, -1, false);
								// orign_btn starts highlighted here, unlike in the colour dialog.
								orign_btn.highlighted = true;

								int trX = activity.screenWidth*3/20;
								int trXw = activity.screenWidth*19/20;

								// The brightness bar is at 26 thirtieths of the height and the
								// contrast bar at 28.
								int trYb = activity.screenHeight*26/30;
								int trYbw = activity.screenHeight*27/30;

								int trYc = activity.screenHeight*28/30;
								int trYcw = activity.screenHeight*29/30;

								int trBar = activity.screenHeight*25/30;

								int c255 = trX + (trXw - trX)/2;
								int shrh = (trYbw - trYb)/2 + 1;
								Paint p = new Paint();
								p.setAntiAlias(true);
								p.setTextSize(activity.screenWidth/20);

								// Both percents start at 0, where the image is unchanged.
								int indB = 0;
								int indC = 0;

								int pindB = c255;
								int pindC = c255;

								while(true){
									if(trX <= activity.touchX && activity.touchX <= trXw && trBar <= activity.touchY){
										if(trYb <= activity.touchY && activity.touchY <= trYbw){
											indB = (int)((activity.touchX - trX)/(trXw-trX) * 200 - 100);
											pindB = (int) activity.touchX;

										}else if(trYc <= activity.touchY && activity.touchY <= trYcw){
											indC = (int)((activity.touchX - trX)/(trXw-trX) * 200 - 100);
											pindC = (int) activity.touchX;
										}
										activity.touchX = -1;
										activity.touchY = -1;

										// Contrast is applied to the original first and brightness
										// to that result, so the order of the two is fixed.
										activity.fileSlots[activity.currentLayer].bitmap = adjustContrast(indC, shareBitmap);
										activity.fileSlots[activity.currentLayer].bitmap = adjustBrightness(indB, activity.fileSlots[activity.currentLayer].bitmap);
										orign_btn.highlighted = true;
									}
									// toggle between the original and the adjusted image
									if(orign_btn.containsPoint(activity.touchX, activity.touchY) && !activity.touching){

										activity.touchX = -1;
										activity.touchY = -1;
										if(orign_btn.highlighted){
											orign_btn.highlighted = false;
											activity.fileSlots[activity.currentLayer].bitmap = shareBitmap.copy(Bitmap.Config.ARGB_8888, true);

										}else{
											orign_btn.highlighted = true;

											activity.fileSlots[activity.currentLayer].bitmap = adjustContrast(indC, shareBitmap);
											activity.fileSlots[activity.currentLayer].bitmap = adjustBrightness(indB, activity.fileSlots[activity.currentLayer].bitmap);
										}
									}

									Canvas c1 = this.getHolder().lockCanvas();
									c1.save();
									drawScreen(c1, activity.screen);

									p.setARGB(196, 0, 0, 0);
									p.setStyle(Paint.Style.FILL);
									c1.drawRect(0, trBar, activity.screenWidth, activity.screenHeight, p);

									ok_btn.draw(c1, activity.decorationBitmaps);
									cx_btn.draw(c1, activity.decorationBitmaps);
									orign_btn.draw(c1, activity.decorationBitmaps);

									p.setStyle(Paint.Style.FILL);
									p.setARGB(128, 255, 255, 255);

									c1.drawRoundRect(new RectF(trX,trYb,pindB,trYbw), shrh, shrh, p);
									c1.drawRoundRect(new RectF(trX,trYc,pindC,trYcw), shrh, shrh, p);

									p.setStyle(Paint.Style.STROKE);
									p.setARGB(255, 128, 128, 128);
									c1.drawRoundRect(new RectF(trX,trYb,trXw,trYbw), shrh, shrh, p);
									c1.drawRoundRect(new RectF(trX,trYc,trXw,trYcw), shrh, shrh, p);
									c1.drawLine(c255, trYb, c255, trYbw, p);
									c1.drawLine(c255, trYc, c255, trYcw, p);

									drawAlignedText(c1, " B:" + String.valueOf(indB), 0, trYbw, "left", p);
									drawAlignedText(c1, " C:" + String.valueOf(indC), 0, trYcw, "left", p);

									c1.restore();
									this.getHolder().unlockCanvasAndPost(c1);

									// ok or cancel ends the loop on a release, as in the colour
									// dialog.
									if((ok_btn.containsPoint(activity.touchX, activity.touchY) || cx_btn.containsPoint(activity.touchX, activity.touchY)) && !activity.touching){
										break;
									}

									if(activity.backPressed){
										break;
									}
								}

								// Cancel restores the original; otherwise both adjustments are
								// applied once more and the original goes onto undo.
								if(cx_btn.containsPoint(activity.touchX, activity.touchY)){
									activity.fileSlots[activity.currentLayer].bitmap = shareBitmap.copy(Bitmap.Config.ARGB_8888, true);
								}else{
									activity.fileSlots[activity.currentLayer].bitmap = adjustContrast(indC, shareBitmap);

									activity.fileSlots[activity.currentLayer].bitmap = adjustBrightness(indB, activity.fileSlots[activity.currentLayer].bitmap);

									activity.pushUndo(shareBitmap);
								}
								activity.touchEvent = false;

								activity.touchX = -1;
								activity.touchY = -1;

								activity.editMode = 0;
								activity.setupScreen(activity.screen);

							}else if(choice == 2){
								// Rotate mode starts with the next press.
								activity.editMode = 100;
							}else if(choice == 3){
								// Rectangle mode starts with the next press.
								activity.editMode = 200;
							}
						}

					}else if(activity.pageButtons[1].containsPoint(activity.touchX, activity.touchY)){
						// pen btn
						if(activity.pageButtons[1].highlighted){
							// pageButtons[1] switches an active pen off; otherwise it opens the
							// pen menu.
							activity.editMode = 0;
							activity.pendingUndo = false;
							activity.setupScreen(activity.screen);
						}else{
							activity.setupScreen(activity.screen);

							int choice = animateItem(1);

							if(choice >= 0){
								// Pick n sets pen mode n + 1, so the first choice is the 1 px pen.
								activity.editMode = choice + 1;
							}
							// pendingUndo is set even when nothing was picked.
							activity.pendingUndo = true;
						}

					}else if(activity.pageButtons[7].containsPoint(activity.touchX, activity.touchY)){

						// pageButtons[7] offers undo and redo.
						activity.editMode = 0;
						activity.pendingUndo = false;
						// flip btn
						int choice = animateItem(7);
						// Choice 0 undoes and choice 1 redoes, each given the current bitmap.
						if(choice == 0){
							activity.fileSlots[activity.currentLayer].bitmap = activity.undo(activity.fileSlots[activity.currentLayer].bitmap);
						}else if(choice == 1){
							activity.fileSlots[activity.currentLayer].bitmap = activity.redo(activity.fileSlots[activity.currentLayer].bitmap);
						}

						activity.setupScreen(activity.screen);

					}else if(activity.editMode >= 5 && activity.editMode <= 12){

						// A tap in a colour mode pushes undo before clearing.
						activity.pushUndo(activity.fileSlots[activity.currentLayer].bitmap);

						if(activity.editMode == 5){
							// Modes 5 to 8 clear the area around the tap with tolerances 20, 40,
							// 70 and 100.
							floodFillSelect((int)(activity.touchX), (int)(activity.touchY), 20.0);
						}else if(activity.editMode == 6){
							floodFillSelect((int)(activity.touchX), (int)(activity.touchY), 40.0);
						}else if(activity.editMode == 7){
							floodFillSelect((int)(activity.touchX), (int)(activity.touchY), 70.0);
						}else if(activity.editMode == 8){
							floodFillSelect((int)(activity.touchX), (int)(activity.touchY), 100.0);
						}else if(activity.editMode == 9){
							// The cast drops the fraction of the touch position before it is
							// passed as a float.
							replaceColorAt((int)activity.touchX, (int)activity.touchY, 20.0);
						}else if(activity.editMode == 10){
							// Modes 9 to 12 clear matching colours everywhere in the layer with
							// the same four tolerances.
							replaceColorAt((int)activity.touchX, (int)activity.touchY, 40.0);
						}else if(activity.editMode == 11){
							replaceColorAt((int)activity.touchX, (int)activity.touchY, 70.0);
						}else if(activity.editMode == 12){
							replaceColorAt((int)activity.touchX, (int)activity.touchY, 100.0);
						}

						activity.modified = true;
						activity.pendingUndo = false;
					}else if(activity.editMode >= 1 && activity.editMode <= 4){
						// A tap in a pen mode arms the undo for the next stroke.
						activity.pendingUndo = true;
					}
					// The tap is cleared after the editor has handled it.
					activity.touchX = -1f;
					activity.touchY = -1f;
					break;
				// Screens 3 and 4 are the tag screens: 3 edits the layer's tags, 4 searches the
				// records.
				case 3:
				case 4:
					// While the finger is down the list is only repainted, since onTouchEvent
					// scrolls it.
					if(activity.touching){
						Canvas c1 = this.getHolder().lockCanvas();
						c1.save();
						drawScreen(c1, activity.screen);
						c1.restore();
						this.getHolder().unlockCanvasAndPost(c1);
						activity.touchEvent = true;
						continue;
					}
					// dragged swallows exactly one tap.
					if(activity.dragged){
						// A drag ends without acting, and dragged is cleared for the next tap.
						activity.dragged = false;
					}else if(activity.listItems[0].containsOffsetPoint(activity.touchX, activity.touchY, 0f, -activity.pageOffset[0])){
						if(activity.screen == 3){
							slideScreen(activity.screen, 2);
						}
						if(activity.screen == 4){
							slideScreen(activity.screen, 1);
						}
					}else if(activity.listItems[1].containsOffsetPoint(activity.touchX, activity.touchY, 0f, -activity.pageOffset[0])){
						if(activity.screen == 3){
							// store the checked tags on the current layer
							int cnt = 0;
							// Items from index 3 on are tags; 0 is back, 1 is OK and 2 is the lock
							// check box.
							for(int item = 3; item < activity.listItems.length; item ++){
								if(activity.listItems[item].highlighted){
									cnt++;
								}
							}
							// The layer's tags are replaced with the keys of all checked items.
							activity.fileSlots[activity.currentLayer].tags = new String[cnt];
							int pos = 0;
							for(int item = 3; item < activity.listItems.length; item ++){
								if(activity.listItems[item].highlighted){
									activity.fileSlots[activity.currentLayer].tags[pos] = activity.listItems[item].key;
									pos++;
								}
							}
							// A checked lock box sets the layer locked.
							if(activity.listItems[2].highlighted){
								activity.fileSlots[activity.currentLayer].locked = true;
							}
							slideScreen(activity.screen, 2);
						}else if(activity.screen == 4){
							// search the records holding all checked tags
							int cnt = 0;
							for(int item = 3; item < activity.listItems.length; item ++){
								if(activity.listItems[item].highlighted){
									cnt++;
								}
							}
							// The checked items' keys are the search keys.
							String[] keys = new String[cnt];
							int pos = 0;
							for(int item = 3; item < activity.listItems.length; item ++){
								if(activity.listItems[item].highlighted){
									keys[pos] = activity.listItems[item].key;
									pos++;
								}
							}
							String found = "";
							for(int rec = 0; rec < activity.entries.length; rec ++){
								String joined = "";
								// Each record's tags are joined with commas and each key is looked
								// for as a substring, so a key that begins another tag also
								// matches it.
								for(int t = 0; t < activity.entries[rec].tags.length; t ++){
									joined = joined + activity.entries[rec].tags[t] + ",";
								}
								Boolean missing = false;
								for(int t = 0; t < keys.length; t ++){
									if(joined.indexOf(keys[t]) < 0){
										missing = true;
										break;
									}
								}
								// A record is found when it holds every key and its lock state
								// equals the check box.
								if(!missing && activity.listItems[2].highlighted == activity.entries[rec].locked){
									found = found + activity.entries[rec].name + ",";
								}
							}
							// No result shows message 7 until the user taps.
							if(found.equals("")){
								fadeMessage(DecorationBitmaps.getMessage(7), true, false);
								resetTouchState();
								fadeMessage(DecorationBitmaps.getMessage(7), false, false);
								break;
							}
							// Results open in the list screen 5 from the first page.
							loadImageList(found, 5, 0);
						}
					}else if(activity.listItems[activity.listItems.length - 1].containsOffsetPoint(activity.touchX, activity.touchY, 0f, -activity.pageOffset[0])){
						// The last item also goes back.
						if(activity.screen == 3){
							slideScreen(activity.screen, 2);
						}
						if(activity.screen == 4){
							slideScreen(activity.screen, 1);
						}
					}else{
						for(int item = 0; item < activity.listItems.length; item ++){
							// Items whose key starts with "[" are skipped; others are toggled, and
							// checking an item opens its sub menu.
							if(activity.listItems[item].containsOffsetPoint(activity.touchX, activity.touchY, 0f, -activity.pageOffset[0])
									&& !activity.listItems[item].key.substring(0,1).equals("[")){
								if(!activity.listItems[item].highlighted){
									activity.listItems[item].highlighted = true;
									animateItemMove(item);
									break;
								}
								// An item that was already checked is unchecked and the loop goes
								// on.
								activity.listItems[item].highlighted = false;
							}
						}
					}
					// The tap is cleared once the tag screen has handled it.
					activity.touchX = -1f;
					activity.touchY = -1f;
					break;
				// Screens 5, 7 and 10 are thumbnail lists of search, all records and a calendar
				// day.
				case 5:
				case 7:
				case 10:
					{
						// While the finger is down the list is only repainted.
						if(activity.touching){
							Canvas c1 = this.getHolder().lockCanvas();
							c1.save();
							drawScreen(c1, activity.screen);
							c1.restore();
							this.getHolder().unlockCanvasAndPost(c1);
							activity.touchEvent = true;
							continue;
						}
						// A drag ends without acting.
						if(activity.dragged){
							activity.touchEvent = false;
							activity.touchX = -1f;
							activity.touchY = -1f;
							activity.dragged = false;
							break;
						}
						// -1: nothing hit, -2: empty entry
						int hit = 0;
						// hit becomes the index of the thumbnail under the release point, -1 for
						// none, or -2 when that item has an empty key.
						while(true){
							if(hit >= activity.listItems.length){
								hit = -1;
								break;
							}
							if(activity.listItems[hit] == null
									|| !activity.listItems[hit].containsOffsetPoint(activity.touchX, activity.touchY, 0f, -activity.pageOffset[0])){
								hit++;
								continue;
							}
							if(activity.listItems[hit].key.equals("")){
								hit = -2;
							}
							break;
						}
						int sel;
						// pageButtons[0] goes back, treated like a hit on an empty item.
						if(activity.pageButtons[0].containsPoint(activity.touchX, activity.touchY)){
							sel = -2;
						}else{
							if(activity.pageButtons[1].containsPoint(activity.touchX, activity.touchY)){
								// pageButtons[1] and [2] scroll by DecorationBitmaps.size and skip
								// the selection handling.
								loadImageList(activity.listNames, activity.screen, activity.listStart + DecorationBitmaps.size);
								// The next page starts DecorationBitmaps.size names later.
								break;
							}
							if(activity.pageButtons[2].containsPoint(activity.touchX, activity.touchY)){
								// The previous page starts DecorationBitmaps.size earlier;
								// loadImageList clamps a negative start to 0.
								loadImageList(activity.listNames, activity.screen, activity.listStart - DecorationBitmaps.size);
								break;
							}
							sel = hit;
						}
						// Going back leads from 5 to 4, from 7 to 0 and from 10 to 9.
						if(sel == -2){
							if(activity.screen == 5){
								slideScreen(activity.screen, 4);
							}else if(activity.screen == 7){
								slideScreen(activity.screen, 0);
							}else if(activity.screen == 10){
								slideScreen(activity.screen, 9);
							}
						}
						if(sel >= 0){
							String path = Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/"+activity.listItems[sel].key;
							// The full image is decoded without options and is immutable; the
							// editor copies it before editing.
							Bitmap bitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
							Paint paint = new Paint();
							paint.setAlpha(255);
							// The preview fades in steps of 30: alpha 0, 30, ... 240 over nine
							// frames, and then a final frame at full alpha.
							int alpha = 0;
							while(true){
								// fade the list out and the picture in
								Canvas c1 = this.getHolder().lockCanvas();
								c1.save();
								drawBackdrop(c1);
								drawDimmer(c1);
								paint.setAlpha(255 - alpha);
								// The last list item is left out of the fading list.
								for(int ia = 0; ia < activity.listItems.length - 1; ia ++){
									if(activity.listItems[ia] != null && activity.listItems[ia].bottom + activity.pageOffset[0] > 0f
											&& activity.listItems[ia].top + activity.pageOffset[0] < activity.screenHeight){
										activity.listItems[ia].drawAt(c1, activity.decorationBitmaps, 0f, activity.pageOffset[0], paint);
									}
								}
								paint.setAlpha(alpha);
								c1.drawBitmap(bitmap, activity.screenWidth/2 - bitmap.getWidth()/2,
										activity.screenHeight/2 - bitmap.getHeight()/2, paint);
								c1.restore();
								this.getHolder().unlockCanvasAndPost(c1);
								int nextAlpha = alpha + 30;
								if(nextAlpha >= 255){
									// The final frame shows the picture fully with an OK button
									// (message 9).
									TextButton ok_btn = new TextButton(activity.screenInfo, activity.screenWidth/2, activity.screenHeight*4/5, DecorationBitmaps.getMessage(9), 2, null,
											true, activity.screenWidth*6/20, false);
									Canvas c2 = this.getHolder().lockCanvas();
									drawBackdrop(c2);
									drawDimmer(c2);
									paint.setAlpha(255);
									c2.drawBitmap(bitmap, activity.screenWidth/2 - bitmap.getWidth()/2,
											activity.screenHeight/2 - bitmap.getHeight()/2, paint);
									ok_btn.draw(c2, activity.decorationBitmaps);
									this.getHolder().unlockCanvasAndPost(c2);
									activity.touchX = -1f;
									activity.touchY = -1f;
									// The wait ends on back or on a touch event while the finger
									// is down, so a press decides.
									do{
										activity.sleep(100);
									}while(!activity.backPressed && (!activity.touchEvent || !activity.touching));
									// Both flags are cleared, so back only closes the preview.
									activity.touchEvent = false;
									activity.backPressed = false;
									// Anything but OK fades back to the list in the same steps.
									if(!ok_btn.containsPoint(activity.touchX, activity.touchY)){
										// fade back to the list
										int backAlpha = 0;
										while(true){
											Canvas c3 = this.getHolder().lockCanvas();
											c3.save();
											drawBackdrop(c3);
											drawDimmer(c3);
											paint.setAlpha(backAlpha);
											for(int ia = 0; ia < activity.listItems.length - 1; ia ++){
												if(activity.listItems[ia] != null
														&& activity.listItems[ia].bottom + activity.pageOffset[0] > 0f
														&& activity.listItems[ia].top + activity.pageOffset[0] < activity.screenHeight){
													activity.listItems[ia].drawAt(c3, activity.decorationBitmaps, 0f, activity.pageOffset[0], paint);
												}
											}
											paint.setAlpha(255 - backAlpha);
											c3.drawBitmap(bitmap, activity.screenWidth/2 - bitmap.getWidth()/2,
													activity.screenHeight/2 - bitmap.getHeight()/2, paint);
											c3.restore();
											this.getHolder().unlockCanvasAndPost(c3);
											int nextBack = backAlpha + 30;
											if(nextBack >= 255){
												activity.touchEvent = false;
												break;
											}
											backAlpha = nextBack;
										}
									}else{
										// load the picture into the first free layer
										int slot = 1;
										// A free slot is searched from 1; with none the picture is
										// dropped.
										int freeSlot;
										while(true){
											if(slot >= activity.fileSlots.length){
												freeSlot = -1;
												break;
											}
											if(activity.fileSlots[slot].name.equals("")){
												freeSlot = slot;
												break;
											}
											slot++;
										}
										if(freeSlot < 0){
											break;
										}
										// Slot 0 is reset before the picture is placed.
										activity.fileSlots[0] = new DraggableImage(activity.screenInfo);
										if(sel < 0){
											slideScreen(activity.screen, 1);
											break;
										}
										// The free slot is reset to an empty image before the
										// orders shift.
										activity.fileSlots[freeSlot] = new DraggableImage(activity.screenInfo);
										// Orders above 1 shift down by one and the new layer takes
										// order fileSlots.length, placing it on top. For example,
										// with 4 layers, orders 2,3,4 become 1,2,3 and the new
										// layer gets 4.
										for(int layer = 0; layer < activity.fileSlots.length; layer ++){
											if(activity.fileSlots[layer].order > 1){
												activity.fileSlots[layer].order--;
											}
											activity.fileSlots[layer].selected = false;
										}
										// The new layer takes the top order and becomes current
										// and selected.
										activity.fileSlots[freeSlot].order = activity.fileSlots.length;
										activity.currentLayer = freeSlot;
										activity.fileSlots[freeSlot].selected = true;
										// The layer keeps the file name, the decoded picture and a
										// loaded flag.
										activity.fileSlots[freeSlot].name = activity.listItems[sel].key;
										activity.fileSlots[freeSlot].bitmap = bitmap;
										activity.fileSlots[freeSlot].loaded = true;
										// The record with the same name gives its id, lock state
										// and a copy of its tags.
										int rec = 0;
										while(rec < activity.entries.length){
											if(!activity.entries[rec].name.equals(activity.fileSlots[freeSlot].name)){
												rec++;
												continue;
											}
											activity.fileSlots[freeSlot].recordId = activity.entries[rec].recordId;
											activity.fileSlots[freeSlot].locked = activity.entries[rec].locked;
											activity.fileSlots[freeSlot].tags = new String[activity.entries[rec].tags.length];
											for(int t = 0; t < activity.fileSlots[freeSlot].tags.length; t ++){
												activity.fileSlots[freeSlot].tags[t] = activity.entries[rec].tags[t];
											}
											break;
										}
										activity.currentLayer = freeSlot;
										if(activity.screen == 7){
											// Opening from screen 7 remembers the name as the
											// composite, so saving on screen 1 offers to overwrite
											// it.
											activity.compositeFileName = activity.listItems[sel].key;
										}
										// Undo history is cleared before the new layer opens on
										// screen 1.
										activity.clearUndo();
										slideScreen(activity.screen, 1);
									}
									// The touch is cleared before the preview path ends.
									activity.touchEvent = false;
									activity.touchX = -1f;
									activity.touchY = -1f;
									break;
								}
								alpha = nextAlpha;
							}
						}
						break;
					}
				// Screen 8 holds the settings, handled on release.
				case 8:
					if(!activity.touching){
						if(activity.pageButtons[0].containsPoint(activity.touchX, activity.touchY)){
							// The language buttons switch and save the language, then repeat the
							// slide to the same screen so its labels are rebuilt.
							DecorationBitmaps.useEnglish = false;
							activity.pageButtons[0].highlighted = true;
							activity.pageButtons[1].highlighted = false;
							activity.savePreferences();
							slideScreen(activity.screen, activity.screen);
							break;
						}
						if(activity.pageButtons[1].containsPoint(activity.touchX, activity.touchY)){
							DecorationBitmaps.useEnglish = true;
							activity.pageButtons[0].highlighted = false;
							activity.pageButtons[1].highlighted = true;
							activity.savePreferences();
							slideScreen(activity.screen, activity.screen);
							break;
						}
						// list scroll step
						if(activity.pageButtons[2].containsPoint(activity.touchX, activity.touchY)){
							// The size buttons set how many thumbnails a list page shows and save
							// it.
							DecorationBitmaps.size = 15;
							activity.savePreferences();
							break;
						}
						if(activity.pageButtons[3].containsPoint(activity.touchX, activity.touchY)){
							DecorationBitmaps.size = 50;
							activity.savePreferences();
							break;
						}
						if(activity.pageButtons[4].containsPoint(activity.touchX, activity.touchY)){
							DecorationBitmaps.size = 100;
							activity.savePreferences();
							break;
						}
						if(activity.pageButtons[5].containsPoint(activity.touchX, activity.touchY)){
							DecorationBitmaps.size = 200;
							activity.savePreferences();
							break;
						}
						// pageButtons[8] returns to screen 0.
						if(activity.pageButtons[8].containsPoint(activity.touchX, activity.touchY)){
							slideScreen(activity.screen, 0);
						}
					}
					break;
				// Screen 9 is the calendar.
				case 9:
					// calendar
					if(activity.infoText.getVisibility() != 0 && !activity.touching){
						// Calendar taps count only while infoText is not visible (0 is
						// View.VISIBLE) and on a release.
						if(activity.pageButtons[2].containsPoint(activity.touchX, activity.touchY)){
							slideScreen(activity.screen, 0);
							break;
						}
						if(activity.pageButtons[0].containsPoint(activity.touchX, activity.touchY)){
							// Next month wraps December to January of the next year.
							activity.month++;
							if(activity.month > 12){
								activity.year++;
								activity.month -= 12;
							}
							activity.loadMemo();
							activity.refreshCalendar();
							break;
						}
						if(activity.pageButtons[1].containsPoint(activity.touchX, activity.touchY)){
							// Previous month wraps January to December of the year before.
							activity.month--;
							if(activity.month < 1){
								activity.year--;
								activity.month += 12;
							}
							activity.loadMemo();
							activity.refreshCalendar();
							break;
						}
						if(activity.pageButtons[3].containsPoint(activity.touchX, activity.touchY)){
							// pageButtons[3] and [4] toggle and refresh the calendar.
							if(activity.pageButtons[3].highlighted){
								activity.pageButtons[3].highlighted = false;
							}else{
								activity.pageButtons[3].highlighted = true;
							}
							activity.refreshCalendar();
							break;
						}
						if(activity.pageButtons[4].containsPoint(activity.touchX, activity.touchY)){
							if(activity.pageButtons[4].highlighted){
								activity.pageButtons[4].highlighted = false;
							}else{
								activity.pageButtons[4].highlighted = true;
							}
							activity.refreshCalendar();
							break;
						}
						// The list index is used as the day of the month, and month and day are
						// zero-padded. For example, day 5 gives "d-05". Day taps are ignored while
						// pageButtons[4] is checked, and pageButtons[3] sets the flag value
						// searched for.
						for(int day = 0; day < activity.listItems.length; day ++){
							if(activity.listItems[day] != null && !activity.listItems[day].key.equals("")
									&& activity.listItems[day].containsPoint(activity.touchX, activity.touchY) && !activity.pageButtons[4].highlighted){
								// The keys for the tapped day are built with zero padding: year 5
								// of a month needs "m-0" plus the month, day 5 needs "d-05".
								String[] dateKeys = new String[3];
								dateKeys[0] = "y-" + String.valueOf(activity.year);
								if(activity.month < 10){
									dateKeys[1] = "m-0" + String.valueOf(activity.month);
								}else{
									dateKeys[1] = "m-" + String.valueOf(activity.month);
								}
								if(day < 10){
									dateKeys[2] = "d-0" + String.valueOf(day);
								}else{
									dateKeys[2] = "d-" + String.valueOf(day);
								}
								// Records are found by substring match of all three keys and equal
								// lock state, as in the tag search.
								String found = "";
								for(int rec = 0; rec < activity.entries.length; rec ++){
									String joined = "";
									for(int t = 0; t < activity.entries[rec].tags.length; t ++){
										joined = joined + activity.entries[rec].tags[t] + ",";
									}
									Boolean missing = false;
									for(int t = 0; t < dateKeys.length; t ++){
										if(joined.indexOf(dateKeys[t]) < 0){
											missing = true;
											break;
										}
									}
									if(!missing && activity.entries[rec].locked == activity.pageButtons[3].highlighted){
										found = found + activity.entries[rec].name + ",";
									}
								}
								// Results open in the list screen 10 from the first page, even
								// when none were found.
								loadImageList(found, 10, 0);
								break;
							}
						}
					}
					break;
				// Screens 11 and 12 are handled by handleState.
				case 11:
					handleState();
					break;
				case 12:
					handleState();
					break;
				default:
					break;
				}
			}

			// Back is handled after the screen's own handling, once per pass, and cleared first.
			if(activity.backPressed){
				activity.backPressed = false;

				// Each screen goes back to its parent: 2 to 1, 3 to 2, 4, 7 and 13 to their
				// starting screens, 10 to 9, the rest to 0.
				if(activity.screen == 2){
					slideScreen(activity.screen, 1);
				}else if(activity.screen == 3){
					slideScreen(activity.screen, 2);
				}else if(activity.screen == 4){
					slideScreen(activity.screen, 1);
				}else if(activity.screen == 5){
					slideScreen(activity.screen, 4);
				}else if(activity.screen == 7){
					slideScreen(activity.screen, 1);
				}else if(activity.screen == 8){
					slideScreen(activity.screen, 0);
				}else if(activity.screen == 1){
					slideScreen(activity.screen, 0);
				}else if(activity.screen == 9){
					slideScreen(activity.screen, 0);
				}else if(activity.screen == 10){
					slideScreen(activity.screen, 9);
				}else if(activity.screen == 11){
					slideScreen(activity.screen, 0);
				}else if(activity.screen == 12){
					slideScreen(activity.screen, 0);
				}else if(activity.screen == 13){
					// On screen 0 back asks whether to quit.
					slideScreen(activity.screen, 0);
				}else if(activity.screen == 0){
					// ask whether to quit the app
					TextButton ok_btn = new TextButton(activity.screenInfo, activity.screenWidth/3, activity.screenHeight/2, DecorationBitmaps.getMessage(13), 2, null, true, activity.screenWidth*6/20, false);
					// Quit (message 13) and stay (message 14) sit at one third and two thirds of
					// the width.
					TextButton cx_btn = new TextButton(activity.screenInfo, activity.screenWidth*2/3, activity.screenHeight/2, DecorationBitmaps.getMessage(14), 2, null, true, activity.screenWidth*6/20, false);

					Canvas c1 = this.getHolder().lockCanvas();
					drawScreen(c1, activity.screen);

					drawDimmer(c1);

					Paint myPaint = new Paint();
					myPaint.setAntiAlias(true);
					myPaint.setARGB(255, 255, 255, 255);
					myPaint.setTextSize(activity.screenWidth/16);

					drawAlignedText(c1, DecorationBitmaps.getMessage(10), activity.screenWidth/2, activity.screenHeight/3, "center", myPaint);

					ok_btn.draw(c1, activity.decorationBitmaps);
					cx_btn.draw(c1, activity.decorationBitmaps);

					this.getHolder().unlockCanvasAndPost(c1);

					// The wait ends on a release on one of the two buttons.
					do{
						activity.sleep(100);
					}while(!activity.touchEvent || activity.touching
							|| !ok_btn.containsPoint(activity.touchX, activity.touchY) && !cx_btn.containsPoint(activity.touchX, activity.touchY));

					// Quitting clears renderThread, finishes the activity and exits the process.
					if(ok_btn.containsPoint(activity.touchX, activity.touchY)){
						// renderThread is cleared first so the loop cannot go on while the process
						// exits.
						renderThread = null;

						activity.finish();
						System.exit(0);
						return;
					}
					// Staying waits for the finger to lift and then clears the touch.
					do{
						activity.sleep(100);
					}while(activity.touching);

					activity.touchEvent = false;

					activity.touchX = -1;
					activity.touchY = -1;
				}
			}

			// On screen 2 without a picture, the tool, pen, tag and undo buttons are disabled.
			switch(activity.screen){
			case 2:
				if(activity.fileSlots[activity.currentLayer].bitmap == null){
					activity.pageButtons[7].enabled = false;
					activity.pageButtons[4].enabled = false;
					activity.pageButtons[1].enabled = false;
					activity.pageButtons[2].enabled = false;
				}
				break;
			default:
				break;
			}

			// While the finger is down every button and item gets its hover state; afterwards all
			// hovers are cleared.
			if(activity.touching){
				for(int ia = 0; ia < activity.pageButtons.length; ia ++){
					if(activity.pageButtons[ia] != null){
						if(!activity.pageButtons[ia].selectable){
							activity.pageButtons[ia].updateHover(activity.touchX, activity.touchY);
						}else{
							activity.pageButtons[ia].updateHoverOffset(activity.touchX, activity.touchY, 0f, -1 * activity.pageOffset[0]);
						}
					}
				}

				for(int ia = 0; ia < activity.listItems.length; ia ++){
					if(activity.listItems[ia] != null){
						if(!activity.listItems[ia].selectable){
							activity.listItems[ia].updateHover(activity.touchX, activity.touchY);
						}else{
							activity.listItems[ia].updateHoverOffset(activity.touchX, activity.touchY, 0f, -1 * activity.pageOffset[0]);
						}
					}
				}

				for(int ia = 0; ia < activity.subMenuItems.length; ia ++){
					if(activity.subMenuItems[ia] != null){
						if(!activity.subMenuItems[ia].selectable){
							activity.subMenuItems[ia].updateHover(activity.touchX, activity.touchY);
						}else{
							activity.subMenuItems[ia].updateHoverOffset(activity.touchX, activity.touchY, 0f, -1 * activity.pageOffset[1]);
						}
					}
				}
			}else{
				// With no finger down all hovers are cleared.
				for(int ia = 0; ia < activity.pageButtons.length; ia ++){
					if(activity.pageButtons[ia] != null){
						activity.pageButtons[ia].hovered = false;
					}
				}

				for(int ia = 0; ia < activity.listItems.length; ia ++){
					if(activity.listItems[ia] != null){
						activity.listItems[ia].hovered = false;
					}
				}

				for(int ia = 0; ia < activity.subMenuItems.length; ia ++){
					if(activity.subMenuItems[ia] != null){
						activity.subMenuItems[ia].hovered = false;
					}
				}
			}

			// Each pass ends with one full repaint.
			Canvas c = this.getHolder().lockCanvas();
			drawScreen(c, activity.screen);
			this.getHolder().unlockCanvasAndPost(c);
			// The loop then waits for the next input, so idle screens are not repainted.
			sleepWhileIdle(20);
		}
	}

	/**
	 * The surface has a fixed size, so size changes need no handling.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// isRunning is reset on every new surface, so a later destroy quits unless it is set again
		// in the meantime.
		renderThread = new Thread(this);
		// A new thread is assigned before it starts, so a loop still running on an old thread sees
		// the change and ends.
		activity.isRunning = false;
		renderThread.start();
	}

	/**
	 * Clearing renderThread ends run's loop and the wait in pickImageFromGallery.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// quit the app unless the surface is only being left for a while
		if(!activity.isRunning){
			// When the surface goes away without isRunning set, the activity finishes and the
			// process exits.
			renderThread = null;
			activity.finish();
			System.exit(0);
		}else{
			// With isRunning set only the loop stops; surfaceCreated starts a new one.
			renderThread = null;
		}
	}
	
	/**
	 * All reads go through activity.currentLayer at the moment of use, so the slot must not change
	 * while a fill is running.
	 */

	// Clears the pixels of the active layer whose color is within err of the color under the last touch,
	// sweeping outward from the touched point. Returns false when no color was found there.
	public Boolean floodFillSelect(int x, int y, double err)
	{
		// Clears pixels close in colour to the touched one, reaching out from the seed in runs
		// along rows and columns, and then erodes and crops the layer.
		int height = activity.fileSlots[activity.currentLayer].bitmap.getHeight();
		int width = activity.fileSlots[activity.currentLayer].bitmap.getWidth();
		int [] pixels = new int [width*height];
		// checked marks pixels that were empty before the fill and the seed; it is not updated as
		// pixels are cleared.
		Boolean [] checked = new Boolean [width * height];
		float[] loc = {-1,-1};
		// The seed is mapped from screen to bitmap pixels like the other tools.
		loc = activity.fileSlots[activity.currentLayer].toLocal(x, y);
		// toLocal gives coordinates in the slot's scaled space, and dividing by scale turns
		// them into bitmap pixels. Example: local (300,100) at scale 2 becomes pixel (150,50).
		loc[0] = loc[0]/activity.fileSlots[activity.currentLayer].scale;
		loc[1] = loc[1]/activity.fileSlots[activity.currentLayer].scale;

		// W and H equal width and height; both names are used in the loops.
		int W = activity.fileSlots[activity.currentLayer].bitmap.getWidth();
		int H = activity.fileSlots[activity.currentLayer].bitmap.getHeight();

		// The seed must lie inside the bitmap, since its index is used directly below.
		int xLoc = (int)loc[0];
		int yLoc = (int)loc[1];

		activity.fileSlots[activity.currentLayer].bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// pixels that are already transparent count as checked
		for(int i = 0; i < checked.length; i++)
			{
				if(pixels[i] == 0) {checked[i] = true;}
				else{checked[i] = false;}
			}

		int selectColor;

		// The reference color is read at touchX, touchY, not at x and y. The sweep starts
		// from x, y but compares every pixel with the color under the last touch.
		String colString = activity.fileSlots[activity.currentLayer].pickColor(activity.touchX, activity.touchY);
		double increment = width * height / 100;
		// Without a colour under the last touch the method returns false and changes nothing.
		if(colString != null && !colString.equals(("0")))
			{
				// pickColor must return a decimal int string. Opaque ARGB colors are negative ints,
				// so a leading minus sign is expected, and any non-numeric text throws
				// NumberFormatException here.
				selectColor = Integer.valueOf(colString);
				int selectR = Color.red(selectColor);
				int selectB = Color.blue(selectColor);
				int selectG = Color.green(selectColor);
				// Two frames of the layer alone under the dimmer are posted before the work
				// starts.
				Canvas c = getHolder().lockCanvas();
				c.save();

				activity.fileSlots[activity.currentLayer].draw(c, activity.screenInfo);
				this.drawDimmer(c);
				c.restore();
				getHolder().unlockCanvasAndPost(c);
				c = getHolder().lockCanvas();
				c.save();
				activity.fileSlots[activity.currentLayer].draw(c, activity.screenInfo);
				this.drawDimmer(c);
				c.restore();
				getHolder().unlockCanvasAndPost(c);

				int R,G,B;
				int x1,y1;
				int index;

				// The seed pixel is cleared if it is within tolerance.
				index = xLoc + yLoc * width;
				checked[index] = true;
				if(pixels[index] != 0)
					{
						R = Color.red(pixels[index]);
						G = Color.green(pixels[index]);
						B = Color.blue(pixels[index]);
						int eR = selectR - R;
						int eB = selectB - B;
						int eG = selectG - G;
						double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
						// Colours are compared by Euclidean RGB distance, strictly: reference
						// (200,100,50) and pixel (210,90,50) are about 14.1 apart, so tolerance 20
						// clears it.
						if(err > euclidianError)
							{
								pixels[index] = 0;
							}


					}

				// Progress is shown at 25, 50, 75 and 100 % between the four phases.
				c = getHolder().lockCanvas();
				this.drawProgressBar(c, 25);
				getHolder().unlockCanvasAndPost(c);
				c = getHolder().lockCanvas();
				this.drawProgressBar(c, 25);
				getHolder().unlockCanvasAndPost(c);

				// Phase one walks down the seed column; each row reached spawns runs right and
				// left, and those spawn runs up and down and then sideways again.
				for(y1 = yLoc + 1; y1 < height; y1++)
					{
						index = xLoc + y1 * width;
						// A run stops at the first pixel out of tolerance, or at a pixel that was
						// empty before the fill; pixels cleared earlier in this call are passed
						// over.
						if(pixels[index] != 0)
							{
								R = Color.red(pixels[index]);
								G = Color.green(pixels[index]);
								B = Color.blue(pixels[index]);
								int eR = selectR - R;
								int eB = selectB - B;
								int eG = selectG - G;
								double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
								if(err > euclidianError) {pixels[index] = 0;}
								else{break;}

							}
						else if(checked[index]){break;}
						for(x1 = xLoc + 1; x1 < W; x1++)
							{
								index = x1 + y1 * width;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}
								else if(checked[index]){break;}

								for(int y2 = y1 + 1; y2 < H; y2++)
									{
										index = x1 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else if(checked[index]){break;}
										// The innermost sideways runs stop at any empty pixel,
										// including ones this call has cleared.
										for(int x2 = x1 + 1; x2 < W; x2++)
											{
												index = x2 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x2 = x1 - 1; x2 >= 0; x2 --)
											{
												index = x2 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
								for(int y2 = y1 - 1; y2 >= 0; y2--)
									{
										index = x1 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else if(checked[index]){break;}
										for(int x2 = x1 + 1; x2 < W; x2++)
											{
												index = x2 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x2 = x1 - 1; x2 >= 0; x2 --)
											{
												index = x2 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
							}
						// After the run to the right, the same pattern is repeated to the left of
						// the seed column.
						for(int x2 = xLoc - 1; x2 >= 0; x2 --)
							{
								index = x2 + y1 * width;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}
								else if(checked[index]){break;}

								for(int y2 = y1 + 1; y2 < H; y2++)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else if(checked[index]){break;}
										for(int x3 = x2 + 1; x3 < W; x3++)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x3 = x2 - 1; x3 >= 0; x3 --)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
								for(int y2 = y1 - 1; y2 >= 0; y2--)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else if(checked[index]){break;}
										for(int x3 = x2 + 1; x3 < W; x3++)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x3 = x2 - 1; x3 >= 0; x3 --)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
							}


					}

				c = getHolder().lockCanvas();
				this.drawProgressBar(c, 50);
				getHolder().unlockCanvasAndPost(c);
				c = getHolder().lockCanvas();
				this.drawProgressBar(c, 50);
				getHolder().unlockCanvasAndPost(c);
				// Phase two mirrors phase one, walking up from the seed.
				for(y1 = yLoc - 1; y1 >= 0; y1--)
					{
						index = xLoc + y1 * width;
						if(pixels[index] != 0)
							{
								R = Color.red(pixels[index]);
								G = Color.green(pixels[index]);
								B = Color.blue(pixels[index]);
								int eR = selectR - R;
								int eB = selectB - B;
								int eG = selectG - G;
								double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
								if(err > euclidianError) {pixels[index] = 0;}
								else{break;}

							}
						else if(checked[index]){break;}
						for(int x2 = xLoc + 1; x2 < W; x2++)
							{
								index = x2 + y1 * width;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}
								else if(checked[index]){break;}

								for(int y2 = y1 + 1; y2 < H; y2++)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else if(checked[index]){break;}
										for(int x3 = x2 + 1; x3 < W; x3++)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x3 = x2 - 1; x3 >= 0; x3 --)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
								for(int y2 = y1 - 1; y2 >= 0; y2--)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else if(checked[index]){break;}
										for(int x3 = x2 + 1; x3 < W; x3++)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x3 = x2 - 1; x3 >= 0; x3 --)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
							}
						for(int x2 = xLoc - 1; x2 >= 0; x2 --)
							{
								index = x2 + y1 * width;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}
								else if(checked[index]){break;}

								for(int y2 = y1 + 1; y2 < H; y2++)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else if(checked[index]){break;}
										for(int x3 = x2 + 1; x3 < W; x3++)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x3 = x2 - 1; x3 >= 0; x3 --)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
								for(int y2 = y1 - 1; y2 >= 0; y2--)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else if(checked[index]){break;}
										for(int x3 = x2 + 1; x3 < W; x3++)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

										for(int x3 = x2 - 1; x3 >= 0; x3 --)
											{
												index = x3 + y2 * width;
												if(pixels[index] != 0)
													{
														R = Color.red(pixels[index]);
														G = Color.green(pixels[index]);
														B = Color.blue(pixels[index]);
														int eR = selectR - R;
														int eB = selectB - B;
														int eG = selectG - G;
														double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
														if(err > euclidianError) {pixels[index] = 0;}
														else{break;}

													}
												else{break;}

											}

									}
							}


					}

				c = getHolder().lockCanvas();
				this.drawProgressBar(c, 75);
				getHolder().unlockCanvasAndPost(c);
				c = getHolder().lockCanvas();
				this.drawProgressBar(c, 75);
				getHolder().unlockCanvasAndPost(c);
				// Phase three walks right along the seed row; its runs stop at any empty pixel,
				// unlike phases one and two.
				for(x1 = xLoc + 1; x1 < width; x1++)
					{
						index = yLoc * width + x1;
						if(pixels[index] != 0)
							{
								R = Color.red(pixels[index]);
								G = Color.green(pixels[index]);
								B = Color.blue(pixels[index]);
								int eR = selectR - R;
								int eB = selectB - B;
								int eG = selectG - G;
								double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
								if(err > euclidianError) {pixels[index] = 0;}
								else{break;}

							}
						else{break;}

						// Each column reached spawns runs down and up, and each of those spawns
						// sideways runs.
						for(int y2 = yLoc + 1; y2 < height; y2++)
							{
								index = y2 * width + x1;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}

								else{break;}
								for(int x2 = x1 + 1; x2 < width; x2++)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

								for(int x2 = x1 - 1; x2 >= 0; x2 --)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

							}
						for(int y2 = yLoc - 1; y2 >= 0; y2--)
							{
								index = y2 * width + x1;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}
								else{break;}

								for(int x2 = x1 + 1; x2 < width; x2++)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

								for(int x2 = x1 - 1; x2 >= 0; x2 --)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

							}
					}

				c = getHolder().lockCanvas();
				this.drawProgressBar(c, 100);
				getHolder().unlockCanvasAndPost(c);
				c = getHolder().lockCanvas();
				this.drawProgressBar(c, 100);
				getHolder().unlockCanvasAndPost(c);
				// Phase four mirrors phase three, walking left from the seed.
				for(x1 = xLoc - 1; x1 >= 0; x1--)
					{
						index = yLoc * width + x1;
						if(pixels[index] != 0)
							{
								R = Color.red(pixels[index]);
								G = Color.green(pixels[index]);
								B = Color.blue(pixels[index]);
								int eR = selectR - R;
								int eB = selectB - B;
								int eG = selectG - G;
								double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
								if(err > euclidianError) {pixels[index] = 0;}
								else{break;}

							}
						else{break;}

						for(int y2 = yLoc + 1; y2 < height; y2++)
							{
								index = y2 * width + x1;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}

								else{break;}
								for(int x2 = x1 + 1; x2 < width; x2++)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

								for(int x2 = x1 - 1; x2 >= 0; x2 --)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

							}
						for(int y2 = yLoc - 1; y2 >= 0; y2--)
							{
								index = y2 * width + x1;
								if(pixels[index] != 0)
									{
										R = Color.red(pixels[index]);
										G = Color.green(pixels[index]);
										B = Color.blue(pixels[index]);
										int eR = selectR - R;
										int eB = selectB - B;
										int eG = selectG - G;
										double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
										if(err > euclidianError) {pixels[index] = 0;}
										else{break;}

									}
								else{break;}

								for(int x2 = x1 + 1; x2 < width; x2++)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

								for(int x2 = x1 - 1; x2 >= 0; x2 --)
									{
										index = x2 + y2 * width;
										if(pixels[index] != 0)
											{
												R = Color.red(pixels[index]);
												G = Color.green(pixels[index]);
												B = Color.blue(pixels[index]);
												int eR = selectR - R;
												int eB = selectB - B;
												int eG = selectG - G;
												double euclidianError = Math.sqrt(eR * eR + eB * eB + eG * eG);
												if(err > euclidianError) {pixels[index] = 0;}
												else{break;}

											}
										else{break;}

									}

							}
					}

				// The cleared pixels are written into the layer's bitmap in place, which needs a
				// mutable bitmap.
				activity.fileSlots[activity.currentLayer].bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

				// Erosion removes thin remains along the cleared edge before the crop.
				activity.fileSlots[activity.currentLayer].bitmap = this.erodeEdges(activity.fileSlots[activity.currentLayer].bitmap);
				// Cropping trims empty margins and moves the layer so the rest stays where it was.
				this.cropToContent(activity.currentLayer, null);
				// True means a reference colour was found and the fill ran.
				return true;
			}
		// Reached when no colour could be picked at the last touch point.
		return false;
	}

}
