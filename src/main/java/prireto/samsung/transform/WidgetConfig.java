/*
 * Activity that only runs the base onCreate and sets no content view.
 */
package prireto.samsung.transform;

import android.app.Activity;
import android.os.Bundle;

public class WidgetConfig extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
