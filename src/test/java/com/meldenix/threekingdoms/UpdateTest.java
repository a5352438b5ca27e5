/*
 * Before each test a fresh local GameServer serves a 50000-byte file as the APK, and it is stopped
 * after the test. The tests call updateGame with that URL. They watch the progress dialog pd, the
 * notification with id 100000, the install intent, and the file written under the app's files
 * directory.
 */
package com.meldenix.threekingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import gameserver.GameServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// updateGame: the APK from the game's server, installed at once when the game is in front, else on its return
public class UpdateTest extends GameTestCase {
	GameServer server;

	@Before
	public void serveTheApk() throws Exception {
		server = new GameServer();
		server.serve("/update.apk", new byte[50000]);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void updateDownloadsAndInstallsAtOnceInFrontElseOnReturn() throws Exception {
		inFront(true);
		ThreeKingdoms.updateGame("http://" + server.address() + "/update.apk");
		// Once the main looper idles, pd is the latest dialog and notification 100000 carries the
		// update text.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(game.pd, ShadowDialog.getLatestDialog());
		assertEquals(game.getString(R.string.update_notification), shadowOf(notifications()).getNotification(100000).tickerText);
		// The download runs off the main thread, so the test waits until the install activity has
		// been started.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file holds exactly the 50000 bytes served.
		assertEquals(50000, new File(game.getFilesDir(), "update.apk").length());
		assertEquals("君临三国下载完成", shadowOf(shadowOf(notifications()).getNotification(100000)).getContentText());

		inFront(false);
		ThreeKingdoms.updateGame("http://" + server.address() + "/update.apk");
		// With the game behind, the download only sets isToInstall and starts no activity. The
		// pause and resume that follow start the install for the same file URI.
		waitFor(() -> game.isToInstall);
		assertNull(shadowOf(game).getNextStartedActivity());
		controller.pause().resume();
		assertEquals(install.getData(), shadowOf(game).getNextStartedActivity().getData());
	}

	@Test
	public void updateFromAFailingUrlSaysSoAndClosesTheProgress() throws Exception {
		// The server answers 404 for missing.apk, which is expected to bring a failure toast and a
		// closed progress dialog.
		ThreeKingdoms.updateGame("http://" + server.address() + "/missing.apk");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("下载新版本失败", ShadowToast.getTextOfLatestToast());
		assertFalse(game.pd.isShowing());
	}
}
