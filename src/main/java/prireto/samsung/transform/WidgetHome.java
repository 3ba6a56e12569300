/*
 * Shows one post from the parallel static arrays on DripWidget (titles, outbound links, credits,
 * encoded bodies, post ids) in a WebView, with previous and next buttons that move item_num
 * through those arrays and reload the page. onCreate loads the rating and article-view counters
 * from Settings once per process (guarded by splash.rateFilesLoaded), counts this view, reads the
 * starting index from shared preferences and starts the widget update service the first time
 * through. With a connection and a non-null DripWidget.wCom it also opens an analytics session and
 * posts a view record before rendering. Otherwise it renders from the arrays alone, or shows a
 * toast and finishes when they are null. onDestroy writes the view counter back to Settings.
 */
package prireto.samsung.transform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;

public class WidgetHome extends Activity {
	
	/**
	 * The ad listener below dereferences wbanner_place and whome, so both must be set before any
	 * ad callback fires; onDestroy clears all four statics.
	 */
	public static RelativeLayout wbanner_place;
	public static LinearLayout whome;
	public static ImageView wfb_share;
	public static AdView wad;
	
	public WebView webView; 
	public TextView which_post; 
    /**
     * Index into the DripWidget arrays; toLast and toNext keep it within 0 to length-1 once it
     * starts inside that range.
     */
    public int item_num; 
	public ImageView android_share_btn;
	public ImageView LeadAlter;
	public serverCom scom;

	/**
	 * Snapshot of the active network taken once in onCreate; null means there is no active
	 * network.
	 */
	public NetworkInfo info;

	/**
	 * Opens About with the banner target taken from the online config as the "site_name" extra.
	 */
	View.OnClickListener home_banner_clickt = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			
			// The offset 16 is the length of "<BANNER_LINK_TO>", so the slice is the text between
			// the tags; if either tag is missing, indexOf returns -1 and substring throws.
			String banner_link_to=splash.online_config.substring(splash.online_config.indexOf("<BANNER_LINK_TO>")+16,splash.online_config.indexOf("</BANNER_LINK_TO>"));
			
			startActivity(new Intent().setClass(getApplicationContext(),
					About.class).putExtra("site_name", banner_link_to));
		}
	};
	
	
	View.OnClickListener android_share = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The event is logged before the chooser opens, so a share is counted even if the user
			// cancels.
			Drip.tracker.trackEvent("Single", "Sharing", DripWidget.Widget_titles[item_num], 1);
			// we are going to share the content
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// the first space is for url of drip
			String shareBody =  DripWidget.Widget_titles[item_num] + " " + DripWidget.Widget_links[item_num] + " via Sample Reader";
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this article: " + DripWidget.Widget_titles[item_num] );
			startActivity(Intent.createChooser(sharingIntent, "Share this Drip via"));
			// startActivity returns at once, so this flag is set whether or not anything is
			// actually shared.
			splash.doneAndroidShare = true;
		}
	};
	

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
      
    	super.onCreate(savedInstanceState);
    	
    	// Counters are read from Settings only while the flag is 0. Integer.parseInt throws
    	// NumberFormatException on null or non-numeric text, so a missing or bad value falls back
    	// to 99 for rateAction and to 0 for articlesViewed.
    	if (splash.rateFilesLoaded == 0){

    		Settings rateSettings = new Settings("AppRated");
        	String s = rateSettings.ReadSettings(this);
        
        	try{
    			splash.rateAction = Integer.parseInt(s);
    		}catch (NumberFormatException e1) {
    			e1.printStackTrace();
    			splash.rateAction=99;
    		}
        
        	Settings articleViewsSettings = new Settings("ArticlesViewsCounter");
        	String s1=articleViewsSettings.ReadSettings(this);
        
        	try{
    			splash.articlesViewed = Integer.parseInt(s1);
    		}catch (NumberFormatException e1) {
    			e1.printStackTrace();
    			splash.articlesViewed=0;
    		}    	
    	
        	// Later creations reuse the in-memory counters instead of rereading the stored ones.
        	splash.rateFilesLoaded = 1;
    		
    	}
    	
    	// Incremented on every creation, including the path that only shows a toast and finishes.
    	splash.articlesViewed++;
    	
    	// no title bar
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null with no network, which is why the branch below tests
		// info for null before isConnected.
		info = cm.getActiveNetworkInfo();
        
    	DripWidget.Widget_which_item = this.getSharedPreferences("WIDGET_WHICH_ITEM", MODE_PRIVATE);
    	DripWidget.Widget_which_item_ed = DripWidget.Widget_which_item.edit();
    	// Defaults to 0 when no index is saved; the stored value must be below the array length,
    	// or the later array reads throw.
    	item_num = DripWidget.Widget_which_item.getInt("WIDGET_WHICH_ITEM", 0);
		
		
	      
	      // The service intent is created lazily and reused; stopping before starting forces a
	      // fresh run, and is_cached keeps this to the first creation per process.
	      if (!DripWidget.is_cached) {
	  		
	    	  if(DripWidget.serviceIntent==null){
	    		  DripWidget.serviceIntent = new Intent(this, DripWidget.UpdateService.class);
	    	  }
	      	  stopService(DripWidget.serviceIntent);
			  startService(DripWidget.serviceIntent);  
				
			  DripWidget.is_cached = true;

		  }
    	
		// The single & evaluates both operands; this is harmless because neither has side effects
		// and the right side guards info against null.
		if (DripWidget.wCom !=null & (info != null && info.isConnected())) {
		        
				setContentView(R.layout.homewidget);
				
		        
		        // The tracker instance is shared through Drip.tracker and fetched only when still
		        // null.
		        if(Drip.tracker==null){
		    		
		    		Drip.tracker = GoogleAnalyticsTracker.getInstance();
		    		
		    	}
		    	
		    	// A new session with a dispatch interval argument of 10 is started on every
		    	// creation.
		    	Drip.tracker.startNewSession("UA-XXXXXXXX-X", 10, getApplicationContext());		    	
		        
		        // If the titles array or the current entry is null, the layout is shown but
		        // nothing is loaded and no button gets a listener.
		        if (DripWidget.Widget_titles != null) {
		        	
		        	if(DripWidget.Widget_titles[item_num]!=null){
		        	
			        	Drip.tracker.trackPageView("/Samsung Transform/Posts/" + DripWidget.Widget_titles[item_num]);

			        	
					    Drip.tracker.trackEvent("Widget", "Post Click", "Samsung Transform", 1);
					    
			        	try {
							// An IOException from the view post is ignored, so the page still
							// renders when the post fails.
							DripWidget.wCom.postAns("http://api.example/addview.php", "product", "127702", "post", DripWidget.Widget_post_id[item_num], "api", "YOUR_API_KEY", "", "", "", "", "", "", "", "", "", "");
						} catch (IOException e1) {
						}
			        	 
			    		//Get webview 
			    		webView = (WebView) findViewById(R.id.webview1); 
			    		
			    		WebSettings webSettings = webView.getSettings();
						webSettings.setSavePassword(false);
						webSettings.setSaveFormData(false);
						webSettings.setJavaScriptEnabled(true);
						webSettings.setBuiltInZoomControls(true);
						webSettings.setSupportZoom(true);	   
			    		// links are opened in the external browser
					    webView.setWebChromeClient(new WebChromeClient());
					    // This client opens every clicked link outside the WebView and logs its
					    // host.
					    webView.setWebViewClient(new PriretoWebViewClient());
					   	
					   	// build the post page from the widget data
					   	try{
					   	// The page is the title paragraph, the credit paragraph and the raw body
					   	// HTML; the base URL is the post's outbound link, so relative links and
					   	// images resolve against it. Any exception is swallowed, leaving the
					   	// WebView blank.
					   	String post_credit = "<p style=" + "'" + "font-weight:bold;color:#5E5E5E;'" +">" + DripWidget.Widget_post_credit[item_num] + "</p>";
					    webView.loadDataWithBaseURL(DripWidget.Widget_out_links[item_num], "<html html dir=\"ltr\" xmlns=\"http://www.w3.org/1999/xhtml\"" + 
							 "xml:lang=\"en\">" + "<head></head>" + "<body>" + "<p style=" + "'" + "font-weight:bold;font-size:1.2em;'" + ">" + DripWidget.Widget_titles[item_num] + "</center></strong></p>" + 
							 post_credit + DripWidget.Widget_encode[item_num]  + "</body>" + "</html>", "text/html", "utf8", "");
					   	} catch (Exception e) {
						}	        
			    		   
			    	
			    		// Define buttons
			    		ImageView site_pointer = (ImageView)findViewById(R.id.SitePointer);
			    		   site_pointer.setOnClickListener(toSite); 
			    		ImageView last_post = (ImageView)findViewById(R.id.LastPost);
			    		   last_post.setOnClickListener(toLast); 
			    		ImageView next_post = (ImageView)findViewById(R.id.NextPost);
			    		   next_post.setOnClickListener(toNext); 
			    		 which_post = (TextView) findViewById(R.id.WhichPost);
			    		 // The counter is one-based: item_num 2 with 10 titles shows "3/10".
			    		 which_post.setText(String.valueOf(item_num+1) + "/" + String.valueOf(DripWidget.Widget_titles.length));
				    	   
			    		 //Buttons for all
			    		 android_share_btn = (ImageView)findViewById(R.id.WAndroidShare);
				    	 // This connected branch uses the WAndroidShare view, while the other
				    	 // branch uses AndroidShare.
				    	 android_share_btn.setOnClickListener(android_share);
					    	   
		        	}
		    		
		        }
		} else if (DripWidget.Widget_titles != null) {
		        	
					
		        	// Renders the same page as above from the cached arrays, but with no
		        	// analytics, no view post and no built-in zoom controls.
		        	setContentView(R.layout.homewidget);
		        	
			        //Get webview 
		    		webView = (WebView) findViewById(R.id.webview1); 
		    		
		    		WebSettings webSettings = webView.getSettings();
					webSettings.setSavePassword(false);
					webSettings.setSaveFormData(false);
					webSettings.setJavaScriptEnabled(true);
					
					webSettings.setSupportZoom(true);	   
		    		// links are opened in the external browser
				    webView.setWebChromeClient(new WebChromeClient());
				    webView.setWebViewClient(new PriretoWebViewClient());
				   	
				   	// build the post page from the widget data
				   	try{
		    		String post_credit = "<p style=" + "'" + "font-weight:bold;color:#5E5E5E;'" +">" + DripWidget.Widget_post_credit[item_num] + "</p>";
				    webView.loadDataWithBaseURL(DripWidget.Widget_out_links[item_num], "<html html dir=\"ltr\" xmlns=\"http://www.w3.org/1999/xhtml\"" + 
						 "xml:lang=\"en\">" + "<head></head>" + "<body>" + "<p style=" + "'" + "font-weight:bold;font-size:1.2em;'" + ">" + DripWidget.Widget_titles[item_num] + "</center></strong></p>" + 
						 post_credit + DripWidget.Widget_encode[item_num]  + "</body>" + "</html>", "text/html", "utf8", "");
				   	} catch (Exception e) {
					}	        
		    		   
		    	
		    		// Define buttons
		    		ImageView site_pointer = (ImageView)findViewById(R.id.SitePointer);
		    		   site_pointer.setOnClickListener(toSite); 
		    		ImageView last_post = (ImageView)findViewById(R.id.LastPost);
		    		   last_post.setOnClickListener(toLast); 
		    		ImageView next_post = (ImageView)findViewById(R.id.NextPost);
		    		   next_post.setOnClickListener(toNext); 
		    		 which_post = (TextView) findViewById(R.id.WhichPost);
		    		 which_post.setText(String.valueOf(item_num+1) + "/" + String.valueOf(DripWidget.Widget_titles.length));
		    		 
		    		 
		    		 //Buttons for all
		    		 android_share_btn = (ImageView)findViewById(R.id.AndroidShare);
			    	 android_share_btn.setOnClickListener(android_share);
				    
		} else {
		        		
		        		// Reached when the widget arrays are null; the activity finishes without
		        		// showing a layout.
		        		Toast.makeText(this, "The widget is reloading, please try again.", Toast.LENGTH_LONG).show();
		        		
		        		finish();
	        		
		}
    
    
    }
       
    /**
     * Moves back one post only when item_num is above 0, then logs, updates the counter, stores
     * the index in the intent extras and reloads. Unlike onCreate, the load is not inside a try,
     * so exceptions from the array reads reach the caller.
     */
    View.OnClickListener toLast = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (item_num >0) {
			        			        	
				item_num--;
					
				Drip.tracker.trackPageView("/Samsung Transform/Posts/" + DripWidget.Widget_titles[item_num]);
				
			    Drip.tracker.trackEvent("Single", "Previous Post", "", 1);
				
				which_post.setText(String.valueOf(item_num+1) + "/" + String.valueOf(DripWidget.Widget_titles.length));
				
				// Saving the item number for next time
				getIntent().putExtra("item_num", item_num);
					
				String post_credit = "<p style=" + "'" + "font-weight:bold;color:#5E5E5E;'" +">" + DripWidget.Widget_post_credit[item_num] + "</p>";
				webView.loadDataWithBaseURL( DripWidget.Widget_out_links[item_num], "<html html dir=\"ltr\" xmlns=\"http://www.w3.org/1999/xhtml\"" + 
							 "xml:lang=\"en\">" + "<head></head>" + "<body>" + "<p style=" + "'" + "font-weight:bold;font-size:1.2em;'" + ">" + 
							 DripWidget.Widget_titles[item_num] + "</center></strong></p>" + post_credit + 
							 DripWidget.Widget_encode[item_num]  + "</body>" + "</html>", "text/html", "utf8", "");
					
			}
		}
		};
	
		
		
    View.OnClickListener toNext = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// With 5 titles and item_num 4, 4+1 < 5 is false, so the last post stays shown.
			if (item_num +1 < DripWidget.Widget_titles.length) {
					
				item_num++;
				
				Drip.tracker.trackPageView("/Samsung Transform/Posts/" + DripWidget.Widget_titles[item_num]);
				
				Drip.tracker.trackEvent("Single", "Next Post", "", 1);
				
				which_post.setText(String.valueOf(item_num+1) + "/" + String.valueOf(DripWidget.Widget_titles.length));
				
				// Saving the item number for next time
				getIntent().putExtra("item_num", item_num);
	
				String post_credit = "<p style=" + "'" + "font-weight:bold;color:#5E5E5E;'" +">" + DripWidget.Widget_post_credit[item_num] + "</p>";
				webView.loadDataWithBaseURL(DripWidget.Widget_out_links[item_num], "<html html dir=\"ltr\" xmlns=\"http://www.w3.org/1999/xhtml\"" + 
					 "xml:lang=\"en\">" + "<head></head>" + "<body>" + "<p style=" + "'" + "font-weight:bold;font-size:1.2em;'" + ">" + DripWidget.Widget_titles[item_num] + 
					 "</center></strong></p>" + post_credit + 
					 DripWidget.Widget_encode[item_num]  + "</body>" + "</html>", "text/html", "utf8", "");
					
			}
		}
    };
			
    
    /**
     * String.split treats delim as a regular expression, so splitter("a.b", ".") returns an empty
     * array because "." matches every character.
     */
    public static String[] splitter(String in, String delim){
    	
    	return in.split(delim);
    	
    }
    
    /**
     * Returns 30 times the height-to-width ratio, truncated: scrH 800 and scrW 480 give 1.666 * 30
     * = 50. A width of 0 gives Infinity, whose int value is Integer.MAX_VALUE.
     */
    public static int getScale(){
    	@SuppressWarnings("static-access")
		Double val = new Double(splash.scrH) / new Double(splash.scrW);
        return val.valueOf(val * 30).intValue();
    }


    View.OnClickListener toSite = new View.OnClickListener() {
				
		@Override
		public void onClick(View v) {	
				
			// Opens the current post's outbound link with ACTION_VIEW, so the system picks the app
			// that handles it.
			Uri uriUrl = Uri.parse(DripWidget.Widget_out_links[item_num]);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser); 
										    	
		}
	};
	    
    private class PriretoWebViewClient extends WebViewClient {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		
	        
    		String domain = url;
    		
    		int index = domain.indexOf("://");
    		
    		if(index>=0) domain = domain.substring(index+3);
    		index =  domain.indexOf("/");
    		if(index>0) domain = domain.substring(0,index);
    		
    		
    		Drip.tracker.trackEvent("Outbound Traffic", domain, url, 1);
    		
    		Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        // Returning true stops the WebView from loading the URL itself after the intent is sent.
        return true;
        	
    	}
    }
    
    /**
     * The lifecycle overrides from here to onPause only call through to the superclass.
     */
    public void onStop(){
    	
    	super.onStop();
    	
    }
	
    public void onDestroy(){
    	
    	super.onDestroy();
    	
    	
    	// Static views are cleared so they do not outlive this instance.
    	wbanner_place = null;
    	wad = null;
    	whome = null; 
    	wfb_share = null;
    	
    	webView = null; 
    	which_post = null; 
    	item_num = 0; 
    	android_share = null;
    	LeadAlter = null;
    	info = null;
    	
    	// The counter is written only when it was loaded this process, so the fallback 0 never
    	// overwrites a stored count that was not read.
    	if (splash.rateFilesLoaded == 1){
    		Settings fRated = new Settings("ArticlesViewsCounter");				
	    	fRated.WriteSettings(this, splash.articlesViewed.toString());
    	}
    	
    	
    }
    
    public void onStart(){
    	
    	super.onStart();
    	
    	
    	
    }
    public void onRestart(){
    	
    	super.onRestart();
    	
    	
    }
    public void onResume(){
    	
    	super.onResume();
    	
    	
    }
    public void onPause(){
    	
    	super.onPause();
    	
    	
    }
	
    
    
    /**
     * Hides the banner container when an ad or refresh fails and shows it when one arrives, then
     * asks whome to lay out again so the freed space is reused.
     */
    public class  PriretoHomeAdListener extends SimpleAdListener {
    	
    	
    	public void onFailedToReceiveAd(AdView adView) {
    		
    		Log.i("AdMobSDK", "NOT Recieved ad");
        	super.onFailedToReceiveAd(adView);
        	
        	wbanner_place.setVisibility(View.GONE);
        	whome.requestLayout();
        	
        	
        	
    	}
    	
    	public void onFailedToReceiveRefreshedAd(AdView adView) {
    		
    		Log.i("AdMobSDK", "NOT Recieved refresh");
        	super.onFailedToReceiveRefreshedAd(adView);
        	wbanner_place.setVisibility(View.GONE);
        	whome.requestLayout();
        	
        	
       }
    	
        
        public void onReceiveAd(AdView adView) {
        	
        	Log.i("AdMobSDK", "Recieved ad");
        	super.onReceiveAd(adView);
        	
        	wbanner_place.setVisibility(View.VISIBLE);
        	whome.requestLayout();
       }
       
       public void onReceiveRefreshedAd(AdView adView) {
        	
    	   Log.i("AdMobSDK", "Recieved refresh");
        	super.onReceiveRefreshedAd(adView);
        	wbanner_place.setVisibility(View.VISIBLE);
        	whome.requestLayout();
        	  
         	
        } 
    	
    }
    
    

}
