package prireto.samsung.transform;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.IOException;

/**
 * A graph request listener that logs the errors its subclasses leave out.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	/**
	 * Both failures go to the same "Facebook" log tag as BaseDialogListener's.
	 */
	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", e.getMessage());
	}

	public void onIOException(IOException e) {
		Log.e("Facebook", e.getMessage());
	}
}
