/*
 * Opens the recoder screen and checks getExtraData, which scans a recording stream for an avcC box
 * and returns its data. The tests place a box header (4-byte big-endian size, then the type) at
 * offset 2048 of zero-filled data and compare the returned bytes, and one test checks that a
 * stream without a box gives null instead of an endless scan.
 */
package com.zensavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecoderTest {

	@Test
	public void opensOnItsLayoutAndFindsTheAvcCBoxInTheRecording() {
		recoder screen = Robolectric.buildActivity(recoder.class).setup().get();
		assertNotNull(screen.findViewById(com.peldario.play.pro.R.id.surface_camera));

		// 17 data bytes, so the size field is 8 + 17 = 25.
		byte[] avcC = { 1, 0x42, 0, 0x1e, (byte) 0xff, (byte) 0xe1, 0, 4, 0x67, 0x42, 0, 0x1e, 1, 0, 2, 0x68, (byte) 0xce };
		byte[] recording = new byte[2048 + 8 + avcC.length + 3000];
		byte[] box = { 0, 0, 0, (byte) (8 + avcC.length), 'a', 'v', 'c', 'C' };
		System.arraycopy(box, 0, recording, 2048, box.length);
		System.arraycopy(avcC, 0, recording, 2048 + box.length, avcC.length);
		byte[] found = screen.getExtraData(new ByteArrayInputStream(recording));
		// Only the prefix is compared, since the result may be longer than the data.
		assertArrayEquals(avcC, Arrays.copyOf(found, avcC.length));
	}

	@Test
	public void theScanEndsWithTheStreamAndTakesABoxOf128BytesOrMore() throws Exception {
		recoder screen = Robolectric.buildActivity(recoder.class).setup().get();
		// The scan runs on a daemon thread with a 5-second limit, so a scan that never ends fails
		// the test instead of hanging it.
		FutureTask<byte[]> scan = new FutureTask<byte[]>(() -> screen.getExtraData(new ByteArrayInputStream(new byte[3000])));
		Thread thread = new Thread(scan);
		thread.setDaemon(true);
		thread.start();
		assertNull(scan.get(5, TimeUnit.SECONDS));

		byte[] recording = new byte[2048 + 8 + 200 + 3000];
		// The size field 200 is read as the unsigned byte 0xC8; only the first two data bytes are
		// set.
		byte[] box = { 0, 0, 0, (byte) 200, 'a', 'v', 'c', 'C', 1, 0x42 };
		System.arraycopy(box, 0, recording, 2048, box.length);
		byte[] found = screen.getExtraData(new ByteArrayInputStream(recording));
		// The result is as long as the size field, 200.
		assertEquals(200, found.length);
		assertArrayEquals(new byte[] { 1, 0x42 }, Arrays.copyOf(found, 2));
	}
}
