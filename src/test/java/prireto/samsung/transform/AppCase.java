package prireto.samsung.transform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import host.Host;
import host.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts each test from a fresh app process: the statics reset, the server serving stubs/data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/**
	 * The stub.data system property must be set; new File(null) throws.
	 */
	static final File DATA = new File(System.getProperty("stub.data"));
	StubServer server;

	@Before
	public void freshProcess() throws Exception {
		server = StubServer.start();
		server.roots = new File[] {DATA};
		// Cleared so view, user and post counts start from zero in each test.
		server.views.clear();
		server.users.clear();
		server.posts.clear();
		// a fresh install: no thumbnails in the device's data folder
		for (File file : new File(splash.PATH).listFiles()) {
			file.delete();
		}
		// Statics outlive a test in the same JVM, so each goes back to its starting value.
		splash.online_config = null;
		splash.bMap = null;
		splash.no_banner_atall = false;
		splash.rateFilesLoaded = 0;
		splash.doneAndroidShare = false;
		splash.handler = null;
		Lead.loadingMoreItems.set(false);
		Lead.downloadTasks.clear();
		Categories.downloadTasks.clear();
		DripWidget.Widget_titles = null;
		DripWidget.which_item = 0;
		DripWidget.is_cached = true;
		DripWidget.screen_on = true;
		DripWidget.serviceIntent = null;
		DripWidget.wCom = null;
		Drip.dialog = null;
	}

	/** Serves this config in place of the shipped one. */
	void serveConfig(String config) throws Exception {
		serve("feeds.example/mobile-apps/android-app-config-127702.xml", config);
	}

	/** Serves content at host/path in place of the shipped file, or of what an earlier call served. */
	void serve(String path, String content) throws Exception {
		File root = Files.createTempDirectory("overlay").toFile();
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
		// The new root goes first, ahead of earlier overlays and stubs/data.
		File[] roots = new File[server.roots.length + 1];
		roots[0] = root;
		System.arraycopy(server.roots, 0, roots, 1, server.roots.length);
		server.roots = roots;
	}

	static String shippedConfig() throws Exception {
		return shipped("feeds.example/mobile-apps/android-app-config-127702.xml");
	}

	/** The file stubs/data serves at host/path. */
	static String shipped(String path) throws Exception {
		return Files.readString(new File(DATA, path).toPath());
	}

	/** Launches the app in a fresh process; returns the splash once its load has ended. */
	static splash launch() throws Exception {
		// Lead.page is static, so each launch restarts the Latest list at page one.
		Lead.page = 1;
		// Drains earlier started intents, so the next one read after launch is the splash's.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		final splash launcher = Robolectric.buildActivity(splash.class).setup().get();
		// The load has ended once the splash finishes or starts the next screen.
		Host.await(() -> launcher.isFinishing() || shadowOf(launcher).peekNextStartedActivity() != null);
		return launcher;
	}

	/** Taps tab i of the main screen; returns the activity it shows. */
	static Activity openTab(Drip drip, int i) {
		// The click goes through Drip's listener, so the loading dialog shows as it does on a
		// device.
		drip.getTabHost().getTabWidget().getChildTabViewAt(i).performClick();
		return drip.getLocalActivityManager().getCurrentActivity();
	}

	/** Launches the app and opens the main screen it starts. */
	static Drip startApp() throws Exception {
		Intent main = shadowOf(launch()).getNextStartedActivity();
		return Robolectric.buildActivity(Drip.class, main).setup().get();
	}
}
