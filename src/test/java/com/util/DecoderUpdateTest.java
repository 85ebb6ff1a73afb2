/*
 * Checks how the app picks, downloads and loads its native decoder library. Each test sets
 * CpuDetecher.mStrCpuInfo to a cpuinfo text, so detection reads that text; the field is static, so
 * its value carries over between tests unless reset. serveLibraries writes files under LIBS in a
 * temporary folder and serves them through VideoUtilTest.serve, which points the JVM's HTTP proxy
 * at the local server, so library URLs reach it. Downloads run on their own thread, so tests poll
 * for the result file and idle the main looper to deliver progress.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peldario.play.pro.DownloadThread;
import com.peldario.play.pro.PlayerActivity;
import com.peldario.play.pro.R;
import com.peldario.play.pro.playproxy;
import com.sun.net.httpserver.HttpServer;
import com.valririo.VideoUtilTest;
import com.zennora.player.playerServer;
import com.zennora.player.setting.Setting;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DecoderUpdateTest {
	/**
	 * These texts decide the expected architecture and features: V6 lists vfp, V7 lists vfp, neon
	 * and vfpv3, V7NEON lists vfp and neon without vfpv3; the X86 and ARM64 texts come out as
	 * architecture 5 with no features.
	 */
	static final String V5 = "Processor\t: ARM926EJ-S rev 5 (v5l)\nFeatures\t: swp half thumb fastmult edsp java \nCPU architecture: 5TEJ\n";
	static final String V6 = "Processor\t: ARMv6-compatible processor rev 2 (v6l)\nFeatures\t: swp half thumb fastmult vfp edsp java \nCPU architecture: 6TEJ\n";
	static final String V7 = "Processor\t: ARMv7 Processor rev 2 (v7l)\nFeatures\t: swp half thumb fastmult vfp edsp neon vfpv3 \nCPU architecture: 7\n";
	static final String V7NEON = "Processor\t: ARMv7 Processor rev 1 (v7l)\nFeatures\t: swp half thumb fastmult vfp edsp neon \nCPU architecture: 7\n";
	static final String X86 = "processor\t: 0\nmodel name\t: Intel(R) Xeon(R)\nflags\t\t: fpu vme de pse tsc sse sse2\n";
	static final String ARM64 = "processor\t: 0\nFeatures\t: fp asimd evtstrm aes crc32\nCPU architecture: 8\n";
	/**
	 * The whole string, host included, is also the folder path under the temporary root, because
	 * requests through the proxy carry the full URL.
	 */
	static final String LIBS = "player-libs.example/svn/trunk/lib/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	HttpServer server;

	@After
	public void stop() {
		if (server != null)
			server.stop(0);
	}

	/** Serves each named library file with the given content under the library host. */
	void serveLibraries(Object... nameAndContent) throws Exception {
		File libs = new File(folder.getRoot(), LIBS);
		libs.mkdirs();
		// Arguments come as name and content pairs; a String is written as UTF-8 and anything else
		// must be a byte[].
		for (int i = 0; i < nameAndContent.length; i += 2) {
			Object content = nameAndContent[i + 1];
			Files.write(new File(libs, (String) nameAndContent[i]).toPath(),
					content instanceof String ? ((String) content).getBytes("UTF-8") : (byte[]) content);
		}
		// The catalogue is empty because only the files are served here.
		server = VideoUtilTest.serve(folder.getRoot(), List.of());
	}

	static File library(PlayerActivity main) {
		return new File(main.getFilesDir(), "libmyplayer.so");
	}

	static void waitFor(File file) throws Exception {
		// Polls up to 100 times at 50 ms, so it waits at most about 5 seconds.
		for (int i = 0; i < 100 && !file.exists(); i++)
			Thread.sleep(50);
		assertTrue(file.exists());
	}

	@Test
	public void theSettingsDownloadTheLibraryForThisCpuWithProgressAndTheServiceLoadsIt() throws Exception {
		// V7 with neon and no vfpv3 selects libmyplayer-7-neon.so.
		CpuDetecher.mStrCpuInfo = V7NEON;
		// A real shared object is served so that the service can load it afterwards.
		byte[] stub = Files.readAllBytes(new File("target/native/libmyplayer.so").toPath());
		serveLibraries("libmyplayer-7-neon.so", stub);
		PlayerActivity main = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.onPreferenceTreeClick(setting.getPreferenceScreen(), setting.findPreference("setting_key_update_decoder_lib"));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog names the architecture and features found in the cpuinfo text.
		assertEquals("you hardware is V7 Arch( vfp  neon )", ((TextView) ask.findViewById(R.id.TextView01)).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive click posts work to the main looper; idling it opens the progress dialog.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotSame(ask, progress);
		waitFor(library(main));
		// The file exists before the last progress update reaches the dialog, so the test waits
		// briefly and idles again.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		// Progress reads finished and total byte counts, both equal once the download ends.
		assertEquals(stub.length + "/" + stub.length, ((TextView) progress.findViewById(R.id.TextView01)).getText().toString());

		Intent request = new Intent("com.zennora.player.playerServer").setPackage(main.getPackageName());
		ServiceController<playerServer> service = Robolectric.buildService(playerServer.class, request).create();
		// /proc/self/maps lists files mapped into this process, so the library's path there shows
		// the service loaded the downloaded file.
		assertTrue(new String(Files.readAllBytes(new File("/proc/self/maps").toPath())).contains(library(main).getPath()));
		service.destroy();
	}

	@Test
	public void theLibraryNameFollowsTheCpu() throws Exception {
		// Texts without a recognised ARM architecture fall back to the version 5 library.
		String[][] cpus = { { V5, "libmyplayer-5.so" }, { V6, "libmyplayer-6.so" }, { V7, "libmyplayer-7-vfpv3.so" },
				{ V7NEON, "libmyplayer-7-neon.so" }, { X86, "libmyplayer-5.so" }, { ARM64, "libmyplayer-5.so" } };
		serveLibraries("libmyplayer-5.so", "5", "libmyplayer-6.so", "6", "libmyplayer-7-vfpv3.so", "7-vfpv3",
				"libmyplayer-7-neon.so", "7-neon");
		PlayerActivity main = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		for (String[] cpu : cpus) {
			CpuDetecher.mStrCpuInfo = cpu[0];
			// Removing the old file makes waitFor wait for this pass's download.
			library(main).delete();
			playproxy.getInstance().TryDownLoadLib(main);
			waitFor(library(main));
			// Each served file holds its own name's middle part, so its content tells which file
			// was fetched: "7-neon" gives libmyplayer-7-neon.so.
			assertEquals(cpu[1], "libmyplayer-" + new String(Files.readAllBytes(library(main).toPath())) + ".so");
			// The pause gives the download thread time to end before the next pass deletes the
			// file.
			Thread.sleep(100);
		}
	}

	@Test
	public void cpuinfoGivesTheArchitectureAndFeatures() {
		String[] texts = { V5, V6, V7, X86, ARM64 };
		int[] archs = { 5, 6, 7, 5, 5 };
		boolean[][] features = { { false, false, false }, { true, false, false }, { true, true, true }, { false, false, false },
				{ false, false, false } };
		for (int i = 0; i < texts.length; i++) {
			CpuDetecher.mStrCpuInfo = texts[i];
			assertEquals(archs[i], CpuDetecher.GetArchOfCPU());
			assertEquals(features[i][0], CpuDetecher.hasVfp());
			assertEquals(features[i][1], CpuDetecher.hasNeon());
			assertEquals(features[i][2], CpuDetecher.hasVfpv3());
		}
		assertEquals(" 6TEJ", CpuDetecher.getPara("architecture", V6));
		// A key missing from the text gives an empty string.
		assertEquals("", CpuDetecher.getPara("Hardware", V6));
	}

	@Test
	public void downloadsReportProgressAndLeaveNoFileOn404OrStop() throws Exception {
		// 3 MiB is large enough that progress is reported before the end.
		byte[] big = new byte[3 * 1048576];
		serveLibraries("big.so", big);
		File dir = folder.newFolder("files");

		List<int[]> reports = new ArrayList<int[]>();
		DownloadThread ok = new DownloadThread(RuntimeEnvironment.getApplication(), "http://" + LIBS + "big.so", dir.getPath(), "lib.so");
		ok.setOnProgress((total, finish) -> reports.add(new int[] { total, finish }));
		ok.start();
		ok.join(20000);
		assertEquals(big.length, new File(dir, "lib.so").length());
		assertEquals(big.length, reports.get(reports.size() - 1)[1]);
		assertTrue(reports.get(0)[1] < big.length);

		reports.clear();
		DownloadThread missing = new DownloadThread(RuntimeEnvironment.getApplication(), "http://" + LIBS + "none.so", dir.getPath(), "none.so");
		missing.setOnProgress((total, finish) -> reports.add(new int[] { total, finish }));
		missing.start();
		missing.join(20000);
		// On a 404 the first report has finished = -1 and no file is left.
		assertEquals(-1, reports.get(0)[1]);
		assertFalse(new File(dir, "none.so").exists());

		final DownloadThread[] stopped = new DownloadThread[1];
		stopped[0] = new DownloadThread(RuntimeEnvironment.getApplication(), "http://" + LIBS + "big.so", dir.getPath(), "stopped.so");
		// The listener stops the thread at its first progress report.
		stopped[0].setOnProgress((total, finish) -> stopped[0].StopThread());
		stopped[0].start();
		stopped[0].join(20000);
		assertFalse(new File(dir, "stopped.so").exists());
		// Only lib.so remains, so the stopped and missing downloads left no partial files.
		assertEquals(1, dir.list().length);
	}

	@Test
	public void atTheStartItAsksOnlyForACpuThatNeedsAnotherLibraryAndThenOnlyAfterTenDays() {
		// With V7NEON no dialog appears at start.
		CpuDetecher.mStrCpuInfo = V7NEON;
		int shown = ShadowDialog.getShownDialogs().size();
		PlayerActivity main = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		CpuDetecher.mStrCpuInfo = V6;
		main = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertSame(ask, ShadowDialog.getShownDialogs().get(shown));
		((CheckBox) ask.findViewById(R.id.CheckBox01)).setChecked(true);
		Robolectric.buildActivity(PlayerActivity.class).setup();
		assertSame(ask, ShadowDialog.getLatestDialog());

		playproxy proxy = playproxy.getInstance();
		// 11 × 86400 puts the last update 11 days back, as getCurTime counts seconds; that is past
		// ten days, so the dialog appears again.
		proxy.SaveIntPreference(main, "last update time", proxy.getCurTime() - 11 * 86400);
		Robolectric.buildActivity(PlayerActivity.class).setup();
		assertNotSame(ask, ShadowDialog.getLatestDialog());
	}
}
