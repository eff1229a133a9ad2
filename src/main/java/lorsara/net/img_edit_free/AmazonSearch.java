/*
 * Runs a product search against Amazon's Japanese apparel search, scrapes each result's title,
 * prices, image and shop links, free-shipping flag and rating out of the returned HTML into
 * parallel static arrays, and draws them as a four-column thumbnail grid with a popup for one
 * selected item. All state is static and shared: search() sizes and fills the arrays and builds
 * the popup buttons, drawResults() writes each item's grid offset into itemX/itemY and moves the
 * buttons, and handleTouch() hit-tests against those values, so a draw must come before touches
 * can hit anything. The search history is a comma-separated string kept in private app storage
 * under a HISTORY header line.
 */
package lorsara.net.img_edit_free;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class AmazonSearch {
	static int page = 1;
	static String keyword = "";
	static String pendingQuery = "";
	static String[] shopUrls = {};
	static String[] imageUrls = {};
	static String[] oldPrices = {};
	static String[] prices = {};
	static String[] titles = {};
	/**
	 * Each row holds two bitmaps: slot 0 is the grid thumbnail, slot 1 the larger popup image. A
	 * null array means no search has succeeded yet.
	 */
	static Bitmap[][] thumbnails = null;
	static float[] ratings = {};
	static Boolean[] freeShipping = {};
	static float zoomScale = 1;
	static int pageCount = 1;
	/**
	 * Offsets relative to the grid origin passed to drawResults, written on every draw; -1 until
	 * the item is first drawn.
	 */
	static int[] itemX = {};
	static int[] itemY = {};
	static int loadingIndex = -1;
	/**
	 * -1 means the grid is active; any other value is the index shown in the popup.
	 */
	static int selectedItem = -1;
	static Boolean[] highlighted = {};
	static TextButton closeButton,tryButton,shopButton;
	static DecorationBitmaps popupDecorations;
	/**
	 * Newest entry first, each entry followed by a comma.
	 */
	static String searchHistory = "ハット レディース,トップス レディース,ボトムス レディース,ソックス レディース,パンプス レディース,";
	/**
	 * Returns -1 when there is nothing to touch, 0 for no action, 1 after a highlight pass, 2 for
	 * the try button and 3 for the shop button. With up true it only updates highlights; with up
	 * false it selects an item or presses a popup button.
	 */
	public static int handleTouch(float x, float y, float viewLeft, float viewTop, Boolean up) {
		int action = 0;
		if ((keyword.equals("") && pendingQuery.equals("")) || thumbnails == null) return -1;
		// thumbnails are hit-tested in view coordinates, the popup buttons in screen coordinates
		float localX = x - viewLeft;
		float localY = y - viewTop;
		if (selectedItem < 0) {
			if (up) {
				for (int i = 0; i < thumbnails.length; i++) {
					if (thumbnails[i][0] == null) {
						highlighted[i] = false;
						continue;
					}
					// Strict comparisons, so a point exactly on a thumbnail's edge counts as a
					// miss.
					if (itemX[i] < localX && localX < itemX[i] + thumbnails[i][0].getWidth()
					&& itemY[i] < localY && localY < itemY[i] + thumbnails[i][0].getHeight()) {
						highlighted[i] = true;
					} else {
						highlighted[i] = false;
					}
				}
				// Returned even when nothing was hit, so the caller redraws the cleared
				// highlights.
				action = 1;
			} else {
				// If thumbnails overlap, the last one hit wins; every highlight is cleared either
				// way.
				for (int i = 0; i < thumbnails.length; i++) {
					if (thumbnails[i][0] != null
					&& itemX[i] < localX && localX < itemX[i] + thumbnails[i][0].getWidth()
					&& itemY[i] < localY && localY < itemY[i] + thumbnails[i][0].getHeight()) {
						selectedItem = i;
						zoomScale = 1;
					}
					highlighted[i] = false;
				}
			}
			
		} else {
			if (up) {
			} else {
				// Buttons are tested in the order close, try, shop; close only clears the
				// selection and returns 0.
				if (closeButton.containsPoint(x, y)) {
					selectedItem = -1;
				} else if (tryButton.containsPoint(x, y)) {
					action = 2;
				} else if (shopButton.containsPoint(x, y)) {
					action = 3;
				}
			}
		}
		return action;
	}
	/**
	 * Each float width is added into an int, so the fraction is dropped at every step: widths 10.6
	 * and 10.6 give 10, then 20.
	 */
	public static int measureText(String text, Paint paint) {
		int length = 0;
		if (text != "") {
			float[] widths = new float[text.length()];
			int ln = paint.getTextWidths(text, widths);
			for (int j = 0; j < ln; j++) {
				length += widths[j];
			}
		}
		return length;
	}
	/**
	 * Returns false when the encoded query is empty, the fetch yields nothing, or the page has no
	 * detail markers. The history is updated and saved before any of these checks.
	 */
	public static Boolean search(String search, int page) {
		String rawSearch = search;
		pendingQuery = "";
		String[] history = searchHistory.split(",");
		// Trimming happens before the new entry is added: 60 entries are cut to 50, and the new
		// one makes 51.
		if (history.length > 50) {
			searchHistory = "";
			for (int i = 0; i < 50; i++) {
				searchHistory += history[i] + ",";
			}
		}
		// Commas become spaces so one query cannot split into several history entries.
		search = search.replaceAll(",", " ");
		// The leading comma lets the first entry match too: history "a,b,c," with query "b"
		// becomes ",a,c," then "a,c," and finally "b,a,c,".
		searchHistory = ("," + searchHistory).replace("," + search + ",", ",").substring(1);
		searchHistory = search + "," + searchHistory;
		saveHistory();
		// Only ASCII and ideographic spaces are encoded; every other character is placed into the
		// query string unchanged.
		search = search.replaceAll(" ", "%20");
		search = search.replaceAll("\u3000", "%20");
		if (search.equals("")) return false;
		String result = NetworkHelper.fetchText("https://www.amazon.co.jp/s/ref=nb_sb_noss?__mk_ja_JP=カタカナ&url=search-alias%3Dapparel&page=" + page + "&field-keywords=" + search, "Shift-JIS");
		if (result == null || result.equals("")) return false;
		// The raw page is written over url/url.txt on external storage; any write failure is
		// ignored.
		File folder = new File(Environment.getExternalStorageDirectory().toString()+"/url");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		String file = Environment.getExternalStorageDirectory().toString()+"/url/" + "url.txt";
		File f = new File(file);
		try {
			FileOutputStream out = new FileOutputStream(f, false);
			OutputStreamWriter outputStreamWriter= new OutputStreamWriter(out, "UTF-8");
			BufferedWriter buff = new BufferedWriter(outputStreamWriter);
			buff.write(result);
			buff.flush();
			buff.close();
		} catch(Exception e) {
		}
		final int MAX_ITEM = 24;
		// Item count n is the number of detail markers in the page.
		int n = result.split("商品の詳細").length - 1;
		if (n < 1) return false;
		// Old results are replaced only from here on, once at least one item was found; the three
		// buttons sit at 3/20, 1/2 and 17/20 of the screen width.
		popupDecorations = new DecorationBitmaps(DecorationBitmaps.theme, new AppGlobals());
		tryButton = new TextButton(new AppGlobals(), AppGlobals.screenWidth*3/20, AppGlobals.screenHeight-AppGlobals.screenHeight/10, (!DecorationBitmaps.useEnglish ? "試着" : "Try"), 1, null, true, -1, false);
		shopButton = new TextButton(new AppGlobals(), AppGlobals.screenWidth/2, AppGlobals.screenHeight-AppGlobals.screenHeight/10, (!DecorationBitmaps.useEnglish ? "詳細" : "Shop"), 1, null, true, -1, false);
		closeButton = new TextButton(new AppGlobals(), AppGlobals.screenWidth*17/20, AppGlobals.screenHeight-AppGlobals.screenHeight/10, (!DecorationBitmaps.useEnglish ? "閉じる" : "Close"), 1, null, true, -1, false);
		AmazonSearch.page = page;
	    keyword = rawSearch;
	    loadingIndex = 0;
	    shopUrls = new String[n];
	    imageUrls = new String[n];
	    thumbnails = new Bitmap[n][2];
	    prices = new String[n];
	    oldPrices = new String[n];
	    titles = new String[n];
	    ratings = new float[n];
	    freeShipping = new Boolean[n];
	    itemX = new int[n];
	    itemY = new int[n];
	    highlighted = new Boolean[n];
		for (int i = 0; i < n; i++) {
			itemX[i] = -1;
			itemY[i] = -1;
			highlighted[i] = false;
			thumbnails[i][0] = null;
			thumbnails[i][1] = null;
		}
		// itemCount
		int iStart = result.indexOf("検索結果", 0) + 4;
		int iEnd = result.indexOf("件中", iStart);
		// When the end marker comes before the start, the empty string fails to parse and
		// pageCount becomes 99.
		String countStr = iEnd < iStart ? "" : result.substring(iStart, iEnd).replaceAll(",", "");
		try {
			// Rounded up: 50 results give 3 pages and 48 give 2. A count text that is missing or
			// does not parse falls back to 99 pages.
			pageCount = (Integer.valueOf(countStr) + MAX_ITEM - 1)/MAX_ITEM;
		} catch(NumberFormatException e) {
			pageCount = 99;
		}
		// flagExit stays false here, so the loop runs exactly n times.
		Boolean flagExit = false;
		int indexDetail = 0, indexCounter = 0;
		do {
			// Each item is anchored on the next occurrence of this marker, and every field below
			// is found by searching backward from it.
			indexDetail = result.indexOf("のみの商品を見る", indexDetail);
			// title
			iStart = result.lastIndexOf(">", indexDetail)+1;
			if (iStart < indexDetail && iStart > -1) {
				titles[indexCounter] = result.substring(iStart, indexDetail);
			}
			// price
			int iPrice = result.lastIndexOf("newPrice", indexDetail);
			int iPriceEnd = result.indexOf("</span>", iPrice);
			iStart = result.lastIndexOf(">", iPriceEnd) + 1;
			if (iStart < iPriceEnd && iStart > -1) {
				prices[indexCounter] = result.substring(iStart, iPriceEnd);
				imageUrls[indexCounter] = result.substring(iStart, iPriceEnd);
			}
			// prevPrice
			iEnd = result.indexOf("</strike>", iPrice);
			if (iEnd > 1 && iEnd < iPriceEnd) {
				iStart = result.lastIndexOf(">", iEnd) + 1;
				if (iStart < iEnd && iStart > -1) {
					oldPrices[indexCounter] = result.substring(iStart, iEnd);
					imageUrls[indexCounter] = result.substring(iStart, iEnd);
				}
			}
			// imageUrl
			iEnd = result.lastIndexOf(".jpg", result.lastIndexOf("商品の詳細", indexDetail)) + 4;
			iStart = result.lastIndexOf("http", iEnd);
			if (iStart < iEnd && iStart > -1) {
				imageUrls[indexCounter] = result.substring(iStart, iEnd);
			}
			// shopUrl
			iEnd = result.lastIndexOf(">", iStart);
			iStart = result.lastIndexOf("http", iEnd);
			if (iStart < iEnd && iStart > -1) {
				shopUrls[indexCounter] = result.substring(iStart, iEnd);
				shopUrls[indexCounter] = shopUrls[indexCounter].replaceAll("\"", "");
			}
			// free shipping
			if (iStart > result.lastIndexOf("通常配送無料", indexDetail)) {
				freeShipping[indexCounter] = false;
			} else {
				freeShipping[indexCounter] = true;
			}
			// rating
			if (iStart > result.lastIndexOf("5つ星のうち ", indexDetail)) {
				ratings[indexCounter] = 0;
			} else {
				iStart = result.lastIndexOf("5つ星のうち ", indexDetail) + 7;
				iEnd = result.indexOf("\"", iStart);
				if (iStart < iEnd && iStart > -1) {
						try {
							ratings[indexCounter] = Float.valueOf(result.substring(iStart, iEnd));
						} catch (NumberFormatException e) {
							ratings[indexCounter] = 0;
						}
				}
			}
			// Skips the eight-character anchor so the next search finds the following item.
			indexDetail += 8;
			indexCounter += 1;
		} while (!flagExit && indexCounter < n);
		return true;
	}
	public static void saveHistory() {
		try {
			// ファイルをオープンする。ファイルのパスはアプリごとのディレクトリになる。
			FileOutputStream out = new ContextWrapper(AppGlobals.context).openFileOutput("search_history.txt", Context.MODE_PRIVATE);
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
			writer.write("HISTORY");
			writer.println();
			writer.write(searchHistory);
			writer.println();
			writer.close();
		} catch (IOException e) {
		}
	}
	/**
	 * x and y are the grid origin on the canvas; alertMessages may be null.
	 */
	public static void drawResults(Canvas canvas, int x, int y, String[] alertMessages) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(AppGlobals.viewWidth/18);
		paint.setARGB(255, 128, 128, 128);
		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setARGB(255, 255, 192, 255);
		// Before any search, an alert replaces everything else; without one, the help text is
		// drawn instead.
		if (pendingQuery.equals("") && thumbnails == null && alertMessages != null) {
			drawAligned(canvas, alertMessages[0], AppGlobals.screenWidth/2, AppGlobals.screenHeight/2, "center", paint);
		} else if (pendingQuery.equals("") && thumbnails == null) {
			String[] helpText = new String[] {
					"", "", "～ 商品検索機能について ～", "", "Amazonの検索結果をカスタム表示して",
					"気になる商品と、登録済みのアイテムを","コーディネートする機能です。", "ご購入の目安になればと思います。",
					"検索結果を表示するだけなので、販売に","ついては一切関係ありません。",
					"初回におすすめ検索ワードが入ります。",
					"", "～\u3000重要\u3000～", "テスト機能なので正しく動作しない可能","性があります。", "表示される内容が間違っている可能性が","あります。",
					"ご購入の際は、必ずAmazonの情報を確","認してください。", "アフィリエイトではありません。", "",
					"テスト機能ということをご了承のうえ、","お使いください。", 
					"タッチすると、検索画面が表示されます。"
			};
			for (int i = 0; i < helpText.length; i++) {
				// Centers the block vertically: it starts half the total text height above the
				// middle, one text size per line.
				float start = AppGlobals.screenHeight/2 - paint.getTextSize() * helpText.length/2;
				drawAligned(canvas, helpText[i], 1, start + paint.getTextSize()*i, "left", paint);
			}
			return;
		}
		if (thumbnails != null) {
			paint.setARGB(255, 192, 128, 168);
			paint.setTextSize(AppGlobals.viewWidth/25);
			int c = 0;
			// Rows are rounded up, e.g. 10 items give 3 rows with 2 in the last; c still advances
			// past a missing thumbnail, leaving a gap.
			for (int i = 0; i < (thumbnails.length + 3)/4; i++) {
				for (int j = 0; j < 4 && c < thumbnails.length; j++) {
					if (thumbnails[c] != null && thumbnails[c][0] != null) {
						// Row i sits at width + i*(height + width/2), column j at j*width: a
						// 100x120 thumbnail in row 1, column 2 lands at x 200, y 270.
						itemY[c] = thumbnails[c][0].getWidth() + (i*(thumbnails[c][0].getHeight() + thumbnails[c][0].getWidth()/2));
						itemX[c] = j*thumbnails[c][0].getWidth();
						int iY = y + itemY[c];
						int iX = x + itemX[c];
						canvas.drawBitmap(thumbnails[c][0], iX, iY, paint);
						paint2.setARGB(255, 255, 192, 255);
						canvas.drawRect(iX, iY, iX + thumbnails[c][0].getWidth(), iY + thumbnails[c][0].getHeight(), paint2);
						if (highlighted[c]) {
							paint2.setARGB(255, 255, 255, 0);
							canvas.drawRect(iX+1, iY+1, iX + thumbnails[c][0].getWidth()-1, iY + thumbnails[c][0].getHeight()-1, paint2);
						}
						// A range such as "a-b" is drawn as "a～" over a second line holding b; the
						// shipping mark goes on the last part.
						if (oldPrices[c] == null || oldPrices[c].equals("")) {
							String[] s = prices[c].split("-");
							if (s.length == 1) {
								if (freeShipping[c]) s[0] += " ※";
								canvas.drawText(s[0], iX, iY + thumbnails[c][0].getHeight() + paint.getTextSize(), paint);
							} else {
								if (freeShipping[c]) s[1] += " ※";
								canvas.drawText(s[0] + "～", iX, iY + thumbnails[c][0].getHeight() + paint.getTextSize(), paint);
								canvas.drawText("\u3000" + s[1], iX, iY + thumbnails[c][0].getHeight() + paint.getTextSize()*2, paint);
							}
						} else {
							// The old price is drawn at 4/5 size, with the new price below it.
							float originalTextSize = paint.getTextSize();
							paint.setTextSize(originalTextSize*4/5);
							canvas.drawText(oldPrices[c], iX, iY + thumbnails[c][0].getHeight() + paint.getTextSize(), paint);
							paint.setTextSize(originalTextSize);
							String s = ("⇒" + prices[c]);
							if (freeShipping[c]) s += " ※";
							canvas.drawText(s, iX, iY + thumbnails[c][0].getHeight() + originalTextSize*4/5 + paint.getTextSize(), paint);
						}
					}
					c += 1;
				}
			}
			// The popup needs the large image; the whole screen is first dimmed with translucent
			// black.
			if (selectedItem > -1 && thumbnails[selectedItem][1] != null) {
				paint.setTextSize(AppGlobals.screenWidth/18);
				x = AppGlobals.screenWidth/2 - thumbnails[selectedItem][1].getWidth()/2;
				int y2 = AppGlobals.screenHeight/2 - thumbnails[selectedItem][1].getHeight()/2;
				int i = selectedItem;
				paint.setARGB(192, 0, 0, 0);
				canvas.drawRect(0, 0, AppGlobals.screenWidth, AppGlobals.screenHeight, paint);
				paint.setARGB(255, 255, 255, 255);
				if (thumbnails[i][1] != null) {
					// Scaled by zoomScale and re-centered, so zooming grows the image around the
					// screen center.
					Bitmap zoomed = DecorationBitmaps.fitBitmap(thumbnails[i][1], thumbnails[i][1].getWidth()*zoomScale, thumbnails[i][1].getHeight()*zoomScale, true);
					x = AppGlobals.screenWidth/2 - zoomed.getWidth()/2;
					int imageTop = AppGlobals.screenHeight/2 - zoomed.getHeight()/2;
					canvas.drawBitmap(zoomed, x, imageTop, paint);
					canvas.drawRect(x+1, imageTop+1, x-1 + zoomed.getWidth(), imageTop-1 + zoomed.getHeight(), paint2);
				}
				if (ratings[i] > 0) {
					String s = "";
					for (int i2 = 0; i2 < 5; i2++) {
						// Only the integer part fills stars: 3.5 gives ★★★☆☆ followed by (3.5).
						if ((int)ratings[i] > i2) {
							s += "★";
						} else {
							s += "☆";
						}
					}
					s = "[ " + s + " ] (" + ratings[i] + ")";
					// Stars, title and price sit 2.5, 1.5 and 0.5 text sizes above the unscaled
					// image top, so zooming does not move them.
					drawAligned(canvas, s, AppGlobals.screenWidth/2, y2 - paint.getTextSize()*5/2, "center", paint);
				}
				drawAligned(canvas, titles[i], AppGlobals.screenWidth/2, y2 - paint.getTextSize()*3/2, "center", paint);
				String s = prices[i];
				if (oldPrices[i] != null && !oldPrices[i].equals("")) {
					s = oldPrices[i] + " ⇒ " + s;
				}
				if (freeShipping[i]) s += " ※通常配送無料";
				drawAligned(canvas, s, AppGlobals.screenWidth/2, y2 - paint.getTextSize()/2, "center", paint);
				// The buttons keep their height but move to one text size below the unscaled
				// image; handleTouch tests these moved bounds.
				float h = closeButton.bottom - closeButton.top;
				closeButton.top = y2 + thumbnails[i][1].getHeight() + paint.getTextSize();
				closeButton.bottom = closeButton.top + h;
				closeButton.draw(canvas, popupDecorations);
				tryButton.top = closeButton.top;
				tryButton.bottom = closeButton.bottom;
				tryButton.draw(canvas, popupDecorations);
				shopButton.top = closeButton.top;
				shopButton.bottom = closeButton.bottom;
				shopButton.draw(canvas, popupDecorations);
			}
			if (alertMessages != null && alertMessages[0] != null && !alertMessages[0].equals("")) {
				paint.setTextSize(AppGlobals.screenWidth/18);
				// A single message is drawn on a translucent band across the middle of the screen.
				if (alertMessages.length == 1) {
					paint.setARGB(128, 0, 0, 0);
					canvas.drawRect(0, AppGlobals.screenHeight/2 - paint.getTextSize(), AppGlobals.screenWidth, AppGlobals.screenHeight/2 + paint.getTextSize()/3, paint);
					paint.setARGB(255, 255, 255, 255);
					drawAligned(canvas, alertMessages[0], AppGlobals.screenWidth/2, AppGlobals.screenHeight/2, "center", paint);
					return;
				}
				float top = paint.getTextSize()/3 * (alertMessages.length-1)/2;
			}
			return;
		}
	}
	/**
	 * left and top are in view coordinates and are shifted by half the screen and view size
	 * difference. "center" subtracts half the text width, "right" all of it, and any other value
	 * draws left-aligned; top is the baseline.
	 */
	public static void drawAligned(Canvas canvas, String text, float left, float top, String align, Paint paint) {
		if (text == null) return;
		float calcX = (AppGlobals.screenWidth-AppGlobals.viewWidth)/2 + left;
		if (align.equals("center")) {
			calcX = left - AmazonSearch.measureText(text, paint)/2 + (AppGlobals.screenWidth-AppGlobals.viewWidth)/2;
		} else if (align.equals("right")) {
			calcX = left - AmazonSearch.measureText(text, paint) + (AppGlobals.screenWidth-AppGlobals.viewWidth)/2;
		}
		canvas.drawText(text, calcX, top + (AppGlobals.screenHeight-AppGlobals.viewHeight)/2, paint);
	}
	public static void loadHistory() {
		try {
			// ファイルをオープンする。ファイルのパスはアプリごとのディレクトリになる。
			FileInputStream in = new ContextWrapper(AppGlobals.context).openFileInput("search_history.txt");
			// ファイルから読み込む場合はInputStreamReaderを使う。
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String text = "";
			String s = reader.readLine();
			// Every line after the HISTORY header replaces searchHistory, so the last line wins; a
			// missing file keeps the default list.
			while (s != null) {
				if (s.equals("HISTORY")) {
					text = "HISTORY";
				} else if (text.equals("HISTORY")) {
					searchHistory = s;
				}
				
				
				s = reader.readLine();
			}

			reader.close();
		} catch (IOException e) {
			
		}
	}
}
