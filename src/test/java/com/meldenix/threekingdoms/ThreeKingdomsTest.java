/*
 * Checks the game activity's launch and its static entry points. These are the service started at
 * launch, the web layer, the device info JSON, the clipboard copy, an overlaid help WebView and
 * the two exit dialogs. Each test runs on the fresh activity that GameTestCase launches.
 */
package com.meldenix.threekingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ThreeKingdomsTest extends GameTestCase {
	@Test
	public void launchStartsTheHeartbeatAndLaysTheWebLayer() {
		// Launch is expected to start HeartbeatService and to attach m_webLayout, made with this
		// activity as its context, to a window.
		assertEquals(HeartbeatService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
		assertSame(game, ThreeKingdoms.m_webLayout.getContext());
		assertTrue(ThreeKingdoms.m_webLayout.isAttachedToWindow());
	}

	@Test
	public void mobileInfoCarriesCoopVersionPlatformAndModel() throws Exception {
		JSONObject info = new JSONObject(ThreeKingdoms.getMobileInfo());
		assertEquals("xiaomi", info.getString("coop"));
		assertEquals("1.0", info.getString("version"));
		assertEquals("android", info.getString("platform"));
		// device is compared with Build.MODEL as Robolectric reports it, not with a fixed string.
		assertEquals(Build.MODEL, info.getString("device"));
	}

	@Test
	public void copyToBoardPutsTheTextOnTheClipboard() {
		ThreeKingdoms.copyToBoard("兑换码 ABC123");
		ClipboardManager board = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("兑换码 ABC123", board.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void androidViewLaysTheHelpPageOverTheGameUntilRemoved() {
		// w and h give the view's width and height; left 10.4 becomes a left margin of 10, and
		// buttom 40 becomes the bottom margin.
		ThreeKingdoms.openAndroidView("{\"h\":300,\"w\":400,\"left\":10.4,\"top\":20,\"right\":30,\"buttom\":40,\"scalex\":1.5,\"url\":\"page=faq\"}");
		WebView view = (WebView) ThreeKingdoms.m_webLayout.getChildAt(0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(400, params.width);
		assertEquals(300, params.height);
		assertEquals(10, params.leftMargin);
		assertEquals(40, params.bottomMargin);
		// The url value becomes the query of the help page, followed by a random parameter.
		assertTrue(shadowOf(view).getLastLoadedUrl().matches("http://ingame.example/android/help/help.html\\?page=faq&random=0\\.\\d+.*"));

		ThreeKingdoms.removeWebView();
		assertEquals(0, ThreeKingdoms.m_webLayout.getChildCount());
	}

	@Test
	public void backKeyAsksBeforeLeavingAndCancelKeepsTheGame() {
		// A key down and a key up are both sent, as a real back press would send them.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出游戏?", shadowOf(ask).getMessage().toString());
		// The negative button closes the dialog and leaves the activity running.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(game.isFinishing());

		// showExit shows its own dialog, whose message differs from the back key's.
		ThreeKingdoms.showExit();
		assertEquals("主人，是否要退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
