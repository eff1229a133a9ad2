/*
 * Keeps the whole state of an image-editing app and builds its menus. The state includes the
 * current page number, the menu buttons, the open image slots, a catalog of saved images with
 * tags, monthly memos and a bitmap undo history. onCreate reads the display size, fills the slots,
 * builds the buttons for the first page and stacks the views: the drawing canvas, popup widgets, a
 * transparent touch layer and the search-bar widgets. setupScreen rebuilds pageButtons and
 * listItems for a page, and buildSubMenu fills subMenuItems under a tapped button. Settings, the
 * catalog and memos go to plain text files as alternating key and value lines, and are read back
 * with a mode switch. Key events and picker results change the shared fields directly.
 */
package lorsara.net.img_edit_free;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Timer;

/**
 * Most fields have package access, so the canvas view and the listener objects that onCreate
 * builds with this activity can reach the state without accessors.
 */
public class Img_edit_freeActivity extends Activity
{
	
	/**
	 * Once true, every later key-down goes straight to super.dispatchKeyEvent, so the back press
	 * that sets it is consumed and the next one gets the default handling.
	 */
	Boolean backPressed = false;
	/**
	 * Selects the branch taken in buildSubMenu, dispatchKeyEvent, onActivityResult and
	 * toggleSearchBar; onCreate also passes it to setupScreen as the first page to build.
	 */
	int screen = 0;
	int subMode = 0;
	
	// 画面処理
	int viewWidth, viewHeight, screenWidth, screenHeight, scrollCount=0, scrollMode=0;
	Paint paint = new Paint();
	Resources resources;
	DecorationBitmaps decorationBitmaps;
	
    /**
     * Stamps the current time as the date taken and puts the folder under the external storage
     * root. It passes the file name as both title and file name and no raw bytes, so the bitmap is
     * always written as PNG; the result is whatever insertImage returns.
     */
    public static Uri saveImage(ContentResolver cr, Bitmap bitmap, String dirName, String filename){
        long dateTaken = System.currentTimeMillis();
        String path = Environment.getExternalStorageDirectory().toString()+"/"+dirName;
        return insertImage(cr, filename, dateTaken, path, filename, bitmap, null);
    }
    
    // 画像をフォルダに継ぎ足し
    public static Uri insertImage(ContentResolver cr, String title,
            long dateTaken, String directory, String fileName, Bitmap source,
            byte[] jpegData) {
    	
        // Writes source as PNG at quality 100, or writes jpegData when source is null, then
        // registers the file with the media store only when the file did not exist before. The URI
        // stays null when an existing file is overwritten, when createNewFile returns false, or
        // when an I/O exception is caught and dropped.
        Uri uri = null;
        String filePath = directory + "/" + fileName;
        try {
            File dir = new File(directory);
            // mkdirs also creates any missing parent folders, so a nested dirName such as "a/b"
            // works on first use.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(filePath);
            // An existing file is rewritten in place, but no media-store row is inserted for it,
            // so this branch always returns null.
            if(file.exists()){
                OutputStream outputStream = new FileOutputStream(file);
                if (source != null) {
                    source.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } else {
                    outputStream.write(jpegData);
                }
                outputStream.close();
            } else if (file.createNewFile()) {
                OutputStream outputStream = new FileOutputStream(file);
                if (source != null) {
                    source.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } else {
                    outputStream.write(jpegData);
                }
                outputStream.close();
                // The number is only the initial capacity of the map; five columns are filled:
                // title, display name, time taken, MIME type and the absolute path in the DATA
                // column.
                ContentValues values = new ContentValues(7);
                values.put(Images.Media.TITLE, title);
                values.put(Images.Media.DISPLAY_NAME, fileName);
                values.put(Images.Media.DATE_TAKEN, Long.valueOf(dateTaken));
                values.put(Images.Media.MIME_TYPE, "image/png");
                values.put(Images.Media.DATA, filePath);
                // insert returns the content URI of the new row, which becomes the method's
                // result.
                uri = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        }
        return uri;
    }
    
    // 画面方向をロック
    private void lockOrientation(boolean locked) {
		        // With true, the activity is pinned to landscape if the current configuration
		        // reports landscape, and to portrait for any other value. With false, the
		        // requested orientation goes back to unspecified.
		        if (locked) {
		            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		            } else {
		                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		            }
		        } else {
		            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		        }
    }
	
	// 設定変数
	private final int optionDefault = 0;
	private final int optionHidden = 0;
	private final int optionOff = 0;
	private final int optionOn=1, optionTwo=2, optionThree=3, optionFour=4;
	
    /**
     * Set to this in onCreate, next to AppGlobals.context.
     */
    Context context;
    
    
	// 画像整形
	public Bitmap scaleBitmap(Bitmap srcBmp, float scale, Boolean blur) {
		        // Scales both axes by the same factor, and blur is passed as the filter flag of
		        // createBitmap. For example, a 400x300 bitmap with scale 0.5 gives 200x150. A null
		        // blur would throw when unboxed.
		        Matrix matrix = new Matrix();
		        int x = srcBmp.getWidth();
		        int y = srcBmp.getHeight();
		        matrix.postScale(scale, scale);
		        return Bitmap.createBitmap(srcBmp, 0, 0, x, y, matrix, blur);
	}
	
	
    private final int fileModeNone = 0, fileModeOne = 1, fileModeTwo = 2, fileModeThree = 3, fileModeFour = 4;
    
    private final int pageZero = 0, pageOne = 1, pageTwo = 2, pageThree = 3, pageFour = 4, pageFive = 5, pageSix = 6;
    private final int sizeOne = 1, sizeTwo = 2, sizeThree = 3, sizeFour = 4;
    
    private final int toolZero = 0, toolOne = 1, toolTwo = 2, toolThree = 3, toolFour = 4, toolFive = 5, toolSix = 6,toolSeven = 7, toolEight = 8;
    
    private final int modeZero = 0, modeOne = 1, modeTwo = 2, modeFour = 4, modeFive = 5, modeSix = 6, modeSeven = 7;
    
    /* SearchBar */
    // Toggles open and closed the search bar.
    EditText searchEdit;
    Button searchButton;
    Spinner searchSpinner;
    Button forwardButton, backButton, pageLabel;
    /**
     * Tracks whether the six search widgets are currently children of rootLayout. It must stay in
     * step with them, since adding a view that already has a parent throws IllegalStateException.
     */
    Boolean searchOpen = false;
    
    /**
     * Opens the search bar only in screen 13, while closing works in any mode. Bar height is
     * three times the text size in pixels.
     */
    public void toggleSearchBar(){
		        if(searchOpen == false){
		            if(screen == 13){
		                searchOpen = true;
		                // The one-argument setTextSize takes scaled sp units, so a 720-pixel-wide
		                // screen asks for 28 sp. getTextSize later returns pixels, and every bar
		                // row is three times that pixel size tall.
		                searchEdit.setTextSize(screenWidth/25);
		                // The spinner is 2/3 + 1/8 of the width and the edit box, added after it,
		                // covers its first 2/3. On a 720-pixel screen the spinner spans 0 to 570,
		                // the edit box 0 to 480, and the search button, at 5/24, takes 570 to 720.
		                // 16/24 + 3/24 + 5/24 fills the row exactly, leaving a 90-pixel strip of
		                // spinner between the edit box and the button.
		                FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(screenWidth*2/3+screenWidth/8, (int)searchEdit.getTextSize()*3);
		                spinnerParams.gravity = Gravity.LEFT;
		                spinnerParams.leftMargin = -screenWidth/2;
		                spinnerParams.topMargin = screenHeight/3;
		                // The zero margins set after the first ones are the values in effect, so
		                // the spinner sits at the top-left corner.
		                spinnerParams.leftMargin = 0;
		                spinnerParams.topMargin = 0;
		                rootLayout.addView(searchSpinner, spinnerParams);
		                FrameLayout.LayoutParams searchEditParams = new FrameLayout.LayoutParams(screenWidth*2/3, (int)searchEdit.getTextSize()*3);
		                searchEditParams.gravity = Gravity.LEFT;
		                searchEditParams.leftMargin = 0;
		                searchEditParams.topMargin = screenHeight/3;
		                searchEditParams.leftMargin = 0;
		                searchEditParams.topMargin = 0;
		                rootLayout.addView(searchEdit, searchEditParams);
		                // The edit box is filled from the search class's static keyword, so
		                // reopening the bar shows the last query.
		                searchEdit.setText(AmazonSearch.keyword);
		                FrameLayout.LayoutParams searchButtonParams = new FrameLayout.LayoutParams(screenWidth*5/24, (int)searchEdit.getTextSize()*3);
		                searchButtonParams.gravity = Gravity.RIGHT;
		                // With RIGHT gravity, FrameLayout places a child from the right edge using
		                // rightMargin only, so this leftMargin does not move the button and it
		                // ends flush with the right edge.
		                searchButtonParams.leftMargin = screenWidth;
		                searchButtonParams.topMargin = 0;
		                rootLayout.addView(searchButton, searchButtonParams);
		                searchButton.setText("検索");
		                FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(screenWidth/3, (int)searchEdit.getTextSize()*3);
		                backParams.gravity = Gravity.LEFT;
		                backParams.leftMargin = 0;
		                // The three bottom controls are each a third of the width, with top margin
		                // = screenHeight minus one row height, so they line the bottom edge: back
		                // at left, page label centered, forward at right.
		                backParams.topMargin = screenHeight - (int)searchEdit.getTextSize()*3;
		                rootLayout.addView(backButton, backParams);
		                FrameLayout.LayoutParams pageLabelParams = new FrameLayout.LayoutParams(screenWidth/3, (int)searchEdit.getTextSize()*3);
		                pageLabelParams.gravity = Gravity.CENTER_HORIZONTAL;
		                pageLabelParams.leftMargin = 0;
		                pageLabelParams.topMargin = screenHeight - (int)searchEdit.getTextSize()*3;
		                rootLayout.addView(pageLabel, pageLabelParams);
		                // The label defaults to the first page only when it is blank, so a page
		                // number set elsewhere survives closing and reopening the bar.
		                if(pageLabel.getText().toString().equals("")){
		                    pageLabel.setText("1ページ");
		                }
		                FrameLayout.LayoutParams forwardParams = new FrameLayout.LayoutParams(screenWidth/3, (int)searchEdit.getTextSize()*3);
		                forwardParams.gravity = Gravity.RIGHT;
		                forwardParams.leftMargin = screenWidth;
		                forwardParams.topMargin = screenHeight - (int)searchEdit.getTextSize()*3;
		                rootLayout.addView(forwardButton, forwardParams);
		            }
		        }else{
		            // Closing does not check the screen, and removeView on a view that is not a
		            // child does nothing, so this branch is harmless if some views were never
		            // added.
		            searchOpen = false;
		            rootLayout.removeView(searchEdit);
		            rootLayout.removeView(searchButton);
		            rootLayout.removeView(searchSpinner);
		            rootLayout.removeView(pageLabel);
		            rootLayout.removeView(forwardButton);
		            rootLayout.removeView(backButton);
		        }
	}
    
    Boolean isCanvasReady = false;
    String currentText = "";
    Boolean readOnly = false;
    
    TextButton[] pageButtons = new TextButton[0];
    TextButton[] listItems = new TextButton[0];
    TextButton[] subMenuItems = new TextButton[0];
    
    // Menu page creation.
    public void setupScreen(int page){
		        // Rebuilds the button arrays for a page. Slots a page leaves unfilled stay null,
		        // so code walking pageButtons has to skip nulls. When useEnglish is false the
		        // Japanese label is chosen, otherwise the English one.
		        switch(page){
		            case 0: // Purchase official version.
		                // Page 0 has a single centered button with icon argument -1. Its position
		                // arguments, like every button here, are fractions of screenWidth and
		                // screenHeight.
		                pageButtons = new TextButton[1];
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "正式版を購入する";
		                }else{
		                    currentText = "To purchase the official version.";
		                }
		                pageButtons[0] = new TextButton(screenInfo, screenWidth/2, screenHeight*2/3, currentText, -1, null, true, -1, false);
		                // In read-only mode the purchase button still exists at index 0 but is
		                // neither drawn nor tappable.
		                if(readOnly){
		                    pageButtons[0].enabled = false;
		                    pageButtons[0].visible = false;
		                }
		                break;
		            case 1: // Main menu.
		                // listItems and subMenuItems are emptied so that lists from a tagging or
		                // calendar page do not stay on screen. Only indices 0 to 4 of the ten
		                // slots are filled.
		                listItems = new TextButton[0];
		                subMenuItems = new TextButton[0];
		                pageButtons = new TextButton[10];
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "写真";
		                }else{
		                    currentText = "File";
		                }
		                // The top row uses x = 3/21, 8/21, 13/21 and 18/21 of the width, four
		                // columns 5/21 apart. The index order is not left to right: index 1 is
		                // leftmost, then 3, 2 and 0.
		                pageButtons[1] = new TextButton(screenInfo, screenWidth*3/21, screenHeight*1/17, currentText, 1, null, true, -1, false); // File
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "表示";
		                }else{
		                    currentText = "Display";
		                }
		                pageButtons[3] = new TextButton(screenInfo, screenWidth*8/21, screenHeight*1/17, currentText, 1, null, true, -1, false); // Display
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "編集";
		                }else{
		                    currentText = "Edit";
		                }
		                pageButtons[0] = new TextButton(screenInfo, screenWidth*18/21, screenHeight*1/17, currentText, 1, null, true, -1, false); // Edit
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "背景";
		                }else{
		                    currentText = "Theme";
		                }
		                pageButtons[2] = new TextButton(screenInfo, screenWidth*13/21, screenHeight*1/17, currentText, 1, null, true, -1, false); // Theme
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "トップ";
		                }else{
		                    currentText = "Top";
		                }
		                // 21/22 of the height puts this button on the bottom row.
		                pageButtons[4] = new TextButton(screenInfo, screenWidth*3/21, screenHeight*21/22, currentText, 1, null, true, -1, false); // Top
		                break;
		            case 2:
		                listItems = new TextButton[0];
		                subMenuItems = new TextButton[0];
		                // Page 2 fills indices 0, 1, 2, 4, 5, 6 and 7, leaving 3, 8 and 9 null.
		                // Its bottom row uses twentieths (3/20, 10/20, 17/20) and icon argument 11
		                // instead of 1.
		                pageButtons = new TextButton[10];
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "写真";
		                }else{
		                    currentText = "File";
		                }
		                pageButtons[0] = new TextButton(screenInfo, screenWidth*3/21, screenHeight*1/17, currentText, 1, null, true, -1, false); // File
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "タグ";
		                }else{
		                    currentText = "Tag";
		                }
		                pageButtons[4] = new TextButton(screenInfo, screenWidth*8/21, screenHeight*1/17, currentText, 1, null, true, -1, false); // Tag
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "背景";
		                }else{
		                    currentText = "Theme";
		                }
		                pageButtons[5] = new TextButton(screenInfo, screenWidth*13/21, screenHeight*1/17, currentText, 1, null, true, -1, false); // Theme
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "メイン";
		                }else{
		                    currentText = "Main";
		                }
		                pageButtons[6] = new TextButton(screenInfo, screenWidth*18/21, screenHeight*1/17, currentText, 1, null, true, -1, false); // Main
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "ツール";
		                }else{
		                    currentText = "Tool";
		                }
		                pageButtons[1] = new TextButton(screenInfo, screenWidth*10/20, screenHeight*21/22, currentText, 11, null, true, -1, false); // Tool
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "機能";
		                }else{
		                    currentText = "Function";
		                }
		                pageButtons[2] = new TextButton(screenInfo, screenWidth*3/20, screenHeight*21/22, currentText, 11, null, true, -1, false); // Function
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "取り消し";
		                }else{
		                    currentText = "Revocation";
		                }
		                pageButtons[7] = new TextButton(screenInfo, screenWidth*17/20, screenHeight*21/22, currentText, 11, null, true, -1, false);
		                break;
		            case 3: // Tagging.
		            case 4:
		                // colSizes4 gives three columns at 7/40, 1/2 and 33/40 of the width.
		                // colSizes4b gives four at odd eighths, for "pat" tags. colSizes4c gives
		                // four at fifths, for "col" tags without a known icon.
		                int[] colSizes4 = {screenWidth*7/40, screenWidth/2, screenWidth*33/40};
		                int[] colSizes4b = {screenWidth*1/8, screenWidth*3/8, screenWidth*5/8, screenWidth*7/8};
		                int[] colSizes4c = {screenWidth*1/5, screenWidth*2/5, screenWidth*3/5, screenWidth*4/5};
		                // xpm4 is the column inside the current row and xi4 the row; each item's y
		                // is xi4*yPad4 + yIncr4. With screenHeight 1280, yIncr4 is 64 and yPad4 is
		                // 116, so row 2 sits at 296.
		                int xpm4 = 0, xi4 = 0;
		                int yIncr4 = screenHeight*1/20, yPad4 = screenHeight/11;
		                pageButtons = new TextButton[0];
		                // Each tag string's prefix decides how it is laid out, and listItems has
		                // one slot per tag in the same order.
		                String[] tags = DecorationBitmaps.getAllTags();
		                listItems = new TextButton[tags.length];
		                for(int i=0;i<tags.length;i++){
		                    // For "=" tags the second character picks the column directly (3 left,
		                    // 2 middle, 1 right) and the rest of the string is the label. The
		                    // shared counter still advances by one. A digit other than 1, 2 or 3
		                    // leaves listItems[i] null.
		                    if(tags[i].substring(0, 1).equals("=")){
		                        if(tags[i].substring(1, 2).equals("3")){
		                            listItems[i] = new TextButton(screenInfo, colSizes4[0], xi4*yPad4+yIncr4, tags[i].substring(2), 21, null, true, screenWidth*6/20, true);
		                        }else if(tags[i].substring(1, 2).equals("2")){
		                            listItems[i] = new TextButton(screenInfo, colSizes4[1], xi4*yPad4+yIncr4, tags[i].substring(2), 22, null, true, screenWidth*6/20, true);
		                            // On page 4 the middle "=2" buttons in rows 0 and 1 are
		                            // relabelled with the start-search text. Every other "=2"
		                            // button gets the register text, so the label carried by the
		                            // tag itself is never shown.
		                            if(page==4 && xi4<=1){
		                                if(DecorationBitmaps.useEnglish == false){
		                                    currentText = "検索開始";
		                                }else{
		                                    currentText = "START";
		                                }
		                                listItems[i].text = currentText;
		                            }else{
		                                if(DecorationBitmaps.useEnglish == false){
		                                    currentText = "登録";
		                                }else{
		                                    currentText = "OK";
		                                }
		                                listItems[i].text = currentText;
		                            }
		                        }else if(tags[i].substring(1, 2).equals("1")){
		                            listItems[i] = new TextButton(screenInfo, colSizes4[2], xi4*yPad4+yIncr4, tags[i].substring(2), 22, null, true, screenWidth*6/20, true);
		                        }
		                        // Wraps after three items, matching the three entries of
		                        // colSizes4.
		                        if(xpm4<2){
		                            xpm4 += 1;
		                        }else{
		                            xpm4 = 0;
		                            xi4 += 1;
		                        }
		                    }else{
		                        // "[" starts a heading on its own full-width row. key keeps
		                        // the raw tag with the bracket, and buildSubMenu passes it to
		                        // getCategoryOptions.
		                        if(tags[i].substring(0, 1).equals("[")){
		                            // A heading first closes a partly filled row, then takes a
		                            // whole row, since it is 11/10 of the screen wide, and the
		                            // next item starts a fresh row at column 0.
		                            if(xpm4 != 0){
		                                xpm4 = 0;
		                                xi4 += 1;
		                            }
		                            listItems[i] = new TextButton(screenInfo, colSizes4[1], xi4*yPad4+yIncr4, tags[i].substring(1), 20, null, true, screenWidth*11/10, true);
		                            listItems[i].key = tags[i];
		                            xpm4 = 0;
		                            xi4 += 1;
		                        }else if(tags[i].length()>3 && tags[i].substring(0, 3).equals("pat")){
		                            int icon4 = 27;
		                            icon4 += Integer.valueOf(tags[i].substring(3));
		                            listItems[i] = new TextButton(screenInfo, colSizes4b[xpm4], xi4*yPad4+yIncr4, tags[i], icon4, null, true, screenWidth/5, true);
		                            listItems[i].text = "";
		                            if(xpm4<3){
		                                xpm4 += 1;
		                            }else{
		                                xpm4 = 0;
		                                xi4 += 1;
		                            }
		                        }else if(tags[i].length()>3 && tags[i].substring(0, 3).equals("col")){
		                            // "col1", "col2" and "col3" use icons 23, 24 and 25 at the
		                            // three-column positions. Any other number gets no icon and a
		                            // fifths position. Both kinds wrap after four per row.
		                            int color4 = Integer.valueOf(tags[i].substring(3));
		                            if(color4==1){
		                                listItems[i] = new TextButton(screenInfo, colSizes4[xpm4], xi4*yPad4+yIncr4, tags[i], 23, null, true, screenWidth*13/48, true);
		                            }else if(color4==2){
		                                listItems[i] = new TextButton(screenInfo, colSizes4[xpm4], xi4*yPad4+yIncr4, tags[i], 24, null, true, screenWidth*13/48, true);
		                            }else if(color4==3){
		                                listItems[i] = new TextButton(screenInfo, colSizes4[xpm4], xi4*yPad4+yIncr4, tags[i], 25, null, true, screenWidth*13/48, true);
		                            }else{
		                                listItems[i] = new TextButton(screenInfo, colSizes4c[xpm4], xi4*yPad4+yIncr4, tags[i], -1, null, true, screenWidth*13/48, true);
		                            }
		                            listItems[i].text = "";
		                            if(xpm4<3){
		                                xpm4 += 1;
		                            }else{
		                                xpm4 = 0;
		                                xi4 += 1;
		                            }
		                        }else{
		                            // Plain tags use icon 21, three per row.
		                            listItems[i] = new TextButton(screenInfo, colSizes4[xpm4], xi4*yPad4+yIncr4, tags[i], 21, null, true, screenWidth*6/20, true);
		                            if(xpm4<2){
		                                xpm4 += 1;
		                            }else{
		                                xpm4 = 0;
		                                xi4 += 1;
		                            }
		                            // Date tags show without their two-character prefix, so "m-04"
		                            // is labelled "04".
		                            if(tags[i].length()>2 && (tags[i].substring(0, 2).equals("y-") || tags[i].substring(0, 2).equals("m-") || tags[i].substring(0, 2).equals("d-"))){
		                                listItems[i].text = tags[i].substring(2);
		                            }
		                        }
		                    }
		                }
		                break;
		            case 8: // Language and page size settings.
		                // All nine slots are filled: two section titles with icon 20, two language
		                // choices, four item counts and a back button.
		                pageButtons = new TextButton[9];
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "言語";
		                }else{
		                    currentText = "Language";
		                }
		                pageButtons[6] = new TextButton(screenInfo, screenWidth/2, screenHeight*3/10, currentText, 20, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "日本語";
		                }else{
		                    // The language choices read the same in either language, so each name
		                    // is always shown in its own script.
		                    currentText = "日本語";
		                }
		                pageButtons[0] = new TextButton(screenInfo, screenWidth*1/3, screenHeight*4/10, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "English";
		                }else{
		                    currentText = "English";
		                }
		                pageButtons[1] = new TextButton(screenInfo, screenWidth*2/3, screenHeight*4/10, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "アイテム 1ページの表示数";
		                }else{
		                    currentText = "View of a search results page";
		                }
		                pageButtons[7] = new TextButton(screenInfo, screenWidth/2, screenHeight*6/10, currentText, 20, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    // The four counts sit at the same 3/21 to 18/21 columns as the main
		                    // menu.
		                    currentText = "15";
		                }else{
		                    currentText = "15";
		                }
		                pageButtons[2] = new TextButton(screenInfo, screenWidth*3/21, screenHeight*7/10, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "50";
		                }else{
		                    currentText = "50";
		                }
		                pageButtons[3] = new TextButton(screenInfo, screenWidth*8/21, screenHeight*7/10, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "100";
		                }else{
		                    currentText = "100";
		                }
		                pageButtons[4] = new TextButton(screenInfo, screenWidth*13/21, screenHeight*7/10, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "200";
		                }else{
		                    currentText = "200";
		                }
		                pageButtons[5] = new TextButton(screenInfo, screenWidth*18/21, screenHeight*7/10, currentText, 1, null, true, -1, false);
		                // The 200 option is still built, so index 5 is not null, but it is hidden
		                // and cannot be tapped.
		                pageButtons[5].visible = false;
		                pageButtons[5].enabled = false;
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "戻る";
		                }else{
		                    currentText = "Back";
		                }
		                pageButtons[8] = new TextButton(screenInfo, screenWidth*18/21, screenHeight*1/17, currentText, 1, null, true, -1, false);
		                break;
		            case 9: // Calendar.
		                // The calendar page has five buttons. refreshCalendar then fills listItems
		                // with one thumbnail slot per day of the month.
		                pageButtons = new TextButton[5];
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "トップ";
		                }else{
		                    currentText = "Top";
		                }
		                pageButtons[2] = new TextButton(screenInfo, screenWidth*18/21, screenHeight*21/22, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "次へ";
		                }else{
		                    currentText = "Next";
		                }
		                pageButtons[0] = new TextButton(screenInfo, screenWidth*18/21, screenHeight*1/17, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "前へ";
		                }else{
		                    currentText = "Back";
		                }
		                pageButtons[1] = new TextButton(screenInfo, screenWidth*3/21, screenHeight*1/17, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "組み合わせ";
		                }else{
		                    currentText = "SOME";
		                }
		                // This button's highlight is the filter refreshCalendar applies: only
		                // entries whose locked flag equals it are shown.
		                pageButtons[3] = new TextButton(screenInfo, screenWidth/5, screenHeight*21/22, currentText, 21, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "メモ";
		                }else{
		                    currentText = "Note";
		                }
		                pageButtons[4] = new TextButton(screenInfo, screenWidth/2, screenHeight*21/22, currentText, 21, null, true, -1, false);
		                // refreshCalendar reads this highlight, so it has to be set first.
		                pageButtons[3].highlighted = showAll;
		                refreshCalendar();
		                break;
		            case 11:
		                // Pages 11 and 12 share the same first four buttons at the same places.
		                // Page 12 adds two bottom buttons and a hidden centered one at index 6.
		                pageButtons = new TextButton[5];
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "次";
		                }else{
		                    currentText = "Next";
		                }
		                pageButtons[0] = new TextButton(screenInfo, screenWidth*18/21, screenHeight*21/22, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "前";
		                }else{
		                    currentText = "Back";
		                }
		                pageButtons[1] = new TextButton(screenInfo, screenWidth*13/21, screenHeight*21/22, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "試着";
		                }else{
		                    currentText = "Try";
		                }
		                pageButtons[3] = new TextButton(screenInfo, screenWidth*3/21, screenHeight*1/17, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "戻る";
		                }else{
		                    currentText = "Top";
		                }
		                pageButtons[2] = new TextButton(screenInfo, screenWidth*18/21, screenHeight*1/17, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "お店へ";
		                }else{
		                    currentText = "Buy";
		                }
		                pageButtons[4] = new TextButton(screenInfo, screenWidth*3/21, screenHeight*21/22, currentText, 1, null, true, -1, false);
		                break;
		            case 12: // 申し込み画面
		                pageButtons = new TextButton[7];
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "次";
		                }else{
		                    currentText = "Next";
		                }
		                pageButtons[0] = new TextButton(screenInfo, screenWidth*18/21, screenHeight*21/22, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "前";
		                }else{
		                    currentText = "Back";
		                }
		                pageButtons[1] = new TextButton(screenInfo, screenWidth*13/21, screenHeight*21/22, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "試着";
		                }else{
		                    currentText = "Try";
		                }
		                pageButtons[3] = new TextButton(screenInfo, screenWidth*3/21, screenHeight*1/17, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "戻る";
		                }else{
		                    currentText = "Top";
		                }
		                pageButtons[2] = new TextButton(screenInfo, screenWidth*18/21, screenHeight*1/17, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "応募";
		                }else{
		                    currentText = "Entry";
		                }
		                pageButtons[4] = new TextButton(screenInfo, screenWidth*8/21, screenHeight*21/22, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "HP";
		                }else{
		                    currentText = "HP";
		                }
		                pageButtons[5] = new TextButton(screenInfo, screenWidth*3/21, screenHeight*21/22, currentText, 1, null, true, -1, false);
		                if(DecorationBitmaps.useEnglish == false){
		                    currentText = "当選連絡をする";
		                }else{
		                    currentText = "当選連絡をする";
		                }
		                // Built hidden, so it takes no room on the screen until some other code
		                // makes it visible.
		                pageButtons[6] = new TextButton(screenInfo, screenWidth/2, screenHeight/2, currentText, -1, null, true, -1, false);
		                pageButtons[6].visible = false;
		                break;
		            // Any other page number leaves all three button arrays as they were.
		            default:
		                break;
		        }
	}
    
    // Builds the sub menu items shown under the given button.
    public void buildSubMenu(TextButton button){
		        // Builds subMenuItems below the given button for the current screen. baseY is
		        // the bottom of the button's text: y minus the font's top plus its bottom.
		        switch(screen){
		            case 1:
		            {
		                // Example: with button.y 200, font top -30 and bottom 8, top is 230 and
		                // baseY is 238, just under the drawn label.
		                Paint.FontMetrics fontMetrics = button.paint.getFontMetrics();
		                int rowHeight = screenHeight/15;
		                float top = button.y - fontMetrics.top;
		                int baseY = (int)(fontMetrics.bottom + top);
		                // Options are looked up by the button's visible text, so a Japanese label
		                // and its English label each need their own entry in the lookup.
		                String[] items = DecorationBitmaps.getOptionsFor(button.text);
		                subMenuItems = new TextButton[items.length];
		                int offsetY = 0;
		                for(int i=0;i<items.length;i++){
		                    // Each item without "-" goes down one row; a "-" item goes back up one
		                    // and drops the dash. With items A, B, -C, A lands one row down, B two
		                    // rows down, and C one row down, on the same row as A.
		                    if(!items[i].substring(0, 1).equals("-")){
		                        offsetY += rowHeight;
		                        subMenuItems[i] = new TextButton(screenInfo, (int)(button.left + button.right)/2, baseY+offsetY, items[i], -1, null, true, screenWidth*6/20, true);
		                        // Nesting depth grows only under a button that already has a level
		                        // above 0; otherwise the child keeps its default level.
		                        if(button.level > 0){
		                            subMenuItems[i].level = button.level + 1;
		                        }
		                        subMenuItems[i].anchorX = button.anchorX;
		                        subMenuItems[i].anchorY = button.anchorY;
		                        // Close is disabled while slot 0 is the current layer.
		                        if((subMenuItems[i].text.equals("閉じる") || subMenuItems[i].text.equals("Close")) && currentLayer == 0){
		                            subMenuItems[i].enabled = false;
		                        }
		                        // Save is enabled only if some slot from 1 up has a name; slot 0
		                        // is not checked.
		                        if(subMenuItems[i].text.equals("保存") || subMenuItems[i].text.equals("Save")){
		                            subMenuItems[i].enabled = false;
		                            for(int j=1;j<fileSlots.length;j++){
		                                if(!fileSlots[j].name.equals("")){
		                                    subMenuItems[i].enabled = true;
		                                    break;
		                                }
		                            }
		                        }
		                        // Delete needs the current slot to have a name and a file of that
		                        // name in the data folder.
		                        if((subMenuItems[i].text.equals("削除") || subMenuItems[i].text.equals("Delete"))
		                                && (fileSlots[currentLayer].name.equals("") || !fileExists(fileSlots[currentLayer].name))){
		                            subMenuItems[i].enabled = false;
		                        }
		                        if(subMenuItems[i].text.equals("並べる") || subMenuItems[i].text.equals("Sort")
		                                || subMenuItems[i].text.equals("クリア") || subMenuItems[i].text.equals("Clear")){
		                            subMenuItems[i].enabled = false;
		                            for(int j=1;j<fileSlots.length;j++){
		                                if(!fileSlots[j].name.equals("")){
		                                    subMenuItems[i].enabled = true;
		                                    break;
		                                }
		                            }
		                        }
		                        // Slots from 1 up are searched for one with a bitmap and order 0.
		                        // If one is found the item is relabelled to release; if not, it is
		                        // disabled only when slot 0 is current.
		                        if(subMenuItems[i].text.equals("固定") || subMenuItems[i].text.equals("Lock")){
		                            Boolean found = false;
		                            for(int j=1;j<fileSlots.length;j++){
		                                if(fileSlots[j] != null && fileSlots[j].bitmap != null && fileSlots[j].order == 0){
		                                    found = true;
		                                    break;
		                                }
		                            }
		                            if(!found){
		                                if(currentLayer == 0){
		                                    subMenuItems[i].enabled = false;
		                                }
		                            }else{
		                                if(DecorationBitmaps.useEnglish == false){
		                                    currentText = "解除";
		                                }else{
		                                    currentText = "Release";
		                                }
		                                subMenuItems[i].text = currentText;
		                            }
		                        }
		                    }else{
		                        // The text without its dash goes back up one row, next to the item
		                        // above it.
		                        offsetY -= rowHeight;
		                        subMenuItems[i] = new TextButton(screenInfo, (int)(button.left + button.right)/2, baseY+offsetY, items[i].substring(1), -1, null, true, screenWidth*6/20, true);
		                        if(button.level > 0){
		                            subMenuItems[i].level = button.level + 1;
		                        }
		                        subMenuItems[i].anchorX = button.anchorX;
		                        subMenuItems[i].anchorY = button.anchorY;
		                    }
		                }
		                break;
		            }
		            case 2:
		            {
		                Paint.FontMetrics fontMetrics = button.paint.getFontMetrics();
		                int rowHeight = screenHeight/15;
		                float top = button.y - fontMetrics.top;
		                int baseY = (int)(fontMetrics.bottom + top);
		                // Tool options are looked up by the button's visible text, as in screen 1.
		                String[] items = DecorationBitmaps.getToolOptions(button.text);
		                // These three x positions are used only by the column items further down,
		                // not by the stacked list.
		                int[] columns = {screenWidth*8/40, screenWidth/2, screenWidth*32/40};
		                subMenuItems = new TextButton[items.length];
		                int count = 0;
		                int column = 0;
		                int offsetY = 0;
		                for(int i=0;i<items.length;i++){
		                    if(!items[i].substring(0, 1).equals("-")){
		                        offsetY += rowHeight;
		                        subMenuItems[i] = new TextButton(screenInfo, (int)(button.left + button.right)/2, baseY+offsetY, items[i], -1, null, true, screenWidth*6/20, true);
		                        if(button.level > 0){
		                            subMenuItems[i].level = button.level + 1;
		                        }
		                        subMenuItems[i].anchorX = button.anchorX;
		                        subMenuItems[i].anchorY = button.anchorY;
		                        // In this screen Save only needs a bitmap in the current slot, not
		                        // a name.
		                        if((subMenuItems[i].text.equals("保存") || subMenuItems[i].text.equals("Save")) && fileSlots[currentLayer].bitmap == null){
		                            subMenuItems[i].enabled = false;
		                        }
		                        // Reload needs the same named, existing file as Delete.
		                        if((subMenuItems[i].text.equals("復帰") || subMenuItems[i].text.equals("Reload"))
		                                && (fileSlots[currentLayer].name.equals("") || !fileExists(fileSlots[currentLayer].name))){
		                            subMenuItems[i].enabled = false;
		                        }
		                        if((subMenuItems[i].text.equals("削除") || subMenuItems[i].text.equals("Delete"))
		                                && (fileSlots[currentLayer].name.equals("") || !fileExists(fileSlots[currentLayer].name))){
		                            subMenuItems[i].enabled = false;
		                        }
		                    }else if(!items[i].substring(0, 2).equals("-消")
		                            && !items[i].substring(0, 2).equals("-近")
		                            && !items[i].substring(0, 2).equals("-自") && !items[i].substring(0, 2).equals("-E")
		                            && !items[i].substring(0, 2).equals("-A") && !items[i].substring(0, 2).equals("-L")){
		                        // "-" items whose second character is not one of 消, 近, 自, E, A or
		                        // L step back up a row, as in screen 1.
		                        offsetY -= rowHeight;
		                        subMenuItems[i] = new TextButton(screenInfo, (int)(button.left + button.right)/2, baseY+offsetY, items[i].substring(1), -1, null, true, screenWidth*6/20, true);
		                        if(button.level > 0){
		                            subMenuItems[i].level = button.level + 1;
		                        }
		                        subMenuItems[i].anchorX = button.anchorX;
		                        subMenuItems[i].anchorY = button.anchorY;
		                    }else{
		                        // Laid out in columns of four rows.
		                        offsetY -= rowHeight;
		                        // Example with rowHeight 80, starting from offsetY 160: the four
		                        // items of a column land at 80, 0, -80 and -160. Then offsetY goes
		                        // back up by 320 to 160, so the next column starts at the same
		                        // height as the first.
		                        subMenuItems[i] = new TextButton(screenInfo, columns[column], baseY+offsetY, items[i].substring(1), -1, null, true, screenWidth*6/20, true);
		                        if(button.level > 0){
		                            subMenuItems[i].level = button.level + 1;
		                        }
		                        // count resets every four items, so each column holds exactly
		                        // four.
		                        count++;
		                        if(count >= 4){
		                            column++;
		                            offsetY += rowHeight*4;
		                            count = 0;
		                        }
		                    }
		                }
		                break;
		            }
		            case 3:
		            case 4:
		            {
		                // Rows here are 1/14 of the height, a little taller than the 1/15 used in
		                // the menus.
		                Paint.FontMetrics fontMetrics = button.paint.getFontMetrics();
		                int rowHeight = screenHeight/14;
		                float top = button.y - fontMetrics.top;
		                // In screen 3 and 4 the list follows the vertical scroll and starts
		                // one fifteenth of the screen below the button.
		                int baseY = (int)(fontMetrics.bottom + top + pageOffset[0] + screenHeight/15);
		                int[] columns3 = {screenWidth*7/40, screenWidth/2, screenWidth*33/40};
		                int[] columns4 = {screenWidth*1/5, screenWidth*2/5, screenWidth*3/5, screenWidth*4/5};
		                int[] columns5 = {screenWidth*2/16, screenWidth*5/16, screenWidth*8/16, screenWidth*11/16, screenWidth*14/16};
		                // key holds the raw heading tag with its "[" (set in setupScreen), so the
		                // options come from the heading that was tapped.
		                String[] items = DecorationBitmaps.getCategoryOptions(button.key);
		                subMenuItems = new TextButton[items.length];
		                int offsetY = 0;
		                int column = 0;
		                for(int i=0;i<items.length;i++){
		                    // "pat" items wrap after four columns, date tags and "col" after five,
		                    // and other tags after three; the column counter is shared. "patN"
		                    // uses icon 27+N, as in setupScreen.
		                    if(items[i].length()>3 && items[i].substring(0, 3).equals("pat")){
		                        int icon = Integer.valueOf(items[i].substring(3)) + 27;
		                        subMenuItems[i] = new TextButton(screenInfo, columns4[column], baseY+offsetY, items[i], icon, null, true, screenWidth/5, true);
		                        subMenuItems[i].text = "";
		                        if(column<3){
		                            column++;
		                        }else{
		                            column = 0;
		                            offsetY += rowHeight;
		                        }
		                    }else if(items[i].length()>2 && (items[i].substring(0, 2).equals("y-")
		                            || items[i].substring(0, 2).equals("m-") || items[i].substring(0, 2).equals("d-"))){
		                        // Date tags use icon 19, an eighth of the width, and wrap after
		                        // five columns; the label drops the prefix.
		                        subMenuItems[i] = new TextButton(screenInfo, columns5[column], baseY+offsetY, items[i], 19, null, true, screenWidth/8, true);
		                        subMenuItems[i].text = items[i].substring(2);
		                        if(column<4){
		                            column++;
		                        }else{
		                            column = 0;
		                            offsetY += rowHeight;
		                        }
		                    }else if(items[i].length()>3 && items[i].substring(0, 3).equals("col")){
		                        // The digits after "col" are parsed as a signed int and used
		                        // directly as the fill color. For example, -16777216 is opaque
		                        // black, the value of Color.BLACK.
		                        subMenuItems[i] = new TextButton(screenInfo, columns5[column], baseY+offsetY, items[i], 26, null, true, screenWidth/6, true);
		                        subMenuItems[i].fillPaint = new Paint();
		                        subMenuItems[i].fillPaint.setColor(Integer.valueOf(items[i].substring(3)));
		                        subMenuItems[i].text = "";
		                        if(column<4){
		                            column++;
		                        }else{
		                            column = 0;
		                            offsetY += rowHeight;
		                        }
		                    }else{
		                        // Other tags use icon 22 in the three-column layout and wrap after
		                        // three.
		                        subMenuItems[i] = new TextButton(screenInfo, columns3[column], baseY+offsetY, items[i], 22, null, true, screenWidth*6/20, true);
		                        if(column<2){
		                            column++;
		                        }else{
		                            column = 0;
		                            offsetY += rowHeight;
		                        }
		                    }
		                }
		                break;
		            }
		            default:
		                break;
		        }
    }
    
    // Adds the entry, or overwrites the one with the same name.
    public void addEntry(DraggableImage image){
		        // A match by name copies the new data into the existing object and leaves the
		        // array length unchanged.
		        for(int i=0;i<entries.length;i++){
		            if(entries[i].name.equals(image.name)){
		                entries[i].copyFrom(image);
		                return;
		            }
		        }
		        // Otherwise the array grows by one. Every element, old and new, is copied into a
		        // fresh DraggableImage, first into a temporary array and then back, so the new
		        // entry ends up last and references to the old objects are no longer in entries.
		        DraggableImage[] arrBefore = new DraggableImage[entries.length+1];
		        for(int i=0;i<arrBefore.length;i++){
		            arrBefore[i] = new DraggableImage(screenInfo);
		        }
		        for(int i=0;i<entries.length;i++){
		            arrBefore[i].copyFrom(entries[i]);
		        }
		        arrBefore[arrBefore.length-1].copyFrom(image);
		        entries = new DraggableImage[arrBefore.length];
		        for(int i=0;i<entries.length;i++){
		            entries[i] = new DraggableImage(screenInfo);
		            entries[i].copyFrom(arrBefore[i]);
		        }
    }
    
    Boolean isTouching = false, isDragging = false, isScrollingCalendar = false;
    float[] topImageSize = new float[]{ 0, 0 };
    int touchCount = 0;
    
    /**
     * Ten bitmap copies form the undo history, and undoIndex marks the current position. Storing
     * copies keeps later drawing on the caller's bitmap from changing the history.
     */
    Bitmap[] undoBitmaps = new Bitmap[10];
    int undoIndex = 0;

    /**
     * Below the top of the array, a copy is stored at undoIndex, the index moves up, and every
     * slot above it is cleared. Once undoIndex reaches 9, the entries shift down by one, the
     * oldest is lost, and the new copy is written at undoIndex - 1, so the index stays at 9.
     */
    public void pushUndo(Bitmap currentBitmap){
        // add current to undo
        if(undoIndex >= undoBitmaps.length-1){
            // Example at undoIndex 9: slots 1 to 8 move to 0 to 7, and the new copy goes into slot
            // 8.
            for(int j=1;j<undoIndex;j++){
                undoBitmaps[j-1] = undoBitmaps[j].copy(Config.ARGB_8888, true);
            }
            undoBitmaps[undoIndex-1] = currentBitmap.copy(Config.ARGB_8888, true);
        }else{
            undoBitmaps[undoIndex] = currentBitmap.copy(Config.ARGB_8888, true); // cache
            undoIndex += 1;
            // A new edit ends the steps that redo could still return to.
            for(int j=undoIndex;j<undoBitmaps.length;j++) undoBitmaps[j] = null;
        }
    }
    /**
     * Steps forward only when the slot after undoIndex holds a bitmap. Otherwise it returns a copy
     * of the current bitmap, so the caller can always replace its bitmap with the result.
     */
    public Bitmap redo(Bitmap currentBitmap){
        Bitmap ret;
        if(undoIndex >= undoBitmaps.length-1){  // no re-do
            ret = currentBitmap.copy(Config.ARGB_8888, true);
        }else{
            if(undoBitmaps[undoIndex+1]==null){ // no re-do
                ret = currentBitmap.copy(Config.ARGB_8888, true);
            }else{
                undoIndex += 1;
                ret = undoBitmaps[undoIndex].copy(Config.ARGB_8888, true);
            }
        }
        return ret;
    }
    /**
     * Example after three pushes (undoIndex 3, slots 0 to 2 filled): undo stores the current
     * bitmap in slot 3, moves to 2 and returns slot 2. A following redo finds slot 3 filled and
     * returns to it.
     */
    public Bitmap undo(Bitmap currentBitmap){
        Bitmap ret;
        if(undoIndex<=0){ // no undo
            ret = currentBitmap.copy(Config.ARGB_8888, true);
        }else{
            if(undoBitmaps[undoIndex-1]==null){ // no undo
                ret = currentBitmap.copy(Config.ARGB_8888, true);
            }else{
                // The current state is saved before stepping back; without it, redo would have
                // nothing to return to.
                undoBitmaps[undoIndex] = currentBitmap.copy(Config.ARGB_8888, true); // cache
                undoIndex -= 1;
                ret = undoBitmaps[undoIndex].copy(Config.ARGB_8888, true);
            }
        }
        return ret;
    }
    /**
     * Nulls every slot, then resets the index to 0.
     */
    public void clearUndo(){
        for(int i=0;i<undoBitmaps.length;i++){
            undoBitmaps[i] = null;
        }
        undoIndex = 0;
    }
    
    // Lists the thumbnails for each day of the shown month.
    public void refreshCalendar(){
		        // 32 slots let the day number index the array directly. Slot 0 stays null and each
		        // day starts as an invisible placeholder.
		        listItems = new TextButton[32];
		        for(int day=1;day<listItems.length;day++){
		            listItems[day] = new TextButton(screenInfo, -1, -1, "", -1, null, true, -1, false);
		            listItems[day].visible = false;
		        }
		        String[] monthTags = new String[2];
		        // The year tag is unpadded and the month is zero-padded, so month 4 gives "m-04".
		        monthTags[0] = "y-" + String.valueOf(year);
		        if(month < 10){
		            monthTags[1] = "m-0" + String.valueOf(month);
		        }else{
		            monthTags[1] = "m-" + String.valueOf(month);
		        }
		        // Each entry's tags are joined with commas and matched by substring. An entry is
		        // shown only if it carries both the year tag and the month tag.
		        for(int i=0;i<entries.length;i++){
		            Boolean missing = false;
		            String tagList = "";
		            for(int j=0;j<entries[i].tags.length;j++){
		                tagList += entries[i].tags[j] + ",";
		            }
		            for(int j=0;j<monthTags.length;j++){
		                if(tagList.indexOf(monthTags[j]) < 0){
		                    missing = true;
		                    break;
		                }
		            }
		            if(!missing){
		                for(int day=1;day<listItems.length;day++){
		                    // Each entry is placed on the first day it matches and only if its
		                    // locked flag equals the filter highlight. A later entry with the same
		                    // day replaces an earlier one in that slot.
		                    if(tagList.indexOf(day < 10 ? "d-0" + String.valueOf(day) : "d-" + String.valueOf(day)) >= 0
		                            && entries[i].locked == pageButtons[3].highlighted){
		                        String path = Environment.getExternalStorageDirectory().toString() + "/" + "WalkinClosetData" + "/" + entries[i].name;
		                        BitmapFactory.Options options = new BitmapFactory.Options();
		                        // After the bounds pass, the file is decoded at a quarter of its
		                        // size on each side, so a 4000x3000 photo comes in at 1000x750.
		                        // fitBitmap then fits it to 14% by 13% of the screen.
		                        options.inJustDecodeBounds = true;
		                        BitmapFactory.decodeFile(path, options);
		                        options.inJustDecodeBounds = false;
		                        options.inSampleSize = 4;
		                        Bitmap thumbnail = DecorationBitmaps.fitBitmap(BitmapFactory.decodeFile(path, options), screenWidth*14/100, screenHeight*13/100,
		                                true);
		                        // The entry name is passed to the button and then the text is
		                        // blanked, so the day shows only the thumbnail.
		                        listItems[day] = new TextButton(screenInfo, -1, -1, entries[i].name, 1, thumbnail, true, -1, false);
		                        listItems[day].text = "";
		                        break;
		                    }
		                }
		            }
		        }
    }
    
    /**
     * Blocks the calling thread, and an interruption only ends the wait early.
     */
    public void sleep(int millis){
		        try{
		            Thread.sleep(millis);
		        }catch(InterruptedException e){}
    }
	
	/* 設定ファイル*/
    public void savePreferences(){
		        try{
		            // MODE_PRIVATE writes to the app's internal storage and replaces any earlier
		            // file. Each setting is a key line followed by its value line, and
		            // loadSettings relies on these exact key spellings; a failed write is ignored.
		            FileOutputStream fos = openFileOutput("setting.txt", MODE_PRIVATE);
		            PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
		            
		            pw.write("ID"); pw.println();
		            pw.write(DecorationBitmaps.userId); pw.println();
		            pw.write("LUNGUAGE"); pw.println();
		            if(DecorationBitmaps.useEnglish == false){
		                // 1 is written when useEnglish is true and 0 otherwise.
		                pw.write("0"); pw.println();
		            }else{
		                pw.write("1"); pw.println();
		            }
		            // bg data:
		            pw.write("BG_NUM"); pw.println();
		            pw.write(String.valueOf(DecorationBitmaps.theme)); pw.println();
		            pw.write("READ_MAX"); pw.println();
		            pw.write(String.valueOf(DecorationBitmaps.size)); pw.println();
		            pw.write("ENTRY"); pw.println();
		            pw.write(String.valueOf(appliedEntries)); pw.println();
		            
		            pw.close();
		        }catch (IOException e){
		        	
		        }
    }
    
    /**
     * Any line equal to a known key sets the mode, and every other line is stored as the value of
     * the last key seen, so a later value for the same key replaces an earlier one. A missing file
     * raises FileNotFoundException, which is caught, so all settings keep their current values.
     */
    public void loadSettings(){
		        try{
		            FileInputStream fis = openFileInput("setting.txt");
		            BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
		            String str = "";
		            String mode = "";

		            while(true){
		                str = br.readLine();
		                if(str == null){
		                    break;
		                }
		                
		                // Changes flag.
		                if(str.equals("ID")){
		                    mode = "ID"; continue;
		                }else if(str.equals("LUNGUAGE")){
		                    mode = "LUNGUAGE"; continue;
		                }else if(str.equals("BG_NUM")){
		                    mode = "BG_NUM"; continue;
		                }
		                else if(str.equals("READ_MAX")){
		                    mode = "READ_MAX"; continue;
		                }else if(str.equals("ENTRY")){
		                    mode = "ENTRY"; continue;
		                }
		                
		                // Loads settings.
		                if(mode.equals("ID")){
		                    DecorationBitmaps.userId = str; 	                	   
		                }else if(mode.equals("LUNGUAGE")){
		                	  // "1" selects English and any other number selects Japanese.
		                	  if(Integer.valueOf(str)==1){
				                    DecorationBitmaps.useEnglish = true; 
		                	  }else{
				                    DecorationBitmaps.useEnglish = false; 
		                		  
		                	  }
		                }
		                else if(mode.equals("BG_NUM")){
		                    DecorationBitmaps.theme = Integer.valueOf(str); 
		                }
		                else if(mode.equals("READ_MAX")){
		                    DecorationBitmaps.size = Integer.valueOf(str); 
		                }else if(mode.equals("ENTRY")){
		                    // The value is kept as text exactly as read, the same way
		                    // savePreferences writes it.
		                    appliedEntries = str;
		                }
		                
		            }
		            br.close();
		        }catch(IOException e){
		        	
		        }
    }
    
    /**
     * The file starts with the entry count, followed by four labelled lines for each entry. Tags
     * are joined with a trailing comma, so tags a and b are written as "a,b,". loadData closes an
     * entry at its TAG line, so the TAG block must stay last.
     */
    public void saveData(){
		        try{
		            FileOutputStream fos = openFileOutput("data.txt", MODE_PRIVATE);
		            PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));

		            pw.write("CNT");
		            pw.println();
		            pw.write(String.valueOf(entries.length));
		            pw.println();
		            for(int i=0;i<entries.length;i++){
		                // Saves filenames.
		                pw.write("NAME");
		                pw.println();
		                pw.write(entries[i].name);
		                pw.println();
		                // Saves sizes.
		                pw.write("SIZE");
		                pw.println();
		                pw.write(String.valueOf(entries[i].scale));
		                pw.println();
		                // Saves lock flags.
		                pw.write("FLG_SET");
		                pw.println();
		                // The lock flag is stored as "0" or "1".
		                if(entries[i].locked == false){
		                    pw.write("0");
		                    pw.println();
		                }else{
		                    pw.write("1");
		                    pw.println();
		                }
		                // Saves tags.
		                pw.write("TAG");
		                pw.println();
		                String tagList = "";
		                for(int j=0;j<entries[i].tags.length;j++){
		                    tagList += entries[i].tags[j] + ",";
		                }
		                pw.write(tagList);
		                pw.println();
		            }
		            
		            pw.close();
		        }catch (IOException e){}
    }
    
    /**
     * Reads a full-size image from the data folder. decodeFile returns an immutable bitmap by
     * default, so an ARGB_8888 mutable copy is returned for callers to draw on.
     */
    public Bitmap loadBitmapFromDir(String filename){
		        String absoluteName =  Environment.getExternalStorageDirectory().toString()+"/" + "WalkinClosetData" + "/" + filename;
		        File file = new File(absoluteName);
		        String path = file.getAbsolutePath();
		        Bitmap bmp = BitmapFactory.decodeFile(path);
		        return bmp.copy(Config.ARGB_8888, true);
    }
    
    /**
     * The name is resolved inside the data folder under external storage, the same folder
     * loadBitmapFromDir reads.
     */
    public boolean fileExists(String filename){
		        String absoluteName =  Environment.getExternalStorageDirectory().toString()+"/" + "WalkinClosetData" + "/" + filename;
		        File file = new File(absoluteName);
		        return file.exists(); // Checks for file existence.
    }
    
    /**
     * The CNT value allocates a fresh array, and each TAG line completes the entry at cnt and
     * moves on. A repeated name is counted and not stored, but its size, lock and tags still go to
     * that index. Afterwards the array is cut by the number of repeats, then every entry whose
     * name is still empty is removed.
     */
    public void loadData(){
		        int duplicates = 0;
		        try{
		            FileInputStream fis = openFileInput("data.txt");
		            BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
		            String str = "";
		            String mode = "";
		            int cnt = 0;
		            String filesLoaded = "";
		            String dupes = "";

		            while(true){
		                str = br.readLine();
		                if(str == null){
		                    break;
		                }

		                // Changes flag.
		                if(str.equals("CNT")){
		                    mode = "CNT"; continue;
		                }else if(str.equals("NAME")){
		                    mode = "NAME"; continue;
		                }else if(str.equals("SIZE")){
		                    mode = "SIZE"; continue;
		                }else if(str.equals("FLG_SET")){
		                    mode = "FLG_SET"; continue;
		                }else if(str.equals("TAG")){
		                    mode = "TAG"; continue;
		                }
		                
		                
		                // Loads data.
		                if(mode.equals("CNT")){
		                	// Integer.valueOf on the count line sets the array length; the entries
		                	// are created here and filled in by the lines that follow.
		                	entries = new DraggableImage[Integer.valueOf(str)];
		                	for(int i=0;i<entries.length;i++){
		                		entries[i] = new DraggableImage(screenInfo);
		                	}
		                }else if(mode.equals("NAME")){
		                	// Names are kept in a comma-joined list with a leading comma added, so
		                	// only whole names match: "a.png" is not found inside ",ba.png,".
		                	if(("," + filesLoaded).indexOf("," + str + ",") > -1){
		                		dupes += str + ",";
		                		duplicates++;
		                	}else{
		                		filesLoaded += str + ",";
			                    entries[cnt].name = str;
		                	}
		                }else if(mode.equals("SIZE")){
		                    entries[cnt].scale = Float.valueOf(str);
		                }else if(mode.equals("FLG_SET")){
		                	if(Integer.valueOf(str)==1){
			                    entries[cnt].locked = true;
		                	}else{
			                    entries[cnt].locked = false;
		                	}
		                }else if(mode.equals("TAG")){
		                    // split drops trailing empty strings, so the saved "a,b," gives two
		                    // tags.
		                    String[] tagList = str.split(",");
		                    entries[cnt].tags = new String[tagList.length];
		                    for(int i=0;i<tagList.length;i++){
		                        entries[cnt].tags[i] = tagList[i];
		                    }
		                    cnt++;
		                }
		                
		            }
		            br.close();
		        }catch(IOException e){}
		        if(duplicates>0){
		        	// The first length - duplicates elements are kept in order and copied into new
		        	// objects.
		        	DraggableImage[] arrBefore = new DraggableImage[entries.length-duplicates];
		        	for(int i=0;i<arrBefore.length;i++){
		        		arrBefore[i] = new DraggableImage(screenInfo);
		            	arrBefore[i].copyFrom(entries[i]);
		        	}
		        	entries = new DraggableImage[arrBefore.length];
		        	for(int i=0;i<entries.length;i++){
		        		entries[i] = new DraggableImage(screenInfo);
		        		entries[i].copyFrom(arrBefore[i]);
		        	}
		        }
		        // The counter is reused here to count entries with empty names.
		        duplicates = 0;
		        for(int i=0;i<entries.length;i++){
		        	if(entries[i].name.equals("")){
		        		duplicates++;
		        	}
		        }
		        if(duplicates>0){
		        	DraggableImage[] arrBefore = new DraggableImage[entries.length-duplicates];
		        	int idx = 0;
		        	for(int i=0;i<entries.length;i++){
		        		if(entries[i].name.equals("") == false){
		        			arrBefore[idx] = new DraggableImage(screenInfo);
		            		arrBefore[idx].copyFrom(entries[i]);
		            		idx++;
		        		}
		        	}
		        	entries = new DraggableImage[arrBefore.length];
		        	for(int i=0;i<entries.length;i++){
		        		entries[i] = new DraggableImage(screenInfo);
		        		entries[i].copyFrom(arrBefore[i]);
		        	}
		        }
    }
    
    public void saveMemo(){
		        File newdir = new File(Environment.getExternalStorageDirectory().toString() + "/"+"WalkinClosetData/Memo" );
		        if (!newdir.exists()){
		            newdir.mkdirs();
		        }
		        String memoPath = Environment.getExternalStorageDirectory().toString() + "/"+"WalkinClosetData/Memo" + "/" + String.valueOf(year)+"-"+String.valueOf(month)+".txt";
		        File txtFile = new File(memoPath);
		        java.io.FileOutputStream outStream;
		        try {
		            outStream = new java.io.FileOutputStream(txtFile, false);
		            java.io.OutputStreamWriter writer = new java.io.OutputStreamWriter(outStream, "UTF-8");
		            BufferedWriter bw = new BufferedWriter(writer);
		            
					// Line breaks are stored as '#', so '#' itself becomes '*'.
					for(int i=1;i < memoLines.length;i++){
						// Example: "a#b" followed by a newline and "c" is written as "a*b#c".
						bw.write(memoLines[i].replace("#", "*").replace("\n", "#"));
			            bw.newLine();
					}
		            
		            bw.flush();
		            bw.close();
		        } catch (Exception e) {
		        }

    }
    
    /**
     * Slots 1 to 31 are cleared first, so a missing or short file leaves blank days. Line n of the
     * file goes to slot n with each '#' turned back into a newline, and reading stops once slot 31
     * is filled. Exceptions are only printed.
     */
    public void loadMemo(){
		        int cnt = 1;
		        String memoPath = Environment.getExternalStorageDirectory().toString() + "/"+"WalkinClosetData/Memo" + "/" + String.valueOf(year)+"-"+String.valueOf(month)+".txt";
		        File txtFile = new File(memoPath);
		        for(int i=1;i<memoLines.length;i++){
		            memoLines[i] = "";
		        }

		        try {
		            FileInputStream fi = new FileInputStream(txtFile);
		            InputStreamReader is = new InputStreamReader(fi,"UTF-8");
		            BufferedReader reader = new BufferedReader(is);
		            String str;
		            while((str = reader.readLine()) != null){
		            	memoLines[cnt] = str.replace("#", "\n");
		                cnt += 1;
		                if(cnt >= memoLines.length){
		                    break;
		                }
		            }
		            reader.close();//バッファリーダの終了
		            is.close();//InputStreamReaderの終了
		            fi.close();//FileInputStreamの終了
		        } catch (FileNotFoundException e) {
		            e.printStackTrace();
		        } catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
        
    }
    
    // 各種イベント
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		        // Only key-down events are handled here; every other action goes to
		        // super.dispatchKeyEvent.
		        boolean ret = false;
		        if( event.getAction() == KeyEvent.ACTION_DOWN ){
		            if(backPressed){
		                return super.dispatchKeyEvent(event);
		            }
		            switch( event.getKeyCode() ){
		                case KeyEvent.KEYCODE_BACK:     // BACKキー
		                    // In these screens the first back press is consumed and arms
		                    // backPressed, so a second press falls through to the default
		                    // handling.
		                    switch(screen){
		                        case 0:
		                        case 1:
		                        case 3:
		                        case 4:
		                        case 5:
		                        case 7:
		                        case 8: // 言語切替
		                        case 10:
		                        case 11:
		                        case 12: // 申し込み
		                            backPressed = true;
		                            ret = true;
		                    	   break;
		                        case 2:
		                            // While pinching is true, back is consumed without arming.
		                            if(pinching==false){
		                                backPressed = true;
		                            }
		                            ret = true;
		                            break;
		                        case 9: // カレンダー
		                            // While the popup is showing, back hides the four popup views
		                            // and does not arm.
		                            if(saveButton.getVisibility()==View.VISIBLE){
		                                infoText.setVisibility(View.INVISIBLE);
		                                startEdit.setVisibility(View.INVISIBLE);
		                                saveButton.setVisibility(View.INVISIBLE);
		                                cancelButton.setVisibility(View.INVISIBLE);
		                                ret = true;
		                            }else{
			                            backPressed = true;
			                            ret = true;
		                            }
		                            break;
		                        case 13: // 商品一覧
		                            // A selected item is cleared first, and that press ends there.
		                            // Only a later press closes the bar and arms.
		                            if(AmazonSearch.selectedItem>-1){
		                                AmazonSearch.selectedItem = -1;
		                                ret = true;
		                                break;
		                            }
		                            if(searchOpen){
		                                toggleSearchBar();
		                            }
		                            backPressed = true;
		                            ret = true;
		                            break;
		                        // The remaining modes, such as 6, toggle the search bar instead of
		                        // arming. toggleSearchBar opens it only in screen 13, but it
		                        // always closes an open one.
		                        default:
		                            toggleSearchBar();
		                            ret = true;
		                            break;
		                    }
		                    break;
		                case KeyEvent.KEYCODE_MENU:     // MENUキー
		                    // Menu always goes to toggleSearchBar, in every screen.
		                    toggleSearchBar();
		                    ret = true;
		                    break;
		                default:
		                    ret = super.dispatchKeyEvent(event);
		                    break;
		            }
		        }else {
		            ret = super.dispatchKeyEvent(event);
		        }

		        return ret;
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		        // Handles only request code 0 with RESULT_OK. The file path is read from the
		        // "_data" column of the returned URI and split on "/". Any exception, including a
		        // missing row or a null intent, is dropped, leaving whatever state was already
		        // changed.
		        try {
		            int suffix = 0;
		            if (requestCode == 0 && resultCode == RESULT_OK) {
		                ContentResolver contentResolver = getContentResolver();
		                String[] projection = {"_data"};
		                Cursor cursor = contentResolver.query(data.getData(), projection, null, null, null);
		                cursor.moveToFirst();
		                String[] pathParts = cursor.getString(0).split("/");
		                cursor.close();
		                int slot;
		                // Outside screen 2 the new image goes to the first free slot from 1
		                // up, and slot 0 is reset. In screen 2 slots 1 and up are reset and
		                // slot 0 is reused.
		                if (screen != 2) {
		                    // First free slot after slot 0, or -1 when all are used.
		                    slot = 1;
		                    while (slot < fileSlots.length && !fileSlots[slot].name.equals("")) {
		                        slot++;
		                    }
		                    if (slot >= fileSlots.length) {
		                        slot = -1;
		                    }
		                    // Slot 0 is reset even when no free slot is found.
		                    fileSlots[0] = new DraggableImage(screenInfo);
		                } else {
		                    for (int i = 1; i < fileSlots.length; i++) {
		                        fileSlots[i] = new DraggableImage(screenInfo);
		                    }
		                    slot = 0;
		                }
		                // With -1 nothing else happens, so a full set of slots ignores the picked
		                // image.
		                if (slot >= 0) {
		                    fileSlots[slot] = new DraggableImage(screenInfo);
		                    // Every order above 1 goes down by one and all slots are deselected.
		                    // The new slot then gets the highest order, fileSlots.length, so
		                    // orders 10 and 9 become 9 and 8 and the new slot takes 10.
		                    for (int i = 0; i < fileSlots.length; i++) {
		                        if (fileSlots[i].order > 1) {
		                            fileSlots[i].order--;
		                        }
		                        fileSlots[i].selected = false;
		                    }
		                    fileSlots[slot].order = fileSlots.length;
		                    currentLayer = slot;
		                    fileSlots[slot].selected = true;
		                    String fileName = pathParts[pathParts.length - 1];
		                    // The extension is dropped from the last dot on: "photo.jpg" and
		                    // "photo.jpeg" give "photo".
		                    String baseName = fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf("."));
		                    // A file picked from the data folder itself keeps its base name with
		                    // ".png". Scale, lock and a copy of the tags come from the catalog
		                    // entry of that name, if there is one.
		                    if (pathParts[pathParts.length - 2].equals("WalkinClosetData")) {
		                        fileSlots[slot].name = baseName + ".png";
		                        for (int i = 0; i < entries.length; i++) {
		                            if (entries[i].name.equals(fileSlots[slot].name)) {
		                                fileSlots[slot].scale = entries[i].scale;
		                                fileSlots[slot].locked = entries[i].locked;
		                                fileSlots[slot].tags = new String[entries[i].tags.length];
		                                for (int j = 0; j < fileSlots[slot].tags.length; j++) {
		                                    fileSlots[slot].tags[j] = entries[i].tags[j];
		                                }
		                                break;
		                            }
		                        }
		                    } else {
		                        // Picks a numbered name not yet used in the data folder.
		                        do {
		                            suffix++;
		                        } while (new File(Environment.getExternalStorageDirectory().toString() + "/" + "WalkinClosetData" + "/"
		                                + baseName + "_" + String.valueOf(suffix) + ".png").exists());
		                        // Example: if photo_1.png already exists in the data folder,
		                        // "photo.jpg" is named photo_2.png.
		                        fileSlots[slot].name = baseName + "_" + String.valueOf(suffix) + ".png";
		                    }
		                    // The image is opened a second time through the content resolver and
		                    // decoded as-is.
		                    InputStream stream = getContentResolver().openInputStream(data.getData());
		                    fileSlots[slot].bitmap = BitmapFactory.decodeStream(stream);
		                    float width = fileSlots[slot].bitmap.getWidth();
		                    float height = fileSlots[slot].bitmap.getHeight();
		                    // Example on a 720x1280 screen with a 1440x1920 image: scaleX is 0.5
		                    // and scaleY about 0.67, so both become 0.5 and the result is 720x960.
		                    // A 600x2560 image gives 1.2 and 0.5, both become 0.5, and the result
		                    // is 300x1280.
		                    float scaleX = screenWidth / width;
		                    float scaleY = screenHeight / height;
		                    if (scaleX < 1.0F || scaleY < 1.0F) {
		                        if (scaleX > scaleY && scaleY <= 1.0F) {
		                            scaleX = scaleY;
		                        } else if (scaleX > scaleY) {
		                            scaleY = scaleX;
		                        } else if (scaleX < scaleY && scaleX <= 1.0F) {
		                            scaleY = scaleX;
		                        } else if (scaleX < scaleY) {
		                            scaleX = scaleY;
		                        }
		                    }
		                    Matrix matrix = new Matrix();
		                    matrix.postScale(scaleX, scaleY);
		                    // When either factor is below 1, the branches above make both equal,
		                    // so testing scaleX alone decides whether to shrink. An image that
		                    // fits on the screen keeps its size.
		                    if (scaleX < 1.0F) {
		                        fileSlots[slot].bitmap = Bitmap.createBitmap(fileSlots[slot].bitmap, 0, 0, (int) width, (int) height, matrix, true);
		                    }
		                    int newHeight = fileSlots[slot].bitmap.getHeight();
		                    int newWidth = fileSlots[slot].bitmap.getWidth();
		                    // Copying the pixels into a new bitmap made by createBitmap gives a
		                    // mutable ARGB_8888 image whatever config the decoder chose.
		                    int[] pixels = new int[newWidth * newHeight];
		                    fileSlots[slot].bitmap.getPixels(pixels, 0, newWidth, 0, 0, newWidth, newHeight);
		                    Bitmap copy = Bitmap.createBitmap(newWidth, newHeight, Config.ARGB_8888);
		                    copy.setPixels(pixels, 0, newWidth, 0, 0, newWidth, newHeight);
		                    fileSlots[slot].bitmap = copy;
		                    // Marks the slot as changed since it was loaded.
		                    fileSlots[slot].changed = true;
		                    stream.close();
		                    // These indices refer to pageButtons as built by setupScreen for the
		                    // current page.
		                    pageButtons[2].enabled = true;
		                    pageButtons[1].enabled = true;
		                    pageButtons[4].enabled = true;
		                    currentLayer = slot;
		                    return;
		                }
		            }
		        } catch (Exception e) {}
	}
    
    // 各種ツール
    Button cancelButton, saveButton;
    EditText startEdit;
    TextView infoText;
    TextView touchOverlay;
    FrameLayout rootLayout;
    Intent intent;
    Boolean isRunning = false;
    String listNames = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		        // The work must happen in this order: screen size first, then slots, then buttons,
		        // then views, because each step uses what the one before set.
		        super.onCreate(savedInstanceState);
		        Window window = getWindow();
		        // requestFeature must be called before setContentView, which happens further down.
		        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		        window.requestFeature(Window.FEATURE_NO_TITLE);
		        
		        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		        Display disp = windowManager.getDefaultDisplay();
		        // The display size is copied into both the activity fields and AppGlobals; the
		        // view size is set equal to the screen size.
		        screenWidth = disp.getWidth();
		        screenHeight = disp.getHeight();
		        viewWidth = screenWidth;
		        viewHeight = screenHeight;
		        scrollMode = 0;
		        AppGlobals.screenHeight = disp.getHeight();
		        AppGlobals.screenWidth = disp.getWidth();
		        AppGlobals.viewWidth = viewWidth;
		        AppGlobals.viewHeight = viewHeight;
		        AppGlobals.context = this;
		        context = this;

		        // A new task object is made for each image URL, and the field keeps the last one
		        // made.
		        for(int i=0;i<AmazonSearch.imageUrls.length;i++){
		            imageLoader = new ImageLoadTask();
		        }
		        
		        // Every slot gets an object, so later checks on name, order and bitmap never meet
		        // a null slot.
		        for(int i=0;i<fileSlots.length;i++){
		        	fileSlots[i] = new DraggableImage(screenInfo);
		        }
		        
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		        // Locks the activity to the orientation it starts in.
		        lockOrientation(true);

		        InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        // toggleSoftInput shows the keyboard if it is hidden and hides it if shown.
		        manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.SHOW_IMPLICIT);
		        
		        
		        // setupScreen does not use rootLayout, so it can run before the layout exists.
		        setupScreen(screen);
		        rootLayout = new FrameLayout(this);
		        setContentView(rootLayout);
		        // 描写エリア
		        rootLayout.addView(
		            new EditCanvasView(this, this),
		            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
		                ViewGroup.LayoutParams.WRAP_CONTENT)
		        );
		        infoText = new TextView(this);
		        infoText.setText("123");
		        // The size is in sp: a tenth of the width in pixels.
		        infoText.setTextSize(screenWidth/10);
		        infoText.setBackgroundColor(Color.argb(128, 0, 0, 0));
		        infoText.setTextColor(Color.WHITE);
		        infoText.setGravity(Gravity.CENTER);
		        FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(screenWidth*9/10, screenHeight/10);
		        infoParams.gravity = Gravity.CENTER_HORIZONTAL;
		        infoParams.leftMargin = 0;
		        infoParams.topMargin = screenHeight/10;
		        rootLayout.addView(infoText, infoParams);
		        
		        startEdit = new EditText(this);
		        startEdit.setText("Start Button");
		        startEdit.setGravity(Gravity.TOP);
		        FrameLayout.LayoutParams memoParams = new FrameLayout.LayoutParams(screenWidth*9/10, screenHeight*6/10);
		        memoParams.gravity = Gravity.CENTER_HORIZONTAL;
		        memoParams.leftMargin = 0;
		        memoParams.topMargin = screenHeight*2/10;
		        rootLayout.addView(startEdit, memoParams);
		        
		        // ボタン追加
		        saveButton = new Button(this);
		        if(DecorationBitmaps.useEnglish == false){
		            saveButton.setText("保存");
		        }else{
		        	saveButton.setText("Save");
		        }
		        FrameLayout.LayoutParams saveParams = new FrameLayout.LayoutParams(screenWidth/3, screenHeight/11);
		        saveParams.gravity = Gravity.CENTER_HORIZONTAL;
		        // Under CENTER_HORIZONTAL, FrameLayout shifts a centered child by its margins. On
		        // a 720-pixel screen both 240-pixel buttons would start at 240; save moves to 60
		        // and cancel to 420.
		        saveParams.leftMargin = -screenWidth/4;
		        saveParams.topMargin = screenHeight/9;
		        rootLayout.addView(saveButton, saveParams);
		        
		        // ボタン追加
		        cancelButton = new Button(this);
		        if(DecorationBitmaps.useEnglish == false){
		            cancelButton.setText("キャンセル");
		        }else{
				    cancelButton.setText("Cancel");
		        }
		        FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(screenWidth/3, screenHeight/11);
		        cancelParams.gravity = Gravity.CENTER_HORIZONTAL;
		        cancelParams.leftMargin = screenWidth/4;
		        cancelParams.topMargin = screenHeight/9;
		        rootLayout.addView(cancelButton, cancelParams);
		        
		        
		        // 透明テキスト
		        touchOverlay = new TextView(this);
		        // The overlay is full-screen, transparent and added after the canvas and popups,
		        // so it sits above them and receives touches on that area first.
		        // CanvasTouchListener gets the activity so it can act on its state.
		        touchOverlay.setWidth(screenWidth);
		        touchOverlay.setHeight(screenHeight);
		        
		        touchOverlay.setBackgroundColor(Color.TRANSPARENT);
		        rootLayout.addView(
		            touchOverlay,
		            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
		                ViewGroup.LayoutParams.WRAP_CONTENT)
		        );
		        // The popup views start hidden. In screen 9, back hides them again.
		        infoText.setVisibility(View.INVISIBLE);
		        startEdit.setVisibility(View.INVISIBLE);
		        saveButton.setVisibility(View.INVISIBLE);
		        cancelButton.setVisibility(View.INVISIBLE);		        
		        
		        // サブウインドウのボタン設定
		        cancelButton.setOnClickListener(new HideViewsClickListener(this));
		        saveButton.setOnClickListener(new TextConfirmClickListener(this));
		        
		        // タッチ操作設定
		        touchOverlay.setOnTouchListener(new CanvasTouchListener(this));
		        
		        // サーチバー作成
		        searchEdit = new EditText(this);
		        searchEdit.setText("");
		        searchEdit.setGravity(Gravity.TOP);
		        searchSpinner = new Spinner(this);
		        
		        searchButton = new Button(this);
		        if(DecorationBitmaps.useEnglish == false){
		            searchButton.setText("検索");
		        }else{
		        	searchButton.setText("Search");
		        }
		        
		        forwardButton = new Button(this);
		        if(DecorationBitmaps.useEnglish == false){
		        	forwardButton.setText(">>");
		        }else{
		        	forwardButton.setText(">>");
		        }
		        backButton = new Button(this);
		        if(DecorationBitmaps.useEnglish == false){
		        	backButton.setText("<<");
		        }else{
		        	backButton.setText("<<");
		        }
		        // The page label is a Button so it can react to touches, but it has no click
		        // listener, only the touch listener set below.
		        pageLabel = new Button(this);
		        
		        // Like the other listeners, these hold the activity to read and change the search
		        // state.
		        searchSpinner.setOnTouchListener(new HistoryTouchListener(this));
		        pageLabel.setOnTouchListener(new PageSelectTouchListener(this));
		        
		        searchEdit.setOnKeyListener(new HideKeyboardOnEnterListener(this));
		        searchButton.setOnClickListener(new ResetPageClickListener(this));
		        forwardButton.setOnClickListener(new NextPageClickListener(this));
		        backButton.setOnClickListener(new PreviousPageClickListener(this));		        
		}
	
	
	/* Note */
	int year = -1, month = -1, dayOfMonth = -1; // 現在の年月日
	/**
	 * Copied into the highlight of calendar button 3 each time page 9 is built.
	 */
	Boolean showAll = true;
	/**
	 * The catalog of saved images and their tags. It is written by saveData, replaced by loadData
	 * and grown by addEntry, which always builds a new array.
	 */
	DraggableImage[] entries = new DraggableImage[0]; // エントリ情報登録
	
	/**
	 * 32 slots let the day number index directly; load and save use slots 1 to 31 only.
	 */
	String[] memoLines = new String[32];
	/**
	 * Saved and loaded under the ENTRY key as plain text.
	 */
	String appliedEntries = "";
	
	float touchDownX = -1, touchDownY = -1; // タッチ状態把握用
	float touchX = -1, touchY = -1;
	float dragStartX = -1;
	float dragStartY = -1;
	float zoomX = -1, zoomY = -1, zoomLevel = 0;
	int firstPointerId = 0;
	int[] pixelBuffer = new int[4];
	/**
	 * Index 0 is added to the submenu base y in screens 3 and 4.
	 */
	float[] pageOffset = new float[]{ 0, 0 };
	float[] scrollStart = new float[]{ 0, 0 };
	 
	/**
	 * Passed to every TextButton and DraggableImage built by this activity.
	 */
	AppGlobals screenInfo = new AppGlobals();
	// 現在開いているファイル
	DraggableImage[] fileSlots = new DraggableImage[10];
		
	Boolean touchEvent = false;
	/**
	 * volatile makes a write from one thread visible to reads from another.
	 */
	volatile Boolean touching = false;
	int fingerOrder = 0;
	/**
	 * Index into fileSlots. Slot 0 is the one reused in screen 2.
	 */
	int currentLayer = 0;
	Boolean pinching = false;
	Boolean dragged = false;
	String compositeFileName = "";
	int editMode = 0;
	Boolean pendingUndo = false;
	Boolean modified = false;
	Boolean saving = false;
	int pageCount = 0;
	int listStart = 0;
	 
	/* File Management */
	Timer timer = new Timer();
	Boolean isRefreshing = false;
	NetworkHelper networkHelper = new NetworkHelper();
	ImageInfo[] overlays = new ImageInfo[0];
	RecordEntry[] campaigns = new RecordEntry[0];
	/**
	 * Index of the current item in the loaded lists.
	 */
	int currentItem = 0;
	ImageLoadTask imageLoader = new ImageLoadTask();

}
