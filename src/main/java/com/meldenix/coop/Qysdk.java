/*
 * Contract for a platform adapter that logs in, logs out and takes recharge requests.
 */
package com.meldenix.coop;

public  interface Qysdk {

	public abstract String login();

	public abstract void logout();

	public abstract void recharge(String pay);
}
