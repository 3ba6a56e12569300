/*
 * Shows one deal from a site's feed in a WebView and moves on to the next deal with each visit.
 * onCreate takes the feed text from the server when the cached copy in per-site preferences is
 * older than splash.EXPIRATION_TIME, and otherwise, or when the fetch fails, from that cache. It
 * then splits the text into items and pulls title, description and link from the chosen one. The
 * chosen index lives under one fixed "WHICH_DEAL" preference, so all sites share a single rotation
 * counter. The lifecycle methods hide the shared Drip banner and the top bar while this screen is
 * shown and restore them on pause.
 */
package prireto.samsung.transform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.IOException;

public class Deals extends Activity{
	
	
	public SharedPreferences DealsWhichcache;
  	public SharedPreferences.Editor DealsWhichcache_ed;
  	
  	public SharedPreferences Deals_cache;
  	public SharedPreferences.Editor Deals_cache_ed;
  	
  	public SharedPreferences Deals_time_cache;
  	public SharedPreferences.Editor Deals_time_cache_ed;
  	private String deal_title;
	public RelativeLayout topBar;
	
	
	@Override
	 public void onCreate(Bundle bundle) {
	        super.onCreate(bundle);
	        
	        
	        // Without the online configuration the app is relaunched from its launcher entry and
	        // this screen closes before touching any other shared state.
	        if(splash.online_config == null){
	       		Intent i = getBaseContext().getPackageManager().
			        getLaunchIntentForPackage( getBaseContext().getPackageName() );
			        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(i);
			        finish();
			        return;
	       	}
	       	
	       	Drip.banner_place.setVisibility(View.GONE);
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        String site_name = getIntent().getExtras().getString("site_name");
	        // Preference file names may not contain path separators, so for example "deals/today"
	        // becomes "deals_today".
	        String cache_key = site_name.replaceAll("/", "_");

	        Deals_cache = getSharedPreferences(cache_key, Context.MODE_PRIVATE);
	        Deals_cache_ed = Deals_cache.edit();

	        // The fetch time is kept in a second file named key + "T", stored under that same key.
	        Deals_time_cache = getSharedPreferences(cache_key+"T", Context.MODE_PRIVATE);
	        Deals_time_cache_ed = Deals_time_cache.edit();
	        
	        DealsWhichcache = getSharedPreferences("WHICH_DEAL", Context.MODE_PRIVATE);
		 	DealsWhichcache_ed = DealsWhichcache.edit();

	        setContentView(R.layout.about);
	        
	        topBar = (RelativeLayout) findViewById(R.id.SourceTopBar); 
			topBar.setVisibility(View.GONE);
	        
	        String what = "";
	        long last_refresh;
			try {
				// With no stored time the default is now - EXPIRATION_TIME - 1000, so the age
				// computed below is EXPIRATION_TIME + 1000 and a first visit always fetches.
				last_refresh = Deals_time_cache.getLong(cache_key+"T", Drip.t.getTime() -  splash.EXPIRATION_TIME - 1000);
				
				if((Drip.t.getTime() - last_refresh) > splash.EXPIRATION_TIME){
					
				
					what = scom.getAns(site_name, "", "");
					
						// Only a real feed replaces the cache and its timestamp; on NO_FEED the
						// old copy is shown, and because the time is unchanged the next visit
						// tries again.
						if(!what.equalsIgnoreCase(serverCom.NO_FEED)){
						
							Deals_cache_ed.putString(cache_key, what);
				  			Deals_cache_ed.commit();
				  			
				  			Deals_time_cache_ed.putLong(cache_key+"T", Drip.t.getTime());
				  			Deals_time_cache_ed.commit();
				  			
						}else{
							what = Deals_cache.getString(cache_key, what);
						}
				}else{
				
					if(Deals_cache.contains(cache_key)) 
						what = Deals_cache.getString(cache_key, what);
				}

				} catch (IOException e) {
	
					// On a network error the cached text is used, or "" if none was stored.
					what = Deals_cache.getString(cache_key, what);
				}
	        
	        
	       
	        what = Lead.validator(what);
	        
	        String[] items = Lead.splitter(what, "<item>");
	        
	        
	        // Deals are counted from 1; index 0 of the split is never shown.
	        int which_deal = DealsWhichcache.getInt("WHICH_DEAL", 1);
	        // a feed shorter than the saved place starts again from its first deal; with no deal at
	        // all the page stays empty
	        if (which_deal > items.length - 1) {
	        	which_deal = 1;
	        	if (items.length < 2) return;
	        }
	        
	        // The offsets 7, 13 and 6 used here are the lengths of "<title>", "<description>" and
	        // "<link>", so each substring is the text between the first opening tag and the first
	        // closing tag.
	        deal_title = items[which_deal].substring(items[which_deal].indexOf("<title>")+7, items[which_deal].indexOf("</title>"));
	        
	        String deal_body = items[which_deal].substring(items[which_deal].indexOf("<description>")+13, items[which_deal].indexOf("</description>"));
	       
	        if (deal_body.indexOf("width=") >= 0) {
	        	// Takes the three characters after width=" (for example width="300" gives 300) and
	        	// replaces every occurrence of them in the body with 300/480 of the screen width,
	        	// for example 450 on a 720-pixel-wide display.
	        	String body_width2replace = deal_body.substring(deal_body.indexOf("width=")+7, deal_body.indexOf("width=")+10);
	       
	        	deal_body = deal_body.replace(body_width2replace, String.valueOf((getWindowManager().getDefaultDisplay().getWidth() *300)/480));
	        }
	        
	        String deal_link = items[which_deal].substring(items[which_deal].indexOf("<link>")+6, items[which_deal].indexOf("</link>"));
	     
	        
	        // advance to the next deal for the next visit, wrapping back to the first item
	        if(((which_deal+1) > (items.length -1)) ){
	        	// For example, with four items (deals 1 to 3), showing deal 3 stores 1.
	        	DealsWhichcache_ed.putInt("WHICH_DEAL", 1);
	     	}else{
				DealsWhichcache_ed.putInt("WHICH_DEAL", (which_deal+1));
	     	}
	  		DealsWhichcache_ed.commit();
	     	
	        
	 	   WebView webview = (WebView) findViewById(R.id.aboutWebView);
	       WebSettings webSettings = webview.getSettings();
	       
	        webSettings.setSavePassword(true);
	        webSettings.setSaveFormData(true);
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setSupportZoom(true);
	        webview.setWebChromeClient(new WebChromeClient());
	        
	        String html_content = "<html html dir=\"ltr\" xmlns=\"http://www.w3.org/1999/xhtml\"" +
					   			"xml:lang=\"en\">" +
					   			"<head>" +
					   			"<strong><center>" + deal_title + "</center></strong>" +
					   			"</head><body><center>" +
					   			deal_body +
					   			"</center></body></html>";
	       
	        // The deal's link is the base URL, so relative image and link paths in the description
	        // resolve against it.
	        webview.loadDataWithBaseURL(deal_link, html_content, "text/html", "utf8", "");
	 }		 
		 
		  
	
		   /**
		    * Back is always consumed and asks for confirmation; on OK every task in
		    * Lead.downloadTasks and Categories.downloadTasks is cancelled before the screen
		    * finishes and the task moves to the background. Other keys take the default path.
		    */
		   @Override
		   public boolean onKeyDown(int keyCode, KeyEvent event) {
			   boolean result = true;
			    if (keyCode == KeyEvent.KEYCODE_BACK) {
			          new AlertDialog.Builder(Deals.this)
			           .setIcon(android.R.drawable.ic_dialog_alert)
			           .setTitle("Exit")
			           .setMessage("Are you sure you want to leave?")
			           .setNegativeButton(android.R.string.cancel, null)
			           .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			                
			                for(int i=0; i<Lead.downloadTasks.size();i++){
								Lead.ThumsDownTask dt = Lead.downloadTasks.get(i);
								dt.cancel(true);
				    		}
			                
			                for(int i=0; i<Categories.downloadTasks.size();i++){
								Categories.FollowThumsDownTask dt = Categories.downloadTasks.get(i);
								dt.cancel(true);
				    		}
			                
			                Deals.this.finish();
			                moveTaskToBack(true);
			            }
			           })
			           .show();
			          result = true;
			     }else{
			    	 result = super.onKeyDown(keyCode, event);
			     }
			      return result;
			  }
		   
		   /**
		    * Created with the activity, so it exists before onCreate fetches the feed.
		    */
		   public serverCom scom = new serverCom();
			
			
			@Override
			public void onStop() {
				super.onStop();
			}
			
			/**
			 * Saves the viewed-article count under "ArticlesViewsCounter" when it is positive.
			 */
			@Override
			public void onDestroy() {
				super.onDestroy();
				if(splash.articlesViewed != null && splash.articlesViewed > 0){
					Settings articleViewsSettings = new Settings("ArticlesViewsCounter");
					articleViewsSettings.WriteSettings(Deals.this, splash.articlesViewed.toString());
				}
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
				// If onCreate stopped at an empty feed, deal_title is still null and the tracked
				// path ends in "null".
				Drip.tracker.trackPageView("/Samsung Transform/Deals/"+deal_title);
				if(Drip.dialog != null) Drip.dialog.hide();

				Drip.banner_place.setVisibility(View.GONE);
				topBar.setVisibility(View.GONE);
			}
			
			/**
			 * Undoes the hiding from onCreate and onResume, so the banner (unless
			 * splash.no_banner_atall is set) and the top bar show again once this screen is left.
			 */
			@Override
			public void onPause() {
				super.onPause();
		
				if(!splash.no_banner_atall){
					Drip.banner_place.setVisibility(View.VISIBLE);
				}
				topBar.setVisibility(View.VISIBLE);
			}

}
