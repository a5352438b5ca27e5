/*
 * Posts a single status bar notification described by its start intent, unless the game activity
 * is currently in the foreground. HeartbeatService uses isTopActivity for the same foreground
 * check before it polls and before each notification.
 */
package com.meldenix.threekingdoms;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class NotificationService extends Service{
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Returns true only when the top activity of the most recent task belongs to the given
	 * activity's package. A null activity counts as not in front.
	 */
	public static boolean isTopActivity(Activity activity) {
		
		if (activity == null) {
			return false;
		}
		String packageName=activity.getPackageName(); 
		ActivityManager activityManager = (ActivityManager)(activity.getSystemService(android.content.Context.ACTIVITY_SERVICE)) ;
        // Asking for one task returns at most the most recent one, so only the foreground task is
        // compared.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;
        if(runningTaskInfos.size()>0) {
        	System.out.println(""+runningTaskInfos.get(0).topActivity.getPackageName());
        	if(packageName.equals(runningTaskInfos.get(0).topActivity.getPackageName())){
        		return true;
        	}
        }
		return false;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("", "aaaaaaaa");
		// While the game is visible, nothing is posted and the intent is ignored.
		if(isTopActivity(ThreeKingdoms.threekingdom)) {
			Log.e("", "bbbbbbbb");
		} else {
			Log.e("", "cccccccc");
			super.onStart(intent, startId);
			try {
				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Notification notification = new Notification();
				// The id extra must be a decimal integer string. It serves as the notification id,
				// so a repeated id replaces the earlier notification, and as the PendingIntent
				// request code. A missing or non-numeric id makes parseInt throw, and the
				// notification is skipped.
				String id = intent.getStringExtra("id");
				String info = intent.getStringExtra("info");
				Log.e("", ""+id);
				Log.e("", "info= " + info);
				notification.icon = R.drawable.icon;
				notification.tickerText = info;
				notification.sound = Uri.parse("android.resource://"
						+ getPackageName() + "");
				// Auto-cancel removes the notification from the bar when it is tapped, and the tap
				// opens ThreeKingdoms.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.audioStreamType = -1;
				PendingIntent pi = PendingIntent.getActivity(
						this, Integer.parseInt(id), new Intent(
								this, ThreeKingdoms.class), 0);
				notification.setLatestEventInfo(this,
						"", info,
						pi);
				manager.notify(Integer.parseInt(id), notification);
			}  catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
}
