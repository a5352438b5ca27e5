/*
 * Background service that polls a server for push messages and shows them as status bar
 * notifications while the game is not in front. onStart launches one worker thread running run().
 * Each round, that thread rebuilds the poll URL from the static loginurl, logintoken and last
 * timeline, calls sendHeartbeatPackage, and sleeps. Each response updates the timeline and the
 * sleep interval for the next round, so the server sets the pacing. Polling starts only after
 * loginurl has been set, and onDestroy interrupts the thread to end the loop.
 */
package com.meldenix.threekingdoms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HeartbeatService extends Service implements Runnable {
	public static boolean isStart = false;
	public static String heartbeaturl = null;
	/**
	 * Cursor sent with each poll. It starts at "0" and is replaced by the timeline from the last
	 * response.
	 */
	private static String _timeline = "0";
	public static String logintoken = "";
	public static String loginurl = "";
	private Thread mThread;
	public int count = 0;
	/**
	 * Next notification id. Each posted message takes one and increments it, so successive
	 * messages stack instead of replacing each other.
	 */
	int pushid = 1000;
	/**
	 * Milliseconds between polls: 5000 until a response supplies interval.
	 */
	int sleeptime = 5000;
	@Override
	public void run() {
		while (true) {
			try {
				heartbeaturl = getRestMsg();
				// Skips the request while loginurl is empty or the game activity is on top. The
				// loop still sleeps, so it checks again after each interval.
				if(heartbeaturl != null && !heartbeaturl.equals("") && !NotificationService.isTopActivity(ThreeKingdoms.threekingdom) && loginurl != null && !loginurl.equals("")) {
					sendHeartbeatPackage(heartbeaturl);
				}
				Thread.sleep(sleeptime);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	private void sendHeartbeatPackage(String heartbeaturl) {
		HttpGet httpGet = new HttpGet(heartbeaturl);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = null;
			try {
				httpResponse = httpClient.execute(httpGet);
				String result = EntityUtils.toString(httpResponse.getEntity());
				JSONObject json = new JSONObject(result);
				// timeline and interval are stored before data is read, so they take effect even
				// if a message later fails to post.
				_timeline = json.getString("timeline");
				sleeptime = json.getInt("interval");
				JSONArray arr = json.getJSONArray("data");
				if(arr.length() != 0) {
					for(int i = 0;i<arr.length();i++) {
						// Each data entry is a string holding a JSON object whose msg field
						// becomes the notification text.
						String obj = (String) arr.get(i);
						JSONObject _obj = new JSONObject(obj);
						// Stops posting the rest of this batch once the game comes to the front.
						if(NotificationService.isTopActivity(ThreeKingdoms.threekingdom)) {
							break;
						}
						try {
							NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							Notification notification = new Notification();
							int id = pushid;
							pushid++;
							String info = _obj.getString("msg");
							notification.icon = R.drawable.icon;
							notification.tickerText = info;
							notification.sound = Uri.parse("android.resource://"+ getPackageName() + "");
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							notification.audioStreamType = -1;
							// The notification id is also the PendingIntent request code, which
							// keeps each tap intent distinct. Tapping opens ThreeKingdoms.
							PendingIntent pi = PendingIntent.getActivity(
									this, id, new Intent(
											this, ThreeKingdoms.class), 0);
							notification.setLatestEventInfo(this,
									"", info,
									pi);
							manager.notify(id, notification);
						}  catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} finally {
			// Runs whether or not the poll succeeded, releasing this client's connections after
			// each single request.
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (mThread != null) {
			mThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		heartbeaturl = getRestMsg();
		// Repeated start commands reuse the existing thread, so only one poll loop runs.
		if (mThread == null) {
			mThread = new Thread(this);
			mThread.start();
		}
		count = 0;
		super.onStart(intent, startId);
	}
	public String getRestMsg() {
		return "http://"+loginurl+"/android/poll.do?timeline="+_timeline+"&token="+logintoken;
	}

}
