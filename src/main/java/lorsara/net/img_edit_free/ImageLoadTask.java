/*
 * Background task that downloads one image from the first URL. It returns an array holding a
 * preview sized from a quarter of the view, then the full image. loading is true from onPreExecute
 * until onPostExecute stores that array in results, so UI-thread code can poll those two fields.
 */
package lorsara.net.img_edit_free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageLoadTask extends AsyncTask<String, String, Bitmap[]> {

	Bitmap[] results = null;
	Boolean loading = false;

  /**
   * Every caught exception falls through to the null at the end.
   */
  private static Bitmap downloadBitmap(final String url) {
  	HttpClient httpclient = new DefaultHttpClient();
  	HttpParams params = httpclient.getParams();
	  HttpConnectionParams.setConnectionTimeout(params, 5000);
	  HttpConnectionParams.setSoTimeout(params, 5000);
  	
    try {
    	// route may replace the scheme and host before the URL is parsed.
    	URL requestUrl = new URL(NetworkHelper.route(url));

	    HttpURLConnection httpConn = null;
	    try {
	    	httpConn = (HttpURLConnection) requestUrl.openConnection();
	    } catch (IOException e) { }
	    try {
	    	httpConn.setRequestMethod("GET");
	    	
	    } catch (ProtocolException e) { }
	    try {
	    	httpConn.connect();
	    } catch (IOException e) { }
	    try {
	    	InputStream in = httpConn.getInputStream();
		  	return BitmapFactory.decodeStream(in);
	    } catch (IOException e) { }
    } catch (MalformedURLException e) { }
    
    return null;
  }

  protected void showResults(Bitmap[] results) {
  	this.results = results;
  	this.loading = false;
  }

  protected Bitmap[] loadImages(final String... urls) {
  	Bitmap image = downloadBitmap(urls[0]);
  	// The preview bounds are a quarter of each view dimension; e.g. a 1080x1920 view gives 270 by
  	// 480.
  	Bitmap preview = DecorationBitmaps.fitBitmap(image, AppGlobals.viewWidth * 25 / 100, AppGlobals.viewHeight * 25 / 100, true);

	  // Readers depend on this order: index 0 is the preview and index 1 is the full image.
	  return new Bitmap[]{ preview, image };
	}

  @Override
  protected Bitmap[] doInBackground(final String... urls) {
      // Runs off the UI thread; AsyncTask then hands the array to onPostExecute on the UI thread.
      return loadImages(urls);
  }

  @Override
  protected void onPostExecute(final Bitmap[] results) {
  	showResults(results);
  }

  @Override
  protected void onPreExecute() {
  	this.loading = true;
  }
}
