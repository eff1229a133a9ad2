package lorsara.net.img_edit_free;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

//キャンバスの設定
class EditCanvasView
  extends SurfaceView
  implements SurfaceHolder.Callback, Runnable
{
  final Img_edit_freeActivity activity;
  private Thread drawThread;

  /**
   * Shows a three-page guide over the start image and blocks until title or system back is
   * pressed. It repeatedly sleeps and polls the activity's touch fields, so the calling thread
   * stays busy for as long as the guide is open.
   */
  public void runGuide()
  {
    Bitmap bmpBack;
       if(DecorationBitmaps.useJapanese == false){
           bmpBack = BitmapFactory.decodeResource(AppGlobals.resources,  R.drawable.img_top_jp);
       }else{
           bmpBack = BitmapFactory.decodeResource(AppGlobals.resources,  R.drawable.img_top_en);
       }
    // The sizes are floats so the screen-to-image ratios below are not cut to whole numbers by
    // integer division.
    float bitmapWidth = (float)bmpBack.getWidth();
    float bitmapHeight = (float)bmpBack.getHeight();

    float scaleWidth = (float)activity.screenWidth / bitmapWidth;
    float scaleHeight = (float)activity.screenHeight / bitmapHeight;

    // If both ratios are at least 1 they are kept as they are, so the image is stretched
    // separately on each axis to fill the screen. Otherwise the smaller ratio is used for both
    // axes, so the image fits inside the screen and keeps its aspect. Example: an 800x1200 image
    // on a 480x800 screen gives 0.6 and 0.667, both become 0.6, and the result is 480x720.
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
    // Scales the whole source image through the matrix. With filtering on, the output size is the
    // source size times the chosen ratios.
    Bitmap scaledBitmap = Bitmap.createBitmap( bmpBack, 0, 0,
                                               (int)bitmapWidth,(int) bitmapHeight, matrix, true);

    // Centres the scaled image. In the 480x720 example startX is 0 and startY is (800-720)/2 = 40.
    // When the image was stretched to fill the screen, both offsets are about 0.
    int startX = (activity.screenWidth -scaledBitmap.getWidth()) / 2;
    int startY = (activity.screenHeight - scaledBitmap.getHeight()) / 2;

    Paint paint = new Paint();
    paint.setARGB(255, 255, 255, 255);
    // Integer division sets the button text size, e.g. a 480-wide screen gives 22.
    paint.setTextSize(activity.screenWidth / 21);
    paint.setAntiAlias(true);

                  //Text
           if(DecorationBitmaps.useJapanese == false){
               // currentText is reused as a scratch label before each button is built. Each
               // constructor gets the String the field points to at that moment. Reassigning the
               // field afterwards does not change an earlier button's text.
               activity.currentText = "次";
           }else{
               activity.currentText = "next";
           }
              // The bottom row sits at 21/22 of the height, with back at 3/20, title at 1/2 and
              // next at 17/20 of the width. The web link sits at 1/22 of the height.
              TextButton nextButton =new TextButton(activity.screenInfo,activity.screenWidth *17 /20,activity.screenHeight * 21/22,activity.currentText,1,null,true,-1,false);
          if(DecorationBitmaps.useJapanese == false){
               activity.currentText = "前";
           }else{
               activity.currentText = "back";
           }
            TextButton backButton =new TextButton(activity.screenInfo,activity.screenWidth *3 /20,activity.screenHeight * 21/22,activity.currentText,1,null,true,-1,false);
          if(DecorationBitmaps.useJapanese == false){
               activity.currentText = "タイトル";
           }else{
               activity.currentText = "title";
           }
            TextButton titleButton =new TextButton(activity.screenInfo,activity.screenWidth/2 ,activity.screenHeight * 21/22,activity.currentText,11,null,true,-1,false);
              //ヘルプ画面へのリンクを表示する
           if(DecorationBitmaps.useJapanese == false){
               activity.currentText = "WEB説明ページ";
           }else{
               activity.currentText = "Web page";
           }
             TextButton webButton =new TextButton(activity.screenInfo,activity.screenWidth/2 ,activity.screenHeight * 1/22,activity.currentText,-1,null,true,activity.screenWidth/2,false);

            // Page state. 1, 2 and 3 are the guide pages and 0 ends the guide. Each case sets the
            // next mode from the button that ended its wait loop.
            int mode = 1;//1:初期表示
    do
    {
      // Each page starts with a half-second pause before the touch is cleared, so the tap that
      // changed the page is not read again as a press on the new page.
      activity.sleep(500);
      activity.touchLastX = -1;//-1ではない場合にそのタッチ座標を取得する
      activity.touchLastY = -1;//0は押した状態になるので-1にする

      switch(mode){
          case 1: {//初期表示
     //描画開始//
    Canvas canvas = null;
        canvas = new Canvas();
        // The canvas returned here must be the one passed to unlockCanvasAndPost below. The Canvas
        // made on the line above is replaced.
        canvas = getHolder().lockCanvas();

        canvas.save();
        canvas.drawColor(Color.BLACK);

        paint.setARGB(255, 255, 255, 255);
        canvas.drawBitmap(scaledBitmap, startX, startY, paint);
        // A black layer at alpha 192 of 255 darkens the background image to about a quarter of its
        // brightness, so the white text stays readable.
        paint.setARGB(192, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0,0,activity.screenWidth,activity.screenHeight, paint);

             // Only the first ten entries are filled and drawn. The rest stay null.
             String rows[] = new String[20];
             if(DecorationBitmaps.useJapanese == false){
                rows[0] = "- 重要 -";
             }else{
                rows[0] = " - Important -";
             }
              if(DecorationBitmaps.useJapanese == false){
                rows[1] = "当アプリの使用により生じた損失損害等、";
             }else{
                rows[1] = "Loss or any other damage caused by the use of";
             }
              if(DecorationBitmaps.useJapanese == false){
                rows[2] = "一切責任を負いかねますのでご了承ください。";
             }else{
                rows[2] = "this application program, Please note can not";
             }
                   if(DecorationBitmaps.useJapanese == false){
                rows[3] = "";
             }else{
                rows[3] = " be held responsible.";
             }
                    if(DecorationBitmaps.useJapanese == false){
                rows[4] = "- 写真の管理について -";
             }else{
                rows[4] = " - Photo Management -";
             }
              if(DecorationBitmaps.useJapanese == false){
                rows[5] = "";
             }else{
                rows[5] = "";
             }
               if(DecorationBitmaps.useJapanese == false){
                rows[6] = "「WalkinClosetData」が作成され、";
             }else{
                rows[6] = "WalkinClosetData is created,";
             }
                if(DecorationBitmaps.useJapanese == false){
                rows[7] = "その中に加工した写真が保存されます。";
             }else{
                rows[7] = "Processing photos in it will be saved.";
             }
                if(DecorationBitmaps.useJapanese == false){
                rows[8] = "不要な写真は、ギャラリーから削除してください。";
             }else{
                rows[8] = "Unnecessary images,please delete it from Gallery.";
             }
               if(DecorationBitmaps.useJapanese == false){
                rows[9] = "写真を削除すればタグデータも削除できます。";
             }else{
                rows[9] = "Delete the tag data if you delete a photo.";
             }
             //メッセージ//
             paint.setARGB(255, 255, 255, 255);
             // Text size for the message rows comes from viewWidth, not screenWidth, e.g. 480
             // gives 21.
             paint.setTextSize((int)((activity.viewWidth/ 24)+ 1));
            // Rows step down by one twenty-fifth of the view height, starting at 3/25. Even the
            // longest page ends at 19/25, above the bottom buttons at 21/22.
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
         webButton.draw(canvas,activity.settings);
         nextButton.draw(canvas,activity.settings);
         titleButton.draw(canvas,activity.settings);

            canvas.restore();
                //バッファに描いた内容を反映する//
        getHolder().unlockCanvasAndPost(canvas);

        // The wait loop ends only when the stored touch lies in title or next, or when back was
        // pressed.
        activity.touchLastX = 0;
        activity.touchLastY = 0;
        do{
            sleepWhileIdle( 50);
            //ヘルプページを表示
               if(webButton.containsPoint(activity.touchLastX, activity.touchLastY) && activity.isMoving == false){
                   activity.touchLastX = -1;
                   activity.touchLastY = -1;
                  Intent intent = new Intent();
                  intent.setAction(Intent.ACTION_VIEW);
                   if(DecorationBitmaps.useJapanese == false){
                      intent.setData(Uri.parse("http://guide.example/2012/04/walk-in-closet.html"));
                   }
                      // Two separate tests are used instead of else, but exactly one of them sets
                      // the data, because the flag is either true or false.
                      if(DecorationBitmaps.useJapanese == true){
                      intent.setData(Uri.parse("http://guide.example/2012/04/kawaii-walk-in-closet.html"));
                   }
                  activity.startActivity(intent);
               }
        }while(!titleButton.containsPoint((int)activity.touchLastX, (int)activity.touchLastY) &&
            !nextButton.containsPoint((int)activity.touchLastX, (int)activity.touchLastY) && !activity.backPressed);

        // Back is consumed here and never carried to the next screen. Since it is neither next nor
        // back-button, the mode falls to 0 and the guide ends.
        if(activity.backPressed == true){
          activity.backPressed = false;//backはタイトル画面で。
        }
               // Only the button that broke the wait loop decides the page. Next goes forward and
               // anything else (title or system back) ends the guide.
               if(nextButton.containsPoint((int)activity.touchLastX, (int)activity.touchLastY) ){
         mode = 2;
        }else{
         mode = 0;//destroy.
        }
          break;//初期表示
          }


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
             if(DecorationBitmaps.useJapanese == false){
                rows[0] = "- コーディネート -";
             }else{
                rows[0] = " - Coordinate -";
             }
              if(DecorationBitmaps.useJapanese == false){
                rows[1] = "写真を組み合わせて、1枚の写真として保存します。";
             }else{
                rows[1] = "A combination of pictures, photos and save it as a.";
             }
              if(DecorationBitmaps.useJapanese == false){
                rows[2] = "その時「組み合わせ」タグが付加されます。";
             }else{
                rows[2] = "Tag 'SOME' will be added at that time.";
             }
                   if(DecorationBitmaps.useJapanese == false){
                rows[3] = "タグは、編集から変更することができます。";
             }else{
                rows[3] = "Tag, you can change from editing.";
             }
                    if(DecorationBitmaps.useJapanese == false){
                rows[4] = "9枚まで組み合わせられます。";
             }else{
                rows[4] = "You can combine up to nine.";
             }
              if(DecorationBitmaps.useJapanese == false){
                rows[5] = "";
             }else{
                rows[5] = "";
             }
          if(DecorationBitmaps.useJapanese == false){
                rows[6] = "- 主なメニュー -";
             }else{
                rows[6] = " - The main menu -";
             }
               if(DecorationBitmaps.useJapanese == false){
                rows[7] = "【 開く 】";
             }else{
                rows[7] = "[ Open ]";
             }
                if(DecorationBitmaps.useJapanese == false){
                rows[8] = "ギャラリーから写真を選びます。";
             }else{
                rows[8] = "Select a photo from the gallery.";
             }
                if(DecorationBitmaps.useJapanese == false){
                rows[9] = "【検索】";
             }else{
                rows[9] = "[ Search ]";
             }
               if(DecorationBitmaps.useJapanese == false){
                rows[10] = "編集済みの写真をタグ検索します。";
             }else{
                rows[10] = "Search tags edited photos.";
             }
                if(DecorationBitmaps.useJapanese == false){
                rows[11] = "【閉じる】";
             }else{
                rows[11] = "[ Close ]";
             }
                if(DecorationBitmaps.useJapanese == false){
                rows[12] = "選択中の写真を非表示にします。";
             }else{
                rows[12] = "Hide the currently selected photo.";
             }
               if(DecorationBitmaps.useJapanese == false){
                rows[13] = "【固定】";
             }else{
                rows[13] = "[ Lock ]";
             }
                if(DecorationBitmaps.useJapanese == false){
                rows[14] = "選択中の写真を一番後ろに固定します。";
             }else{
                rows[14] = "Best to secure it to the back of the selected photos.";
             }
                if(DecorationBitmaps.useJapanese == false){
                rows[15] = "【クリア】";
             }else{
                rows[15] = "[ Clear ]";
             }
                if(DecorationBitmaps.useJapanese == false){
                rows[16] = "写真をすべて非表示にします。";
             }else{
                rows[16] = "To hide all of the photos.";
             }
             //メッセージ//
             paint.setARGB(255, 255, 255, 255);
             paint.setTextSize((int)((activity.viewWidth/ 24)+ 1));
       // This line draws the centred heading and the first left-aligned row.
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
              webButton.draw(canvas,activity.settings);
              backButton.draw(canvas,activity.settings);
               nextButton.draw(canvas,activity.settings);
              titleButton.draw(canvas,activity.settings);

            canvas.restore();
                //バッファに描いた内容を反映する//
        getHolder().unlockCanvasAndPost(canvas);

        activity.touchLastX = 0;
        activity.touchLastY = 0;
        do{
            sleepWhileIdle( 50);
              //ヘルプページを表示
               if(webButton.containsPoint(activity.touchLastX, activity.touchLastY) && activity.isMoving == false){
                   activity.touchLastX = -1;
                   activity.touchLastY = -1;
                  Intent intent = new Intent();
                  intent.setAction(Intent.ACTION_VIEW);
                   if(DecorationBitmaps.useJapanese == false){
                      intent.setData(Uri.parse("http://guide.example/2012/04/walk-in-closet.html"));
                   }
                      if(DecorationBitmaps.useJapanese == true){
                      intent.setData(Uri.parse("http://guide.example/2012/04/kawaii-walk-in-closet.html"));
                   }
                  activity.startActivity(intent);
               }
        }while(!titleButton.containsPoint((int)activity.touchLastX, (int)activity.touchLastY) &&
             !backButton.containsPoint((int)activity.touchLastX, (int)activity.touchLastY) &&
               !nextButton.containsPoint((int)activity.touchLastX, (int)activity.touchLastY)&& !activity.backPressed);

        if(activity.backPressed == true){
          activity.backPressed = false;//backはタイトル画面で。
        }
               // The second page can move either way. Next leads to page 3 and back returns to
               // page 1.
               if(nextButton.containsPoint((int)activity.touchLastX, (int)activity.touchLastY) ){
         mode = 3;
        }else if(backButton.containsPoint((int)activity.touchLastX, (int)activity.touchLastY) ){
         mode = 1;
        }else{
         mode = 0;//destroy.
        }
        break;
          }


          // The last page has no next button and does not test for one. Only back, title and
          // system back end its wait.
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
             if(DecorationBitmaps.useJapanese == false){
                rows[0] = "- 編集 -";
             }else{
                rows[0] = " - Edit -";
             }
              if(DecorationBitmaps.useJapanese == false){
                rows[1] = "写真を加工します。";
             }else{
                rows[1] = "The photo processing.";
             }
              if(DecorationBitmaps.useJapanese == false){
                rows[2] = "背景を消しておくことにより、";
             }else{
                rows[2] = "By keeping off the background,";
             }
                   if(DecorationBitmaps.useJapanese == false){
                rows[3] = "コーディネートを綺麗に仕上げれます。";
             }else{
                rows[3] = "Will coordinate clean finish.";
             }
                    if(DecorationBitmaps.useJapanese == false){
                rows[4] = "";
             }else{
                rows[4] = "";
             }
              if(DecorationBitmaps.useJapanese == false){
                rows[5] = "- 主なメニュー -";
             }else{
                rows[5] = "- Main Menu -";
             }
               if(DecorationBitmaps.useJapanese == false){
                rows[6] = "【 開く 】";
             }else{
                rows[6] = "[ Open ]";
             }
                if(DecorationBitmaps.useJapanese == false){
                rows[7] = "ギャラリーから写真を選びます。";
             }else{
                rows[7] = "Select a photo from the gallery.";
             }
                if(DecorationBitmaps.useJapanese == false){
                rows[8] = "【復帰】";
             }else{
                rows[8] = "[ Reload ]";
             }
              if(DecorationBitmaps.useJapanese == false){
                rows[9] = "保存済みの写真を読み込みなおします。";
             }else{
                rows[9] = "Reload the saved photos.";
             }
               if(DecorationBitmaps.useJapanese == false){
                rows[10] = "【タグ】";
             }else{
                rows[10] = "[ Tag ]";
             }
             if(DecorationBitmaps.useJapanese == false){
                rows[11] = "タグ付けを行います。";
             }else{
                rows[11] = "Perform the tagging.";
             }
              if(DecorationBitmaps.useJapanese == false){
                rows[12] = "【機能】";
             }else{
                rows[12] = "[ Function ]";
             }
             if(DecorationBitmaps.useJapanese == false){
                rows[13] = "様々な加工が行えます。";
             }else{
                rows[13] = "Various processing can be performed.";
             }
             if(DecorationBitmaps.useJapanese == false){
                rows[14] = "【ツール】";
             }else{
                rows[14] = "[ Tool ]";
             }
             if(DecorationBitmaps.useJapanese == false){
                rows[15] = "背景を消すために使用します。";
             }else{
                rows[15] = "It is used to erase the background.";
             }

             //メッセージ//
             paint.setARGB(255, 255, 255, 255);
             paint.setTextSize((int)((activity.viewWidth/ 24)+ 1));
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
                   webButton.draw(canvas,activity.settings);
              backButton.draw(canvas,activity.settings);
                 titleButton.draw(canvas,activity.settings);

            canvas.restore();
                //バッファに描いた内容を反映する//
        getHolder().unlockCanvasAndPost(canvas);

        activity.touchLastX = 0;
        activity.touchLastY = 0;
        do{
            sleepWhileIdle( 50);
              //ヘルプページを表示
               if(webButton.containsPoint(activity.touchLastX, activity.touchLastY) && activity.isMoving == false){
                   activity.touchLastX = -1;
                   activity.touchLastY = -1;
                  Intent intent = new Intent();
                  intent.setAction(Intent.ACTION_VIEW);
                   if(DecorationBitmaps.useJapanese == false){
                      intent.setData(Uri.parse("http://guide.example/2012/04/walk-in-closet.html"));
                   }
                      if(DecorationBitmaps.useJapanese == true){
                      intent.setData(Uri.parse("http://guide.example/2012/04/kawaii-walk-in-closet.html"));
                   }
                  activity.startActivity(intent);
               }
        }while(!titleButton.containsPoint((int)activity.touchLastX, (int)activity.touchLastY) &&
               !backButton.containsPoint((int)activity.touchLastX, (int)activity.touchLastY) &&!activity.backPressed);

             if(activity.backPressed == true){
          activity.backPressed = false;//backはタイトル画面で。
        }
        if(backButton.containsPoint((int)activity.touchLastX, (int)activity.touchLastY) ){
         mode = 2;
        }else{
         mode = 0;
        }
        break;
          }

      // Any mode outside 1 to 3 waits for the gesture to finish, clears the touch and returns at
      // once.
      default:
        while(activity.isMoving);
        activity.touchLastX = -1;
        activity.touchLastY = -1;
        return;
      }
    }while(!titleButton.containsPoint((int)activity.touchLastX, (int)activity.touchLastY) && mode != 0);
       while(activity.isMoving);
    // These are cleared only after isMoving has turned false, so the gesture that closed the guide
    // is finished and its coordinates do not reach the caller's screen.
    activity.touchLastX = -1;//-1ではない場合にそのタッチ座標を取得する
    activity.touchLastY = -1;//0は押した状態になるので-1にする
  }


}
