/*
 * Checks that the launcher intent resolves to PlayerActivity and that starting it asks for the
 * player service and holds UDP port 1998. It then clicks each main-screen button in turn and
 * checks both its label and the screen it starts, matching the label and screen arrays to
 * StartApp.BUTTONS by index.
 */
package com.peldario.play.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;


import com.zennora.player.setting.SearchSvr;
import com.zennora.player.setting.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.net.DatagramSocket;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainScreenOpensEachScreenAndAsksForTheService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(PlayerActivity.class.getName(), launch.getComponent().getClassName());
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, launch).setup().get();

		// The service is requested by its action string, so the check is on the action and not on
		// a component.
		assertEquals("com.zennora.player.playerServer", shadowOf(app).getNextStartedService().getAction());
		try {
			// Binding the port can only fail if something already holds it, so the expected
			// BindException is the proof that the app bound it during setup.
			new DatagramSocket(1998).close();
			fail("the player's UDP port 1998 is not open");
		} catch (BindException expected) {
		}

		int[] buttons = StartApp.BUTTONS;
		String[] labels = { "Local files", "CNTV", "WiFi video", "HTTP video", "WiFi search", "Settings" };
		Class<?>[] screens = { FileListActivity.class, CntvActivity.class, ShareFileSearch.class, httpvideo.class,
				SearchSvr.class, Setting.class };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(labels[i], ((TextView) activity.findViewById(buttons[i]).findViewById(R.id.btText)).getText().toString());
			// Each click queues one started activity, and getNextStartedActivity removes it, so
			// every pass of the loop sees only the screen its own click opened.
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
