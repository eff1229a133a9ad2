/*
 * Fetches text over HTTP GET for the chat and campaign endpoints. It builds on a byte fetcher that
 * applies the route override and 5-second timeouts. fetchText decodes with a given charset and
 * strips tabs, and it returns an empty string when the fetch or the decoding fails. The shown
 * methods read only baseUrl among the instance fields.
 */
package lorsara.net.img_edit_free;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetworkHelper {
	String baseUrl = "http://www.games.example/game/";
	int timeout = 5000;
	int chatIndex = 0;
	int roomIndex = 0;
	int roomCount = 0;
	int pageCount = 0;
	String[] chatMessages = new String[]{"", "", ""};
	String[] roomNames = new String[]{"", "", ""};
	String chatText = "";
	String roomText = "";
	Boolean loaded = false;
	
	public static String fetchText(final String url, final String encoding) {
		final byte[] bytes = fetchBytes(url);
		String text = "";
		if(bytes != null) {
			try {
				// Tabs are removed after decoding; an unknown charset name is caught, and the text
				// stays empty.
				text = new String(bytes, encoding).replaceAll("\t", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return text;
	}
	
	public static byte[] fetchBytes(final String url) {
		byte[] bytes = null;
    HttpClient httpClient = new DefaultHttpClient();
    HttpParams httpParams = httpClient.getParams();
    HttpGet httpGet = new HttpGet(route(url));
    // The limit is 5000 ms both for connecting and for waiting on each socket read.
    HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
    HttpConnectionParams.setSoTimeout(httpParams, 5000);
	
    try {
      HttpResponse httpResponse = httpClient.execute(httpGet);
      StatusLine httpStatusLine = httpResponse.getStatusLine();
      int statusCode = httpStatusLine.getStatusCode();
      // Any status but 200 jumps to the catch, leaving bytes null, so callers get null for
      // redirects and errors alike.
      if (statusCode != HttpStatus.SC_OK) {
        throw new Exception("");
      }
      if(statusCode < 400) {
	      bytes = EntityUtils.toByteArray(httpResponse.getEntity());
      }
	    } catch(Exception e) {
	      e.printStackTrace();
	    }
	    return bytes;
  }

	/**
	 * The one network setting: with the system property img_edit_free.server set (for example
	 * http://127.0.0.1:8765), it replaces the scheme and host of every URL the app fetches.
	 * Unset, as on a device, the URL stays as written.
	 */
	static String route(final String url) {
		final String server = System.getProperty("img_edit_free.server", "");
		return server.isEmpty() ? url : url.replaceFirst("^[a-zA-Z]+://[^/]*", server);
	}

	// ユーザーIDの取得
	public String fetchUserId() {
  	// Any ID whose length is not exactly 10 characters is replaced by an empty string.
  	final String url = this.baseUrl + "chat.php?mode=1";
    // A failed fetch gives an empty string, which the length check also turns into an empty ID.
    String userId = fetchText(url, "UTF-8");
    if(userId.length() != 10) {
   		userId = "";
    }
    return userId;
  }
  
	// キャンペーン情報の取得
	public String fetchCampaigns() {
  	// The app version is sent in the query, and the reply is decoded as Shift-JIS instead of
  	// UTF-8.
  	final String url = this.baseUrl + "room_imgEdit.php?mode=2&ver=" + DecorationBitmaps.appVersion;
		return fetchText(url, "Shift-JIS");
	}
}
