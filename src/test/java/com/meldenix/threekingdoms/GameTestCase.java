package com.meldenix.threekingdoms;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Launches ThreeKingdoms as Android does, each time as in a new process (the static state as at start).
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
	ActivityController<ThreeKingdoms> controller;
	ThreeKingdoms game;

	@Before
	public void launch() {
		HeartbeatService.isStart = false;
		ThreeKingdoms.alarms = null;
		ThreeKingdoms.cmb = null;
		ThreeKingdoms.uid = "";
		ThreeKingdoms.sessionid = "";
		MiCommplatform.getInstance().account = null;
		MiCommplatform.getInstance().paid = false;
		controller = Robolectric.buildActivity(ThreeKingdoms.class).setup();
		game = controller.get();
	}

	// the game's task on top (in front) or not
	void inFront(boolean front) {
		List<RunningTaskInfo> tasks = new ArrayList<>();
		if (front) {
			RunningTaskInfo task = new RunningTaskInfo();
			task.topActivity = new ComponentName(game, ThreeKingdoms.class);
			tasks.add(task);
		}
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	NotificationManager notifications() {
		return (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// runs what the main thread was handed until done says yes, for at most ten seconds
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
