/*
 * Resolves the launcher activity named in the manifest, builds it through create, start and
 * resume, and reads each main-screen button's label from its inner text view. It then takes the
 * service intent that this start-up queued and runs that service through one create and start
 * cycle before destroying it. The order of BUTTONS is shared with StartTest, which pairs it by
 * index with expected labels and target screens.
 */
package com.peldario.play.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;


import com.zennora.player.playerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app in its host, as the README says: the launcher intent of the manifest opens the
 * main screen, whose button labels are printed, and the service it asks for is started.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	static final int[] BUTTONS = { R.id.btlocalfile, R.id.btcntv, R.id.btwifivideo, R.id.bthttpvideo,
			R.id.btwifisearch, R.id.btsetting };

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name comes from the manifest's launcher entry, so asSubclass throws
		// ClassCastException if that entry is not an Activity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		System.out.println("Started " + main.getSimpleName() + ", main screen:");
		for (int id : BUTTONS)
			System.out.println("  [" + ((TextView) activity.findViewById(id).findViewById(R.id.btText)).getText() + "]");
		// getNextStartedService removes the intent from the shadow's queue, so it only finds the
		// service the main screen asked for during setup.
		Intent service = shadowOf(app).getNextStartedService();
		ServiceController<playerServer> controller = Robolectric.buildService(playerServer.class, service).create()
				.startCommand(0, 1);
		System.out.println("Service " + service.getAction() + " started");
		// Destroying the service ends it inside the test instead of leaving it running into the
		// next one.
		controller.destroy();
	}
}
