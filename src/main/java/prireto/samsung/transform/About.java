package prireto.samsung.transform;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

/**
 * Shows the web page given as "site_name" (the About menu item, banner clicks).
 */
public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be dropped before setContentView, since Android throws once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		WebView webview = (WebView) findViewById(R.id.aboutWebView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(getIntent().getExtras().getString("site_name"));
	}
}
