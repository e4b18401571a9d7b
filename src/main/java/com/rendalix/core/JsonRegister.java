/*
 * Sends this device's push settings to a remote API on a background thread. `updateLeagues` starts
 * a `NotificationsUpdateThread`. The thread builds a JSON object holding `MainActivity.sRegId`, a
 * device id and a map from league alias to the `DBHelper` push flag, then posts it as a
 * URL-encoded form. The response is only logged, and errors are logged and swallowed, so callers
 * never learn the outcome. Nothing is sent until `MainActivity.sRegId` has been set.
 */
package com.rendalix.core;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rendalix.activities.MainActivity;
import com.rendalix.utils.DBHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRegister{
	
	private static final String API_URL = "https://scores.example/api/tablo_api.php";
	/**
	 * Created lazily by `getInstance`.
	 */
	private static JsonRegister sInstance = null;

	/**
	 * The first call creates the instance and later calls return that same object.
	 */
	public static JsonRegister getInstance(Context context){
		if (sInstance == null)
			sInstance = new JsonRegister();
		return sInstance;
	}
	
	/**
	 * Reads line by line and appends "\n" after every line, so "a\nb" comes back as "a\nb\n". On
	 * an `IOException` it returns whatever was read so far. The stream is closed in every case.
	 */
	private static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();

	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line).append("\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	/**
	 * Prefers the telephony device id and falls back to `Build.SERIAL` when that id is null.
	 */
	private static String getDeviceId(Context context){
		TelephonyManager telephonyManager = ((TelephonyManager)
				context.getSystemService(Context.TELEPHONY_SERVICE));
		String deviceId = telephonyManager.getDeviceId();
		if(deviceId == null){
			deviceId = Build.SERIAL;
		}
		return deviceId;
	}
	
	/**
	 * Holds the context and the league aliases for one update, so each `updateLeagues` call
	 * carries its own data.
	 */
	private class NotificationsUpdateThread extends Thread{
		
		private Context mContext;
		private String[] mLeaguesToUpdate;
		
		public NotificationsUpdateThread(Context context, String[] leaguesToUpdate){
			mContext = context;
			mLeaguesToUpdate = leaguesToUpdate;
		}
		
		@Override
		public void run(){
			super.run();
			// Without a registration id the thread ends before any database or network work.
			if(MainActivity.sRegId == null)
				return;
			DBHelper dbHelper = new DBHelper(mContext);
			JSONObject data = new JSONObject();
			try {
	            data.put("gcm_reg_id", MainActivity.sRegId);
	            data.put("device_id", getDeviceId(mContext));
	            JSONObject leaguesNotificationsSettings = new JSONObject();
	            // No explicit leagues given: send the push setting of every known league
	            if(mLeaguesToUpdate == null || mLeaguesToUpdate.length == 0){
	            	// Only the map keys (aliases) are used; for each one the display-name value is
	            	// ignored.
	            	Map<String, String> leagues = LeaguesData.getAllNames();
	            	for(Iterator<Map.Entry<String, String>> it = leagues.entrySet().iterator(); it.hasNext(); ) {
	            		Map.Entry<String, String> entry = it.next();
	            		String alias = entry.getKey();
	            		boolean isPushes = dbHelper.isPushes(alias);
	            		leaguesNotificationsSettings.put(alias, isPushes);
	            	}
	            	data.put("leagues", leaguesNotificationsSettings);
	            } else{
	            	// JSONObject.put replaces an existing key, so an alias listed twice is sent
	            	// once.
	            	for(String alias: mLeaguesToUpdate){
	            		boolean isPushes = dbHelper.isPushes(alias);
	            		leaguesNotificationsSettings.put(alias, isPushes);
	            	}
	            	data.put("leagues", leaguesNotificationsSettings);
	            }
	        } catch (JSONException e) {
	            // A JSON error stops the thread before the HTTP client is created, so there is
	            // nothing to close.
	            Log.e(JsonRegister.class.getName(), e.getMessage());
	            return;
	        }
			// The client is closed in the finally block below whether the request succeeds or
			// throws.
			final AndroidHttpClient httpClient = AndroidHttpClient.newInstance("test", MainActivity.sContext);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			String jsonData = data.toString();
			// The whole object becomes a single form field named "leagues". For example,
			// {"gcm_reg_id":…,"device_id":…,"leagues":{"cl-football":true}} is sent URL-encoded as
			// the value of leagues.
			nameValuePairs.add(new BasicNameValuePair("leagues", jsonData));
			try{
				Log.i(getClass().getName(), "Sending data: " + data.toString());
				HttpPost post = new HttpPost(API_URL);
				post.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				post.addHeader("Cache-Control", "no-cache; max-age=0; must-revalidate");
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8")); 
				HttpResponse response = httpClient.execute(post);
				StatusLine status = response.getStatusLine();
				Log.i(getClass().getName(), "Response HTTP status code: " + status);
				HttpEntity entity = response.getEntity();
				if(entity != null){
					String result = convertStreamToString(entity.getContent());
					Log.i(getClass().getName(), "Response result: " + result);
				}
			} catch(Exception e){
				Log.e(getClass().getName(), e.getMessage());
			} finally {
				httpClient.close();
			}
		}
		
	}
	
	/**
	 * Returns at once. Each call starts a separate thread, so two quick calls may post in either
	 * order.
	 */
	public void updateLeagues(Context context, String[] leagues){
		NotificationsUpdateThread updateThread = new NotificationsUpdateThread(context, leagues);
		updateThread.start();
	}

}
