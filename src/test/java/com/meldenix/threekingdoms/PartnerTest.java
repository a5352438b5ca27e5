/*
 * Checks sign-in, sign-out and payment through the game's static entry points against the partner
 * platform stub. The test sets or reads the stub's account, paid and order fields. Results are
 * read from the returned JSON strings or from the static rechargestatus.
 */
package com.meldenix.threekingdoms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import org.junit.Test;

// The partner's sign-in and payment, as the C++ game calls them
public class PartnerTest extends GameTestCase {
	MiCommplatform partner = MiCommplatform.getInstance();

	@Test
	public void loginAnswersTheAccountOrCodeZero() {
		// With no account set, the stub reports a failed sign-in and the answer holds only code 0.
		assertEquals("{\"code\":0}", ThreeKingdoms.loginInstance());
		partner.account = new MiAccountInfo(10086, "session-1");
		// The numeric uid 10086 comes back as the string "10086" next to the session id.
		assertEquals("{\"code\":1,\"uid\":\"10086\",\"sessionid\":\"session-1\"}", ThreeKingdoms.loginInstance());
	}

	@Test
	public void logoutAfterLoginAnswersSignedOut() {
		partner.account = new MiAccountInfo(10086, "session-1");
		ThreeKingdoms.loginInstance();
		assertEquals("{\"code\":1,\"uid\":\"\",\"sessionid\":\"\"}", ThreeKingdoms.logoutInstance());
	}

	@Test
	public void rechargeHandsOnTheOrderAndIsPaidOnlyWhenThePartnerSaysSo() {
		// cpUserInfo is sent as the number 7 and reaches the order as the string "7"; mibi 30
		// becomes the order's MiBi.
		ThreeKingdoms.rechargeInstance("{\"cpOrderId\":\"order-1\",\"cpUserInfo\":7,\"mibi\":30}");
		MiBuyInfoOnline order = partner.order;
		assertEquals("order-1", order.getCpOrderId());
		assertEquals("7", order.getCpUserInfo());
		assertEquals(30, order.getMiBi());
		// Running the main looper's queued work lets the payment answer set rechargestatus before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", ThreeKingdoms.rechargestatus);

		partner.paid = true;
		ThreeKingdoms.rechargeInstance("{\"cpOrderId\":\"order-2\",\"cpUserInfo\":7}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ThreeKingdoms.rechargestatus);
		assertEquals("order-2", partner.order.getCpOrderId());
		// Leaving out mibi gives an order with MiBi 0.
		assertEquals(0, partner.order.getMiBi());
	}
}
