/*
 * Turns a button into a Facebook login and logout toggle. init must be called before the first
 * click, since it sets the session, the activity and the click listener. A click on a valid
 * session announces the logout, logs out, saves the session and announces the end. A click on an
 * invalid session starts authorize, and its listener saves the session and reports success or
 * failure through SessionEvents.
 */
package prireto.samsung.transform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;

/**
 * A button that logs the Facebook session in, or out when it is valid, and tells SessionEvents.
 */
public class LoginButton extends Button {

	/** The registration answer Face shows once the login succeeds; null until there is one. */
	public static String me;

	private Activity mActivity;
	private Facebook mFb;
	private String[] mPermissions;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, Facebook fb, String[] permissions) {
		mActivity = activity;
		mFb = fb;
		mPermissions = permissions;
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mFb.isSessionValid()) {
					SessionEvents.onLogoutBegin();
					try {
						mFb.logout(getContext());
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The session is saved after logout, so the stored token and expiry match the
					// state logout left behind rather than the old login.
					SessionStore.save(mFb, getContext());
					SessionEvents.onLogoutFinish();
				} else {
					mFb.authorize(mActivity, mPermissions, new LoginDialogListener());
				}
			}
		});
	}

	/**
	 * Every failure, including a cancel, reaches the auth listeners as onAuthFail; a cancel is
	 * reported with the message "Action Canceled".
	 */
	private class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionStore.save(mFb, getContext());
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}
}
