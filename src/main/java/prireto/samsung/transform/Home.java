/*
 * Shows one post from the shared static Lead arrays in a WebView, with buttons to step through
 * posts, open the source page and share. onCreate reads item_num from the launching intent,
 * relaunches the app if the Lead data is gone, and reports the view to the server. It then renders
 * the post and sets up the banner. toLast and toNext change the item_num field and copy it into
 * the intent extra; the share and source buttons read that extra, so both follow the post on
 * screen. Links tapped in the post are tracked by host and opened outside the app.
 */
package prireto.samsung.transform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

import java.io.IOException;

public class Home extends Activity {
	// Opens every link from the post in the external browser and tracks its domain
	private class PriretoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String domain=url;
			int index=domain.indexOf("://");
			if(index>=0){
				domain=domain.substring(index+3);
			}
			index=domain.indexOf("/");
			if(index>0){
				domain=domain.substring(0,index);
			}
			Drip.tracker.trackEvent("Outbound Traffic",domain,url,1);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
			return true;
		}
	}

	/**
	 * Shows the banner area when an ad arrives and sets it to GONE when a fetch fails;
	 * requestLayout on main_home makes the WebView take up or give back that height.
	 */
	public class PriretoHomeAdListener extends SimpleAdListener {

		@Override
		public void onFailedToReceiveAd(AdView adView) {
			Log.i("AdMobSDK", "NOT Recieved ad");
			super.onFailedToReceiveAd(adView);
			home_banner_place.setVisibility(View.GONE);
			main_home.requestLayout();
			
		}

		@Override
		public void onFailedToReceiveRefreshedAd(AdView adView) {
			Log.i("AdMobSDK", "NOT Recieved refresh");
			super.onFailedToReceiveRefreshedAd(adView);
			home_banner_place.setVisibility(View.GONE);
			main_home.requestLayout();
		}

		@Override
		public void onReceiveAd(AdView adView) {
			Log.i("AdMobSDK", "Recieved ad");
			super.onReceiveAd(adView);
			home_banner_place.setVisibility(View.VISIBLE);
			main_home.requestLayout();
		}

		@Override
		public void onReceiveRefreshedAd(AdView adView) {
			Log.i("AdMobSDK", "Recieved refresh");
			super.onReceiveRefreshedAd(adView);		
			home_banner_place.setVisibility(View.VISIBLE);
			main_home.requestLayout();

		}


	}
	public WebView webView;
	/**
	 * Current index into the Lead arrays; the share and source buttons read the copy kept in the
	 * intent extra.
	 */
	public int item_num;

	public serverCom scom = new serverCom();
	public TextView which_post;
	public RelativeLayout home_banner_place;
	public AdView home_ad;
	public static LoginButton mLoginButton;
	public ImageView fb_share;
	public LinearLayout main_home;
	
	public ImageView LeadAlter; 
	public ImageView android_share_btn;
	
	/**
	 * The offset 16 is the length of the opening BANNER_LINK_TO tag, so the link is the text
	 * between the two tags in splash.online_config; About receives it as site_name.
	 */
	View.OnClickListener home_banner_clickt=new View.OnClickListener() {
		public void onClick(View v) {
				String banner_link_to=splash.online_config.substring(splash.online_config.indexOf("<BANNER_LINK_TO>")+16, splash.online_config.indexOf("</BANNER_LINK_TO>"));
				startActivity(new Intent().setClass(getApplicationContext(), About.class).putExtra("site_name", banner_link_to));}
	};
	
	/**
	 * Screen height over width times 30, truncated: 800 by 480 gives 1.667 × 30 = 50. Both sides
	 * are cast to double, so the ratio is not cut to an integer before scaling.
	 */
	public static int getScale() {
		Double val = (double) splash.scrH / (double) splash.scrW;
		val = val * 30.0d;
		return val.intValue();
	}
	
	View.OnClickListener android_share= new View.OnClickListener() {
		public void onClick(View v) {
			// The index comes from the intent extra, which toLast and toNext update, so it matches
			// the shown post.
			int item_num = getIntent().getExtras().getInt("item_num");
			Drip.tracker.trackEvent("Single", "Sharing", Lead.items[item_num],1);
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody =Lead.items[item_num]+" "+Lead.post_link[item_num]+" via Prireto";
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this article: "+Lead.items[item_num]);
			startActivity(Intent.createChooser(sharingIntent, "Share this Drip via"));
			splash.doneAndroidShare=true;
	}};
	
	View.OnClickListener toLast= new View.OnClickListener() {
		public void onClick(View v) {
			// Guard keeps item_num at 0 or above; on the first post a tap does nothing. After the
			// step the page view and event are tracked, the label shows the 1-based position, the
			// extra is updated and the post is re-rendered.
			if ((item_num> 0)){ 
				item_num--;
				Drip.tracker.trackPageView("/Samsung Transform/Posts/"+Lead.items[item_num]);
				Drip.tracker.trackEvent("Single", "Previous Post","",1);
				which_post.setText(String.valueOf(item_num+1)+ "/" + String.valueOf(Lead.count_items));
				getIntent().putExtra("item_num", item_num);
				String header="<p style='font-weight:bold;color:#5E5E5E;'>"+ Lead.post_credit[item_num]+"</p>";
				webView.loadDataWithBaseURL(Lead.site_name, "<html html dir=\"ltr\" xmlns=\"http://www.w3.org/1999/xhtml\""
						+ "xml:lang=\"en\">"
						+ "<head></head><body><p style='font-weight:bold;font-size:1.2em;'>"
						+ Lead.items[item_num]
						+ "</p>"+header	+ Lead.data_encoded[item_num]
						+ "</body></html>", "text/html", "utf8", "");}}
	};

	View.OnClickListener toNext = new View.OnClickListener() {
		public void onClick(View v) {
			// Stops at count_items-1: with 10 posts index 9 is the last, shown as 10/10.
			if ((item_num + 1 < Lead.count_items)) {
				item_num++;
				Drip.tracker.trackPageView("/Samsung Transform/Posts/"+Lead.items[item_num]);
				Drip.tracker.trackEvent("Single", "Next Post","",1);
				which_post.setText(String.valueOf(item_num+1)+ "/" + String.valueOf(Lead.count_items));
				getIntent().putExtra("item_num", item_num);
				String header="<p style='font-weight:bold;color:#5E5E5E;'>"+ Lead.post_credit[item_num]+"</p>";
				webView.loadDataWithBaseURL(Lead.site_name, "<html html dir=\"ltr\" xmlns=\"http://www.w3.org/1999/xhtml\""
						+ "xml:lang=\"en\">"
						+ "<head></head><body><p style='font-weight:bold;font-size:1.2em;'>"
						+ Lead.items[item_num]
						+ "</p>"+header
						+  Lead.data_encoded[item_num]
						+ "</body></html>", "text/html", "utf8", "");}}
	};
	View.OnClickListener toSite = new View.OnClickListener() {
		public void onClick(View v) {
			int item_num = getIntent().getExtras().getInt("item_num");
			// Tracks a source-read event with the post title, then opens the post's Lead.links
			// entry through ACTION_VIEW.
			Drip.tracker.trackEvent("Single", "Read Source", Lead.items[item_num],1);
	
			Uri uriUrl = Uri.parse(Lead.links[item_num]);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);			}
	};
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView; Android rejects window features requested after content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		
		item_num = getIntent().getExtras().getInt("item_num");
		
		
		// Post data is gone (e.g. process was restarted): relaunch the app from the start
		try{Drip.tracker.trackPageView("/Samsung Transform/Posts/"+Lead.items[item_num]);}
		catch(Exception e){
			Intent i = getBaseContext().getPackageManager()
			.getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Return stops onCreate before it indexes the missing Lead arrays.
			startActivity(i);finish();return;}
		
		// A failed server call only raises IOException, which is ignored, so the post still loads.
		try{scom.postAns("http://app-server.example/addview.php","product","127702","post",Lead.post_ids[item_num],"api","API_KEY","","","","","","","","","","");}
		catch(IOException e){}
		

		// Find View by Id
		webView = (WebView) findViewById(R.id.webview1);

		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		
		
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new PriretoWebViewClient());

		
		// Load the post into the webview
		String header="<p style='font-weight:bold;color:#5E5E5E;'>"+ Lead.post_credit[item_num]+"</p>";
		// Lead.site_name is the base URL, so relative links and images in the post resolve against
		// the site. The page is a bold title, the grey credit header, then the post HTML.
		webView.loadDataWithBaseURL(Lead.site_name, "<html html dir=\"ltr\" xmlns=\"http://www.w3.org/1999/xhtml\""
				+ "xml:lang=\"en\">"
				+ "<head></head><body><p style='font-weight:bold;font-size:1.2em;'>"
				+ Lead.items[item_num]
				+ "</p>"+header  + Lead.data_encoded[item_num]
				+ "</body></html>", "text/html", "utf8", "");
		
		ImageView site_pointer = (ImageView) findViewById(R.id.SitePointer);
		site_pointer.setOnClickListener(toSite);
		ImageView last_post = (ImageView) findViewById(R.id.LastPost);
		last_post.setOnClickListener(toLast);
		ImageView next_post = (ImageView) findViewById(R.id.NextPost);
		next_post.setOnClickListener(toNext);
		which_post=(TextView)findViewById(R.id.WhichPost);
		// Label is 1-based: index 0 of 12 posts reads 1/12.
		which_post.setText(String.valueOf(item_num+1)+ "/" + String.valueOf(Lead.count_items));
		
		splash.from_sync=false;
		
	
		android_share_btn=(ImageView)findViewById(R.id.AndroidShare);
		android_share_btn.setOnClickListener(android_share);
		
		main_home=(LinearLayout)findViewById(R.id.webContainer);
	
		// With no_banner_atall the area is hidden outright. Otherwise a bitmap in splash.bMap
		// replaces the AdView and opens the configured link on tap; with no bitmap,
		// PriretoHomeAdListener shows or hides the area per ad result.
		if(splash.no_banner_atall){home_banner_place=(RelativeLayout)findViewById(R.id.BannerPlace);home_banner_place.setVisibility(View.GONE);}
		else{
			home_banner_place=(RelativeLayout)findViewById(R.id.BannerPlace);
			LeadAlter=(ImageView)findViewById(R.id.Alternate);
			home_ad=(AdView)findViewById(R.id.ad);
			if(splash.bMap!=null){
				home_banner_place.removeView(home_ad);
				LeadAlter.setImageBitmap(splash.bMap);
				LeadAlter.setOnClickListener(home_banner_clickt);
				}
			else{home_ad.setAdListener(new PriretoHomeAdListener());}}
	}
	
	public static String[] splitter(String in,String delim){
		// delim is a regular expression, and trailing empty pieces are dropped: "a,b,," split on
		// "," gives a and b.
		return in.split(delim);}
	
	/**
	 * "&amp;#39;" is replaced before "&amp;" becomes "&", so "it&amp;#39;s" ends as "it's";
	 * reversed, it would stop at "it&#39;s". Feed tags and newlines are removed last, then the
	 * text is trimmed.
	 */
	public static String validator(String in){
		in=in.replaceAll("&#039;","'");
		in=in.replaceAll("&#39;","'");
		in=in.replaceAll("&amp#039;","'");
		in=in.replaceAll("&amp;#39;","'");
		in=in.replaceAll("&amp;", "&");
		in=in.replaceAll("&lt;", "<");
		in=in.replaceAll("&gt;",">");
		in=in.replaceAll("&quot;","\"");
		in=in.replaceAll("<title>", "");
		in=in.replaceAll("<link>","");
		in=in.replaceAll("\n", "");
		in=in.replaceAll("</description>", "");
		return in.trim();
		}

	/**
	 * These lifecycle overrides only call the superclass.
	 */
	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onRestart() {
		super.onRestart();

	}

	@Override
	public void onResume() {
		
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

}
