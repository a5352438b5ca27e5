// Stand-in for the partner SDK (sign-in and payment are not rebuilt): the payment answer.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
