package prireto.samsung.transform;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * A dialog listener that logs the errors and the cancel its subclasses leave out.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {

	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", e.getMessage());
	}

	public void onError(DialogError e) {
		Log.e("Facebook", e.getMessage());
	}

	/**
	 * A cancel is not an error here, so nothing is logged and nothing happens.
	 */
	public void onCancel() {
	}
}
