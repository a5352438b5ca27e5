/*
 * Main game activity: it hosts the OpenGL surface, loads the ThreeKingdoms native library, and
 * offers static methods that take or return JSON strings for login, logout, recharge, local
 * alarms, clipboard copy, an overlaid web page and device information. The static methods reach
 * the live activity through the threekingdom field, which onCreate sets, so they only work after
 * onCreate has run. A game update goes from updateGame through handler message 1 to downLoadApk,
 * whose worker thread streams the file with getFileFromServer and posts progress (4), failure (3)
 * or completion (999) back to the handler. Installation then runs at once or on the next onResume.
 * Login, logout and recharge block their caller until another thread clears the volatile flag,
 * then set it back to true.
 */
package com.meldenix.threekingdoms;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meldenix.coop.Qysdk;
import com.meldenix.coop.XiaomiSDK;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreeKingdoms extends Cocos2dxActivity {
	
	/**
	 * Set in onCreate, and a later activity instance replaces it; every static method below
	 * dereferences it.
	 */
	static ThreeKingdoms threekingdom = null;	
	//进行登录/注销/充值操作时该标志用于线程锁定
	public static volatile boolean flag = true;
	
	//本地缓存的用户uid和sessionid
	public static String uid = "";
	/**
	 * Read after a login or logout wait, where a non-empty uid counts as logged in;
	 * rechargeInstance resets both fields to empty.
	 */
	public static String sessionid = "";
	
	public static String rechargestatus = "";
	
	static RelativeLayout topLayout;
	
	/**
	 * Full-screen layer added over the game view in onCreate; openAndroidView adds m_webView to it
	 * and removeWebView takes it back out.
	 */
	static RelativeLayout m_webLayout;	
	static WebView m_webView;
	
	//合作方SDK
	static Qysdk qusdk = null;
	//定时器与通知中心
	static AlarmManager alarms = null;	
	/**
	 * Reassigned on each onCreate; cancelAllNotification uses it to drop every notification this
	 * app has posted.
	 */
	static NotificationManager manager = null;
	static ClipboardManager cmb = null;
	
	TelephonyManager tm = null;
	WifiManager wifi = null;
	/**
	 * Set by handler message 999 and cleared in onResume just before installApk runs.
	 */
	boolean isToInstall = false;   //标记 下载完成时游戏不在前台，回到前台后再安装
	File apkFile = null;   //下载到的更新包
	
	/**
	 * Default download address; updateGame overwrites it before asking the handler to start the
	 * download.
	 */
	String update_url = "http://gdown.baidu.com/data/wisegame/2b354b4dbae3e51b/tianqitong_56.apk";
	String updatemessage = "大爷，要更新了";
	
	// 当前下载进度数
	static int downloadProgress = 0;  
	// 当前下载最大进度数
	static int maxDownloadProgress = 0; 

	static {
        // Runs once when the class is loaded, before any instance exists, so the native library is
        // loaded before onCreate begins.
        System.loadLibrary("ThreeKingdoms");
    }
	

	//创建一个handler异步消息处理机制
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is built while the activity is constructed on the UI thread, so every
			// case runs there, where the dialog, toasts and notifications are touched; the
			// download thread posts 3, 4 and 999 here.
			switch (msg.what) {
			case 1:
				downLoadApk();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
				break;
			case 3:
				
				Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
				
				break;
			case 4:
				// Bytes are shown as megabytes with two decimals; e.g. downloadProgress 3,145,728
				// and maxDownloadProgress 10,485,760 give 3.00M / 10.00M.
				DecimalFormat df = new DecimalFormat("##0.00");
				float up = (float) downloadProgress / (1024 * 1024);
				float down = (float) maxDownloadProgress / (1024 * 1024);
				pd.setMessage("正在下载 -> " + df.format(up) + "M / " + df.format(down) + "M");
				break;

			case 999:
				try {
					// Posted only after getFileFromServer has returned, so apkFile is set; the
					// finished notification reuses id 100000, which replaces the ongoing one from
					// downLoadApk, and tapping it opens the installer view on the downloaded file.
					NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification();
					notification.icon = R.drawable.icon;
					notification.tickerText = getContext().getString(R.string.update_notification);
					// 设置更新通知声音 
					notification.sound = Uri
							.parse("android.resource://" + getPackageName() + "/" + R.raw.push);
					// 点击后自动清除通知
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					Intent i = new Intent();
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 如果 Intent 包含了 FLAG_ACTIVITY_NEW_TASK
																// 标记，需要更新的界面回被加载到一个新的栈中
					i.setAction(android.content.Intent.ACTION_VIEW);
					i.setDataAndType(Uri.fromFile(apkFile),
							"application/vnd.android.package-archive");
					notification.audioStreamType = -1;
					// 点击更新通知栏之后触发事件
					PendingIntent pi = PendingIntent.getActivity(
							threekingdom, 100000, i, 0);
					notification.setLatestEventInfo(getContext(),
							"君临三国", "君临三国下载完成", pi);
					manager.notify(100000, notification);
					
					// 游戏在前台则直接安装，否则等回到前台时再安装
					if (NotificationService.isTopActivity(threekingdom)) {
						installApk();
					} else {
						// onResume sees this flag and installs once the game is back in front.
						isToInstall = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Must come before the HeartbeatService start below, which builds its intent from
		// threekingdom.
		threekingdom = this;
		
		//新建Web背景层
		m_webLayout = new RelativeLayout(this);
		m_webLayout.setGravity(Gravity.CENTER_VERTICAL);
		m_webLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
       		
		// FILL_PARENT makes the web layer cover the whole window above the GL view; children are
		// centered by the gravity set above.
		addContentView(m_webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));			

		//读取硬件信息
		initMobile();
		
		//通知系统
		if(alarms == null){
			// alarms is static, so it is fetched only once per process, even if the activity is
			// recreated.
			alarms = (AlarmManager)getSystemService(ALARM_SERVICE);
		}		
		NotificationManager notifi = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes any notification this app posted with id 0 before the manager is stored for
		// later use.
		notifi.cancel(0);	
		manager = notifi;
		
		// HeartbeatService.isStart is a static guard, so recreating the activity in the same
		// process does not start the service again.
		if(!HeartbeatService.isStart){
			Intent intent = new Intent(threekingdom,HeartbeatService.class);
			threekingdom.startService(intent);
			HeartbeatService.isStart = true;
		}	
		
		if(cmb == null){
			 // 得到剪贴板管理器
			cmb = (ClipboardManager) threekingdom.getSystemService(threekingdom.CLIPBOARD_SERVICE); 
		}
		
		// Replaced on each onCreate; loginInstance, logoutInstance and rechargeInstance call into
		// it.
		qusdk = new XiaomiSDK(this);
	}


	//设置心跳服务的登录信息
	public static void startHeartBeat(String logininfo)
	{
		// Expects JSON with string fields url and token; bad input is ignored, and if url is
		// present but token is missing, loginurl has already been updated when the exception hits.
		try{
			JSONObject loginobj = new JSONObject(logininfo);
			HeartbeatService.loginurl = loginobj.getString("url");
			HeartbeatService.logintoken = loginobj.getString("token");
		}catch(Exception e){
			
		}
		
	}
	/**
	 * Only records the address and posts message 1, so the dialog and download thread start on the
	 * UI thread whatever thread calls this; any exception, such as threekingdom still being null,
	 * is swallowed.
	 */
	public static void updateGame(String url){
		try{
			threekingdom.update_url = url;
			
			Message msg = new Message();
			msg.what = 1;
			threekingdom.handler.sendMessage(msg);
		}catch(Exception e){
			
		}
		
	 }
	
	public static void cancelAllNotification()
	{
		manager.cancelAll();		
	}
	
	/**
	 * The PendingIntent must match the one from addNotification (same NotificationService target
	 * and request code parsed from id) for the alarm to be cancelled; extras play no part in that
	 * match, so leaving out info is fine. A non-numeric id throws and is ignored.
	 */
	public static void cancelOneNotification(String alarminfo) 
	{
		try {
			JSONObject json = new JSONObject(alarminfo);
			String id = json.getString("id");
			
			Intent myIntent = new Intent(threekingdom,NotificationService.class);
			myIntent.putExtra("id", id);
			PendingIntent pendingIntent = PendingIntent.getService(threekingdom, Integer.parseInt(id), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarms.cancel(pendingIntent);
			
		} catch (Exception e) {

		}
	}
	
	public static void copyToBoard(String str) {
		Log.e("log", "str="+str);
		cmb.setText(str);
	}
	
	/**
	 * Expects JSON with id, time and info, where time is a delay in seconds; e.g. time "60" at
	 * timenow 1,000,000 ms sets a wake-up alarm for 1,060,000 ms. The id doubles as request code,
	 * so a second call with the same id replaces the earlier alarm and its extras through
	 * FLAG_UPDATE_CURRENT.
	 */
	public static void addNotification(String alarminfo) 
	{
		try {
			JSONObject alarmobj = new JSONObject(alarminfo);
			String id = alarmobj.getString("id");
			String time = alarmobj.getString("time");
			String info = alarmobj.getString("info");
			
			Intent myIntent = new Intent(threekingdom,NotificationService.class);
			myIntent.putExtra("id", id);
			myIntent.putExtra("info", info);
			PendingIntent pendingIntent = PendingIntent.getService(threekingdom, Integer.parseInt(id), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);	
			
			
			Log.e("cocos2d-x debug info", "" + Long.parseLong(time));
			long timenow = System.currentTimeMillis();
			Log.e("cocos2d-x debug info", "timenow=" + timenow);
			
			Log.e("cocos2d-x debug info", "timenow2=" + (timenow + (Long.parseLong(time) * 1000)));
			alarms.set(AlarmManager.RTC_WAKEUP, timenow + (Long.parseLong(time) * 1000), pendingIntent);

		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

	@Override
    public Cocos2dxGLSurfaceView onCreateView(){
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Asks for RGB565 colour, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }
	
	
	/*
	Function:  打开网页页面
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public static void openAndroidView(final String viewinfo)
	{
		// Runs on the UI thread because it creates and attaches views. Parsing stops at the first
		// missing key, so that field and those after it keep the defaults above; e.g. scalex 0.75
		// gives initial scale 75, and 0.751 rounds up to 76.
		threekingdom.runOnUiThread(new Runnable(){
        	
			@Override
			public void run() {
			//WebView component		
				int h = 0;
				int w = 0;
				int left = 73, top = 187, right = 172, buttom = 187;
				int scale = 100;
				String query = "";
				
				try
				{
					JSONObject viewobj = new JSONObject(viewinfo);
					h = viewobj.getInt("h");
					w = viewobj.getInt("w");
					left = (int)Math.round(viewobj.getDouble("left"));
					top =(int)Math.round( viewobj.getDouble("top"));
					right = (int)Math.round(viewobj.getDouble("right"));
					buttom = (int)Math.round(viewobj.getDouble("buttom"));
					scale = (int)Math.ceil((viewobj.getDouble("scalex")*100));
					query = viewobj.getString("url");
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				m_webView = new WebView(threekingdom);
				m_webView.setFocusable(false);
				m_webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
				m_webView.setBackgroundColor(0);
				
                m_webView.getSettings().setJavaScriptEnabled(true);
                m_webView.getSettings().setBuiltInZoomControls(false);
                m_webView.setInitialScale(scale);
                m_webView.getSettings().setSupportZoom(true);
                
                // The query from the JSON is added as is, and the random parameter makes every
                // address distinct, so the page is not served from cache.
                String url = "http://ingame.example/android/help/help.html" + "?" + query + "&random=" + Math.random();
                m_webView.loadUrl(url);
               
 
				RelativeLayout.LayoutParams webparams = new RelativeLayout.LayoutParams(w,h);
				webparams.setMargins(left, top, right, buttom);
				m_webView.setLayoutParams(webparams);
               
				m_webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    	// Links load inside the same view, and returning true keeps the system
                    	// from handling them elsewhere; links that contain tel: are neither loaded
                    	// nor passed on.
                    	if(url.indexOf("tel:")<0){
                        view.loadUrl(url);}
                    	return true;
                    }
               });
				
               // Each call adds a new view and m_webView keeps only the newest, so removeWebView
               // removes just that one.
               m_webLayout.addView(m_webView);               
			 }
		});       	
	}
	
	public static void removeWebView() 
	{
		threekingdom.runOnUiThread(new Runnable(){	
			@Override
			public void run() {
				m_webLayout.removeView(m_webView);
				m_webView = null;
			}		
		});
    }
	
	@SuppressLint( {"SetJavaScriptEnabled", "NewApi" })
	public static void openSlideWebview(String url)
	{				
				// Opens InsideWebview as its own activity; the random parameter is joined with &,
				// so the given address is expected to carry a query already.
				Intent intent = new Intent();
				intent.setClass(Cocos2dxActivity.getContext(), InsideWebview.class);
				
				String url2 = url + "&random=" + Math.random();
				 intent.putExtra("url",url2);
				 Cocos2dxActivity.getContext().startActivity(intent);				 
	}

	// 读取设备序列号
	private static String getSerialNo() {
		// Reads the ro.serialno system property by reflection on the hidden SystemProperties
		// class; any failure leaves the empty string.
		String serialNo = "";
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			serialNo = (String) systemProperties.getMethod("get", String.class).invoke(systemProperties, "ro.serialno");
		} catch (Exception e) {

		}
		return serialNo;
	}

	/**
	 * Called from onCreate to fill the static Constants fields that getMobileInfo later
	 * serialises; only imei is turned from null into empty, other values may stay null.
	 */
	public void initMobile() {
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		Constants.androidid = Settings.System.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Constants.serialNo = getSerialNo();
		Constants.imei = tm.getDeviceId();
		if (Constants.imei == null) {
			Constants.imei = "";
		}
		Constants.imsi = tm.getSubscriberId();
		WifiInfo wifiinfo=wifi.getConnectionInfo(); 
		Constants.mac = wifiinfo.getMacAddress();
		Constants.network = tm.getNetworkType() + "";
		Constants.mobilenum = tm.getLine1Number();
		Constants.device = Build.MODEL;
	}

	/**
	 * JSONObject.put with a null value drops the key, so e.g. a missing subscriber id gives JSON
	 * without imsi.
	 */
	public static String getMobileInfo() {
		JSONObject obj = new JSONObject();

		try {
			obj.put("coop", Constants.coop);
			obj.put("version", Constants.version);
			obj.put("platform", Constants.platform);
			obj.put("imei", Constants.imei);
			obj.put("imsi", Constants.imsi);
			obj.put("mobilenum", Constants.mobilenum);
			obj.put("mac", Constants.mac);
			obj.put("network", Constants.network);
			obj.put("device", Constants.device);
			obj.put("serialno", Constants.serialNo);
			obj.put("androidid", Constants.androidid);
			obj.put("androidversion", Build.VERSION.RELEASE);
		} catch (org.json.JSONException ex) {
			ex.printStackTrace();
		}

		return obj.toString();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts on the release of Back only, so one press opens one dialog; the event still goes on
		// to the superclass afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// 触发按键事件

			dialog();
		}
		return super.dispatchKeyEvent(event);
	}

	protected void dialog() {

		String message = "是否退出游戏?";
		String title = "提示";
		String ok = "确定";
		String cancel = "取消";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(ok,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						
						// 进行退出操作
						exit();
					}
				});
		builder.setNegativeButton(cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void exit() {
		
		android.os.Process.killProcess(android.os.Process.myPid());   //获取PID 
		this.finish();				
	}
	
	/**
	 * Blocks the caller, polling every 200 ms, until other code sets flag to false, then resets it
	 * for the next wait. The reply is code 1 with uid and sessionid when uid is non-empty,
	 * otherwise only code 0.
	 */
	public static String loginInstance() {
		qusdk.login();
		JSONObject json = new JSONObject();
		while (flag) {

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		flag = true; // 对该值进行初始化

		// 判断uid==null?
		boolean islogin = false;
		if (uid != null && !uid.equals("")) {
			islogin = true;
		}

		try {
			if (islogin) {
				json.put("code", 1);
				json.put("uid", uid);
				json.put("sessionid", sessionid);
			} else {
				json.put("code", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	/**
	 * Waits like loginInstance, but the codes are reversed: 0 if uid is still non-empty, 1 if it
	 * is empty; uid and sessionid are added in both cases.
	 */
	public static String logoutInstance() {

		JSONObject json = new JSONObject();

		qusdk.logout();

		while (flag) {

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		flag = true; // 对该值进行初始化

		// 判断uid==null?
		boolean islogin = false;
		if (uid != null && !uid.equals("")) {
			islogin = true;
		}

		try {
			if (islogin) {
				json.put("code", 0);
			} else {
				json.put("code", 1);
			}

			json.put("uid", uid);
			json.put("sessionid", sessionid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	/**
	 * Waits like loginInstance, then clears uid and sessionid, so a later loginInstance reports
	 * code 0 until uid is set again.
	 */
	public static void rechargeInstance(String rechargeinfo) {
		Log.e("cocos2d-x debug info", rechargeinfo);
		qusdk.recharge(rechargeinfo);

		while (flag) {

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		flag = true; // 对该值进行初始化

		uid = "";
		sessionid = "";
	}

	private String getMIMEType(File f) {


		String fName = f.getName();
		/* 取得扩展名 */
		String type = "";
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
		/* 依扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||
				end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		}
		else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		}
		else if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
				end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		}
		else if(end.equals("apk")) 
		{
			type = "application/vnd.android.package-archive";
		}
		else 
		{
			type = "*";
		}

		/* 非apk类型补上通配子类型 */
		if(!end.equals("apk")) 
		{
			type += "/*";
		}

		return type;
	}

	
	 /**
	  * Reached through handler message 1, so the progress dialog is built on the UI thread; it
	  * cannot be cancelled and stays up until the worker thread dismisses it.
	  */
	 protected void downLoadApk() {
        // progressBar下载进度条
		pd = new ProgressDialog(ThreeKingdoms.this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);      
        pd.setMessage("主人,正在为您下载更新...");
        pd.setCancelable(false);
        pd.show();
        
        // 先启动通知栏显示	
        JSONObject json1 = new JSONObject();
        try {
			json1.put("id","100000");
			json1.put("time", "1");
			json1.put("info", getContext().getString(R.string.update_notification));
        } catch (JSONException e1) {
			e1.printStackTrace();
        }
        
        try {

			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.icon = R.drawable.icon;
			notification.tickerText = getContext().getString(R.string.update_notification);
			notification.sound = Uri
					.parse("android.resource://" + getPackageName() + "/" + R.raw.push);
			// FLAG_NO_CLEAR keeps this ongoing notice from being swiped away; message 999 posts
			// under the same id 100000 and replaces it.
			notification.flags = Notification.FLAG_NO_CLEAR;
			notification.audioStreamType = -1;
			PendingIntent pi = PendingIntent.getActivity(this, 100000,
					new Intent(threekingdom, ThreeKingdoms.class), 0);
			notification.setLatestEventInfo(this, "君临三国",
					getContext().getString(R.string.update_notification), pi);

			manager.notify(100000, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // The transfer runs off the UI thread; the result returns as message 999 on success or 3
        // on any exception, and the dialog is dismissed in both cases.
        new Thread() {
            public void run() {
                try {
					// 获取到文件
					apkFile = getFileFromServer(threekingdom, update_url,
							pd, handler);
					Message msg = new Message();
					msg.what = 999;
					handler.sendMessage(msg);
					pd.dismiss(); // 结束掉进度条对话框

				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
            }}.start();
    }
    
    // 安装apk
    protected void installApk() {
        // Depends on apkFile, which the download thread sets before posting 999.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Log.e("install","installapk");
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");  
        startActivity(intent);
    }
  
     @Override
     protected void onResume() {  
         super.onResume();
         // The flag is cleared before installing, so coming back from the installer screen does
         // not start it a second time.
         if (isToInstall) {
        	 isToInstall = false;
        	 installApk();
         }
         
 	}
   
    public static File getFileFromServer(Context context, String path, ProgressDialog pd,
			Handler handler) throws Exception {
   
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的   
		File file = null;
		// Uses external storage when it is mounted, otherwise the app's internal files directory;
		// the file is always named update.apk, so each download overwrites the previous one.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = new File("/sdcard/xiaoming/");
			if (!file.exists()) {
				file.mkdir();
			}
		} else {
			file = context.getFilesDir();
		}
		URL url = new URL(path);   
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		// 获取到文件的大小
		maxDownloadProgress = conn.getContentLength();
		// getContentLength returns -1 when the server sends no length, and that value then serves
		// as both the dialog maximum and the shown total.
		pd.setMax(conn.getContentLength());
		InputStream is = conn.getInputStream();
		File apkFile = new File(file, "update.apk");
		FileOutputStream fos = new FileOutputStream(apkFile);
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		int counter = 0;
		try {
			// Reads 1024-byte chunks, with total counting the bytes written so far; the bar moves
			// every chunk, while the text is refreshed every 25th chunk, e.g. at 25,600 and 51,200
			// bytes.
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 获取当前下载量   
				downloadProgress = total;
				pd.setProgress(total);
				counter++;
				// 每读取25次刷新一次进度文字
				if(counter==0 || counter%25==0){
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				}
			}
		} finally {
			// Streams and connection are closed even when a read or write fails; the exception
			// then reaches the thread in downLoadApk, which posts message 3.
			fos.close();
			bis.close();
			is.close();
			conn.disconnect();
		}
		return apkFile;
	} 
    
 // 如果关闭按钮被触碰，则弹出是否退出程序的确定窗口
	public static void showExit() {

		// Needs threekingdom and a thread with a Looper, such as the UI thread, to build the
		// dialog; confirming calls restartPackage for this package and then ends the process with
		// System.exit(0).
		AlertDialog.Builder dialog = new AlertDialog.Builder(threekingdom);
		dialog.setMessage("主人，是否要退出？");
		dialog.setTitle("退出游戏");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.e("xiaoming", "确认退出");
				ActivityManager am = (ActivityManager) threekingdom.getSystemService(Context.ACTIVITY_SERVICE);
				am.restartPackage(threekingdom.getApplication().getPackageName());
				System.exit(0); // 可以完全退出
			}
		});

		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.e("xiaoming", "取消退出");
			}
		});

		dialog.create().show();
	}
}
