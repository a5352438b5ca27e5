/*
 * Checks the game's local notices under Robolectric. addNotification schedules an alarm on the
 * static alarms manager, and the test runs that alarm's saved intent through NotificationService
 * by hand. The cancel calls are checked against the remaining alarms and the shown notifications.
 * The heartbeat tests build HeartbeatService from the start intent the launch recorded, point it
 * at a local GameServer, and count notifications or polling threads. They use real sleeps, because
 * the polling runs on its own thread and not on the main looper.
 */
package com.meldenix.threekingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import gameserver.GameServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

// Scheduled notices, cancelling them and the heartbeat's pushes
public class NotificationTest extends GameTestCase {
	List<Notification> shown() {
		return shadowOf(notifications()).getAllNotifications();
	}

	@Test
	public void noticeAlarmShowsTheInfoWhenTheGameIsNotInFront() {
		ThreeKingdoms.addNotification("{\"id\":\"7\",\"time\":\"60\",\"info\":\"体力已回满\"}");
		ScheduledAlarm alarm = shadowOf(ThreeKingdoms.alarms).peekNextScheduledAlarm();
		// time is in seconds: 60 gives a trigger 60000 ms after the current clock.
		assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarm.getTriggerAtMs());
		Intent notice = shadowOf(alarm.operation).getSavedIntent();

		// The same saved intent is started twice. While the game's task is on top nothing is
		// shown; once it is behind, the info becomes the ticker text.
		inFront(true);
		Robolectric.buildService(NotificationService.class, notice).create().startCommand(0, 1);
		assertTrue(shown().isEmpty());
		inFront(false);
		Robolectric.buildService(NotificationService.class, notice).create().startCommand(0, 1);
		assertEquals("体力已回满", shown().get(0).tickerText);

		// A notice without time is expected to schedule no alarm, so the count stays at one.
		ThreeKingdoms.addNotification("{\"id\":\"8\",\"info\":\"no time\"}");
		assertEquals(1, shadowOf(ThreeKingdoms.alarms).getScheduledAlarms().size());
	}

	@Test
	public void cancelOneNotificationRemovesItsAlarm() {
		ThreeKingdoms.addNotification("{\"id\":\"7\",\"time\":\"60\",\"info\":\"体力已回满\"}");
		ThreeKingdoms.addNotification("{\"id\":\"9\",\"time\":\"90\",\"info\":\"粮草已满\"}");
		ThreeKingdoms.cancelOneNotification("{\"id\":\"7\"}");
		List<ScheduledAlarm> left = shadowOf(ThreeKingdoms.alarms).getScheduledAlarms();
		assertEquals(1, left.size());
		// The remaining alarm is identified by the info extra on its saved intent, which shows
		// that the alarm for id 7 was the one removed.
		assertEquals("粮草已满", shadowOf(left.get(0).operation).getSavedIntent().getStringExtra("info"));
	}

	@Test
	public void cancelAllNotificationClearsWhatIsShown() {
		ThreeKingdoms.addNotification("{\"id\":\"7\",\"time\":\"60\",\"info\":\"体力已回满\"}");
		Intent notice = shadowOf(shadowOf(ThreeKingdoms.alarms).peekNextScheduledAlarm().operation).getSavedIntent();
		Robolectric.buildService(NotificationService.class, notice).create().startCommand(0, 1);
		assertEquals(1, shown().size());
		ThreeKingdoms.cancelAllNotification();
		assertTrue(shown().isEmpty());
	}

	@Test
	public void heartbeatShowsEachQueuedMessageOnceWhileTheGameIsNotInFront() throws Exception {
		GameServer server = new GameServer();
		ServiceController<HeartbeatService> service = null;
		try {
			server.queue("token-1", "城池被攻打");
			server.queue("token-2", "not for this player");
			// The JSON carries the server address and token-1; the service is then built from the
			// recorded start intent, since Robolectric does not start services by itself.
			ThreeKingdoms.startHeartBeat("{\"url\":\"" + server.address() + "\",\"token\":\"token-1\"}");
			service = Robolectric.buildService(HeartbeatService.class, shadowOf(game).getNextStartedService()).create().startCommand(0, 1);
			waitFor(() -> shown().size() > 0);
			// The extra second leaves time for further polls, so a count of one shows that the
			// message is not repeated and that token-2's message is never shown.
			Thread.sleep(1000);
			assertEquals(1, shown().size());
			assertEquals("城池被攻打", shown().get(0).tickerText);

			inFront(true);
			Thread.sleep(500); // a poll under way when the game came to front drops what it brought
			server.queue("token-1", "粮草已满");
			Thread.sleep(1000);
			assertEquals(1, shown().size());
			server.interval = 3600000;
			// Once the game goes behind, the message queued while it was in front is shown as the
			// second notification.
			inFront(false);
			waitFor(() -> shown().size() > 1);
			assertEquals("粮草已满", shown().get(1).tickerText);
		} finally {
			// loginurl is static, and launch resets only isStart, so it is cleared here to keep
			// the next test from seeing this server.
			HeartbeatService.loginurl = "";
			service.destroy();
			server.stop();
		}
	}

	/**
	 * Counts the live threads with a HeartbeatService frame on their stack, which finds the
	 * service's polling thread.
	 */
	static long heartbeatThreads() {
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals(HeartbeatService.class.getName()))).count();
	}

	@Test
	public void heartbeatPollsOnOneThreadUntilTheServiceIsDestroyed() throws Exception {
		long before = heartbeatThreads();
		// The service gets two start commands, yet only one thread may be added over the count
		// taken before.
		ServiceController<HeartbeatService> service = Robolectric.buildService(HeartbeatService.class,
				shadowOf(game).getNextStartedService()).create().startCommand(0, 1).startCommand(0, 2);
		Thread.sleep(500);
		assertEquals(before + 1, heartbeatThreads());
		service.destroy();
		// Destroying the service is expected to end the polling thread; the wait lasts until the
		// count falls back to the starting value.
		waitFor(() -> heartbeatThreads() == before);
		assertEquals(before, heartbeatThreads());
	}
}
