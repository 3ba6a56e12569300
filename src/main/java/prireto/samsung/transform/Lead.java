/*
 * Shows a list of feed articles that grows by one feed page each time the user scrolls to its end.
 * A scroll to the bottom starts a ServiceWorker thread that runs loadItems, which fetches and
 * parses one page into the fetched_* arrays. The thread then posts to handler, which runs
 * fillItems on the UI thread to append the new, non-duplicate items to the static list arrays.
 * fillItems also starts a ThumsDownTask to download their thumbnails, and the handler refreshes
 * the adapter. Paging state (page, count_items, no_more_items, loadingMoreItems) is static, so it
 * outlives a recreated Activity and is shared with other screens.
 */
package prireto.samsung.transform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class Lead extends Activity {

	/**
	 * Thread of the most recent load; onPause checks whether it is still alive before clearing the
	 * loading flag.
	 */
	private Thread thr = null;
	/**
	 * List position that counts as reaching a newly loaded page for page-view tracking; 0 means no
	 * page is waiting to be tracked.
	 */
	private int track_pagination = 0;
	/**
	 * Number of filled slots in the list arrays, and so also the index where fillItems writes the
	 * next new item.
	 */
	public static int count_items =0;
	/**
	 * Next feed page to request; loadItems advances it only after a response reaches the parsing
	 * stage.
	 */
	public static int page=1;
	public static int actual_page=1;
	public static int current_batch_size= 0;
	/**
	 * Count of well-formed items packed at the front of the fetched_* arrays by the last loadItems
	 * call.
	 */
	public static int actually_filled= 0;
	public static AtomicBoolean loadingMoreItems = new AtomicBoolean(false);
	public static String site_name;
	/**
	 * Once true, scrolling starts no more loads and the handler removes the loading footer.
	 */
	public static boolean no_more_items = false;
	public serverCom scom = new serverCom();
	private downloadMan dm ;
	/**
	 * One parsed page, valid for indices 0 to actually_filled - 1; loadItems reallocates these
	 * arrays on every successful fetch.
	 */
	public static String[] fetched_links , fetched_descs , fetched_items , fetched_data_encoded,fetched_fileNames
	, fetched_post_ids, fetched_post_link, fetched_post_date, fetched_thumb_url ,fetched_post_credit;

	/**
	 * Slot-indexed list data, valid up to count_items; fillItems writes up to index max_num_items
	 * - 1, so each array must hold at least that many slots.
	 */
	public static String[] raw_items , links , descs , items , data_encoded,fileNames
	, post_ids, post_link, post_date, thumb_url, post_credit;


	private Dialog rateDialog;
	public ListView tabLay;
	/** The main list adapter var. */
	public RTLAdapter tabAdapter;

	/**
	 * Static so the back-key exit dialog can cancel every running thumbnail task; each task
	 * removes itself when it finishes or is cancelled.
	 */
	public static ArrayList<ThumsDownTask> downloadTasks = new ArrayList<ThumsDownTask>();

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// compareAndSet lets only one scroll event start a load; the flag is cleared again in
			// fillItems, or in onPause when no load is pending.
			if(firstVisibleItem + visibleItemCount >= totalItemCount && loadingMoreItems.compareAndSet(false, true))
			{
				// When paging has ended, the flag stays set, so later scrolls to the end start
				// nothing.
				if (!no_more_items)
				{
					// The thread only fetches and parses; all list and view changes happen later
					// in handler on the UI thread.
					thr = new Thread(null, new ServiceWorker(),"LeadBackgroundThread");
					thr.start();

					// Turns 2050 degrees (five turns plus 250) every 3000 ms around the point (15,
					// 15), forever, after an 800 ms start delay; the handler clears it when the
					// load is done.
					RotateAnimation anim = new RotateAnimation(0f, 360*5 + 250 , 15f, 15f);
					anim.setInterpolator(new LinearInterpolator());
					anim.setRepeatCount(Animation.INFINITE);
					anim.setDuration(3000);
					anim.setStartOffset(800);

					ImageView spinner  = (ImageView) findViewById(R.id.loading_icon);
					spinner.startAnimation(anim);

					// Two rows past the current end, e.g. first 10 and 6 visible gives 18; when
					// the visible end later lands on 18 with no load running, the else branch
					// records the page view.
					track_pagination = firstVisibleItem + visibleItemCount + 2;
				}

			}
			else
			{
				if (track_pagination > 0 && track_pagination == (firstVisibleItem + visibleItemCount) && (!loadingMoreItems.get()))
				{
					track_pagination = 0;
					// page was already advanced by loadItems, so after loading page 2 it holds 3
					// and 2 is reported.
					actual_page = page-1;

					Drip.tracker.trackPageView("/Samsung Transform/Latest/Page/"+actual_page);
				}

			}

		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};

	AdapterView.OnItemClickListener linkt = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter_view, View v, int item_num, long arg3)
		{
			// Footer rows (loading view, banner) sit at positions count_items and above, so clicks
			// on them are ignored.
			if (item_num < count_items)
			{
				startActivity(new Intent()
				.setClass(
						getApplicationContext(), Home.class)
						.putExtra("item_num",item_num)); 

				// Counted here, saved in onDestroy and checked in onRestart to decide on the rate
				// prompt.
				splash.articlesViewed ++;	        
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		//Checking if a "warm" restart has happened
		if (splash.online_config == null)
		{
			// Relaunches the app's launch activity and finishes, so the list setup below runs only
			// when the splash state is present.
			Intent  i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();			
		}
		else
		{
			dm = new downloadMan();
			// Downloads thumbnails for the items already in the static arrays (slots 0 to
			// count_items) before the list is built.
			final ThumsDownTask downloadTask = (ThumsDownTask) new ThumsDownTask(0,count_items).execute("");
			downloadTasks.add(downloadTask);
			
			// ask that the title bar to not be shown
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// requestWindowFeature just above is accepted by Android only before the content view
			// is set.
			setContentView(R.layout.main);

			// set content view that holds the ListView
			tabLay = (ListView) findViewById(R.id.rssList);

			Bundle xtras = getIntent().getExtras();
			// The launching intent must carry extras; getExtras returns null otherwise and this
			// line throws.
			site_name  = xtras.getString("site_name");
			
			LayoutInflater inflate = LayoutInflater.from(this);
			
			//Adding loading view
			footerLoading = inflate.inflate(R.layout.loaditems, null);
			// Footers are added before setAdapter, which older Android versions require.
			tabLay.addFooterView(footerLoading);
			footerLoading.setClickable(false);
			
			// The banner footer is shown only when banners are on and more than four items are
			// listed.
			if (!splash.no_banner_atall  && count_items > 4)
			{
				View footer = inflate.inflate(R.layout.footer, null);
				tabLay.addFooterView(footer);
			}
			
			tabLay.requestLayout();
			
			// The adapter reads the items and descs arrays, so later notifyDataSetChanged calls
			// pick up slots that fillItems wrote in place.
			tabAdapter  = new RTLAdapter(tabLay.getContext(), items, descs);
			tabLay.setAdapter(tabAdapter);
			// make the list use a text filter
			tabLay.setTextFilterEnabled(true);
			tabLay.setOnItemClickListener(linkt);
			tabLay.setOnScrollListener(scrollListener);
		}
	}

	/**
	 * Loads the next page of the rss lead feed into the fetched_* arrays.
	 */
	void loadItems() 
	{
		String cache_key = splash.late_site_name.replace("http://feedhub.example/","").replaceAll("/", "_");
		SharedPreferences lead_cache = getSharedPreferences(cache_key, MODE_PRIVATE);
		SharedPreferences.Editor lead_cache_ed = lead_cache.edit();
		
		// A second preferences file, named with a trailing T, holds the time of the last
		// successful refresh of page 1.
		SharedPreferences lead_time_cache = getSharedPreferences(cache_key+"T", MODE_PRIVATE);
		SharedPreferences.Editor lead_time_cache_ed = lead_time_cache.edit();

		splash.lead_feed="";
		
		if (page == 1)
		{
			try
			{
				// Reads 0 when no refresh has been stored yet.
				long last_refresh =  lead_time_cache.getLong(cache_key+"T", 0);
				if ((Drip.t.getTime() - last_refresh) > splash.EXPIRATION_TIME)
				{
					splash.lead_feed  = scom.getAns(splash.late_site_name + "&page=" + page , "","");
					
					//Updating cache logic...
					if(!splash.lead_feed.equalsIgnoreCase(serverCom.NO_FEED))
					{
						lead_cache_ed.putString(cache_key, splash.lead_feed);
						lead_cache_ed.commit();
						lead_time_cache_ed.putLong(cache_key+"T", Drip.t.getTime());
						lead_time_cache_ed.commit();
					}
					else //Reverting to cache
					{
						splash.lead_feed = lead_cache.getString(cache_key, splash.lead_feed);
					}
				}
				else 
				{
					// A fresh timestamp with no stored feed leaves lead_feed empty; "" splits into
					// one chunk, giving a batch of 0 and ending the paging.
					if (lead_cache.contains(cache_key))
					{
						splash.lead_feed = lead_cache.getString(cache_key, splash.lead_feed);
					}
				}

			}
			catch (IOException e) 
			{
				e.printStackTrace();
				splash.lead_feed = lead_cache.getString(cache_key, splash.lead_feed);
			}
		}
		else
		{
			try
			{
				// Pages after the first are never cached.
				splash.lead_feed  = scom.getAns(splash.late_site_name + "&page=" + page , "","");
				// On failure a later page leaves the fetched_* arrays and page unchanged, so the
				// handler re-adds nothing new, and the paging ends.
				if (splash.lead_feed.equalsIgnoreCase(serverCom.NO_FEED))
				{
					no_more_items = true;
					return;
				}
			}
			catch (IOException e) 
			{
				// A network error leaves page, no_more_items and the fetched_* arrays as they
				// were, so a later scroll retries the same page.
				return;
			}
		}
		
		splash.lead_feed = validator(splash.lead_feed);

		// The text before the first <item> becomes chunk 0, so items are chunks 1 to length-1;
		// "h<item>a<item>b" gives 3 chunks and a batch of 2.
		raw_items  = splitter(splash.lead_feed , "<item>");
		current_batch_size = raw_items.length-1;

		int feed_item_len = 0;
		try{
			// Expected items per page; a missing or unreadable value stays 0, which ends the
			// paging below.
			feed_item_len = Integer.parseInt(splash.late_feed_item);
		} catch(NumberFormatException nfe){
			System.out.println("Could not parse " + nfe);  
		}

		
		// A short page is taken as the last one, e.g. 7 items when 10 are expected.
		if (current_batch_size < feed_item_len || feed_item_len == 0)
			no_more_items = true;
		
		fetched_links=null; fetched_descs=null; fetched_data_encoded=null; fetched_items=null; fetched_fileNames=null; fetched_post_ids=null;
		fetched_post_link=null; fetched_post_date=null; fetched_thumb_url=null; fetched_post_credit=null;
		
		fetched_links = new String [current_batch_size];
		fetched_descs = new String [current_batch_size];
		fetched_data_encoded = new String [current_batch_size];
		fetched_items = new String [current_batch_size];
		fetched_fileNames = new String [current_batch_size];


		fetched_post_ids = new String [current_batch_size];
		fetched_post_link = new String [current_batch_size];
		fetched_post_date = new String [current_batch_size];
		
		fetched_thumb_url = new String [current_batch_size];
		fetched_post_credit = new String [current_batch_size];
		actually_filled =0;
		for(int i=0 ; i<current_batch_size ; i++)
		{
			// Writing at actually_filled rather than i packs good items together; a malformed
			// item's partial writes are overwritten by the next one.
			int n = actually_filled;
			try
			{
				// A missing closing tag makes indexOf return -1, and substring then throws
				// StringIndexOutOfBoundsException, which the catch below treats as a malformed
				// item.
				fetched_items[n] = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<title>") + 7, raw_items[i + 1].indexOf("</title>"));
				fetched_links[n] = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<link>") + 6, raw_items[i + 1].indexOf("</link>"));

				fetched_post_date[n] = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<pubDate>") + 9, raw_items[i + 1].indexOf("</pubDate>"));


				// Description and encoded content also drop the last three characters before their
				// closing tags.
				fetched_descs[n] = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<description>") + 13, raw_items[i + 1].indexOf("</description>") - 3);
				fetched_data_encoded[n] = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<content:encoded>") + 17, raw_items[i + 1].indexOf("</content:encoded>") - 3);


				fetched_post_ids[n] = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<post_id>") + 9, raw_items[i + 1].indexOf("</post_id>"));

				fetched_post_link[n] = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<post_link>") + 11, raw_items[i + 1].indexOf("</post_link>"));

				fetched_thumb_url[n] = raw_items[i + 1].substring(raw_items[i + 1].indexOf("<thumbnail>") + 11, raw_items[i + 1].indexOf("</thumbnail>"));


				String post_credit="";

				// The author, with a trailing comma, is added only when its tag is present.
				if (raw_items[i + 1].indexOf("<article_author>") > 0)
				{
					post_credit =  raw_items[i + 1].substring(raw_items[i + 1].indexOf("<article_author>") + 16, raw_items[i + 1].indexOf("</article_author>")) + ", ";
				}
				post_credit +=  raw_items[i + 1].substring(raw_items[i + 1].indexOf("<article_source>") + 16, raw_items[i + 1].indexOf("</article_source>"));
				// For a pubDate laid out as "Ddd, DD Mmm ...", characters 8-10 are the month,
				// upper-cased, and 5-6 the day, giving e.g. "Source | MMM DD".
				post_credit += " | "+fetched_post_date[n].substring(8, 11).toUpperCase() +" "+ fetched_post_date[n].substring(5, 7) ;
				fetched_post_credit[n] = post_credit;

				String file_name;
				// The cached thumbnail file is named by post id, with .png only when the URL ends
				// in .png.
				if (fetched_thumb_url[n].endsWith(".png"))
				{
					file_name = fetched_post_ids[n]+".png";
				}
				else
				{
					file_name = fetched_post_ids[n]+".jpg";
				}

				// With no thumbnail or an existing file, the name is kept only if the file exists,
				// else "None"; otherwise ThumsDownTask downloads it under this name.
				if (fetched_thumb_url[n].equalsIgnoreCase("none") || dm.is_file(file_name))
				{
					if (dm.is_file(file_name))
						fetched_fileNames[n] = file_name;
					else
						fetched_fileNames[n] = "None";
				}
				else 
				{
					fetched_fileNames[n] = file_name;
					if (splash.use_caching_proxy)
					{
						// With the proxy on, the download goes through the resizing service with
						// the fixed size segment 140.
						fetched_thumb_url[n] = "http://thumb-resizer.example/s/"+"140"+"/?url="+fetched_thumb_url[n];
					}
				}
			}
			catch (IndexOutOfBoundsException e)
			{
				//Skipping a malformed item
				continue;
			}
			
			actually_filled +=1;
		}
		
		page +=1;
	}
	
	void fillItems()
	{
		// Runs on the UI thread from handler, after ServiceWorker has finished loadItems.
		int nextPosition = count_items;
		// Stops at the list cap, e.g. with 245 items listed only 5 new ones are appended.
		for(int j = 0; j < actually_filled && nextPosition < max_num_items; j++)
		{
			boolean skip_item = false;
			// Items already listed, for example ones that shifted onto the next page of the feed,
			// are matched by post id and skipped.
			for(int k = 0; k < count_items; k++)
			{
				if (fetched_post_ids[j].equalsIgnoreCase(post_ids[k]))
				{
					skip_item = true; 
					break;
				}
			}
			
			if (!skip_item)
			{
				links[nextPosition] = fetched_links[j];
				descs[nextPosition] = fetched_descs[j];
				data_encoded[nextPosition] = fetched_data_encoded[j];
				items[nextPosition] = fetched_items[j];
				fileNames[nextPosition] = fetched_fileNames[j];

				post_ids[nextPosition] = fetched_post_ids[j];
				post_link[nextPosition] = fetched_post_link[j];
				post_date[nextPosition] = fetched_post_date[j];

				thumb_url[nextPosition] = fetched_thumb_url[j];
				post_credit[nextPosition] = fetched_post_credit[j];
				
				nextPosition++;
			}
		}
		// The new slots first to last - 1 are the range the thumbnail task below downloads.
		int first = count_items;
		int last = nextPosition;
		count_items = nextPosition;
		
		if (count_items == max_num_items)
			no_more_items = true;
		
		final ThumsDownTask downloadTask = (ThumsDownTask) new ThumsDownTask(first,last).execute("");
		downloadTasks.add(downloadTask);
		
		// Cleared last, so the next scroll to the end can start another load.
		loadingMoreItems.set(false);
	}
	/**
	 * Splits a text file to array of strings
	 * <p>
	 * Splits a text file to array of strings according to a given delimiter.
	 * @param in The text to split.
	 * @param delim The delimiter.
	 * @return An array of strings created from the input string splitted accoding to the delimiter.
	 */
	public static String[] splitter(String in , String delim)
	{
		// String.split reads the delimiter as a regular expression; "<item>" holds no special
		// characters.
		return in.split(delim);
	}		

	/**
	 * Replaces common HTML entities and mis-decoded UTF-8 sequences with plain characters and
	 * removes newlines and tabs.
	 */
	public static String validator(String in) {
		// Order matters: "&amp;" is undone before "&lt;", so "&amp;lt;" becomes "&lt;" and then
		// "<"; newlines are removed so that tag searches in loadItems work on one line.
		return in.replaceAll("&#039;", "'").replaceAll("&#39;", "'").replaceAll("&#8217;", "'").replaceAll("&amp#039;", "'").replaceAll("&amp;#39;", "'").replaceAll(
				"&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"").replaceAll("&#8220;", "\"").replaceAll("&#8221;", "\"").replaceAll(
						"&#8211;", "-").replaceAll("&#160;", " ").replaceAll("\n", "").replaceAll("\t", "").replaceAll("&#187;", "...").replaceAll("&#8212;", "-").replaceAll(
								"&#163;", "\u00a3").replaceAll("&#37;", "%").replaceAll("&#36;", "$").replaceAll("&#35;", "#").replaceAll("&#34;", "\"").replaceAll("&#33;", "!").replaceAll(
										"%E2%80%93", "\u2013").replaceAll("\u00e2\u0080\u0093", "\u2013").replaceAll("\u00e2\u0080\u0099", "'").replaceAll("&#8216;", "\u2018").replaceAll("&#8230;", "...").trim();
	}

	@Override
	public void onStop(){
		super.onStop();  // Always call the superclass method first
	}

	public final static int max_num_items = 250;
	@Override
	public void onDestroy(){
		super.onDestroy();  // Always call the superclass method first
		int i = 0;
		try{
			// Deletes the cached thumbnail file of every slot; any exception ends the loop and is
			// ignored.
			for (i = 0; i < max_num_items ; i ++)
			{
				dm.DeleteFile(fileNames[i]);
			}
		}
		catch(Exception ex){;}
		// page and actual_page are static, so they are reset when the list is left for good or
		// the next start would resume from a later page; a recreated list keeps its items and page.
		if (isFinishing())
		{
			page = 1;
			actual_page = 1;
		}

		//Saving articles viewed counter
		if (splash.articlesViewed != null && splash.articlesViewed > 0)
		{
			Settings articleViewsSettings = new Settings("ArticlesViewsCounter");
			articleViewsSettings.WriteSettings(this, splash.articlesViewed.toString());
		}

		if (rateDialog != null)
		{
			rateDialog.dismiss();
			rateDialog = null;
		}
	}

	@Override
	public void onStart(){
		super.onStart();  // Always call the superclass method first


	}

	@Override
	public void onRestart(){
		super.onRestart();  // Always call the superclass method first

		// Setting rateAction to 3 and saving it stops this test passing again, since it needs a
		// value above 3.
		if (splash.rateAction > 3 && (splash.doneAndroidShare || splash.articlesViewed >= splash.rateAppThreshold))
		{
			Settings rateSettings = new Settings("AppRated");
			splash.rateAction = 3;
			rateSettings.WriteSettings(this, "3");
			rateDialog = splash.createRateDialog(splash.rateAppDialog, this);

			final Handler handler = new Handler();
			// Shows the dialog after one second; the null check covers onDestroy having dismissed
			// and cleared it in the meantime.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (rateDialog != null)
					{
						rateDialog.show();
					}
				}
			}, 1000);

		}
	}

	@Override
	public void onResume() 
	{ 
		// After a pause OR at startup
		if (actual_page > 1)
		{
			Drip.tracker.trackPageView("/Samsung Transform/Latest/Page/"+actual_page);	        
		}
		else
		{
			Drip.tracker.trackPageView("/Samsung Transform/Latest");	        
		}

		super.onResume(); 

		// Hides a dialog held by Drip, if any, once the list is back in front.
		if (Drip.dialog!=null)
    		Drip.dialog.hide();
	}

	@Override
	public void onPause() 
	{ // Another activity is taking focus (this activity is about to be "paused")   
		super.onPause(); 
		// Lets a new load start after returning if a load died without filling; a load still
		// running, or waiting for fillItems, keeps the flag.
		if ((thr == null || !thr.isAlive()) && !handler.hasMessages(0))
			loadingMoreItems.set(false);
	}

	View footerLoading;
	/**
	 * Created with the Activity on the main thread, so handleMessage runs there and may touch
	 * views; ServiceWorker posts one message per load.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			fillItems();
			ImageView spinner  = (ImageView) findViewById(R.id.loading_icon);
			spinner.setAnimation(null);
			if (no_more_items)
			{
				// The loading footer goes once paging has ended, so the list stops showing the
				// spinner row.
				tabLay.removeFooterView(footerLoading);
			}
			tabAdapter.notifyDataSetChanged();
		}
	};
	class ServiceWorker implements Runnable 
	{
		public void run() 
		{
			loadItems();
			handler.sendMessage(handler.obtainMessage());
		}
	}

	/**
	 * Downloads the thumbnails of list slots from_thumb up to to_thumb - 1 that are not "none" and
	 * not yet stored.
	 */
	public class ThumsDownTask extends AsyncTask<String, Integer, Object> 
	{
		private int from_thumb = 0;
		private int to_thumb = 0;
		
		public ThumsDownTask(int first , int last)
		{
			from_thumb = first;
			to_thumb = last;
		}

		protected Void doInBackground(String... input) 
		{
			try
			{
				if(!isCancelled())
				{
					int i=from_thumb;
					// Cancellation is checked before each download, so a cancelled task stops
					// after its current file.
					while (i<to_thumb && (!isCancelled()))
					{
						if (!thumb_url[i].equalsIgnoreCase("none") && !dm.is_file(fileNames[i]))
						{
							dm.DownloadFromUrl(thumb_url[i], fileNames[i]);
						}
						// Publishes once at slot 4, so the first screen of thumbnails appears
						// before the rest of the range is done; ranges that skip slot 4 publish
						// nothing.
						if (i==4)
						{
							publishProgress(i);
						}
						i++;
					}
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			return null;
		}

		protected void onProgressUpdate(Integer... progress) 
		{
			// Re-setting the adapter makes the list redraw rows with the new files; the first
			// visible position is restored so the list does not jump.
			int currLoc = tabLay.getFirstVisiblePosition();

			tabLay.requestLayout();
			tabLay.setAdapter(tabAdapter);
			tabAdapter.notifyDataSetInvalidated ();
			tabLay.setSelection(currLoc);		
		}

		protected void onPostExecute(Object result) 
		{
			downloadTasks.remove(this);
			// A new adapter is built over the same static arrays when the range is done, again
			// keeping the scroll position.
			tabAdapter  = new RTLAdapter(tabLay.getContext(), items, descs);
			int currLoc = tabLay.getFirstVisiblePosition();

			tabLay.setAdapter(tabAdapter);
			tabAdapter.notifyDataSetInvalidated ();
			tabLay.setSelection(currLoc);		
		}

		@Override
		protected void onCancelled(Object result)
		{
			downloadTasks.remove(this);
		}


	}



	public boolean onCreateOptionsMenu(Menu menu){

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Drip.tracker.trackEvent("Menu", "Open","Samsung Transform" , 1);
		// Returns false after any item, handled or not.
		switch(item.getItemId()){	
		
		case R.id.About:
			//creates about window activity			
			startActivity(new Intent()
			.setClass(
					getApplicationContext(), About.class)
					.putExtra("site_name","http://feedhub.example/mobile-apps/about-us.html")); 
			Drip.tracker.trackEvent("Menu", "About-us", "Samsung Transform", 1);
			break;
			
		case R.id.Contacts:
			Drip.tracker.trackEvent("Menu", "Contact-us", "Samsung Transform", 1);
			Intent mailtoint = new Intent(Intent.ACTION_VIEW);
			mailtoint.setData(Uri.parse(splash.resources.getString(R.string.mailto_address)));
			mailtoint.putExtra(Intent.EXTRA_SUBJECT, "FeedHub Samsung Transform");
				  
			 // Device details are put into the mail body to go with the message.
			 String message_info = "\n\nDevice info:\nModel: " + Build.MODEL + ", Product Name: " + Build.PRODUCT + "\nAndroid Version: " + Build.VERSION.RELEASE + ", Build: " + Build.DISPLAY + "\n"; 
			 mailtoint.putExtra(Intent.EXTRA_TEXT, message_info); 
			startActivity(mailtoint);
			break;
			
		case R.id.Visit:
			Drip.tracker.trackEvent("Menu", "Visit-FeedHub", "Samsung Transform", 1);
			Intent visit = new Intent(Intent.ACTION_VIEW);
			visit.setData(Uri.parse("http://feedhub.example/" + "?utm_source=Visit-Us&utm_medium=Android-Apps"));
			startActivity(visit);
			break;
		case R.id.Rate:
			Drip.tracker.trackEvent("Menu", "Rate", "Samsung Transform", 1);
			Intent rate = new Intent(Intent.ACTION_VIEW);
			rate.setData(Uri.parse("market://details?id=prireto.samsung.transform"));
			startActivity(rate);
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  { 
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back asks before leaving; OK cancels the thumbnail tasks of this list and of
			// Categories, then finishes and moves the task to the back.
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Exit")
			.setMessage("Are you sure you want to leave?")
			.setNegativeButton(android.R.string.cancel, null)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					Iterator<ThumsDownTask> i = downloadTasks.iterator();
					while (i.hasNext()) {
						ThumsDownTask t = i.next();
						t.cancel(true);
					}
					
					Iterator<Categories.FollowThumsDownTask> i2 = Categories.downloadTasks.iterator();
					while (i2.hasNext()) {
						Categories.FollowThumsDownTask t = i2.next();
						t.cancel(true);
					}
					finish();
					moveTaskToBack(true);
				}
			}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);    
	}
}
