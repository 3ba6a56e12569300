/*
 * Robolectric tests of the sync tab's Facebook connect flow. sync() starts the app and opens tab
 * 3, which is a Face. The tests then click or touch its buttons and check the toasts, what
 * StubServer recorded for add-user.php and for posts to the graph feed, and whether SessionStore
 * can restore the saved session into a fresh Facebook object. A true result from
 * SessionStore.restore is taken as proof that a session is stored.
 */
package prireto.samsung.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.Facebook;

import host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SyncTest extends AppCase {

	/**
	 * Sends a down and then an up at the same instant, a tap through the touch path rather than
	 * performClick, so touch listeners on the view are reached as well as click handling.
	 */
	static void touch(View button) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static Face sync() throws Exception {
		return (Face) openTab(startApp(), 3);
	}

	@Test
	public void connectRegistersPostsToTheWallThenLogsOutAndInAgain() throws Exception {
		Face face = sync();
		assertEquals("Get in sync", ((TextView) face.findViewById(R.id.RegisterTitle)).getText().toString());
		assertEquals("Connect with Facebook to get the week's top stories by mail.", ((TextView) face.findViewById(R.id.RegisterText)).getText().toString());

		View connect = face.findViewById(R.id.facebooklogin);
		connect.performClick();
		assertEquals("Welcome, Dana Reader! You are now registered.", ShadowToast.getTextOfLatestToast());
		assertEquals("Dana Reader", server.users.get("100001"));
		// The wall post may arrive after the click returns, so Host.await idles the main looper
		// until StubServer holds post_1, the first id it hands out. The stored JSON keeps the
		// posted fields but not the access token.
		assertTrue(Host.await(() -> server.posts.get("post_1")).contains("\"name\":\"I read my Samsung Transform news here\""));
		assertTrue("kept across starts", SessionStore.restore(new Facebook("YOUR_FACEBOOK_APP_ID"), face));

		// On a connected button a tap logs out, and the next tap logs back in.
		touch(connect);
		assertFalse(Face.facebook.isSessionValid());
		assertFalse(SessionStore.restore(new Facebook("YOUR_FACEBOOK_APP_ID"), face));

		touch(connect);
		assertTrue(Face.facebook.isSessionValid());
		assertTrue(SessionStore.restore(new Facebook("YOUR_FACEBOOK_APP_ID"), face));
	}

	@Test
	public void aReturningUserIsWelcomedBackAndTheSessionOutlivesTheScreen() throws Exception {
		// The first screen registers the user. The second screen finds the session still valid,
		// and add-user.php answers with the welcome-back text because the id is already in
		// server.users.
		sync().findViewById(R.id.facebooklogin).performClick();
		Face again = sync();
		assertTrue(Face.facebook.isSessionValid());
		again.onFBLogin(again.findViewById(R.id.facebooklogin));
		assertEquals("Welcome back, Dana Reader!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLoginButtonSignsInAndOutAndTellsTheListeners() throws Exception {
		Face face = sync();
		// Array cells let the anonymous listeners record their calls, since captured locals must
		// be effectively final.
		final boolean[] told = new boolean[2];
		SessionEvents.addAuthListener(new SessionEvents.AuthListener() {
			public void onAuthSucceed() {
				told[0] = true;
			}

			public void onAuthFail(String error) {
			}
		});
		SessionEvents.addLogoutListener(new SessionEvents.LogoutListener() {
			public void onLogoutBegin() {
			}

			public void onLogoutFinish() {
				told[1] = true;
			}
		});
		View login = face.findViewById(R.id.login);
		login.performClick();
		assertTrue(told[0]);
		assertTrue(SessionStore.restore(new Facebook("YOUR_FACEBOOK_APP_ID"), face));
		login.performClick();
		assertTrue(told[1]);
		assertFalse(SessionStore.restore(new Facebook("YOUR_FACEBOOK_APP_ID"), face));
	}
}
