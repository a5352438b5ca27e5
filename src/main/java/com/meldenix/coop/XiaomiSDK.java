/*
 * Adapts the MiCommplatform SDK to Qysdk, driving login, logout and online payment through it and
 * getting results back on this object's own listener callbacks. Each callback clears
 * ThreeKingdoms.flag and stores the login credentials or payment outcome in ThreeKingdoms' static
 * fields. It then posts a code to a Handler, which shows a toast on the game activity. The
 * constructor must run before any Qysdk method, because it records the activity and the instance
 * that every SDK call passes along.
 */
package com.meldenix.coop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.meldenix.threekingdoms.ThreeKingdoms;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiSDK implements Qysdk,OnLoginProcessListener,OnPayProcessListener{
	protected static ThreeKingdoms ac = null;
	private static XiaomiSDK xiaomiSDK = null;
	private static String uid = "";
	private static String sessionid = "";
	
	public  XiaomiSDK(ThreeKingdoms threeKingdoms) {
		this.ac = threeKingdoms;
		this.xiaomiSDK = this;
		
	}
	
	/**
	 * Turns the login result codes posted by finishLoginProcess into toasts. A no-argument Handler
	 * runs them on the looper of the thread that created this adapter.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				Toast.makeText(ac, "", Toast.LENGTH_SHORT).show();
				break;
			case 20000:
				Toast.makeText(ac, "", Toast.LENGTH_SHORT).show();
				break;
			case 30000:
				Toast.makeText(ac, "", Toast.LENGTH_SHORT).show();
				break;
			case 40000:
				Toast.makeText(ac, "", Toast.LENGTH_SHORT).show();
				break;
			case 50000:
				Toast.makeText(ac, "", Toast.LENGTH_SHORT).show();
				break;

			}
		};
	};
	
	private Handler rechargehandler = new Handler() {

		public void handleMessage(Message msg) {
			// Every payment message first resets rechargestatus to "0". Only code 10000, which is
			// posted for a successful payment, sets it to "1".
			ThreeKingdoms.rechargestatus = "0";
			switch (msg.what) {
			case 10000:
				Toast.makeText(ac, "", Toast.LENGTH_SHORT).show();
				ThreeKingdoms.rechargestatus = "1";
				break;
			case 20000:
				Toast.makeText(ac, "", Toast.LENGTH_LONG).show();
				break;
			case 30000:
				Toast.makeText(ac, "", Toast.LENGTH_LONG).show();
				break;
			case 40000:
				Toast.makeText(ac, "", Toast.LENGTH_LONG).show();
				break;
			case 50000:
				Toast.makeText(ac, "", Toast.LENGTH_LONG).show();
				break;
			

			}
		};
	};

	// 登陆的回调处理
	@Override
	public void finishLoginProcess(int code, MiAccountInfo account) {
		ThreeKingdoms.flag = false;
		System.out.println("----login-------" + code + "uid:"
				+ (account != null ? account.getUid() : ""));
		// Result 0 stores the credentials. Codes -104, -103 and -18006 each get their own message,
		// and any other code falls through to 20000.
		switch (code) {
		case 0:// 返回当前登录用户的信息
			if (account != null) {
				// Concatenating with "" turns whatever getUid returns into a String.
				ThreeKingdoms.uid = "" + account.getUid();
				ThreeKingdoms.sessionid = account.getSessionId();
			} else {// 已注销
				ThreeKingdoms.uid = "";
				ThreeKingdoms.sessionid = "";
			}
			handler.sendEmptyMessage(10000);
			break;
		case -104:
			handler.sendEmptyMessage(30000);
			break;
		case -103:
			handler.sendEmptyMessage(40000);
			break;
		case -18006:
			handler.sendEmptyMessage(50000);
			break;
		default:
			handler.sendEmptyMessage(20000);
			break;
		}
	}

	// 支付的回调处理
	@Override
	public void finishPayProcess(int code) {
		ThreeKingdoms.flag = false;
		// Codes not listed here post nothing, so rechargestatus keeps its previous value for them.
		// Codes -12 and -18004 share message 20000.
		switch (code) {
		case 0:// 支付成功
			rechargehandler.sendEmptyMessage(10000);
			break;
		case -12:
		case -18004:
			rechargehandler.sendEmptyMessage(20000);
			break;
		case -18003:
			rechargehandler.sendEmptyMessage(30000);
			break;
		case -18006:
			rechargehandler.sendEmptyMessage(40000);
			break;
		case -102:
			rechargehandler.sendEmptyMessage(50000);
			break;
		}
	}
	
	@Override
	public String login() {
		MiCommplatform.getInstance().miLogin(ac, xiaomiSDK);
		// Returns the uid and session id held in ThreeKingdoms at this moment, joined by "|", e.g.
		// "123|abc". Only finishLoginProcess updates them, and after it clears both the result is
		// "|".
		return (ThreeKingdoms.uid+"|"+ThreeKingdoms.sessionid);
	}

	@Override
	public void logout() {
		MiCommplatform.getInstance().miLogout(xiaomiSDK);
	}

	@Override
	public void recharge(String pay) {
		int paymoney = 0 ;
		String rongliang = "1";
		String partyname = "";
		String rolename = "";
		String roleid = "12";
		String servername = "aa";
		MiBuyInfoOnline mBuyInfoOnline = new MiBuyInfoOnline();
		try {
			// pay must be a JSON object with cpOrderId (a string), cpUserInfo (an int, sent as its
			// decimal text) and mibi (an int). A missing or mistyped key throws, and the order
			// goes on with only the fields set before that point.
			JSONObject jsonobj = new JSONObject(pay);
			mBuyInfoOnline.setCpOrderId(jsonobj.getString("cpOrderId"));
			mBuyInfoOnline.setCpUserInfo(jsonobj.getInt("cpUserInfo")+"");

			mBuyInfoOnline.setMiBi(jsonobj.getInt("mibi"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			// The balance, vip, role and server details sent with the order are fixed values and
			// are not taken from pay.
			Bundle mBundle = new Bundle();
			// 设置下单阶段用户所处的余额
			mBundle.putString("balance", paymoney +"");
			// 设置下单阶段用户所处的vip等级
			mBundle.putString("vip", "1");
			mBundle.putString("", rongliang);
			// 设置下单阶段用户所处的帮派
			mBundle.putString("partyName", partyname);
			// 设置下单阶段用户的游戏角色名称
			mBundle.putString("roleName", rolename);
			// 设置下单阶段用户所处的游戏角色Id
			mBundle.putString("roleId", roleid);
			// 设置下单阶段用户所处的游戏服务器名称
			mBundle.putString("serverName", servername);
			// Passing this object as the listener routes the payment result to finishPayProcess.
			MiCommplatform.getInstance().miUniPayOnline(ac, mBuyInfoOnline, mBundle, xiaomiSDK);
		} catch (Exception e) {
			Log.e("", "aaaaaaaaa");
			e.printStackTrace();
		}

	}

}
