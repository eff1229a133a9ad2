/*
 * Keeps the app's shared localisation tables and themed decoration bitmaps as static state. Every
 * text method reads the static useEnglish flag on each call to choose between Japanese and English
 * strings, so changing the flag affects all later lookups. getAllTags lists the selectable labels.
 * getOptionsFor, getToolOptions and getCategoryOptions map a selected label to the group it
 * belongs to, with getMonthName and getDayName building the month and day groups. Constructing an
 * instance with a theme number decodes drawable resources, scales them against AppGlobals screen
 * sizes, and writes them into the static decorationGrid, background1, background2 and borderColor,
 * replacing what any earlier construction stored there.
 */
package lorsara.net.img_edit_free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Every field is static and there are no instance fields, so the only lasting effect of
 * constructing an object is on class-wide state; the helper methods are called without an
 * instance.
 */
public class DecorationBitmaps{

    public static String userId = "";
    public static String appVersion = "100";
    // false selects the Japanese texts, true the English ones
    public static Boolean useEnglish = false;
    public static int size = 50;

    /**
     * Both backgrounds start null and are filled only by the constructor for theme 0 or 1. Each is
     * stretched to the full screen width and to a theme-specific share of the screen height, so
     * any code drawing them must cope with null before a theme is built.
     */
    public static Bitmap background1 = null;
    public static Bitmap background2 = null;
    /**
     * loadHuman toggles this field: null means no figure is loaded, and a non-null value is the
     * figure already scaled to the view height.
     */
    public static Bitmap human = null;
    /**
     * Packed ARGB int that stays 0 until a theme is built; both themes then set it with alpha 255,
     * so it is fully opaque.
     */
    public static int borderColor = 0;


    /**
     * Builds a calendar for the given date and reads its weekday, so any caller working with
     * 1-based months can pass them straight in.
     */
    public static int getWeekday(int yyyy, int mm, int dd)
    {
        // Calendar months are zero-based, so subtracting one maps a human month of 1 to January.
        // GregorianCalendar is lenient by default, so an out-of-range day such as 32 rolls into
        // the next month instead of throwing.
        Calendar cal = new GregorianCalendar(yyyy, mm - 1, dd);
        // Returns a Calendar weekday constant, 1 for Sunday through 7 for Saturday.
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Returns the month label for a 1-based month number in the current language.
     * getCategoryOptions also uses these labels as both the list entries and the lookup keys for
     * the month group.
     */
    public static String getMonthName(int i)
    {
        // Zero-pads single digits so labels sort and compare as fixed width; for example, 3 gives
        // "03" and 11 stays "11".
        String padded = i < 10 ? "0" + String.valueOf(i) : String.valueOf(i);
        // In Japanese, all twelve slots hold the same padded value followed by the month suffix.
        // Only res[i - 1] is read, so the result depends on i alone; for example, i = 3 gives
        // "m-03月".
        String res[] =
        {
                "m-" + padded + "月",
                "m-" + padded + "月",
                "m-" + padded + "月",
                "m-" + padded + "月",
                "m-" + padded + "月",
                "m-" + padded + "月",
                "m-" + padded + "月",
                "m-" + padded + "月",
                "m-" + padded + "月",
                "m-" + padded + "月",
                "m-" + padded + "月",
                "m-" + padded + "月",
        };
        // In English, each slot is overwritten with a fixed label that carries no suffix, so i = 3
        // returns "m-03" whatever padded holds.
        if (useEnglish)
        {
            res[0] = "m-01";
            res[1] = "m-02";
            res[2] = "m-03";
            res[3] = "m-04";
            res[4] = "m-05";
            res[5] = "m-06";
            res[6] = "m-07";
            res[7] = "m-08";
            res[8] = "m-09";
            res[9] = "m-10";
            res[10] = "m-11";
            res[11] = "m-12";
        }
        // The valid range is 1 to 12; 0 or 13 indexes outside the array and throws
        // ArrayIndexOutOfBoundsException.
        return res[i - 1];
    }

    /**
     * Returns the day-of-month label for a 1-based day in the current language, in the same way
     * getMonthName does, for the 31-entry day group in getCategoryOptions.
     */
    public static String getDayName(int i)
    {
        // Pads in the same way as the month labels, so day 2 becomes "02" and the Japanese result
        // is "d-02日".
        String padded = i < 10 ? "0" + String.valueOf(i) : String.valueOf(i);
        String res[] =
        {
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
                "d-" + padded + "日",
        };
        // English labels carry ordinal suffixes chosen by the last digit and the 11 to 13
        // exception; for example, 2 gives "d-02nd", 12 gives "d-12th" and 21 gives "d-21st".
        if (useEnglish)
        {
            res[0] = "d-01st";
            res[1] = "d-02nd";
            res[2] = "d-03rd";
            res[3] = "d-04th";
            res[4] = "d-05th";
            res[5] = "d-06th";
            res[6] = "d-07th";
            res[7] = "d-08th";
            res[8] = "d-09th";
            res[9] = "d-10th";
            res[10] = "d-11th";
            res[11] = "d-12th";
            res[12] = "d-13th";
            res[13] = "d-14th";
            res[14] = "d-15th";
            res[15] = "d-16th";
            res[16] = "d-17th";
            res[17] = "d-18th";
            res[18] = "d-19th";
            res[19] = "d-20th";
            res[20] = "d-21st";
            res[21] = "d-22nd";
            res[22] = "d-23rd";
            res[23] = "d-24th";
            res[24] = "d-25th";
            res[25] = "d-26th";
            res[26] = "d-27th";
            res[27] = "d-28th";
            res[28] = "d-29th";
            res[29] = "d-30th";
            res[30] = "d-31st";
        }
        // Accepts 1 to 31 only; any other value throws ArrayIndexOutOfBoundsException when the
        // array is indexed.
        return res[i - 1];
    }

    /**
     * Each call flips the figure bitmap between loaded and cleared, so two calls in a row return
     * it to its starting state. It needs appGlobals.resources and a positive viewHeight to have
     * been set beforehand.
     */
    public static void loadHuman(AppGlobals appGlobals){
        // A null field means the figure is absent, so this branch loads it; otherwise the else
        // branch drops the reference.
        if (human == null){
            // Decodes the full-resolution drawable first; the scaled copy made next replaces this
            // reference.
            human = BitmapFactory.decodeResource(appGlobals.resources, R.drawable.human001);
            int width = human.getWidth();
            int height = human.getHeight();
            // Picks a uniform scale so the figure's height becomes 70 percent of the view height.
            // For example, viewHeight 1000 and an image height of 500 give 1.4, so the result is
            // 700 pixels tall and the width grows by the same factor.
            float newSize = appGlobals.viewHeight * 0.7f / height;
            Matrix matrix = new Matrix();
            matrix.postScale(newSize, newSize);
            // The true argument turns on bilinear filtering while resampling, which smooths the
            // enlarged or reduced figure.
            human = Bitmap.createBitmap(human, 0, 0, width, height, matrix, true);
        } else{
            // Clearing only the reference leaves freeing the bitmap memory to garbage collection
            // once nothing else holds it.
            human = null;
        }
    }

    /**
     * Returns every tag label in a fixed order for the current language. Label groups sit at
     * spaced slot numbers in a 300-slot array, and empty slots are squeezed out, so the returned
     * order follows the slot numbers and not the order of the assignments.
     */
    public static String[] getAllTags()
    {
        // Unassigned slots stay null. The gaps between groups let an entry be inserted at a chosen
        // position without renumbering the others, and any new slot must stay below 300.
        String[] options = new String[300];

        options[0] = !useEnglish ? "=1閉じる" : "=1CANCEL";
        options[1] = !useEnglish ? "=2登録" : "=2OK";
        options[2] = !useEnglish ? "=3組み合わせ" : "=3SOME";

        // Labels starting with "[" open a group, and the plain labels after them belong to that
        // group until the next "[" label.
        options[10] = !useEnglish ? "[日付" : "[Date";

        // The date keys come in a different order per language: Japanese lists year, month, day,
        // and English lists month, days, year. The strings match the header keys that
        // getCategoryOptions checks for the month, day and year groups.
        options[11] = !useEnglish ? "y-年" : "m-Month";
        options[12] = !useEnglish ? "m-月" : "d-Days";
        options[13] = !useEnglish ? "d-日" : "y-Year";

        options[20] = !useEnglish ? "[タイプ" : "[Type";

        // Each type label is exactly the first entry of one clothing group in getCategoryOptions,
        // so passing one of these labels there returns its subtype list.
        options[21] = !useEnglish ? "ハット" : "Hut";
        options[22] = !useEnglish ? "トップス" : "Tops";
        options[23] = !useEnglish ? "ボトムス" : "Bottoms";
        options[24] = !useEnglish ? "ソックス" : "Socks";
        options[25] = !useEnglish ? "シューズ" : "Shoes";
        options[26] = !useEnglish ? "アクセサリ" : "Ornament";

        options[30] = !useEnglish ? "[カラー" : "[Color";

        // These fixed keys are not translated, because getCategoryOptions compares against "col1",
        // "col2" and "col3" literally to return the three colour palettes.
        options[31] = "col1";
        options[32] = "col2";
        options[33] = "col3";

        options[100] = !useEnglish ? "[価格" : "[Price";

        // The first two price labels equal the header keys that getCategoryOptions compares before
        // its price lists, so they must be changed together in both places.
        options[101] = !useEnglish ? "～￥1,000" : "- $10";
        options[102] = !useEnglish ? "￥～￥" : "$ - $";
        options[103] = !useEnglish ? "￥10,000～" : "$100 -";

        options[150] = !useEnglish ? "[模様" : "[Pattern";

        options[151] = "pat0";
        options[152] = "pat1";
        options[153] = "pat2";
        options[154] = "pat3";
        options[155] = "pat4";
        options[156] = "pat5";
        options[157] = "pat6";
        options[158] = "pat7";

        options[170] = !useEnglish ? "[丈の長さ" : "[Length";

        options[171] = !useEnglish ? "長袖" : "Long sleeve";
        options[172] = !useEnglish ? "半袖" : "Short sleeve";
        options[173] = !useEnglish ? "袖無し" : "Sleeveless";
        options[174] = !useEnglish ? "膝上" : "Or more knee";
        options[175] = !useEnglish ? "膝下" : "Knee Below";
        options[176] = !useEnglish ? "長い" : "Long";
        options[177] = !useEnglish ? "短い" : "Short";

        options[190] = !useEnglish ? "[素材" : "[Material";

        options[191] = !useEnglish ? "レザー" : "Leather";
        options[192] = !useEnglish ? "シフォン" : "Chiffon";
        options[193] = !useEnglish ? "サテン" : "Polyester";
        options[194] = !useEnglish ? "ベロア" : "velvet";
        options[195] = !useEnglish ? "デニム" : "Denim";
        options[196] = !useEnglish ? "ウール" : "Wool";
        options[197] = !useEnglish ? "ニット" : "Knit (M)";
        options[198] = !useEnglish ? "シルク" : "Silk";
        options[199] = !useEnglish ? "レース" : "Lace";
        options[200] = !useEnglish ? "ストレッチ" : "Stretch";
        options[201] = !useEnglish ? "メタリック" : "Metallic";
        options[202] = !useEnglish ? "ラメ" : "sparkling";
        options[203] = !useEnglish ? "その他素材" : "Other (M)";

        options[210] = !useEnglish ? "[場面" : "[Scene";

        options[211] = !useEnglish ? "おうち" : "House";
        options[212] = !useEnglish ? "デート" : "Date";
        options[213] = !useEnglish ? "女子会" : "Party";
        options[214] = !useEnglish ? "会社・学校" : "Business";
        options[215] = !useEnglish ? "遊び" : "Play";
        options[216] = !useEnglish ? "勝負" : "Earnest";

        options[220] = !useEnglish ? "[その他のタグ" : "[Other";

        options[221] = !useEnglish ? "安物" : "Cheap";
        options[222] = !useEnglish ? "ブランド" : "expensive";
        options[223] = !useEnglish ? "貰いもの" : "Gift";

        options[230] = !useEnglish ? "シンプル" : "Simple";
        options[231] = !useEnglish ? "カジュアル" : "Casual";
        options[232] = !useEnglish ? "フォーマル" : "Formal";
        options[233] = !useEnglish ? "ゴージャス" : "Gorgeous";
        options[234] = !useEnglish ? "ゆったり" : "Loose";
        options[235] = !useEnglish ? "ほっそり" : "Slender";
        options[236] = !useEnglish ? "かわいい" : "Cute";
        options[237] = !useEnglish ? "ロリータ" : "Lolita";
        options[238] = !useEnglish ? "かっこいい" : "Cool";

        // The first pass counts the non-null, non-empty slots so the result can be sized exactly.
        int count = 0;
        for (int i = 0; i < options.length; i++){
            if (options[i] != null && !options[i].equals("")){
                count++;
            }
        }
        // Sized from the count, so the copy loop below fills every position and the result
        // contains no nulls.
        String[] ret = new String[count];
        int pos = 0;
        // The second pass applies the same test as the count pass and copies in ascending slot
        // order; pos ends equal to count.
        for (int i = 0; i < options.length; i++){
            if (options[i] != null && !options[i].equals("")){
                ret[pos] = options[i];
                pos++;
            }
        }
        return ret;
    }

    /**
     * Looks up which menu group the tool label belongs to and returns that whole group. A label
     * matches either as the group's header or as one of its entries. A label that matches nothing
     * returns an empty array, and a null label throws because equals is called on it.
     */
    public static String[] getOptionsFor(String tool)
    {
        String[] options =
        {
            !useEnglish ? "開く" : "Open",
            !useEnglish ? "検索" : "Search",
            !useEnglish ? "保存" : "Save",
        };
        // Header check: the header word is compared before the entries, and the header itself is
        // not in the returned list.
        if (tool.equals(!useEnglish ? "写真" : "File")){
            return options;
        }
        // Entry check, so picking "Save" returns the same three-entry group that "File" does.
        for (int i = 0; i < options.length; i++)
        {
            if (tool.equals(options[i])){
                return options;
            }
        }
        // The array is replaced for each following group. Checks run top to bottom, so a label
        // that appeared in two groups would get the earlier one.
        options = new String[]{
                !useEnglish ? "並べる" : "Sort",
                !useEnglish ? "閉じる" : "Close",
                !useEnglish ? "クリア" : "Clear",
                !useEnglish ? "固定" : "Lock",
        };
        if (tool.equals(!useEnglish ? "表示" : "Display")){
            return options;
        }
        for (int i = 0; i < options.length; i++)
        {
            if (tool.equals(options[i]))
            {
                return options;
            }
        }
        // This is the same three-label theme group that getToolOptions returns, reached through
        // the same header word.
        options = new String[]{
                !useEnglish ? "黒" : "Black",
                !useEnglish ? "ハート" : "Heart",
                !useEnglish ? "[ 影 ]" : "Shadow",
        };
        if (tool.equals(!useEnglish ? "背景" : "Theme")){
            return options;
        }
        for (int i = 0; i < options.length; i++)
        {
            if (tool.equals(options[i]))
            {
                return options;
            }
        }
        // An empty array, not null, so callers can loop over the result without a null check.
        return new String[0];
    }

    /**
     * Works like getOptionsFor but for the editing toolbar, with five groups. The eraser, auto and
     * colour-adjust groups compare the label without its first character. The file, theme and undo
     * groups compare the whole label.
     */
    public static String[] getToolOptions(String tool)
    {
        String[] options =
                {
                        !useEnglish ? "開く" : "Open",
                        !useEnglish ? "保存" : "Save",
                        !useEnglish ? "復帰" : "Reload",
                };
        // Header check for the file group; it returns the three-entry list including "Reload" or
        // its Japanese counterpart.
        if (tool.equals(!useEnglish ? "写真" : "File")){
            return options;
        }
        for (int i = 0; i < options.length; i++)
        {
            if (tool.equals(options[i])){
                return options;
            }
        }
        // Entries start with "-". The letter after the type gives the size step, S to XL in
        // English and a size word in Japanese.
        options = new String[]{
                !useEnglish ? "-消しゴム小" : "-Eraser S",
                !useEnglish ? "-消しゴム中" : "-Eraser M",
                !useEnglish ? "-消しゴム大" : "-Eraser L",
                !useEnglish ? "-消しゴム特" : "-Eraser XL",
                !useEnglish ? "-自動 狭" : "-Auto S",
                !useEnglish ? "-自動 中" : "-Auto M",
                !useEnglish ? "-自動 広" : "-Auto L",
                !useEnglish ? "-自動 特" : "-Auto XL",
                !useEnglish ? "-近似色 狭" : "-Like S",
                !useEnglish ? "-近似色 中" : "-Like M",
                !useEnglish ? "-近似色 広" : "-Like L",
                !useEnglish ? "-近似色 特" : "-Like XL",
        };
        // Matching the header returns all twelve eraser, auto and like-colour entries at once.
        if (tool.equals(!useEnglish ? "ツール" : "Tool")){
            return options;
        }
        // Compares tool.substring(1), so the caller's label has one extra leading character. For
        // example, "x-Eraser S" matches "-Eraser S", while "-Eraser S" itself becomes "Eraser S"
        // and does not. Any label reaching this point must be non-empty, because substring(1) on
        // "" throws StringIndexOutOfBoundsException.
        for (int i = 0; i < options.length; i++){
            if (tool.substring(1).equals(options[i])){
                return options;
            }
        }
        // Four function entries, each with a leading "-", so the label again drops its first
        // character before the entry comparison.
        options = new String[]{
                !useEnglish ? "-色補正" : "-ColorAdjust",
                !useEnglish ? "-明るさ" : "-Brightness",
                !useEnglish ? "-回転" : "-Rotation",
                !useEnglish ? "-選択範囲" : "-Range",
        };
        if (tool.equals(!useEnglish ? "機能" : "Function")){
            return options;
        }
        // Uses the same one-character strip as the tool group, so label formats must agree with
        // the caller for both groups.
        for (int i = 0; i < options.length; i++){
            if (tool.substring(1).equals(options[i])){
                return options;
            }
        }
        // Theme group identical to the one in getOptionsFor; entries are compared with the whole
        // label.
        options = new String[]{
                !useEnglish ? "黒" : "Black",
                !useEnglish ? "ハート" : "Heart",
                !useEnglish ? "[ 影 ]" : "Shadow",
        };
        if (tool.equals(!useEnglish ? "背景" : "Theme")){
            return options;
        }
        for (int i = 0; i < options.length; i++){
            if (tool.equals(options[i])){
                return options;
            }
        }
        // Undo and redo entries also start with "-", but the loop below compares the full label,
        // so "-Undo" matches as given, with no extra prefix.
        options = new String[]{
                !useEnglish ? "-元に戻す" : "-Undo",
                !useEnglish ? "-やり直し" : "-Redo",
        };
        if (tool.equals(!useEnglish ? "取り消し" : "Revocation")){
            return options;
        }
        // Full-string comparison, unlike the tool and function groups above.
        for (int i = 0; i < options.length; i++){
            if (tool.equals(options[i])){
                return options;
            }
        }
        // Returned when no header or entry matched, so the caller gets a safe empty menu.
        return new String[0];
    }

    /**
     * Scales the bitmap uniformly so it fits inside the given box while keeping its aspect ratio.
     * A null input returns null, so callers can pass the result of a failed decode straight
     * through.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, float baseWidth, float baseHeight, Boolean antiAlias){
        if (bitmap == null){
            return null;
        }
        Matrix matrix = new Matrix();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Ratios of target size to source size on each axis; both stay floats because the base
        // sizes are floats.
        float newSizeWidth = baseWidth / bitmapWidth;
        float newSizeHeight = baseHeight / bitmapHeight;
        // Keeps the smaller ratio on both axes so neither side exceeds the box. For example, a 200
        // by 100 bitmap in a 100 by 100 box gives ratios 0.5 and 1.0, and using 0.5 yields 100 by
        // 50.
        if (newSizeWidth > newSizeHeight){
            newSizeWidth = newSizeHeight;
        } else{
            newSizeHeight = newSizeWidth;
        }
        // Equal scale factors keep the shape. A bitmap smaller than the box gets factors above 1
        // and is enlarged until one side touches the box.
        matrix.postScale(newSizeWidth, newSizeHeight);
        // antiAlias is passed as the filter flag of createBitmap, which selects bilinear filtering
        // when true.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, antiAlias);
    }

    /**
     * Maps a numeric message code to dialog or button text in the current language. The codes are
     * positional, so callers and this switch must agree on the numbering.
     */
    public static String getMessage(int index)
    {
        // Stays empty for any code without a case, such as a negative number or a value above 29,
        // and that empty string is returned.
        String ret = "";
        switch (index)
        {
            case 0:
                ret = !useEnglish ? "失敗しました。" : "Failed.";
                break;
            case 1:
                ret = !useEnglish ? "新規で保存しますか？" : "Save new file?";
                break;
            case 2:
                ret = !useEnglish ? "上書き保存しますか？" : "Save overwrite?";
                break;
            case 3:
                ret = !useEnglish ? "保存しています。" : "Now has been saved.";
                break;
            case 4:
                ret = !useEnglish ? "保存しました。" : "Complete.";
                break;
            case 5:
                ret = !useEnglish ? "保存してませんがよろしいですか？" : "Are you sure you want has not been saved?";
                break;
            case 6:
                ret = !useEnglish ? "適用してよろしいですか？" : "Apply to?";
                break;
            case 7:
                ret = !useEnglish ? "見つかりませんでした。" : "Not Found.";
                break;
            case 8:
                ret = !useEnglish ? "戻る" : "Back";
                break;
            case 9:
                ret = !useEnglish ? "決定" : "OK";
                break;
            case 10:
                ret = !useEnglish ? "終了してよろしいですか？" : "Quit?";
                break;
            case 11:
                ret = !useEnglish ? "新規" : "New";
                break;
            case 12:
                ret = !useEnglish ? "編集" : "Edit";
                break;
            case 13:
                ret = !useEnglish ? "はい" : "Yes";
                break;
            case 14:
                ret = !useEnglish ? "いいえ" : "No";
                break;
            case 15:
                ret = !useEnglish ? "写真の無いデータがあります。" : "There are no photo data.";
                break;
            case 16:
                ret = !useEnglish ? "リストから削除しますか？" : "Delete from the list?";
                break;
            case 17:
                ret = !useEnglish ? "切り抜く" : "Cut In";
                break;
            case 18:
                ret = !useEnglish ? "消去" : "Erasing";
                break;
            case 19:
                ret = !useEnglish ? "次へ" : "Next";
                break;
            case 20:
                ret = !useEnglish ? "前へ" : "Back";
                break;
            case 21:
                ret = !useEnglish ? "戻る" : "Cancel";
                break;
            case 22:
                ret = !useEnglish ? "組み合わせを新規保存しますか?" : "Save new coordinate?";
                break;
            case 23:
                ret = !useEnglish ? "組み合わせを上書きしますか?" : "Save overwrite coordinate?";
                break;
            case 24:
                ret = !useEnglish ? "体験版の制限がかかりました。" : "It took a limit of trial version.";
                break;
            case 25:
                ret = !useEnglish ? "写真を削除しますか？" : "Want to delete the photo?";
                break;
            case 26:
                ret = !useEnglish ? "削除しています。" : "Have been removed.";
                break;
            case 27:
                ret = !useEnglish ? "削除しました。" : "Complete.";
                break;
            case 28:
                ret = !useEnglish ? "表示" : "Show";
                break;
            case 29:
                ret = !useEnglish ? "非表示" : "Hide";
                break;
            // Unknown codes leave ret as the empty string and do not throw.
            default:
                break;
        }
        return ret;
    }

    /**
     * Finds the option group that contains the given category and returns the whole group, for
     * pickers that show related choices. Groups are tried in a fixed order: clothing types,
     * prices, colours, months, days, years. The first hit wins, and an unmatched label returns an
     * empty array.
     */
    public static String[] getCategoryOptions(String category)
    {
        // Each clothing group lists its own type label first, matching the labels from getAllTags,
        // so one comparison loop handles both the type header and the subtypes.
        String[] options = new String[]{
                !useEnglish ? "ハット" : "Hut",
                !useEnglish ? "ハンチング" : "Hunting",
                !useEnglish ? "ニット帽" : "Knit",
        };
        // A null category throws here, at the first equals call on it.
        for (int i = 0; i < options.length; i++){
            if (category.equals(options[i])){
                return options;
            }
        }
        // Tops group; both the type label and any subtype return all twelve entries.
        options = new String[]{
                !useEnglish ? "トップス" : "Tops",
                !useEnglish ? "タンク" : "Tank-top",
                !useEnglish ? "キャミ" : "Camisole",
                !useEnglish ? "ワンピース" : "Dress",
                !useEnglish ? "チュニック " : "Tunic",
                !useEnglish ? "シャツ" : "Shirt",
                !useEnglish ? "ブラウス" : "Blouse",
                !useEnglish ? "カーデ" : "Cardigan",
                !useEnglish ? "セーター" : "Sweater",
                !useEnglish ? "ジャケット" : "Jacket",
                !useEnglish ? "コート" : "Court",
                !useEnglish ? "スウェット" : "Sweat",
        };
        for (int i = 0; i < options.length; i++){
            if (category.equals(options[i])){
                return options;
            }
        }
        options = new String[]{
                !useEnglish ? "ボトムス" : "Bottoms",
                !useEnglish ? "パンツ" : "Pants",
                !useEnglish ? "ショート" : "ShortPants",
                !useEnglish ? "スカート" : "Skirt",
                !useEnglish ? "キュロット" : "Culottes",
                !useEnglish ? "スパッツ" : "Spats",
                !useEnglish ? "レギンス" : "leggings",
                !useEnglish ? "タイツ" : "Tights",
        };
        for (int i = 0; i < options.length; i++){
            if (category.equals(options[i])){
                return options;
            }
        }
        options = new String[]{
                !useEnglish ? "ソックス" : "Socks",
                !useEnglish ? "カバー" : "Thigh high",
                !useEnglish ? "ハイ" : "Knee high",
        };
        for (int i = 0; i < options.length; i++){
            if (category.equals(options[i])){
                return options;
            }
        }
        options = new String[]{
                !useEnglish ? "シューズ" : "Shoes",
                !useEnglish ? "ブーツ" : "Boots",
                !useEnglish ? "パンプス" : "Pumps",
                !useEnglish ? "ハイヒール" : "High heels",
                !useEnglish ? "ローヒール" : "Low heels",
                !useEnglish ? "ピンヒール" : "Pin heels",
                !useEnglish ? "サンダル" : "Sandals",
                !useEnglish ? "ミュール" : "Rain boots",
                !useEnglish ? "厚底" : "Platform",
        };
        for (int i = 0; i < options.length; i++){
            if (category.equals(options[i])){
                return options;
            }
        }
        options = new String[]{
                !useEnglish ? "アクセサリ" : "Ornament",
                !useEnglish ? "リング" : "Ring",
                !useEnglish ? "ブレス" : "Bracelet",
                !useEnglish ? "ヘアー" : "Hair",
                !useEnglish ? "ピアス" : "Earring",
                !useEnglish ? "イヤリング" : "Anklet",
                !useEnglish ? "ペンダント" : "Pendant",
                !useEnglish ? "ネックレス" : "Necklace",
                !useEnglish ? "ブローチ" : "Brooch",
        };
        for (int i = 0; i < options.length; i++){
            if (category.equals(options[i])){
                return options;
            }
        }
        // Cheapest price band, stepping by 100 in Japanese and by 1 in English.
        options = new String[]{
                !useEnglish ? "￥100" : "$1",
                !useEnglish ? "￥200" : "$2",
                !useEnglish ? "￥300" : "$3",
                !useEnglish ? "￥400" : "$4",
                !useEnglish ? "￥500" : "$5",
                !useEnglish ? "￥600" : "$6",
                !useEnglish ? "￥700" : "$7",
                !useEnglish ? "￥800" : "$8",
                !useEnglish ? "￥900" : "$9",
        };
        // The band header from getAllTags is not among the entries, so it gets an explicit check
        // in addition to the entry loop.
        if (category.equals(!useEnglish ? "～￥1,000" : "- $10")){
            return options;
        }
        for (int i = 0; i < options.length; i++){
            if (category.equals(options[i])){
                return options;
            }
        }

        // Middle price band, ten times the previous steps, reached through its own header key.
        options = new String[]{
                !useEnglish ? "￥1000" : "$10",
                !useEnglish ? "￥2000" : "$20",
                !useEnglish ? "￥3000" : "$30",
                !useEnglish ? "￥4000" : "$40",
                !useEnglish ? "￥5000" : "$50",
                !useEnglish ? "￥6000" : "$60",
                !useEnglish ? "￥7000" : "$70",
                !useEnglish ? "￥8000" : "$80",
                !useEnglish ? "￥9000" : "$90",
        };
        // Header string shared with getAllTags slot 102; changing one without the other stops this
        // group from matching.
        if (category.equals(!useEnglish ? "￥～￥" : "$ - $")){
            return options;
        }
        for (int i = 0; i < options.length; i++){
            if (category.equals(options[i])){
                return options;
            }
        }

        // Captured here only for the year list further down; the year is read once per call.
        Date date = new Date();

        // Colour entries are "col" followed by the signed ARGB int from Color.rgb, which always
        // sets alpha to 255 and so gives negative numbers. For example, Color.rgb(255, 255, 255)
        // is 0xFFFFFFFF, which is -1, giving "col-1".
        options = new String[]{
                "col" + String.valueOf(Color.rgb(255, 102, 153)),
                "col" + String.valueOf(Color.rgb(12, 176, 224)),
                "col" + String.valueOf(Color.rgb(255, 255, 0)),
                "col" + String.valueOf(Color.rgb(102, 255, 0)),
                "col" + String.valueOf(Color.rgb(153, 51, 0)),
                "col" + String.valueOf(Color.rgb(255, 0, 153)),
                "col" + String.valueOf(Color.rgb(0, 0, 204)),
                "col" + String.valueOf(Color.rgb(255, 153, 0)),
                "col" + String.valueOf(Color.rgb(0, 204, 0)),
                "col" + String.valueOf(Color.rgb(102, 0, 0)),
                "col" + String.valueOf(Color.rgb(153, 0, 153)),
                "col" + String.valueOf(Color.rgb(0, 0, 102)),
                "col" + String.valueOf(Color.rgb(255, 0, 0)),
                "col" + String.valueOf(Color.rgb(85, 107, 47)),
                "col" + String.valueOf(Color.rgb(102, 51, 51)),
        };
        // "col1" is the header key from getAllTags. Any colour entry of this palette also matches
        // below, so a stored colour key maps back to its palette.
        if (category.equals("col1")){
            return options;
        }
        for (int i = 0; i < options.length; i++){
            if (category.equals(options[i])){
                return options;
            }
        }

        // This palette is written as precomputed ints, not Color.rgb calls, but produces keys in
        // the same "col" plus int form.
        options = new String[]{
                "col" + String.valueOf(-13108),
                "col" + String.valueOf(-2031617),
                "col" + String.valueOf(-103),
                "col" + String.valueOf(-6751336),
                "col" + String.valueOf(-1828),
                "col" + String.valueOf(-26113),
                "col" + String.valueOf(-5247250),
                "col" + String.valueOf(-13210),
                "col" + String.valueOf(-4872638),
                "col" + String.valueOf(-6972),
                "col" + String.valueOf(-2252579),
                "col" + String.valueOf(-6697729),
                "col" + String.valueOf(-360334),
                "col" + String.valueOf(-3308225),
                "col" + String.valueOf(-2968436),
        };
        // Header for the second palette; a key present in more than one palette would resolve to
        // the earlier one.
        if (category.equals("col2")){
            return options;
        }
        for (int i = 0; i < options.length; i++){
            if (category.equals(options[i])){
                return options;
            }
        }

        // Greyscale palette from black to white; black gives Color.rgb(0, 0, 0) = 0xFF000000, so
        // the key is "col-16777216".
        options = new String[]{
                "col" + String.valueOf(Color.rgb(0, 0, 0)),
                "col" + String.valueOf(Color.rgb(64, 64, 64)),
                "col" + String.valueOf(Color.rgb(128, 128, 128)),
                "col" + String.valueOf(Color.rgb(192, 192, 192)),
                "col" + String.valueOf(Color.rgb(255, 255, 255)),
        };
        // Header for the greyscale palette, the last colour group tried.
        if (category.equals("col3")){
            return options;
        }
        for (int i = 0; i < options.length; i++){
            if (category.equals(options[i])){
                return options;
            }
        }

        // The month list is rebuilt on every call through getMonthName, so it always follows the
        // current language setting.
        options = new String[12];
        for (int i = 0; i < options.length; i++)
        {
            options[i] = getMonthName(i + 1);
        }
        // The header differs per language and must equal slot 12 in Japanese or slot 11 in English
        // from getAllTags.
        if (category.equals(!useEnglish ? "m-月" : "m-Month")){
            return options;
        }
        for (int i = 0; i < options.length; i++){
            if (category.equals(options[i])){
                return options;
            }
        }

        // Thirty-one day labels from getDayName, so English entries carry ordinal suffixes.
        options = new String[31];
        for (int i = 0; i < options.length; i++){
            options[i] = getDayName(i + 1);
        }
        // Day header key, matching the "d-" tag in getAllTags for each language.
        if (category.equals(!useEnglish ? "d-日" : "d-Days")){
            return options;
        }
        for (int i = 0; i < options.length; i++){
            if (category.equals(options[i])){
                return options;
            }
        }

        // years from 2001 up to the year before the current one
        SimpleDateFormat dfYear = new SimpleDateFormat("yyyy");
        // The year is read from a "yyyy" formatted date. The list then covers 2001 through that
        // year inclusive: a year value Y gives Y - 2000 entries, and the entry at index i is "y-"
        // followed by i + 2001, so the last entry is "y-Y".
        int currentYear = Integer.valueOf(dfYear.format(date));
        options = new String[currentYear - 2000];
        for (int i = 0; i < options.length; i++)
        {
            options[i] = "y-" + String.valueOf(i + 2001);
        }
        String yearName = !useEnglish ? "y-年" : "y-Year";
        // The length guard keeps substring(0, 2) from throwing on one-character labels.
        if (category.length() >= 2){
            // Any label starting with "y-" returns the year list, including years not in the list.
            // Both language headers also start with "y-", so they are caught here. This check runs
            // last, so an earlier group with such a label would take precedence.
            if (category.substring(0, 2).equals("y-")){
                return options;
            }
        }
        // Only reached when the prefix test above failed, and no label can then equal yearName.
        if (category.equals(yearName)){
            return options;
        }
        for (int i = 0; i < options.length; i++)
        {
            if (category.equals(options[i])){
                return options;
            }
        }

        // Nothing matched in any group, so the caller gets an empty, non-null array.
        return new String[0];
    }

    /**
     * Static copy of the last theme number passed to the constructor; 0 until the first
     * construction.
     */
    public static int theme = 0;
    /**
     * Indexed as [slot][variant]. Theme construction makes it 35 by 4, and unassigned slots such
     * as 0, 3 to 10 and 13 to 18 stay null. It starts as an empty 0 by 0 array, so indexing before
     * any theme is built throws.
     */
    public static Bitmap[][] decorationGrid = new Bitmap[0][0];

    /**
     * Decodes and scales every decoration for the chosen theme, using glob.resources and the
     * screen size from glob. Only theme 0 and theme 1 build anything; any other number updates
     * theme but leaves the grid, backgrounds and borderColor from the previous build, or their
     * initial values.
     */
    public DecorationBitmaps(int theme, AppGlobals glob){
        // theme is static, so this write changes the value seen by the whole class. The last
        // object constructed decides it.
        DecorationBitmaps.theme = theme;
        // Both cases fill the same slot layout, so drawing code can index the grid in the same way
        // whichever theme is active.
        switch (theme){
            case 0:
                // heart theme
                decorationGrid = new Bitmap[35][4];
                // Target sizes use integer arithmetic, multiplying before dividing to keep
                // precision. For example, screenWidth 1080 gives 1080 * 11 / 50 = 237 after
                // truncating 237.6. Sizes are stretched, not fitted, so the source aspect ratio is
                // not kept.
                decorationGrid[1][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart001), (glob.screenWidth * 11) / 50, glob.screenHeight / 10, true);
                decorationGrid[1][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart002), (glob.screenWidth * 11) / 50, glob.screenHeight / 10, true);
                decorationGrid[1][2] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart003), (glob.screenWidth * 11) / 50, glob.screenHeight / 10, true);
                decorationGrid[1][3] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart004), (glob.screenWidth * 11) / 50, glob.screenHeight / 10, true);
                decorationGrid[2][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart011), (glob.screenWidth * 11) / 50, glob.screenHeight / 10, true);
                decorationGrid[2][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart012), (glob.screenWidth * 11) / 50, glob.screenHeight / 10, true);
                decorationGrid[2][2] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart013), (glob.screenWidth * 11) / 50, glob.screenHeight / 10, true);
                decorationGrid[2][3] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart014), (glob.screenWidth * 11) / 50, glob.screenHeight / 10, true);

                // Rows 11 and 12 reuse the drawables of rows 1 and 2 at a larger size, for example
                // 1080 * 7 / 23 = 328 wide and screenHeight / 9 tall.
                decorationGrid[11][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart001), (glob.screenWidth * 7) / 23, glob.screenHeight / 9, true);
                decorationGrid[11][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart002), (glob.screenWidth * 7) / 23, glob.screenHeight / 9, true);
                decorationGrid[11][2] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart003), (glob.screenWidth * 7) / 23, glob.screenHeight / 9, true);
                decorationGrid[11][3] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart004), (glob.screenWidth * 7) / 23, glob.screenHeight / 9, true);
                decorationGrid[12][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart011), (glob.screenWidth * 7) / 23, glob.screenHeight / 9, true);
                decorationGrid[12][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart012), (glob.screenWidth * 7) / 23, glob.screenHeight / 9, true);
                decorationGrid[12][2] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart013), (glob.screenWidth * 7) / 23, glob.screenHeight / 9, true);
                decorationGrid[12][3] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart014), (glob.screenWidth * 7) / 23, glob.screenHeight / 9, true);

                // Variant 0 and variant 3 of this row decode the same drawable, so those two
                // variants look the same.
                decorationGrid[19][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_tag004), (glob.screenWidth * 4) / 24, glob.screenHeight / 16, true);
                decorationGrid[19][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_tag002), (glob.screenWidth * 4) / 24, glob.screenHeight / 16, true);
                decorationGrid[19][2] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_tag003), (glob.screenWidth * 4) / 24, glob.screenHeight / 16, true);
                decorationGrid[19][3] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_tag004), (glob.screenWidth * 4) / 24, glob.screenHeight / 16, true);

                // The bar spans the full screen width, and its other three variants below reuse
                // this one object.
                decorationGrid[20][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_bar), (glob.screenWidth), glob.screenHeight / 16, true);
                // These assignments share one Bitmap object, not copies, so recycling or drawing
                // onto one variant affects all four.
                decorationGrid[20][1] = decorationGrid[20][0];
                decorationGrid[20][2] = decorationGrid[20][0];
                decorationGrid[20][3] = decorationGrid[20][0];

                // Rows 21 and 22 are sized at seven twenty-fourths of the screen width; for 1080
                // that is 315.
                decorationGrid[21][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_tag001), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[21][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_tag002), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[21][2] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_tag003), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[21][3] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_tag004), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[22][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_tag004), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[22][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_tag002), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[22][2] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_tag003), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[22][3] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_tag004), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                // Rows 23 to 26 use a distinct first image and share a second image for variants 1
                // to 3.
                decorationGrid[23][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_col101), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[23][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_col002), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                // Variants 2 and 3 alias variant 1's bitmap, so only two bitmaps are decoded for
                // this row.
                decorationGrid[23][2] = decorationGrid[23][1];
                decorationGrid[23][3] = decorationGrid[23][1];
                decorationGrid[24][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_col201), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[24][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_col002), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[24][2] = decorationGrid[24][1];
                decorationGrid[24][3] = decorationGrid[24][1];
                decorationGrid[25][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_col301), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[25][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_col002), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[25][2] = decorationGrid[25][1];
                decorationGrid[25][3] = decorationGrid[25][1];
                // This row is narrower, one sixth of the screen width; 1080 gives 180.
                decorationGrid[26][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_col001), (glob.screenWidth) / 6, glob.screenHeight / 16, true);
                decorationGrid[26][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_col002), (glob.screenWidth) / 6, glob.screenHeight / 16, true);
                decorationGrid[26][2] = decorationGrid[26][1];
                decorationGrid[26][3] = decorationGrid[26][1];
                // Rows 27 to 34 pair a pattern image with a second image at one fifth of the
                // screen width, 216 for a width of 1080.
                decorationGrid[27][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat001), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[27][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat101), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                // Here variants 2 and 3 alias variant 0, unlike rows 23 to 26, where they alias
                // variant 1.
                decorationGrid[27][2] = decorationGrid[27][0];
                decorationGrid[27][3] = decorationGrid[27][0];
                decorationGrid[28][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat002), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[28][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat102), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[28][2] = decorationGrid[28][0];
                decorationGrid[28][3] = decorationGrid[28][0];
                decorationGrid[29][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat003), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[29][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat103), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[29][2] = decorationGrid[29][0];
                decorationGrid[29][3] = decorationGrid[29][0];
                decorationGrid[30][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat004), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[30][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat104), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[30][2] = decorationGrid[30][0];
                decorationGrid[30][3] = decorationGrid[30][0];
                decorationGrid[31][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat005), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[31][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat105), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[31][2] = decorationGrid[31][0];
                decorationGrid[31][3] = decorationGrid[31][0];
                decorationGrid[32][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat006), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[32][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat106), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[32][2] = decorationGrid[32][0];
                decorationGrid[32][3] = decorationGrid[32][0];
                decorationGrid[33][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat007), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[33][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat107), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[33][2] = decorationGrid[33][0];
                decorationGrid[33][3] = decorationGrid[33][0];
                decorationGrid[34][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat008), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[34][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_pat108), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[34][2] = decorationGrid[34][0];
                decorationGrid[34][3] = decorationGrid[34][0];

                // Both backgrounds are full width at a fixed share of the height; for example,
                // screenHeight 1920 gives 1920 * 14 / 100 = 268 after truncation.
                background1 = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_bg1), glob.screenWidth, glob.screenHeight * 14 / 100, true);
                background2 = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_heart_bg2), glob.screenWidth, glob.screenHeight * 15 / 100, true);
                // The heart theme's border is an opaque brown tone built from these channel
                // values.
                borderColor = Color.argb(255, 167, 120, 77);
                break;
            case 1:
                // black theme
                decorationGrid = new Bitmap[35][4];
                // The black theme uses the same slot layout with its own drawables, but rows 1 and
                // 2 are shorter, screenHeight / 16 instead of / 10.
                decorationGrid[1][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black001), (glob.screenWidth * 11) / 50, glob.screenHeight / 16, true);
                decorationGrid[1][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black002), (glob.screenWidth * 11) / 50, glob.screenHeight / 16, true);
                decorationGrid[1][2] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black003), (glob.screenWidth * 11) / 50, glob.screenHeight / 16, true);
                decorationGrid[1][3] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black004), (glob.screenWidth * 11) / 50, glob.screenHeight / 16, true);
                decorationGrid[2][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black011), (glob.screenWidth * 11) / 50, glob.screenHeight / 16, true);
                decorationGrid[2][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black012), (glob.screenWidth * 11) / 50, glob.screenHeight / 16, true);
                decorationGrid[2][2] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black013), (glob.screenWidth * 11) / 50, glob.screenHeight / 16, true);
                decorationGrid[2][3] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black014), (glob.screenWidth * 11) / 50, glob.screenHeight / 16, true);

                // Rows 11 and 12 are screenHeight / 15 tall here, against / 9 in the heart theme.
                decorationGrid[11][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black001), (glob.screenWidth * 7) / 23, glob.screenHeight / 15, true);
                decorationGrid[11][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black002), (glob.screenWidth * 7) / 23, glob.screenHeight / 15, true);
                decorationGrid[11][2] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black003), (glob.screenWidth * 7) / 23, glob.screenHeight / 15, true);
                decorationGrid[11][3] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black004), (glob.screenWidth * 7) / 23, glob.screenHeight / 15, true);
                decorationGrid[12][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black011), (glob.screenWidth * 7) / 23, glob.screenHeight / 15, true);
                decorationGrid[12][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black012), (glob.screenWidth * 7) / 23, glob.screenHeight / 15, true);
                decorationGrid[12][2] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black013), (glob.screenWidth * 7) / 23, glob.screenHeight / 15, true);
                decorationGrid[12][3] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black014), (glob.screenWidth * 7) / 23, glob.screenHeight / 15, true);

                // As in the heart theme, variants 0 and 3 of this row load the same drawable.
                decorationGrid[19][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black004), (glob.screenWidth * 4) / 24, glob.screenHeight / 16, true);
                decorationGrid[19][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black002), (glob.screenWidth * 4) / 24, glob.screenHeight / 16, true);
                decorationGrid[19][2] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black003), (glob.screenWidth * 4) / 24, glob.screenHeight / 16, true);
                decorationGrid[19][3] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black004), (glob.screenWidth * 4) / 24, glob.screenHeight / 16, true);

                // The black bar is taller than the heart one, one twelfth of the screen height
                // instead of one sixteenth.
                decorationGrid[20][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_bar), (glob.screenWidth), glob.screenHeight / 12, true);
                decorationGrid[20][1] = decorationGrid[20][0];
                decorationGrid[20][2] = decorationGrid[20][0];
                decorationGrid[20][3] = decorationGrid[20][0];

                // Rows 21 and 22 mix plain black drawables, including ones from rows 1 and 2,
                // instead of separate tag images.
                decorationGrid[21][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black004), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[21][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black002), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[21][2] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black012), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[21][3] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black004), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[22][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black011), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[22][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black002), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[22][2] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black003), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[22][3] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black011), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[23][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_col101), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[23][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_col002), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[23][2] = decorationGrid[23][1];
                decorationGrid[23][3] = decorationGrid[23][1];
                decorationGrid[24][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_col201), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[24][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_col002), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[24][2] = decorationGrid[24][1];
                decorationGrid[24][3] = decorationGrid[24][1];
                decorationGrid[25][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_col301), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[25][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_col002), (glob.screenWidth * 7) / 24, glob.screenHeight / 16, true);
                decorationGrid[25][2] = decorationGrid[25][1];
                decorationGrid[25][3] = decorationGrid[25][1];
                decorationGrid[26][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_col003), (glob.screenWidth) / 6, glob.screenHeight / 16, true);
                decorationGrid[26][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_col002), (glob.screenWidth) / 6, glob.screenHeight / 16, true);
                decorationGrid[26][2] = decorationGrid[26][1];
                decorationGrid[26][3] = decorationGrid[26][1];
                decorationGrid[27][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat001), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[27][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat101), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[27][2] = decorationGrid[27][0];
                decorationGrid[27][3] = decorationGrid[27][0];
                decorationGrid[28][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat002), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[28][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat102), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[28][2] = decorationGrid[28][0];
                decorationGrid[28][3] = decorationGrid[28][0];
                decorationGrid[29][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat003), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[29][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat103), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[29][2] = decorationGrid[29][0];
                decorationGrid[29][3] = decorationGrid[29][0];
                decorationGrid[30][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat004), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[30][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat104), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[30][2] = decorationGrid[30][0];
                decorationGrid[30][3] = decorationGrid[30][0];
                decorationGrid[31][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat005), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[31][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat105), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[31][2] = decorationGrid[31][0];
                decorationGrid[31][3] = decorationGrid[31][0];
                decorationGrid[32][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat006), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[32][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat106), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[32][2] = decorationGrid[32][0];
                decorationGrid[32][3] = decorationGrid[32][0];
                decorationGrid[33][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat007), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[33][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat107), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[33][2] = decorationGrid[33][0];
                decorationGrid[33][3] = decorationGrid[33][0];
                decorationGrid[34][0] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat008), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[34][1] = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_pat108), (glob.screenWidth) / 5, glob.screenHeight / 16, true);
                decorationGrid[34][2] = decorationGrid[34][0];
                decorationGrid[34][3] = decorationGrid[34][0];

                // Background1 takes 19 percent of the screen height here, against 14 percent in
                // the heart theme.
                background1 = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_bg1), glob.screenWidth, glob.screenHeight * 19 / 100, true);
                background2 = createScaled(BitmapFactory.decodeResource(glob.resources, R.drawable.img_black_bg2), glob.screenWidth, glob.screenHeight * 15 / 100, true);
                // Opaque black border for this theme.
                borderColor = Color.argb(255, 0, 0, 0);
                break;
        }
    }

    /**
     * Stretches src to exactly newWidth by newHeight with independent scale factors, so the aspect
     * ratio changes when the ratios differ. Unlike fitBitmap, it does not check for null, so a
     * failed decode passed in throws at getWidth.
     */
    public Bitmap createScaled(Bitmap src, float newWidth, float newHeight, Boolean antiAlias){
        Matrix matrix = new Matrix();
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        // Independent factors, for example 100 by 50 stretched to 200 by 200, give scales 2 and 4.
        // Float division keeps fractional targets such as 237.6 exact before createBitmap rounds
        // the output size.
        matrix.postScale(newWidth / srcWidth, newHeight / srcHeight);
        return Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, antiAlias);
    }
}
