/*
 * Shows a paged list of feed articles for one site, and lets the user switch among three feeds
 * with buttons on the shared Drip.pop_bar. loadItems gets one page of feed text, splits it on
 * "<item>" and cuts each field into the fetched_* arrays. For page 1 it reads a SharedPreferences
 * copy while that copy is younger than splash.EXPIRATION_TIME. fillItems then appends the entries
 * whose post id is not listed yet to the static item arrays and starts a FollowThumsDownTask for
 * the new index range. Scrolling to the bottom runs loadItems on a background thread, and handler
 * then calls fillItems on the UI thread. The item arrays, counters and page are static, so they
 * outlive an instance and are readable from other classes.
 */
package prireto.samsung.transform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.sql.Time;
import java.util.ArrayList;

public class Categories extends Activity {
	
	/**
	 * Derived from site_name; names the SharedPreferences file that holds the cached first page,
	 * and Fcache_key+"T" names both the file and the key holding that page's save time.
	 */
	public String Fcache_key;
	public String what;
	public static String site_name;
	/**
	 * Capacity of every item array; fillItems stops appending there and then sets no_more_items.
	 */
	public static final int max_num_items = 250;
	
	/**
	 * Parallel arrays: index i in each one describes the same listed article, filled from 0 to
	 * count_items - 1 and looked up by position in the list.
	 */
	public static String[]  items,
					 links,
					 descs,
					 fileNames,
					 post_ids,
					 post_link,
					 thumb_url,
					 data_encoded,
					 post_date,
					 post_credit;
	private Dialog rateDialog;
	
	/**
	 * One parsed page, sized current_batch_size, with entries valid from 0 to actually_filled - 1;
	 * overwritten by each loadItems call.
	 */
	public static String[]  fetched_items,
					 fetched_links,
					 fetched_descs,
					 fetched_fileNames,
					 fetched_post_ids,
					 fetched_post_link,
					 fetched_thumb_url,
					 fetched_data_encoded,
					 fetched_post_date,
					 fetched_post_credit;
	
	/**
	 * count_items is the number of listed articles, actually_filled the number parsed from the
	 * last page, and current_batch_size the number of "<item>" pieces in that page.
	 */
	public static int count_items = 0, 
			   actually_filled, 
			   current_batch_size;
	
	/**
	 * page is the next page to request, incremented by loadItems after a full parse; actual_page
	 * is the last page reported to the tracker.
	 */
	public static int page = 1,
			   actual_page = 1;
	
	public FollowAdapter FollowtabAdapter;
	public ListView 	  FollowtabLay;
	
	public SharedPreferences follow_cache;
	public SharedPreferences.Editor follow_cache_ed;	
	
	public SharedPreferences follow_time_cache;
	public SharedPreferences.Editor follow_time_cache_ed;	
	
	/**
	 * loadingMoreItems is true while a page is being fetched, so onScroll starts no second thread;
	 * no_more_items stops paging for good until the lists are reset.
	 */
	public static boolean loadingMoreItems = false, 
				   	no_more_items = false;
	
	/**
	 * List position (first visible + visible count) that, once reached after a load, triggers the
	 * page-view report; 0 means none is pending.
	 */
	private int track_pagination = 0;
	
	public Button weekly_btn, monthly_btn, highlights_btn;
	
	public serverCom scom       = new serverCom();
	
	public View footerLoading;	 
	public View footer; 
	
	private downloadMan dm;
	
	/**
	 * Last background loader thread; a feed switch joins it before emptying the arrays.
	 */
	private Thread thr;
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
	
		// Without splash.online_config the app is relaunched from its launch intent with
		// CLEAR_TOP, and this instance finishes with no setup done.
		if ( splash.online_config == null ) {
			Intent i =  getBaseContext().getPackageManager()
					        .getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			this.finish();
		}
		else 
		{
		  track_pagination = 0;
		
          requestWindowFeature (Window.FEATURE_NO_TITLE);
          
		  Drip.pop_bar.setVisibility(View.VISIBLE);   
		
		  dm = new downloadMan();

	      // get the current time
		  Drip.t = new Time(System.currentTimeMillis());
		
		  // The starting intent must carry a "site_name" extra, since every later step builds on
		  // it.
		  site_name = getIntent().getExtras().getString("site_name");             
		  
		  // The site prefix is removed and each slash becomes an underscore, so a remaining
		  // "feeds/top" gives the key "feeds_top".
		  Fcache_key = site_name.replace("http://publisher.example/", "").replaceAll("/", "_");
		  follow_cache = getSharedPreferences (Fcache_key, Activity.MODE_PRIVATE);
		  follow_cache_ed = follow_cache.edit();
		
		  follow_time_cache = getSharedPreferences (Fcache_key+"T", Activity.MODE_PRIVATE);
		  follow_time_cache_ed = follow_time_cache.edit();
		  
		  setContentView (R.layout.main);
		
		  FollowtabLay = (ListView) findViewById (R.id.rssList);
		
		  weekly_btn = (Button)Drip.pop_bar.findViewById (R.id.Weekly);
		  weekly_btn.setOnClickListener(pop_bar_clickt);
		  weekly_btn.setSelected(false); 
	 	  monthly_btn = (Button)Drip.pop_bar.findViewById (R.id.Monthly);
		  monthly_btn.setOnClickListener(pop_bar_clickt);
	 	  monthly_btn.setSelected(false); 
		  highlights_btn = (Button)Drip.pop_bar.findViewById (R.id.Highlights);
		  highlights_btn.setOnClickListener(pop_bar_clickt);
	 	  highlights_btn.setSelected(false); 
			
		  // on the first run highlights are selected, otherwise weekly
		  if ( splash.firstRun )
			highlights_btn.setSelected(true);
		  else
		    weekly_btn.setSelected(true);
		  
		  // Arrays must be reset and allocated before loadItems and fillItems, because fillItems
		  // writes into them at count_items; here the first page loads synchronously.
		  emptyAndAllocateStructures();
		  
		  loadItems();

	      fillItems();
		
	      LayoutInflater  inflate = LayoutInflater.from(this);		
	      footerLoading = inflate.inflate(R.layout.loaditems, null);
	      
	      // Footers are added before setAdapter, which older ListView versions require.
	      FollowtabLay.addFooterView(footerLoading);
	      
	      footerLoading.setClickable(false);
	      
		  // The banner footer is shown only when more than four articles are listed.
		  if ( !splash.no_banner_atall && count_items > 4 ) {
		      footer = inflate.inflate(R.layout.footer, null);
		      FollowtabLay.addFooterView(footer);
		  }
		  
		  // The adapter holds the items and descs arrays themselves, so later fillItems writes
		  // show up after notifyDataSetChanged as long as the arrays are not reallocated.
		  FollowtabAdapter = new FollowAdapter(FollowtabLay.getContext(), items, descs);
	      FollowtabLay.setAdapter (FollowtabAdapter); 
		
	      // make list be filterable
	      FollowtabLay.setTextFilterEnabled (true);
	      FollowtabLay.setOnItemClickListener (linkt);
	      FollowtabLay.setOnScrollListener (this.scrollListener);
	      
	      // dismiss the loading dialog after a delay
	      Handler handler = new Handler();
		  handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if ( Drip.dialog != null ) {
						Drip.dialog.dismiss (); 
					}
				}
		  }, 2000);
		}
	}
	
	/**
	 * Resets all counters and gives every item array max_num_items slots; loadingMoreItems is set
	 * true so no scroll load starts before fillItems clears it.
	 */
	void emptyAndAllocateStructures () {
		// empty structures
		  items       		=  null; 
		  links       		=  null; 
		  descs 			=  null;
		  fileNames 		=  null;
		  post_ids			=  null;
		  post_link			=  null;
		  post_date			=  null;
		  thumb_url			=  null;
		  data_encoded 		=  null;
		  count_items 		=  0;
		  page 				=  1;
		  actual_page 		=  1;
		  loadingMoreItems  =  true;
		  no_more_items		=  false;
		  
		  // allocate arrays for the maximum number of items
		  items       		= new String[max_num_items]; 
		  links       		= new String[max_num_items]; 
		  descs 			= new String[max_num_items];
		  fileNames 		= new String[max_num_items];
		  post_ids	  		= new String[max_num_items];
		  post_link	  		= new String[max_num_items];
		  post_date    		= new String[max_num_items];
		  thumb_url 		= new String[max_num_items];
		  data_encoded 		= new String[max_num_items];
		  post_credit		= new String[max_num_items];
	}
	
	/**
	 * Appends new fetched entries at count_items, skipping any whose post id matches a listed one
	 * ignoring case. For example, with 10 listed and 10 fetched, of which 3 repeat, 7 land in
	 * slots 10 to 16, count_items becomes 17, and the thumbnail task covers 10 up to 17.
	 */
	void fillItems()
	{
		int first, last;
		int position = count_items;
		
		// need to check whether we have already inputed this item or not
		for (int c = 0; c < actually_filled && position < max_num_items; c++) {
			boolean found = false;
			for (int d = 0; d < count_items ; d++) {
				if (fetched_post_ids [c].equalsIgnoreCase (post_ids [d])) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				items [position] = fetched_items[c];			   		 
				links [position] = fetched_links[c];
				descs [position] = fetched_descs[c];
				fileNames [position] = fetched_fileNames[c];
				post_ids [position] = fetched_post_ids[c];
				post_link [position] = fetched_post_link[c];
				post_date [position] = fetched_post_date[c];
				thumb_url [position] = fetched_thumb_url[c];
				post_credit[position] = fetched_post_credit[c];
				data_encoded [position] = fetched_data_encoded[c];
				position++;
			}
		} 
		first = count_items;
		last  = count_items = position;	
		
		// Only reaching exactly the cap ends paging here; loadItems ends it for short pages.
		if (count_items == max_num_items)
			no_more_items = true;
		
		// Clearing this lets onScroll request the next page.
		loadingMoreItems  = false;
		
		// The task is registered so the back-key exit can cancel it; it removes itself on
		// completion or cancellation.
		FollowThumsDownTask dt = (FollowThumsDownTask) new FollowThumsDownTask(first, last).execute("");					 
		downloadTasks.add(dt);
	}
  	
	/**
	 * String.split takes delim as a regular expression; "<item>" holds no special characters, so
	 * it splits literally.
	 */
	public static String[] splitter (String in, String delim) {		
		
		return in.split(delim);
	}

	/**
	 * The local what hides the field of the same name. An early return leaves page and the fetched
	 * arrays as they were.
	 */
	void loadItems () {
		// transform RSS feed into an array of articles
		String what = "";
		
    	try {
    		
    		if ( page == 1) {
    			Drip.t = new Time(System.currentTimeMillis());
		    	// only re-download if EXPIRATION_TIME is over since the cache was first written
		        if (( Drip.t.getTime() - follow_time_cache.getLong (Fcache_key+"T", Drip.t.getTime() - splash.EXPIRATION_TIME - 1000) ) > splash.EXPIRATION_TIME ) 
		        {
    	        	what = scom.getAns (site_name + "&page=" + page, "", "");
    	        	
    	        	// A NO_FEED answer on page 1 falls back to the cached text, and the cache and
    	        	// its time stay untouched.
    	        	if ( !what.equalsIgnoreCase (serverCom.NO_FEED)) {
    		         	follow_cache_ed.putString (Fcache_key, what );
		      		   	follow_cache_ed.commit();					    
	    	    		
	    	    		// store current time in cached feed time - don't do this before confirmation of download completion above
		    	       follow_time_cache_ed.putLong (Fcache_key+"T", Drip.t.getTime());
		      		   follow_time_cache_ed.commit();
    		         }
    		       else
    		       	what = follow_cache.getString (Fcache_key, what);
    	        }
		        else 
		          what = follow_cache.getString  (Fcache_key, what);
    		}
    		// later pages are not cached, their items are added to the existing list
    		else {
             // Pages after the first go straight to the server, and a NO_FEED answer ends paging.
             what = scom.getAns (site_name + "&page=" + page, "", "");	
	    	
	    		// no more pages available in the feed
				if ( what.equalsIgnoreCase (serverCom.NO_FEED)) {
					no_more_items = true;
					return;
				}
    		}
    	   }
	       catch (IOException e) {
	        	// On a network failure, page 1 falls back to the cache and later pages give up
	        	// without parsing.
	        	if ( page == 1 )
	        		what = follow_cache.getString  (Fcache_key, what);
	        	else 
	        		return;
    	   }
	       
	   // pass feed through validator so that it would look as an article list from a rss feed
		what = Lead.validator (what);

		// split the produced string into article list
		String[] raw_items = splitter (what, "<item>");

		// Piece 0 is the text before the first "<item>", so "h<item>a<item>b" splits into 3 pieces
		// and 2 items.
		current_batch_size = raw_items.length - 1;
		
		int num_items_per_page = 0;
		
		try {
		    // If splash.pop_feed_item does not parse, the page size stays 0, and the check below
		    // then ends paging.
		    num_items_per_page = Integer.parseInt (splash.pop_feed_item);
		} catch (NumberFormatException nfe) {
		    System.out.println ("Could not parse " + nfe);
		}
		
		// fewer items than a full page means the feed has ended
		if (current_batch_size < num_items_per_page || num_items_per_page == 0) 
			no_more_items = true;
		
		fetched_links = null;
		fetched_descs = null; 
		fetched_data_encoded = null; 
		fetched_items = null; 
		fetched_fileNames = null; 
		fetched_post_ids = null; 
		fetched_post_link = null; 
		fetched_post_date = null; 
		fetched_thumb_url = null;
		fetched_post_credit = null;
		
		fetched_links = new String[current_batch_size];
		fetched_descs = new String[current_batch_size]; 
		fetched_data_encoded = new String[current_batch_size]; 
		fetched_items = new String[current_batch_size]; 
		fetched_fileNames = new String[current_batch_size]; 
		fetched_post_ids = new String[current_batch_size]; 
		fetched_post_link = new String[current_batch_size]; 
		fetched_post_date = new String[current_batch_size]; 
		fetched_thumb_url = new String[current_batch_size];
		fetched_post_credit = new String[current_batch_size];
		
		// extract the fields of each item in the article list
		// and pick the thumbnail file name
    		
    		actually_filled = 0;
    		for (int c = 0; c < current_batch_size ; c ++) {
    			// Each field is cut between its opening and closing tags, skipping the opening
    			// tag's length (7 for "<title>"). Every item needs all of these tags except
    			// article_author, or substring throws.
    			fetched_items [c] = raw_items [c+1].substring (raw_items [c+1].indexOf ("<title>") + 7, raw_items [c+1].indexOf ("</title>"));
    			fetched_links [c] = raw_items [c+1].substring (raw_items [c+1].indexOf ("<link>") + 6, raw_items [c+1].indexOf ("</link>"));
    			fetched_post_date [c] = raw_items [c+1].substring (raw_items [c+1].indexOf ("<pubDate>") + 9, raw_items [c+1].indexOf ("</pubDate>"));
    			
    			// store the description for later when clicking on the item to see more
    			fetched_descs [c] = raw_items [c+1].substring (raw_items [c+1].indexOf ("<description>") + 13, raw_items [c+1].indexOf ("</description>") - 3);
    			fetched_data_encoded [c] = raw_items [c+1].substring (raw_items [c+1].indexOf ("<content:encoded>") + 17, raw_items [c+1].indexOf ("</content:encoded>") - 3);
    		
    			fetched_post_ids [c] = raw_items [c+1].substring (raw_items [c+1].indexOf ("<post_id>") + 9, raw_items [c+1].indexOf ("</post_id>"));
    			fetched_post_link [c] = raw_items [c+1].substring (raw_items [c+1].indexOf ("<post_link>") + 11, raw_items [c+1].indexOf ("</post_link>"));
    			fetched_thumb_url [c] = raw_items [c+1].substring (raw_items [c+1].indexOf ("<thumbnail>") + 11, raw_items [c+1].indexOf ("</thumbnail>"));
    			String post_credit = "";

    			// The author is optional and, when present, is put before the source with ", ".
    			if (raw_items [c+1].indexOf ("<article_author>") > 0) {
    					post_credit = raw_items [c+1].substring (raw_items [c+1].indexOf ("<article_author>") + 16, raw_items [c+1].indexOf ("</article_author>")) + ", ";
    			}
    			post_credit += raw_items [c+1].substring (raw_items [c+1].indexOf ("<article_source>") + 16, raw_items [c+1].indexOf ("</article_source>"));
    			// For a pubDate laid out as weekday, comma, space, two-digit day, space, month
    			// name, characters 8 to 10 are the month and 5 to 6 the day, giving "source | MON
    			// DD" with the month name in capitals.
    			post_credit += " | " + fetched_post_date [c].substring(8, 11).toUpperCase() + " " + fetched_post_date [c].substring(5, 7);
    			fetched_post_credit [c] = post_credit;
                    
                String file_name;
                // The thumbnail file takes the last path segment of the post id, with .png if the
                // URL ends so and .jpg otherwise, e.g. "12/345" gives "345.jpg".
                String file_base = new File (fetched_post_ids [c]).getName();
                if (fetched_thumb_url [c].endsWith(".png"))
                    file_name = file_base + ".png";
                else
                    file_name = file_base + ".jpg";
    			
    			// A "none" thumbnail with no saved file gets "None"; otherwise the name is kept,
    			// either for an existing file or for the task to download into.
    			if ( fetched_thumb_url [c].equalsIgnoreCase ("none") || dm.is_file (file_name) ) {
    				if (dm.is_file (file_name))
                		fetched_fileNames[c] = file_name;
    				else 
                		fetched_fileNames[c] = "None";
                }                        		
                else {
                	fetched_fileNames[c] = file_name;
                }
                
                actually_filled++;                
			}
			
			raw_items = null;
			// Incremented only after a full parse, so the next load asks for the following page.
			page++;    		
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * can touch the list and adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			fillItems();
			// stop loading icon
			ImageView loading_icon = (ImageView) findViewById (R.id.loading_icon);
    		// Stops the rotation that onScroll started on the loading icon.
    		loading_icon.setAnimation (null);		
			// remove the loading more items final footer
			if (no_more_items)  			
			FollowtabLay.removeFooterView(footerLoading);
 
			// notifyDataSetChanged is enough because fillItems wrote into the same arrays the
			// adapter holds.
			FollowtabAdapter.notifyDataSetChanged();
		}
	};
	
    /**
     * totalItemCount includes the footer rows, so a load starts once the last row, footers
     * included, is on screen.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    	public void onScroll (AbsListView view, int firstVisibleItem, 
				 					int visibleItemCount, int totalItemCount) {		
    		
    		// (loadingMoreItems == false) prevents from updating several times to the same page
    		if ((firstVisibleItem + visibleItemCount >= (totalItemCount)) && !loadingMoreItems && !no_more_items) {
    			// don't load more items if we've reached the last one
    			if ( !no_more_items) { 
    				loadingMoreItems  = true;    				
    				// Loading runs on its own thread; ServiceWorker hands the result back through
    				// handler.
    				Categories.this.thr = new Thread (null, new ServiceWorker(), "LeadBackgroundThread");
		   			Categories.this.thr.start (); 
		   			
		   			RotateAnimation anim;
	    			// Rotates 2050 degrees about the pixel point (15, 15) every 3000 ms,
	    			// repeating, after an 800 ms delay.
	    			anim = new RotateAnimation (0.0f, 2050.0f, 15f, 15f);
	    			anim.setInterpolator (new LinearInterpolator());
	    			anim.setRepeatCount (Animation.INFINITE);
	    			anim.setDuration (3000);
	    			anim.setStartOffset (800);
	    			ImageView loading_icon = (ImageView) findViewById (R.id.loading_icon);
	    			loading_icon.startAnimation (anim);
	    			
	    			// used to send the page view once the next page has been loaded
	    			track_pagination = firstVisibleItem + visibleItemCount + 2;
    			}
		   	}
    		else if ( track_pagination > 0 && 
    				track_pagination == (firstVisibleItem + visibleItemCount) &&
    				!loadingMoreItems) {
    			// track the page reached; page is already incremented for the next download
                track_pagination = 0;
    			// loadItems already moved page on, so page - 1 is the page just shown; after page
    			// 2 loads, page is 3 and 2 is reported.
    			actual_page = page - 1;
    			Drip.tracker.trackPageView(tab_to_track + "/Page/" + actual_page);  
    		}
    	}

    	public void onScrollStateChanged (AbsListView view, int scrollState) {

    	}
    	
    };
    
    /**
     * loadItems must finish writing the fetched arrays before the message is sent, since the
     * handler reads them in fillItems.
     */
    class ServiceWorker implements Runnable	{    
		public void run() {
   		 	loadItems();
   		 	// runs handler above in order to put results on window
   		 	handler.sendMessage (handler.obtainMessage());
 		 }    
    };
	
    // analytics path of the currently shown tab
    private String tab_to_track;
    
    /**
     * Buttons are matched by their text. Even a tap on the already selected button reloads the
     * feed; only its wait dialog is dismissed at once.
     */
    View.OnClickListener pop_bar_clickt = new View.OnClickListener() {
    	public void onClick (View v) {     
    		
    		final ProgressDialog wait_sign = ProgressDialog.show(Categories.this, "", "Loading. Please wait...", true);
    		
    		if  (v.isSelected()) {
    			wait_sign.dismiss();
    		} 
    			
			weekly_btn.setSelected(false); 
			monthly_btn.setSelected(false); 
			highlights_btn.setSelected(false);
    			
    		if (((Button)v).getText().equals("Weekly")) { 
    				
    			weekly_btn.setSelected(true); 
    			// Removing and then re-adding each footer keeps exactly one copy at the end of the
    			// list, including a loading footer removed when paging ended.
    			FollowtabLay.removeFooterView(footerLoading);
    			FollowtabLay.addFooterView(footerLoading);
    			
    			if (footer != null) {
    				FollowtabLay.removeFooterView(footer);
					FollowtabLay.addFooterView(footer);
    			}
    			
    			tab_to_track = "/Samsung Transform/Popular/Weekly"; 
    			Drip.tracker.trackPageView (tab_to_track); 
    			// Each button reads its feed address from a fixed entry in Drip.tabs: 4 for
    			// weekly, 5 for monthly, 6 for highlights.
    			site_name = Drip.tabs.get(4).getIntent().getStringExtra ("site_name");
    			track_pagination = 0;
    			
    		}
    		else if (((Button)v).getText().equals("Monthly")) { 
    			monthly_btn.setSelected(true);					    			
    			FollowtabLay.removeFooterView(footerLoading);
    			FollowtabLay.addFooterView(footerLoading);
    			
    			if (footer != null) {
    				FollowtabLay.removeFooterView(footer);
					FollowtabLay.addFooterView(footer);
    			}
    			
    			tab_to_track = "/Samsung Transform/Popular/Monthly"; 
    			Drip.tracker.trackPageView(tab_to_track); 
    			site_name = Drip.tabs.get(5).getIntent().getStringExtra ("site_name");
    			track_pagination = 0;
    		}
    		else if (((Button)v).getText().equals("Highlights")) { 
    			highlights_btn.setSelected(true);
    			FollowtabLay.removeFooterView(footerLoading);
    			FollowtabLay.addFooterView(footerLoading);
    			
    			if (footer !=null) {
    				FollowtabLay.removeFooterView(footer);
					FollowtabLay.addFooterView(footer);
    			}
    			
    			tab_to_track = "/Samsung Transform/Popular/Highlights"; 
    			Drip.tracker.trackPageView(tab_to_track); 
    			site_name = Drip.tabs.get(6).getIntent().getStringExtra("site_name");
    			track_pagination = 0;
    		}
    		
    		Handler handler = new Handler();
    		
    		// The reload waits 500 ms, which gives the progress dialog time to show before the
    		// work starts on the UI thread.
    		handler.postDelayed(new Runnable() {
    			@Override
				public void run() {
    				// a page still loading for the old feed ends before the lists are emptied, and its
    				// results are dropped
    				if (thr != null) {
    					try {
    						// Joining blocks the UI thread until a running page load ends.
    						thr.join();
    					} catch (InterruptedException e) {}
    				}
    				// Messages from obtainMessage() have what 0, so this drops a pending fill from
    				// the old feed.
    				Categories.this.handler.removeMessages(0);
    			
			    	// Same key rule as onCreate, applied in two steps.
			    	Fcache_key = site_name.replace("http://publisher.example/", "");
			    	Fcache_key = Fcache_key.replaceAll("/", "_");

	    		    emptyAndAllocateStructures();
			    	loadItems();

			    	fillItems();
			    	
			    	// re-add footer in case it has been removed after full list of articles has ended before 
					if ( !splash.no_banner_atall ) {
						// Four or fewer articles drop the banner; more bring it back only when no
						// footer at all is attached.
						if ( count_items <= 4 ) 					
 							FollowtabLay.removeFooterView(footer);
			    		else if (FollowtabLay.getFooterViewsCount() == 0)
			    			FollowtabLay.addFooterView(footer);
					}
					
	    			// A fresh adapter is needed because emptyAndAllocateStructures replaced the
	    			// arrays the old one held.
	    			FollowtabAdapter = new FollowAdapter(FollowtabLay.getContext(), items, descs);
	    			FollowtabLay.setAdapter (FollowtabAdapter);
	    			FollowtabAdapter.notifyDataSetInvalidated();
	    			
	    			// dismiss loading message
	    			if (wait_sign!=null) {
	    				Handler handler = new Handler();
	                    handler.post(new Runnable() { 
	                        public void run() 
	                        { 
	                        	wait_sign.dismiss();
	                        } 
	                     }); 
	    			} 
    		    }
    		    }, 500);    		
    	}
    };
    
    AdapterView.OnItemClickListener  linkt = new AdapterView.OnItemClickListener() { 
    	// handle feed clicks
    	public void onItemClick (AdapterView<?> adapter_view, View v, int item_num, long arg3) {
    		// ignore clicks on the footer rows
    		if ( item_num < count_items) {
    			// Footer rows have positions at or above count_items; the position passed indexes
    			// the static item arrays.
    			startActivity (new Intent().setClass (getApplicationContext(), FollowHome.class).putExtra ("item_num", item_num));
    			 // count article views for "rate this app" dialog box after a certain number of views
    	       	splash.articlesViewed = splash.articlesViewed + 1;
    		}
    	}
    };
	
	/**
	 * Downloads missing thumbnails for list indexes from_thumb up to to_thumb - 1, then rebuilds
	 * the list so the images show.
	 */
	public class FollowThumsDownTask extends AsyncTask<String, Void, Object> {
	
		private int from_thumb, to_thumb;
		
		public FollowThumsDownTask (int x, int y) {
			from_thumb = x; 
			to_thumb = y;
		}
		@Override
	    protected Void doInBackground (String... thumbFile_and_url) {     	
			try {
			if (!isCancelled()) {
					// Cancellation is checked on each pass, so a cancelled task stops after the
					// current download.
					for (int c = from_thumb; c < to_thumb && !isCancelled(); c ++) {
						
						// Skips "none" thumbnails and files already on disk.
						if ( !thumb_url [c].equalsIgnoreCase ("none") && !dm.is_file (fileNames [c]))
		    				dm.DownloadFromUrl (thumb_url [c], fileNames [c]);
		    		
					}
			} 
			
			} catch (Exception e) {
				// Any failure ends the loop, and the list is still rebuilt in onPostExecute.
				e.printStackTrace();
			}
			return null;
	     }
	     
	
	     @Override	     
	     protected void onPostExecute (Object r1) {
	    		// Runs on the UI thread.
	    		downloadTasks.remove(this);
	    	
		    	try {
		    			
		    			// save current scroll location
			    		int currLoc = FollowtabLay.getFirstVisiblePosition();					    		
	    		    		
		    			// rebuild the adapter so the downloaded thumbnails are shown
		    			FollowtabAdapter = new FollowAdapter (FollowtabLay.getContext(), items, descs );
		    			
		    			// Setting a new adapter scrolls to the top, so the saved first visible
		    			// position is restored right after.
		    			FollowtabLay.setAdapter (FollowtabAdapter);
		    			FollowtabAdapter.notifyDataSetInvalidated();
		    			
		    			// restore the scroll location
		    			FollowtabLay.setSelection (currLoc);
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
	     }

	     @Override	     
	     protected void onCancelled() {					    
	    	 downloadTasks.remove(this);
	     }
    }	
	
	/**
	 * Static list of running thumbnail tasks, used by the back-key exit to cancel them.
	 */
	public static ArrayList <FollowThumsDownTask> downloadTasks = new ArrayList <FollowThumsDownTask> ();
	
	@Override
	public void onStop() {			
		super.onStop();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // delete all files created for thumbnails at this point
		try {
			// Deletes the thumbnail file for every slot; any exception ends the loop silently.
			for (int c = 0; c < max_num_items; c++ ) {
				dm.DeleteFile (fileNames [c]);
			}
		}
		catch ( Exception e ) {}
		
		// reset when exiting
		page = 1;
		// Resetting the static paging state keeps a later instance from starting mid-feed.
		actual_page = 1;
		
	     // saves the number of articles viewed for "rate this app" dialog box after a certain number of views
        if ( splash.articlesViewed != null && splash.articlesViewed > 0 ) {
	       	Settings articleViewsSettings = new Settings ("ArticlesViewsCounter");
	       	articleViewsSettings.WriteSettings(this, splash.articlesViewed.toString());
	    }
        
       	if ( rateDialog != null ) {
       		rateDialog.dismiss();
       		rateDialog = null;
		}
	}
	
	@Override
	public void onStart() {			
		super.onStart();
	}
	
	@Override
    public void onRestart() {
        super.onRestart();

        // "rate this app" dialog box after a certain number of views or after sharing
        if ( splash.rateAction > 3 ) {
	       	 if (splash.doneAndroidShare ||
	      		    splash.articlesViewed >= splash.rateAppThreshold ) {
	       		 Settings rateSettings = new Settings ("AppRated");
		         splash.rateAction = 3;
		         rateSettings.WriteSettings (this, "3");
	     	     
		         // Shown after 1000 ms, and only if onDestroy has not cleared it first.
		         rateDialog = splash.createRateDialog (splash.rateAppDialog, Categories.this);
		       			 
		         Handler handler = new Handler();
		    	 handler.postDelayed(new Runnable() {			 
			 				@Override
			 				public void run() {
		 						if ( rateDialog != null ) {
		 				            rateDialog.show();
			 					}
			 				}
		    	 }, 1000);
			}
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
       
        // track screen click
        if (weekly_btn.isSelected()  )
        	tab_to_track = "/Samsung Transform/Popular/Weekly"; 
        else if ( monthly_btn.isSelected() )
        	tab_to_track = "/Samsung Transform/Popular/Monthly";
        else 
        	tab_to_track = "/Samsung Transform/Popular/Highlights";
        
        // Pages past the first are reported with their page number.
        if (actual_page > 1)
        	Drip.tracker.trackPageView (tab_to_track + "/Page/" + actual_page);	
        else
        	Drip.tracker.trackPageView (tab_to_track); 
		Drip.pop_bar.setVisibility (View.VISIBLE);
		
		// The dialog is dismissed at once and again after 2000 ms, to catch one shown in between.
		if (Drip.dialog != null)
			Drip.dialog.dismiss ();
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				if (Drip.dialog != null)
					Drip.dialog.dismiss ();
			}
		}, 2000);
	}
		
	@Override
	public void onPause() {
		super.onPause ();
		// Hidden here, and shown again by onResume.
		Drip.pop_bar.setVisibility (View.GONE);
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {     

		boolean ans = true;
 	  
		// Back asks for confirmation. OK cancels the thumbnail tasks of both lists, finishes the
		// activity and moves the task to the back; the event is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder (this)
		            .setIcon (android.R.drawable.ic_dialog_alert)
		            .setTitle ("Exit")
		            .setMessage ("Are you sure you want to leave?")
		            .setNegativeButton (android.R.string.cancel, null)
		            .setPositiveButton (android.R.string.ok, new DialogInterface.OnClickListener() {
		                public void onClick (DialogInterface dialog, int which) {
		                	// stop all pending downloads
		                	for (Lead.ThumsDownTask dt : Lead.downloadTasks)
		                		dt.cancel (true);		
		                	for (FollowThumsDownTask dt : downloadTasks)
		                		dt.cancel (true);		
		                	Categories.this.finish();
		                	Categories.this.moveTaskToBack (true);
		                }

		            }).show();
		} 
		else 
			ans = super.onKeyDown (keyCode, event);
		return ans;
	}

}
