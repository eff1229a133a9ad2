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

class EditCanvasView  extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	//Constructorにメインクラスを渡すためのもの
	final Img_edit_freeActivity activity;

    private Thread drawThread;
    
	public void handleClick() {
		if(activity.isMoving) {
			// 処理しない
		} else {
	    	// Buttons are tested in the order 0, 1, 2, 4, 5, 6, 3, and only the first that holds
	    	// the touch point acts.
	    	if(activity.pageButtons[0].containsPoint(activity.touchLastX, activity.touchLastY)) {
	    		// Next page wraps from the last item back to 0; the previous page wraps from 0 to
	    		// the last item.
	    		if (activity.frameCounter < activity.items.length - 1) {
	    			activity.frameCounter ++;
	    		} else {
	    			activity.frameCounter = 0;
	    		}
	    	} else if (activity.pageButtons[1].containsPoint(activity.touchLastX, activity.touchLastY)) {
	    		if (activity.frameCounter > 0) {
	    			activity.frameCounter --;
	    		} else {
	    			activity.frameCounter = activity.items.length - 1;
	    		}
	    	} else if (activity.pageButtons[2].containsPoint(activity.touchLastX, activity.touchLastY)) {
	        	slideScreen(activity.screenMode, 0);
	        } else if (activity.pageButtons[4].containsPoint(activity.touchLastX, activity.touchLastY)) {
	        	if (showPromptAndWait("WEBページを表示しますか？")) {
		        	//再表示したときにクリックできてしまわないように
		        	activity.touchLastX = -1;
		        	activity.touchLastY = -1;
	        		//応募済みの情報を記録
	        		activity.entryTitle += "@" + String.valueOf(activity.items[activity.frameCounter].id) +",";
	        		activity.saveSettings();//端末にも保存
	    			Intent intent = new Intent();
	    			intent.setAction(android.content.Intent.ACTION_VIEW);
	    			Uri data = Uri.parse("http://www.app.example/game/room_imgEdit.php?ver="+ AppUtil.appVersion + "&ID=" + AppUtil.userId + "&id=" + activity.items[activity.frameCounter].id + "&url=" + activity.items[activity.frameCounter].url);
	    			intent.setData(data);
	    			// アクティビティを起動
	    			activity.startActivity(intent);
	        	} else {
		        	//再表示したときにクリックできてしまわないように
		        	activity.touchLastX = -1;
		        	activity.touchLastY = -1;
	        	}
	        } else if (activity.pageButtons[5].containsPoint(activity.touchLastX, activity.touchLastY)) {
	        	if (showPromptAndWait("WEBページを表示しますか？")) {
		        	//再表示したときにクリックできてしまわないように
		        	activity.touchLastX = -1;
		        	activity.touchLastY = -1;
	    			Intent intent = new Intent();
	    			intent.setAction(android.content.Intent.ACTION_VIEW);
	    			Uri data = Uri.parse(activity.items[activity.frameCounter].url);
	    			intent.setData(data);
	    			// アクティビティを起動
	    			activity.startActivity(intent);
	        	} else {
		        	//再表示したときにクリックできてしまわないように
		        	activity.touchLastX = -1;
		        	activity.touchLastY = -1;
	        	}
	        } else if (activity.pageButtons[6].containsPoint(activity.touchLastX, activity.touchLastY)) {
	        	if (showPromptAndWait("メール連絡をしますか？")) {
	        		String mailtext = "[キーワード]\n";
	        		mailtext += String.valueOf(activity.items[activity.frameCounter].id) + " - " + AppUtil.userId; //キーワード送信
	        		mailtext += "\n\n*これより下をご記入ください。* \n郵便番号：\n住所：\n名前：\n";
	        	 	// メール送信
	    			Intent intent = new Intent();
	    			intent.setAction(android.content.Intent.ACTION_SENDTO);
	    			Uri data = Uri.parse("mailto:contact@mail.example");
	    			intent.setData(data);
	    			intent.putExtra(Intent.EXTRA_SUBJECT, "【当選連絡】");
	    			intent.putExtra(Intent.EXTRA_TEXT, mailtext);
	    			// アクティビティを起動
	    			activity.startActivity(intent);
	        	}
	        } else if(activity.pageButtons[3].containsPoint(activity.touchLastX, activity.touchLastY)) {
	        	//ボタン（画像生成）
	        	//読み込み中表示
	        	showMessage("写真を読み込んでいます。", true, true);
		        //レイヤーのスロットが使われているかチェック
		        int j = -1;
		        // Slot 0 is the base layer and is never used as a free slot; j stays -1 when every
		        // other slot is in use.
		        for (int i = 1; i < activity.fileSlots.length; i++) { //0番は除く
		        	if(activity.fileSlots[i].name.equals("")) {
		        		//空いていれば使う！
		        		j = i;
		        		break;
		        	}
				}
		        //ベースレイヤーを初期化
		        activity.fileSlots[0] = new DraggableImage(activity.screenInfo);
		        // With no free slot, only the base layer is reset and nothing else happens.
		        if(j>=0){
		        	//空きスロットがなければ処理しない
		        	//初期化
		            activity.fileSlots[j] = new DraggableImage(activity.screenInfo);
		    		//画像選択状態を変更
		    		for (int i = 0; i < activity.fileSlots.length; i++) {
		    			// Layer order is kept in flags: each existing layer moves down one step
		    			// but never below 1, so the new layer alone holds the top value.
		    			if(activity.fileSlots[i].flags > 1){
		    				activity.fileSlots[i].flags--;
		    			}
		    			activity.fileSlots[i].selected = false;
		    		}
		    		// The top value equals the slot count, including slot 0; drawFooter paints
		    		// flags 0 through that count, so this layer is drawn last and lies on top.
		    		activity.fileSlots[j].flags = activity.fileSlots.length;//0も含む数
		    		activity.activeSlot = j;//現在の選択中スロット
		    		activity.fileSlots[j].selected = true;
					
			        //WalkinClosetDataフォルダ内のファイルをチェック
			        int k = 0; 
			        // k starts at 1 and rises until no 1_k.png exists in WalkinClosetData, so the
			        // name never overwrites a file; e.g. with 1_1.png and 1_2.png present, the
			        // layer is named 1_3.png.
			        do {
						//ファイルが存在しなければループ終了
			        	k++;
					} while ((new File(Environment.getExternalStorageDirectory().toString()+"/"+"WalkinClosetData"+"/"+"1"+"_"+String.valueOf(k)+".png")).exists());
		        	activity.fileSlots[j].name = "1_"+String.valueOf(k)+".png";//ファイル名の設定
			        if(activity.items[activity.frameCounter].imageUrls.length > 1){//複数あれば
			    		// The second image URL is tried first; if there is none or it fails to
			    		// load, the image already loaded for the page is used.
			    		activity.fileSlots[j].bitmap = loadBitmapFromUrl(activity.items[activity.frameCounter].imageUrls[1]);
			    	}
			    	if(activity.fileSlots[j].bitmap == null){
			        		activity.fileSlots[j].bitmap = activity.items[activity.frameCounter].image;//すでに読み込んだ画像
			    	}
		    		if(activity.fileSlots[j].bitmap != null){
			        	// The height limit is 80% of the screen, with division first: a height of
			        	// 1005 gives 100 * 8 = 800.
			        	if (activity.fileSlots[j].bitmap.getWidth() > activity.screenWidth || activity.fileSlots[j].bitmap.getHeight() > activity.screenHeight / 10 * 8){
		        			//リサイズ
		        			activity.fileSlots[j].bitmap = AppUtil.resizeBitmap(activity.fileSlots[j].bitmap, activity.screenWidth, activity.screenHeight / 10 * 8, true);//ビットマップのサイズを変更する
			        	}
			        	//選択画面に移動
			        	slideScreen(activity.screenMode, 1);
		    		} else {
			        	showMessage("写真が読み込めませんでした。", true, false);
		        	}
		        }
	        }
		}
	}
	
	public void drawDetail(Canvas canvas){
    	Paint paint = new Paint();
    	paint.setAntiAlias(true);
    	int i;
    	if(activity.items[activity.frameCounter].image == null) {
    		//写真読み込み中表示
        	paint.setColor(0xFFFFFFFF);
        	paint.setTextSize(activity.screenHeight / 30);
    		drawBackdrop(canvas);
    		for (i = 0; i < activity.pageButtons.length; i++) {
				activity.pageButtons[i].draw(canvas, activity.settings);
			}
    		drawDimmer(canvas);
			drawAlignedText( canvas, "写真を読み込んでいます。", activity.screenWidth / 2, activity.screenHeight /2, "center", paint);
			// The loading text is posted before the blocking download so it stays on screen
			// meanwhile; the canvas must then be locked again, because the one passed in is no
			// longer usable.
			getHolder().unlockCanvasAndPost(canvas);
    		// 写真を入手
    		activity.items[activity.frameCounter].image = loadBitmapFromUrl(activity.items[activity.frameCounter].imageUrls[0]);
			canvas = getHolder().lockCanvas();
		}
		//背景
		canvas.save();
    	drawBackdrop(canvas);
		//大きい写真などの文字枠を描画
    	Bitmap tmpBmp = activity.items[activity.frameCounter].image;
		if (tmpBmp != null) {
    		//画面に収まるよう縮小
    		tmpBmp = AppUtil.resizeBitmap(tmpBmp, activity.screenWidth, activity.screenHeight / 2, true);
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
		activity.currentText = String.valueOf(activity.frameCounter +1) + " / " + String.valueOf(activity.items.length);
		drawAlignedText( canvas, activity.currentText, activity.screenWidth / 2, activity.screenHeight / 14, "center", paint);
		//テキストデータ
		//提供
		activity.currentText = "【提供】" + activity.items[activity.frameCounter].provider;
		drawAlignedText( canvas, activity.currentText, 0, activity.screenHeight * 70 / 100, "left", paint);
		//期限
		activity.currentText = "【期限】" + activity.items[activity.frameCounter].dueDate;
		drawAlignedText( canvas, activity.currentText, 0, activity.screenHeight * 74 / 100, "left", paint);
		activity.currentText = "【サイズ】" + activity.items[activity.frameCounter].size;
		drawAlignedText( canvas, activity.currentText, activity.screenWidth / 2, activity.screenHeight * 74 / 100, "left", paint);
		//数量
		activity.currentText = "【数量】" + activity.items[activity.frameCounter].quantity;
		drawAlignedText( canvas, activity.currentText, 0, activity.screenHeight * 78 / 100, "left", paint);
		//応募数
		activity.currentText = "【応募数】" + activity.items[activity.frameCounter].entryCount;
		drawAlignedText( canvas, activity.currentText, activity.screenWidth / 2, activity.screenHeight * 78 / 100, "left", paint);
		//詳細
		activity.currentText = activity.items[activity.frameCounter].description;
		// The description is split into at most two lines; everything past the width-fitting index
		// goes on the second line.
		i = findTextFitIndex(activity.currentText, paint, activity.screenWidth);//幅に収まるぎりぎりのインデックス数
		drawAlignedText( canvas, activity.currentText.substring(0, i), 0, activity.screenHeight * 82 / 100, "left", paint);
		if(i < activity.currentText.length()) {
			drawAlignedText( canvas, activity.currentText.substring(i), 0, activity.screenHeight * 86 / 100, "left", paint);
		}
		
		//ボタン
		//日付チェック
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		int nowyear = calendar.get(java.util.Calendar.YEAR);
		int nowmonth = calendar.get(java.util.Calendar.MONTH) + 1;
		int nowday = calendar.get(java.util.Calendar.DATE);
		//期限と比較
		//YYYY/MM/DD
		Boolean outdated = false;
		String[] values = activity.items[activity.frameCounter].dueDate.split("/");
        Calendar childcal = java.util.Calendar.getInstance();
        childcal.set(Integer.valueOf(values[0]), Integer.valueOf(values[1]) - 1, Integer.valueOf(values[2]));
		int dueyear = childcal.get(java.util.Calendar.YEAR);
		int duemonth = childcal.get(java.util.Calendar.MONTH) + 1;//1～12
		int dueday = childcal.get(java.util.Calendar.DATE);
		// outdated is true while today is on or before the due date, so the branches testing
		// !outdated below apply only after that date.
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
		String tmpString = "@" + String.valueOf(activity.items[activity.frameCounter].id) +",";
		// Button 6 is hidden on every redraw and shown only in the winner branch below.
		activity.pageButtons[6].visible = false;
		// An empty winnerId is checked first, so the "当選" branch below is reached only once a
		// winner is set.
		if (!outdated && activity.entryTitle.indexOf(tmpString) >= 0 && activity.items[activity.frameCounter].winnerId.equals("")){
			activity.pageButtons[4].text = "抽選中";
			activity.pageButtons[4].enabled = false;

		} else if (!outdated && activity.entryTitle.indexOf(tmpString) >= 0 && activity.items[activity.frameCounter].winnerId.equals(AppUtil.userId)) {
			// 当選
			activity.pageButtons[4].text = "当選";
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
			drawAlignedText( canvas, "【キーワード】" + String.valueOf(activity.items[activity.frameCounter].id) + " - " + AppUtil.userId, 0, activity.screenHeight * 36 / 100, "left", paint);
			
		} else if (!outdated && activity.entryTitle.indexOf(tmpString) >= 0 && !activity.items[activity.frameCounter].winnerId.equals(AppUtil.userId)) {
			// 落選
			activity.pageButtons[4].text = "落選";
			activity.pageButtons[4].enabled = false;

		} else if (!outdated) {
			activity.pageButtons[4].text = "終了";
			activity.pageButtons[4].enabled = false;
			
		} else if (activity.entryTitle.indexOf(tmpString) >= 0) { //応募済みの場合
			//応募済
			activity.pageButtons[4].text = "応募済";
			activity.pageButtons[4].enabled = true;

		} else {
			//抽選応募
			activity.pageButtons[4].text = "応募";
			activity.pageButtons[4].enabled = true;
		}
		//元のキャンバスに戻す
		canvas.restore();
	}

	public void updateItems() {
	   	for (int i = 0; i < activity.subMenuItems.length; i++) {
			if(activity.subMenuItems[i] != null) {
				if(activity.subMenuItems[i].selectable == false) {
					activity.subMenuItems[i].updateHover(activity.touchLastX, activity.touchLastY);
				} else {
					// Selectable items scroll with the page, so their hit test is offset by
					// -pageOffset[1] vertically.
					activity.subMenuItems[i].updateHoverOffset(activity.touchLastX, activity.touchLastY, 0, -activity.pageOffset[1]);
				}
			}
		}
		
	}
	
	public void drawFooter(Canvas canvas){
		canvas.save();
    	Paint paint = new Paint();
    	paint.setAntiAlias(true);
		//背景
    	drawBackdrop(canvas);
		//フッター部分描画
		paint.setARGB(128, 0, 0, 0);//黒
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(activity.screenWidth / 3, activity.screenHeight - activity.screenHeight / 11, activity.screenWidth * 2 / 3, activity.screenHeight - activity.screenHeight / 25, paint);
		//フッター文字
    	paint.setColor(0xFFFFFFFF);//白
    	paint.setTextSize(activity.screenWidth / 20);
		// An empty baseDir picks message 11; otherwise message 12 is shown.
		if(activity.baseDir.equals("")){
			drawAlignedText( canvas, AppUtil.getMessage(11), activity.screenWidth / 2, activity.screenHeight - activity.screenHeight / 20, "center", paint);
		} else {
			drawAlignedText( canvas, AppUtil.getMessage(12), activity.screenWidth / 2, activity.screenHeight - activity.screenHeight / 20, "center", paint);
		}
		// The outer loop runs fileSlots.length+1 times because flags can reach fileSlots.length;
		// layers are painted in ascending flags order, so higher values cover lower ones.
		for(int l = 0; l < activity.fileSlots.length+1; l++){//fileSlots.length+1回
	        //レイヤーを下から上に順に描画
	        for (int i = 1; i < activity.fileSlots.length; i++) {//ベースレイヤーの描画をスキップ
				if(activity.fileSlots[i].bitmap != null){//画像があれば
					if(activity.fileSlots[i].flags == l){
						activity.fileSlots[i].draw(canvas, activity.screenInfo);//flagsの値がlと合うものを描画
					}
				}
			}
		}
		canvas.restore();
	}
}
