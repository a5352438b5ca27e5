package com.meldenix.threekingdoms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start (README): Robolectric does Android's part, launching ThreeKingdoms from the launcher
// icon (create, start, resume), then prints the device info and the service that the launch started.
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ThreeKingdoms game = Robolectric.buildActivity(ThreeKingdoms.class, icon).setup().get();
		System.out.println("getMobileInfo() = " + ThreeKingdoms.getMobileInfo());
		System.out.println("started service: " + shadowOf(game).getNextStartedService().getComponent().getClassName());
	}
}
