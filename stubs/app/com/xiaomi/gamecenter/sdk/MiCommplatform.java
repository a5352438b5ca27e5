// Stand-in for the partner SDK's platform (sign-in and payment services are not rebuilt).
// Sign-in answers with the account that a run or test set, or fails when none is set;
// payment keeps the order and answers unpaid unless a test's own call set it paid.
// Each answer reaches the listener at once.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

public class MiCommplatform {
	public static final int LOGIN_FAILED = -102;
	public static final int PAY_CANCELED = -18004;
	private static final MiCommplatform instance = new MiCommplatform();

	public MiAccountInfo account;
	public MiBuyInfoOnline order;
	public boolean paid = false;

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		listener.finishLoginProcess(account != null ? 0 : LOGIN_FAILED, account);
	}

	public void miLogout(OnLoginProcessListener listener) {
		listener.finishLoginProcess(0, null);
	}

	public void miUniPayOnline(Activity activity, MiBuyInfoOnline order, Bundle bundle, OnPayProcessListener listener) {
		this.order = order;
		listener.finishPayProcess(paid ? 0 : PAY_CANCELED);
	}
}
