/*
 * Drives the in-game web page that openSlideWebview starts. The test takes the intent the game
 * recorded and builds the InsideWebview activity from it. It then works the WebView's client
 * callbacks, its progress label and its back and close buttons through Robolectric's shadow
 * WebView.
 */
package com.meldenix.threekingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class InsideWebviewTest extends GameTestCase {
	@Test
	public void slideWebviewLoadsThePageOpensLinksShowsProgressGoesBackAndCloses() {
		ThreeKingdoms.openSlideWebview("http://ingame.example/news?id=3");
		// The static call only leaves a started intent on the game's shadow, so the test builds
		// InsideWebview from that same intent to give the page the same extras.
		InsideWebview page = Robolectric.buildActivity(InsideWebview.class, shadowOf(game).getNextStartedActivity()).setup().get();
		WebView web = page.findViewById(R.id.inside_webview_webview);
		ShadowWebView shadow = shadowOf(web);
		// The loaded URL keeps the given query and gains random, width and height parameters, for
		// example news?id=3&random=0.5731&width=480&height=800.
		assertTrue(shadow.getLastLoadedUrl().matches("http://ingame.example/news\\?id=3&random=0\\.\\d+&width=\\d+&height=\\d+"));

		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://ingame.example/news?id=4");
		assertEquals("http://ingame.example/news?id=4", shadow.getLastLoadedUrl());
		// A tel: link is expected not to load in the page, so the last loaded URL stays at id=4.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
		assertEquals("http://ingame.example/news?id=4", shadow.getLastLoadedUrl());

		shadow.getWebChromeClient().onProgressChanged(web, 45);
		assertEquals("正在加载 45%", ((TextView) page.findViewById(R.id.inside_webview_progress)).getText().toString());

		shadow.pushEntryToHistory("http://ingame.example/news?id=3");
		shadow.pushEntryToHistory("http://ingame.example/news?id=4");
		// History entries are pushed before each go-back so that there is somewhere to go back to;
		// the back key and the back button each count one call, two in all.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadow.pushEntryToHistory("http://ingame.example/news?id=5");
		page.findViewById(R.id.inside_webview_back_btn).performClick();
		assertEquals(2, shadow.getGoBackInvocations());
		// Going back leaves the page open; only the close button finishes it.
		assertFalse(page.isFinishing());
		page.findViewById(R.id.inside_webview_close_btn).performClick();
		assertTrue(page.isFinishing());
	}
}
