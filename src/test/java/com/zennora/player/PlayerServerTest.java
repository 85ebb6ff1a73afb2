/*
 * Runs the sharing service from the intent that the main screen requests and checks its life
 * cycle: it sets playerServer.mContext, answers a req:getsvrinfo search on UDP 1999 with a
 * result:getsvrinfo text, and on destroy clears mContext and frees the port.
 */
package com.zennora.player;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.peldario.play.pro.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class PlayerServerTest {

	@Test
	public void startsFromThePlayersRequestAnswersOnUdp1999AndStopsCleanly() throws Exception {
		Robolectric.buildActivity(PlayerActivity.class).setup();
		// The service intent is the one PlayerActivity started, not one built by the test.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<playerServer> service = Robolectric.buildService(playerServer.class, request).create()
				.startCommand(0, 1);
		assertSame(service.get(), playerServer.mContext);

		DatagramSocket client = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// Waits at most 5 s for the answer, so a silent service fails the test instead of hanging
		// it.
		client.setSoTimeout(5000);
		byte[] search = "req:getsvrinfo 1".getBytes("UTF-8");
		client.send(new DatagramPacket(search, search.length, InetAddress.getLoopbackAddress(), 1999));
		DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
		client.receive(answer);
		assertTrue(new String(answer.getData(), 0, answer.getLength(), "UTF-8").startsWith("result:getsvrinfo"));
		client.close();

		service.destroy();
		assertNull(playerServer.mContext);
		// Binding port 1999 again throws if the service still holds it, so this line checks that
		// destroy released the socket.
		new DatagramSocket(1999).close();
	}
}
