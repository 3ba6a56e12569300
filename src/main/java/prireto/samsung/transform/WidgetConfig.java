package prireto.samsung.transform;

import android.app.Activity;
import android.os.Bundle;

public class WidgetConfig extends Activity {

	/**
	 * Does not call super.onCreate, which Android requires of every Activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	}
}
