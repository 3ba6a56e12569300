/*
 * Runs a home-screen widget that cycles through posts taken from a remote RSS feed. onUpdate and
 * connectivity broadcasts in onReceive start UpdateService. Its onStart calls updateAppWidget,
 * which downloads or reuses a cached XML config and feed, parses the posts into parallel static
 * arrays and pushes a RemoteViews. onStart then posts the slider Runnable, which advances
 * which_item every widget_interval seconds and reposts itself while screen_on holds and titles
 * exist. The provider, the service and the Runnable share state only through static fields, and
 * config, feed, last-fetch time and index persist in one SharedPreferences file.
 */
package prireto.samsung.transform;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every field is static, so a new receiver instance created for each broadcast still sees what the
 * service and the slider left behind.
 */
public class DripWidget extends AppWidgetProvider {

    public static Context ctx;
    public static final String TAG ="Drip";

    public static final String WBASE_FEED_URL = "http://widget-feeds.example/samsung/transform/rss.xml/";
    public static Calendar calendar;

    public static String MY_WIDGET_UPDATE ="APPWIDGET_UPDATE";

    /**
     * Only the first id passed to onUpdate is kept, so every update and every slider step redraws
     * that single widget instance.
     */
    public static int WidgetId;

    public static Time t;

    public static serverCom wCom;

    public static AppWidgetManager manager;

    /**
     * Built by schedule_slider_interval and posted by UpdateService.onStart; removeCallbacks with
     * this field cancels the slide cycle.
     */
    public static Runnable mUpdateTimeTask;
    /**
     * Replaced by a new Handler on each updateAppWidget and onEnabled call; the Runnable reads
     * this field when it runs, so it always reposts to the current instance.
     */
    public static Handler mHandler ;
    
    public static Date datePub;
    
    /**
     * Parses pubDate text of the form EEE, dd MMM yyyy HH:mm:ss with English day and month names;
     * showItem is its only user.
     */
    public static DateFormat formatter ;
     
    public static Calendar rightNow;
     
	/**
	 * The one view set that parse, showItem and the error paths write into before
	 * manager.updateAppWidget pushes it.
	 */
	public static RemoteViews updateViews;

    public static PowerManager pm;
    
    /**
     * Partial wake lock held for the length of updateAppWidget so the CPU stays on during network
     * fetches; onDeleted and onDisabled release it if it is still held.
     */
    public static PowerManager.WakeLock wl;
    
	public static String ACTION_WIDGET_CONFIGURE ="ConfigureWidget";

	public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";

	public static  Intent PushIntent;
	
	public static Intent serviceIntent;
	
	/**
	 * Every editor below is taken from this object, so the keys WIDGET_WHICH_ITEM, WIDGET_CONFIG,
	 * WIDGET_FEED and WIDGET_TIME all live in the WIDGET_WHICH_ITEM file.
	 */
	public static SharedPreferences Widget_which_item;
	public static SharedPreferences.Editor Widget_which_item_ed;
    
	public static SharedPreferences Widget_config;
	public static SharedPreferences.Editor Widget_config_ed;
	
	public static SharedPreferences Widget_feed;
	public static  SharedPreferences.Editor Widget_feed_ed;
	
	public static SharedPreferences Widget_time;
	public static SharedPreferences.Editor Widget_time_ed;
 
	public static ConnectivityManager conMgr ;

	public static NetworkInfo info;

	public static PendingIntent configPendingIntent;

	/**
	 * Parallel arrays with one slot per post, all of equal length after parse; which_item indexes
	 * every one of them, and a null Widget_titles means no posts are loaded.
	 */
	public static String[] Widget_titles;
	public static String[] Widget_post_id;
	public static String[] Widget_dates;
	public static String[] Widget_descs;
	public static String[] Widget_encode;
	public static String[] Widget_links;
	public static String[] Widget_out_links;
	public static String[] Widget_post_credit;

	    public static int WidgetUpdateInterval = 60;
	    /**
	     * Seconds between slider steps, taken from WIDGET_SLIDER_INTERVAL; it is multiplied by
	     * 1000 before postDelayed, so 8 becomes 8000 ms.
	     */
	    public static long widget_interval;
		public static boolean is_cached=true;
		/**
		 * The slider reposts itself only while this is true; onDeleted and onDisabled set it false
		 * to end the cycle.
		 */
		public static boolean screen_on=true;
		/**
		 * Index of the post on screen, wrapped to zero by the slider and by parse, and mirrored in
		 * the WIDGET_WHICH_ITEM preference.
		 */
		public static int which_item=0;
    
    /**
     * Runs one content update per start command and keeps a screen on/off receiver registered for
     * as long as the service lives.
     */
    public static class UpdateService extends Service{
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		BroadcastReceiver mReceiver = new ScreenReceiver();

		@Override
		public void onCreate() {
			super.onCreate();
			// The filter starts with SCREEN_ON, and adding SCREEN_OFF lets the same receiver get
			// both; these broadcasts only reach receivers registered in code.
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(mReceiver, filter);
			
		}
		
		@Override
		public IBinder onBind(Intent intent) {
			// The service is started, never bound, so returning null refuses binding.
			return null;
		}

		@Override
		public void onStart(Intent intent, int startId) {		
		   manager = AppWidgetManager.getInstance(this);
			
			// This call must come first, because it creates the mHandler used on the next line
			// and, when posts were found, the mUpdateTimeTask being posted.
			updateAppWidget( this, manager, WidgetId);
			mHandler.postDelayed(mUpdateTimeTask, widget_interval*1000); 
		}
		
		@Override
		public void onDestroy() {
			// Undoes the registration made in onCreate.
			unregisterReceiver(mReceiver);
		}
	}
    
	 
    
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        ctx = context;

		WidgetId = appWidgetIds[0];
	
		// The intent is created once and reused, so the stopService and startService calls below
		// name the same component.
		if (serviceIntent == null)
		{
	    serviceIntent = new Intent(context,UpdateService.class);
	    }	
		
		// Stopping before starting destroys a running instance, so onCreate registers the screen
		// receiver again and onStart then runs a full update.
		context.stopService(serviceIntent);
	    context.startService(serviceIntent);
			    
		 Log.i(TAG, "in onUpdate");
		 
		super.onUpdate(context, manager, appWidgetIds);

	}

	/**
	 * Loads posts and shows them, choosing between a fresh download and the cached copy. A
	 * download happens only when more than an hour (3,600,000 ms) has passed since the time stored
	 * under WIDGET_TIME; otherwise the stored config and feed are reused. Output goes through the
	 * static manager and WidgetId. Any exception is caught at the end and replaced by a message on
	 * the widget.
	 */
	public static void updateAppWidget(Context context,AppWidgetManager appWidgetManager,int appWidgetId) {

			 pm=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
			 wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MY_WIDGET_UPDATE);
			 wl.acquire();
			
			// The Handler binds to the looper of the calling thread.
			mHandler = new Handler();
			
			 datePub=new Date();
			 
			formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
			 
			 rightNow = Calendar.getInstance();
						
		     updateViews = new RemoteViews(context.getPackageName() , R.layout.dripplerwidgetlayout);
		    
		     PushIntent = new Intent(context,WidgetHome.class);
		     
		 	 // A tap anywhere on the WidgetCon view opens WidgetHome.
		 	 configPendingIntent = PendingIntent.getActivity(context, 0, PushIntent, 0);
			 updateViews.setOnClickPendingIntent(R.id.WidgetCon,configPendingIntent);
			 
			 serviceIntent = new Intent(context,UpdateService.class);
	
			 wCom=new serverCom();
			 
				// The analytics session is started once per process; later calls reuse
				// Drip.tracker.
				if (Drip.tracker==null)
				{
						Drip.tracker =  GoogleAnalyticsTracker.getInstance();
						Drip.tracker.startNewSession("UA-XXXXXXXX-X", 10, context);
				}
				
					
				Widget_which_item = context.getSharedPreferences("WIDGET_WHICH_ITEM", Context.MODE_PRIVATE);
				Widget_which_item_ed = Widget_which_item.edit();
				
				Widget_config = context.getSharedPreferences("WIDGET_CONFIG", Context.MODE_PRIVATE);
				Widget_config_ed = Widget_which_item.edit();
				
				Widget_feed = context.getSharedPreferences("WIDGET_FEED", Context.MODE_PRIVATE);
				Widget_feed_ed = Widget_which_item.edit();
				
				Widget_time = context.getSharedPreferences("WIDGET_TIME", Context.MODE_APPEND);
				Widget_time_ed = Widget_which_item.edit();
				
				 calendar = Calendar.getInstance(); 
				
		try								
		 {	 
		Log.i(TAG, "starting content update");
		conMgr = (ConnectivityManager) 
		    context.getSystemService(Context.CONNECTIVITY_SERVICE);

		info = conMgr.getActiveNetworkInfo();
		 // Starting empty means a missing cached WIDGET_FEED yields "" and fails the "<item>"
		 // checks below.
		 String lead_feed="";

         // serverCom.NO_FEED marks that there is no usable config, so if neither a fetch nor the
         // cache replaces it, the code takes the fallback branches.
         String online_config = serverCom.NO_FEED;

		
// When connected, the config and feed come from the server or from the cache, depending on their
// age. When not connected, only the cached config and feed are used.
if(info != null && info.isConnected())
{

	Log.i(TAG, "when there's wifi");

			 t = new Time(System.currentTimeMillis());
			
				// Read once, before any new time is written, so every hour check in this call
				// gives the same answer as the first; a stored 0 from onEnabled always makes them
				// pass.
				long last_refresh=Widget_which_item.getLong("WIDGET_TIME", 0L);
				
				
					if (t.getTime()-last_refresh>60*60*1000)
					 {
						 online_config = wCom.getAns("http://widget-feeds.example/mobile-apps/android-app-config-127702.xml", "", "");
							// The timestamp is committed before the config is known to be good, so
							// a fetch that returns NO_FEED still holds off the next download for
							// an hour.
							Widget_time_ed.putLong("WIDGET_TIME", t.getTime());
							Widget_time_ed.commit();
							
					 }
					else
					 {
					 
					 // The NO_FEED default sends a missing cached config to the cached-or-empty
					 // branches below.
					 online_config = Widget_which_item.getString("WIDGET_CONFIG", online_config);
					 }	
					
					 if (!online_config.equalsIgnoreCase(serverCom.NO_FEED))
					 {
					 
					 Widget_which_item_ed.putString("WIDGET_CONFIG", online_config);
					 Widget_which_item_ed.commit();
					 
					 schedule_intervals(online_config);
						 
					 // Adding 14 skips the length of <WIDGET_ITEMS>, and the text between the tags
					 // goes into the posts parameter of the feed URL; if either tag is absent,
					 // substring throws and the catch block takes over.
					 String widget_items_all = online_config.substring(online_config.indexOf("<WIDGET_ITEMS>")+14, online_config.indexOf("</WIDGET_ITEMS>"));
						
						

						
						// A non-empty list requests those posts; an empty one uses the posts=3
						// weekly popular request in the else branch.
						if (widget_items_all.length()>0)
						{
							 // Clearing first means a feed without <item> leaves Widget_titles
							 // null, and the check after the branches turns that into the offline
							 // message.
							 nullify();
							 t = new Time(System.currentTimeMillis());						
							
			  				 if (t.getTime()-last_refresh>60*60*1000)
							 {
			  					 // The daily popular feed is tried first; if it has no <item>, the
			  					 // same posts are requested again without the popularity sort.
			  					 lead_feed = wCom.getAns(WBASE_FEED_URL+"?linkto=source&content=full&posts="+widget_items_all+"&atts=true&sortby=popular&period=daily", "", "");
								
			  					 // The feed is cached under WIDGET_FEED whether or not it contains
			  					 // items.
			  					 Widget_which_item_ed.putString("WIDGET_FEED", lead_feed);
								 Widget_which_item_ed.commit();	
							 }
							else
							{
								 lead_feed = Widget_which_item.getString("WIDGET_FEED", lead_feed);
							 } 

			  				 if (lead_feed.contains("<item>"))
							 {
			  					Log.i(TAG, "using the daily feed");
			  					// The feed goes through Lead.validator and is split on <item>;
			  					// parse takes every piece after the first as one post.
			  					String[] raw_items = Lead.splitter(Lead.validator(lead_feed), "<item>");
								 parse(raw_items);

							 }
			  				else
							{
			  					Log.i(TAG, "daily is empty - using latest feed");

											nullify();
											 t = new Time(System.currentTimeMillis());
			   	
											if (t.getTime()-last_refresh>60*60*1000)
										 {
												lead_feed = wCom.getAns(WBASE_FEED_URL+"?linkto=source&content=full&posts="+widget_items_all+"&atts=true", "", "");
											 Widget_which_item_ed.putString("WIDGET_FEED", lead_feed);
											 Widget_which_item_ed.commit();
										 }
										 else
										 {
											 lead_feed= Widget_which_item.getString("WIDGET_FEED", lead_feed);
										 }
										
										 	if (lead_feed.contains("<item>"))
										    {
										 	    String[] raw_items = Lead.splitter(Lead.validator(lead_feed), "<item>");
												 parse(raw_items);
										     }
								}
			  				
			 			   // Pushed even when no feed had items; the check after the branches then
			 			   // rewrites the text.
			 			   manager.updateAppWidget(WidgetId,updateViews);
						}
						else
						{
							 nullify();
							 t = new Time(System.currentTimeMillis());	
							
							 if (t.getTime()-last_refresh>60*60*1000)
							 {
								 lead_feed = wCom.getAns(WBASE_FEED_URL+"?linkto=source&content=full&posts=3&atts=true&sortby=popular&period=weekly", "", "");
								
								 Widget_which_item_ed.putString("WIDGET_FEED", lead_feed);
								 Widget_which_item_ed.commit();
							 }
							 else
							 {
							 
							 lead_feed= Widget_which_item.getString("WIDGET_FEED", lead_feed);
							 }
							 
							 if (lead_feed.contains("<item>"))
							 {
								Log.i(TAG, "using daily");
								String[] raw_items = Lead.splitter(Lead.validator(lead_feed), "<item>");
								 parse(raw_items);
							 }
							 else
							 {
								 Log.i(TAG, "daily is empty - using latest");
								
								 nullify();
								 t = new Time(System.currentTimeMillis());	
								
								 if (t.getTime()-last_refresh>60*60*1000)
								 {
									 lead_feed = wCom.getAns(WBASE_FEED_URL+"?linkto=source&content=full&posts=3&atts=true", "", "");
								
									 Widget_which_item_ed.putString("WIDGET_FEED", lead_feed);
									 Widget_which_item_ed.commit();
								 }
								 else
								 {
								 
								 lead_feed= Widget_which_item.getString("WIDGET_FEED", lead_feed);
								 }
							 	
								 	if (lead_feed.contains("<item>"))
									  {
								 	    String[] raw_items = Lead.splitter(Lead.validator(lead_feed), "<item>");
										 parse(raw_items);
								      }
							 }
							 manager.updateAppWidget(WidgetId,updateViews);
						}
					 }
					 else if(Widget_which_item.contains("WIDGET_CONFIG") && !Widget_which_item.getString("WIDGET_CONFIG","None").equalsIgnoreCase("None"))
					 {	
						 Log.i(TAG, "when there's no config file - using cached");
						 
						 nullify();
						 schedule_intervals(Widget_which_item.getString("WIDGET_CONFIG", ""));
						 
						 // The cached feed is parsed without checking it for <item> first.
						 String[] raw_items=Lead.splitter(Lead.validator(Widget_which_item.getString("WIDGET_FEED", lead_feed)),"<item>");
						 parse(raw_items);
	    				 manager.updateAppWidget(WidgetId,updateViews);
					 }
					 else
					 {
						// Neither a config nor a cache is available, so only the bare view set is
						// pushed.
						is_cached=false;
	    		 		manager.updateAppWidget(WidgetId,updateViews);
					 }

}             
else  
		 if (Widget_which_item.contains("WIDGET_CONFIG") && 
	     		  		    !Widget_which_item.getString("WIDGET_CONFIG","None").equalsIgnoreCase("None"))
		 {
	     		  		    Log.i(TAG, "when there's no wifi");
	     		  		  nullify();
						 online_config = Widget_which_item.getString("WIDGET_CONFIG","");			 
						 schedule_intervals(online_config);
	     		     	 String[] raw_items=Lead.splitter(Lead.validator(Widget_which_item.getString("WIDGET_FEED",lead_feed)),"<item>");
	       			     parse(raw_items);
					   manager.updateAppWidget(WidgetId,updateViews);
			}
		 else
		 {
			 is_cached=false;
			 manager.updateAppWidget(WidgetId,updateViews);	 
		 }
            
			 // The slider is set up only when posts were parsed; otherwise the widget asks the
			 // user to connect.
			 if (Widget_titles!=null)
			 {
			 	// This only builds mUpdateTimeTask; the service's onStart posts it after this
			 	// method returns.
			 	schedule_slider_interval(context);
			 }
			 else
			 {
				Log.i(TAG, "widget titles are null - retrying ");
 				is_cached=false;
			    updateViews.setTextViewText(R.id.WidgetPostTime, "");
			    updateViews.setTextViewText(R.id.WidgetText,"You are offline. Please connect and wait a few seconds.");
			    manager.updateAppWidget(WidgetId,updateViews);
			}
		}
		 catch (Exception e)
		 {
			 Log.i(TAG, "catch clause at the end.");
			 if (updateViews!=null)
			 {
		    	   updateViews.setTextViewText(R.id.WidgetPostTime, "");
				   updateViews.setTextViewText(R.id.WidgetText,"Widget upgraded. Please click on the widget to resume operation.");
				   manager.updateAppWidget(WidgetId,updateViews);
   			 }
			 else
			 {
				 Log.i(TAG, "update views is null");
				 updateViews = new RemoteViews(context.getPackageName() , R.layout.dripplerwidgetlayout);
				
				 updateViews.setOnClickPendingIntent(R.id.WidgetCon,configPendingIntent);
				 
				 updateViews.setTextViewText(R.id.WidgetPostTime, "");
				 updateViews.setTextViewText(R.id.WidgetText,"Widget upgraded. Please click on the widget to resume operation.");
		
				 manager.updateAppWidget(WidgetId,updateViews);
		
			 }
		 		 
			 // updateViews is rebuilt after the message is pushed, so the next update starts from
			 // a fresh layout that already has the click intent attached.
			 updateViews = new RemoteViews(context.getPackageName() , R.layout.dripplerwidgetlayout);
		     
		     PushIntent = new Intent(context,WidgetHome.class);
		     
		 	 configPendingIntent = PendingIntent.getActivity(context, 0, PushIntent, 0);
			 updateViews.setOnClickPendingIntent(R.id.WidgetCon,configPendingIntent);
	
			 wCom=new serverCom();
			 
				if (Drip.tracker==null)
				{
						Drip.tracker =  GoogleAnalyticsTracker.getInstance();
						Drip.tracker.startNewSession("UA-XXXXXXXX-X", 10, context);
				}
				
					
				Widget_which_item = context.getSharedPreferences("WIDGET_WHICH_ITEM", Context.MODE_PRIVATE);
				Widget_which_item_ed = Widget_which_item.edit();
				
				Widget_config = context.getSharedPreferences("WIDGET_CONFIG", Context.MODE_PRIVATE);
				Widget_config_ed = Widget_which_item.edit();
				
				Widget_feed = context.getSharedPreferences("WIDGET_FEED", Context.MODE_PRIVATE);
				Widget_feed_ed = Widget_which_item.edit();
				
				Widget_time = context.getSharedPreferences("WIDGET_TIME", Context.MODE_PRIVATE);
				Widget_time_ed = Widget_which_item.edit();
		
		    	// The service is running while this is called, so startService delivers another
		    	// onStart, and that retries the update.
		    	context.startService(serviceIntent);

		  }
		      
    	// Reached on both the normal path and the caught path, ending the hold taken at the top.
    	wl.release();
       
	}

    /**
     * The base class first routes widget broadcasts to onUpdate and the other callbacks; after
     * that this method handles package removal and connectivity broadcasts that carry network
     * info.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);

        conMgr = (ConnectivityManager)
            context.getSystemService(Context.CONNECTIVITY_SERVICE);

        info = conMgr.getActiveNetworkInfo();

        // A package removal stops the service and cancels any pending slider step.
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {

            if (serviceIntent != null) {
                context.stopService(serviceIntent);
            }

            if (mHandler != null) {
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

        }

        // Connectivity broadcasts carry EXTRA_NETWORK_INFO; a connected Wi-Fi or mobile network
        // starts the service, which runs a full update.
        NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if ((netInfo != null ) && netInfo.getType()==ConnectivityManager.TYPE_WIFI && netInfo.isConnected()) {
            if (serviceIntent == null) {
                serviceIntent = new Intent(context, UpdateService.class);
            }

            context.startService(serviceIntent);


        } else if (netInfo != null && netInfo.getType()==ConnectivityManager.TYPE_MOBILE && netInfo.isConnected()) {

            if (serviceIntent == null) {
                serviceIntent = new Intent(context, UpdateService.class);
            }
            context.startService(serviceIntent);
        }

        if (MY_WIDGET_UPDATE.equals(intent.getAction())) {

        }
    }
    /**
     * Ends background work and drops the shared state when widget instances are removed; stopping
     * the service also unregisters its screen receiver through onDestroy.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    	screen_on=false;
        try 
		{
			if (wl!=null && wl.isHeld())
			{
				wl.release();
			}
			
			if (serviceIntent!=null)
			{
				context.stopService(serviceIntent);
			}
	
			if (mHandler != null)
			{
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage());
				screen_on =false;
			}
			
			// An exception here or above skips the clearing below, but the empty catch still lets
			// super.onDeleted run.
			Drip.tracker.trackEvent("Widget", "Remove", "Samsung Transform", 1);
			
			    datePub= null;
			     
				formatter = null;
			 
				 rightNow = null;
				 
				mHandler = null;
				mUpdateTimeTask=null;
		    
		    	// Widget_which_item and its editor are kept, so the stored index stays reachable.
		    	Widget_titles=null;
		    	Widget_post_id=null;
		    	Widget_dates=null;
		    	Widget_descs=null;
		    	Widget_encode=null;
		    	Widget_links=null;
		    	Widget_out_links=null;
		    	Widget_post_credit=null;
		    	
		    	updateViews=null;
		    	
		    	serviceIntent =null;
		    	
				wCom=null;
				
				Widget_config=null;
				Widget_config_ed=null;
				 
				Widget_feed=null;
				  Widget_feed_ed=null;
				  
				Widget_time=null;
				Widget_time_ed=null;
				 
				configPendingIntent=null;
				PushIntent=null;			

	
    		} 
    	
		    catch (Exception ex)
		    {
		    	
		    }
     
		    super.onDeleted(context, appWidgetIds);
    }
    /**
     * Runs when the last instance is gone and does the same shutdown as onDeleted, without
     * clearing the statics or tracking a removal event.
     */
    @Override
    public void onDisabled(Context context) { 
    	
    	screen_on=false;
        try 
		{
			if (wl!=null && wl.isHeld())
			{
				wl.release();
			}
			
			if (serviceIntent!=null)
			{
				context.stopService(serviceIntent);
			}
	
			if (mHandler != null)
			{
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler.sendMessageAtFrontOfQueue(null);
				screen_on =false;
			}
    		} 
    	
		    catch (Exception ex)
		    {
		    	
		    }
     
		    super.onDisabled(context);
   }  

    /**
     * Sets up the statics for the first instance, tracks an Added event once per install data, and
     * resets the stored state so the next update downloads afresh.
     */
    @Override
    public void onEnabled(Context context) { 
        super.onEnabled(context);

	    	mHandler = new Handler();
	    	
			 datePub=new Date();
			 
			formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
			 
			 rightNow = Calendar.getInstance();
						
		     updateViews = new RemoteViews(context.getPackageName() , R.layout.dripplerwidgetlayout);
		    
		     PushIntent = new Intent(context,WidgetHome.class);
		     
		 	 configPendingIntent = PendingIntent.getActivity(context, 0, PushIntent, 0);
			 updateViews.setOnClickPendingIntent(R.id.WidgetCon,configPendingIntent);
			 
			 serviceIntent = new Intent(context,UpdateService.class);
			 
			 wCom=new serverCom();
			 
				if (Drip.tracker==null)
				{
						Drip.tracker =  GoogleAnalyticsTracker.getInstance();
						Drip.tracker.startNewSession("UA-XXXXXXXX-X", 10, context);
				}
			
				 // PriretoWidget.txt in the app's files directory records that the Added event was
				 // sent; the event is tracked and the one-byte file written only when opening the
				 // file throws FileNotFoundException.
				 try {
						FileInputStream fis = new  FileInputStream(context.getFilesDir() + "/PriretoWidget.txt");
						 
			       	try {fis.close();
			       	
			       	}
					catch (Exception ex)
			    	{   	
			        	
			    	}
		
			      } 	catch (FileNotFoundException e) { 
			    	  
			    	  Drip.tracker.trackEvent("Widget", "Added", "Samsung Transform", 1);
			      
			      try {
			    	  File file = new File(context.getFilesDir(),"PriretoWidget.txt");
			    	  OutputStream fos=new FileOutputStream(file);
			    	  fos.write(1);
			    	  fos.close();
						} 
		    	   catch (Exception ex) 
			  		{   
		        	
			 		}
			  }	
		    	
					Widget_which_item = context.getSharedPreferences("WIDGET_WHICH_ITEM", Context.MODE_PRIVATE);
					Widget_which_item_ed = Widget_which_item.edit();
					
					Widget_config = context.getSharedPreferences("WIDGET_CONFIG", Context.MODE_PRIVATE);
					Widget_config_ed = Widget_which_item.edit();
					
					Widget_feed = context.getSharedPreferences("WIDGET_FEED", Context.MODE_PRIVATE);
					Widget_feed_ed = Widget_which_item.edit();
					
					Widget_time = context.getSharedPreferences("WIDGET_TIME", Context.MODE_PRIVATE);
					Widget_time_ed = Widget_which_item.edit();
					
					// which_item is stored as it stands, which is 0 in a fresh process.
					Widget_which_item_ed.putInt("WIDGET_WHICH_ITEM", which_item);
					Widget_which_item_ed.commit();
					
					// None is the placeholder that the cached-config checks in updateAppWidget
					// reject.
					Widget_config_ed.putString("WIDGET_CONFIG", "None");
					Widget_config_ed.commit();
					
					Widget_feed_ed.putString("WIDGET_FEED", "None");
					Widget_feed_ed.commit();
					
					// A WIDGET_TIME of 0 makes the next hour check pass at once, which forces
					// downloads.
					Widget_which_item_ed.putLong("WIDGET_TIME", 0L);
					Widget_which_item_ed.commit();
					
					 calendar = Calendar.getInstance(); 
		
		}
   
     /**
      * Builds the Runnable that steps the slider but does not post it. Each run advances
      * which_item, saves it, redraws and reposts itself after widget_interval seconds. The chain
      * stops once screen_on is false or no titles are loaded, and stays stopped until something
      * posts the task again.
      */
     public static void schedule_slider_interval(final Context ct)
	 {
		 // configs the textview updater
	 	 mUpdateTimeTask = new Runnable() {
		       @Override
		       public void run() {
		       	
		    	   // a later update may have found no posts
		    	   if (screen_on && Widget_titles != null)
		      	  {
					// Wraps to the first post after the last: with 3 titles, index 1 goes to 2 and
					// index 2 goes back to 0.
					if ((which_item+1)<Widget_titles.length)
					{
						 which_item=which_item+1;
					}
					else
					 {
						 which_item=0;
					}
					
			    	
				 		// When no editor exists yet in this process, one is made from ct before
				 		// the index is saved.
				 		if (Widget_which_item_ed!=null)
				    	{	
				    		Widget_which_item_ed.putInt("WIDGET_WHICH_ITEM", which_item);
				    		Widget_which_item_ed.commit();
				    	}
				         else
				         {
				        	 Widget_which_item = ct.getSharedPreferences("WIDGET_WHICH_ITEM", Context.MODE_PRIVATE);
				        	 Widget_which_item_ed = Widget_which_item.edit();
					         Widget_which_item_ed.putInt("WIDGET_WHICH_ITEM", which_item);
				    		 Widget_which_item_ed.commit();
					 }
		        		
					showItem();
		   			
		   			// manager is fetched again from ct, so the step works even if the static was
		   			// never set in this process.
		   			manager = AppWidgetManager.getInstance(ct);
		   			manager.updateAppWidget(WidgetId,updateViews);
		   
		   		 	// Removing pending copies of the current task before reposting keeps a post
		   		 	// made by onStart from running beside this chain.
		   		 	mHandler.removeCallbacks(mUpdateTimeTask);
		   		 	// slider interval in seconds, taken from the config
					 
					 mHandler.postDelayed(this, widget_interval*1000);
					
					 
		      	  }
		    	 
		       }
		     };
		     
		     Log.i(TAG, "sliding update handler was configed");
		     
	 }

    /**
     * Fills the parallel arrays from the split feed pieces and then shows the current post.
     * raw_items[0] is skipped, so n pieces give n-1 posts. Each field is the text between its
     * opening and closing tag, and each added number is the length of the opening tag, for example
     * 7 for <title>.
     */
    public static void parse(String[] raw_items)
    {
		Widget_titles=new String[raw_items.length-1];
    	Widget_post_id=new String[Widget_titles.length];
    	Widget_dates=new String[Widget_titles.length];
    	Widget_descs=new String[Widget_titles.length];
    	Widget_encode=new String[Widget_titles.length];
    	Widget_links=new String[Widget_titles.length];
    	Widget_out_links=new String[Widget_titles.length];
    	Widget_post_credit=new String[Widget_titles.length];
    	
	    for (int i=0;i<Widget_titles.length;i++)
		  {
    		Widget_titles[i]=raw_items[i+1].substring(raw_items[i+1].indexOf("<title>")+7, 
		    		raw_items[i+1].indexOf("</title>"));
		    
		    Widget_post_id[i]=raw_items[i+1].substring(raw_items[i+1].indexOf("<post_id>")+9, 
		    		raw_items[i+1].indexOf("</post_id>"));
		    
		    Widget_dates[i]=raw_items[i+1].substring(raw_items[i+1].indexOf("<pubDate>")+9, 
		    		raw_items[i+1].indexOf("</pubDate>"));
		    
		    // Description and encoded content also drop the three characters just before their
		    // closing tag.
		    Widget_descs[i]=raw_items[i+1].substring(raw_items[i+1].indexOf("<description>")+13, 
		    		raw_items[i+1].indexOf("</description>")-3);

		    Widget_encode[i]=raw_items[i+1].substring(raw_items[i+1].indexOf("<content:encoded>")+17, 
		    		raw_items[i+1].indexOf("</content:encoded>")-3);

		    Widget_links[i]=raw_items[i+1].substring(raw_items[i+1].indexOf("<post_link>")+11, 
		    		raw_items[i+1].indexOf("</post_link>"));
		    		    
		    Widget_out_links[i]=raw_items[i+1].substring(raw_items[i+1].indexOf("<link>")+6, 
		    		raw_items[i+1].indexOf("</link>"));
		    
		    String post_credit="";
		    
		    // The author, followed by ", ", is included only when its tag is found past the first
		    // character.
		    if (raw_items[i+1].indexOf("<article_author>")>0)
		    {
		       post_credit=raw_items[i+1].substring(raw_items[i+1].indexOf("<article_author>")+16, 
			    		raw_items[i+1].indexOf("</article_author>"))+", ";
		    }
		    
		    post_credit+=raw_items[i+1].substring(raw_items[i+1].indexOf("<article_source>")+16, 
		    		raw_items[i+1].indexOf("</article_source>"));
		    
		    // With pubDate in the EEE, dd MMM yyyy layout, characters 8 to 10 are the month name
		    // and 5 to 6 the day, so the credit reads like Author, Source | MMM dd with the month
		    // upper-cased.
		    post_credit+=" | "+Widget_dates[i].substring(8,11).toUpperCase()+" "+   
		   		 		 Widget_dates[i].substring(5,7);		
		    
		    Widget_post_credit[i]=post_credit;
		  }
		    
		  // a shorter feed than the one the slider was in starts from its first post, here and in
		  // the widget's post reader
		  if (which_item >= Widget_titles.length)
		  {
			  // The reset is also saved, so the next slider step and the stored index agree.
			  which_item = 0;
			  Widget_which_item_ed.putInt("WIDGET_WHICH_ITEM", which_item);
			  Widget_which_item_ed.commit();
		  }
		  showItem();
    }

    /** Shows the post which_item points at, with its date. */
    static void showItem()
    {
		  // Needs updateViews, formatter and rightNow from updateAppWidget or onEnabled, and a
		  // which_item inside Widget_titles.
		  updateViews.setTextViewText(R.id.WidgetText,Widget_titles[which_item]);
	
	    	try {
	    		// the zone that ends the date, "+0000" or "GMT", is left unparsed
	    		datePub=formatter.parse(Widget_dates[which_item]);
			} catch (ParseException e) {
				// An unparseable date makes the widget show the current date instead.
				datePub=new Date();
				}
		 	    		
			rightNow.setTime(datePub);
				
			// Calendar.MONTH counts from 0, so month index 2 shows as 3, and the date is written
			// as month/day/year without zero padding.
			Integer monthTemp = (rightNow.get(Calendar.MONTH)+1);
						  
			updateViews.setTextViewText(R.id.WidgetPostTime,monthTemp+ "/"+rightNow.get(Calendar.DAY_OF_MONTH)+"/"+rightNow.get(Calendar.YEAR));

    }
    
    /**
     * Clears every post array except Widget_post_credit, which the next parse replaces; a null
     * Widget_titles tells updateAppWidget that no posts are loaded.
     */
    public static void nullify()
    {
	    	Widget_titles=null;
	    	Widget_post_id=null;
	    	Widget_dates=null;
	    	Widget_descs=null;
	    	Widget_encode=null;
	    	Widget_links=null;
	    	Widget_out_links=null;
    }
    
    /**
     * Reads two numbers from the config XML; 24 is the length of each opening tag. An empty value
     * falls back to 8 seconds for the slider or 60 for updates. A non-numeric value makes
     * Integer.valueOf throw NumberFormatException, and a missing tag makes substring throw; both
     * exceptions propagate to the caller.
     */
    public static void schedule_intervals(String online_config)
    {
        
    	String string_widget_interval = online_config.substring(online_config.indexOf("<WIDGET_SLIDER_INTERVAL>")+24, 
            			    		online_config.indexOf("</WIDGET_SLIDER_INTERVAL>"));			    
					if (string_widget_interval.length()>0)
							{
								widget_interval = Integer.valueOf(string_widget_interval);
							}
					else 
					{
						widget_interval = 8;
					}
					
					String string_widget_update = online_config.substring(online_config.indexOf("<WIDGET_UPDATE_INTERVAL>")+24, 
		            		online_config.indexOf("</WIDGET_UPDATE_INTERVAL>"));			    
			 		if (string_widget_update.length()>0)
			 		{
			 			WidgetUpdateInterval = Integer.valueOf(string_widget_update);
			 		}
			 		else 
			 		{
			 			WidgetUpdateInterval = 60;
			 		}
                    // calendar is left set to ten seconds after the moment of this call.
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.SECOND,10);

    }

}
