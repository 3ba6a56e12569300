/*
 * Runs a splash screen that animates a logo while a background task downloads a remote
 * configuration made of tagged sections. The task reads that configuration into public static
 * fields (banner, ad mode, cache lifetime, feed sizes, popup texts, image proxy, rating
 * threshold), then fills the parallel static arrays on Lead with the first page of the feed,
 * cached in SharedPreferences with a timestamp. On success it opens Drip; on failure it shows a
 * toast and closes. onCreate must set resources and config_cache before the task starts, because
 * the task reads both. onStart tracks version upgrades and the counters behind the rating prompt
 * that createRateDialog builds.
 */
package prireto.samsung.transform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Time;

public class splash extends Activity {
    /**
     * Feed address that every latest-items request is built from; the part after the host also
     * becomes the SharedPreferences name for the cached feed.
     */
    public static final String BASE_FEED_URL = "http://feeds.example/samsung/transform/rss.xml";
    /**
     * Directory that downloaded splash, banner and thumbnail files are read back from, and that
     * isInsidePath keeps thumbnail names within.
     */
    public static final String PATH = "/data/data/prireto.samsung.transform/";
    /**
     * Given in seconds; the animation listener multiplies it by 1000 before posting the loading
     * dialog.
     */
    public static final int SPLASH_DELAY = 6;
    public static final int rateAppDialog = 0;

    public static final String PACKAGE_NAME = "prireto.samsung.transform";
    public static final String LOGO_NAME = "Transform";
    public static final String FULL_PRODUCT_NAME = "Samsung Transform";
    public static String pop_feed_item;
    public static ProgressDialog dialog;
    public static Resources resources;
    public serverCom scom;
    public static int scrW, scrH, orientation;
    public static Bitmap bMap;
    public static BitmapDrawable sMap;
    public static AdView adview;
    public static Handler handler;
    public static Runnable dialogRunner;
    public static String late_feed_item, late_site_name, online_config, popupText, wallPostTitle, wallPostDescription;
    public static SharedPreferences config_cache, lead_cache, lead_time_cache;
    public static SharedPreferences.Editor config_cache_ed, lead_cache_ed, lead_time_cache_ed;
    public static Context splashContext;
    public static PendingIntent RESTART_INTENT;
    /**
     * Feed cache lifetime in milliseconds; the config's CACHE_TTL tag replaces it with a value
     * given in minutes.
     */
    public static long EXPIRATION_TIME = 10000000;
    public static String lead_feed;
    public static boolean is_admob = false,
            from_sync = false,
            no_banner_atall = false,
            firstRun = false,
            isUpgrade = false,
            use_caching_proxy = false;
    /**
     * Loaded from the ArticlesViewsCounter setting in onStart and written back in onDestroy.
     */
    public static Integer articlesViewed = 0;
    /**
     * Number of articles read before the rating prompt, replaced by the config's
     * RATE_POPUP_ARTICLES value.
     */
    public static int rateAppThreshold = 3;
    /**
     * Load guard for the rating counters: 0 means nothing has been read yet, and 2 means this
     * process has already counted the open and loaded the values. onDestroy resets it to 0.
     */
    public static Integer rateFilesLoaded = 0;
    public static boolean doneAndroidShare = false;
    /**
     * Stored choice from the rating prompt: 1 for rate, 2 for feedback, and 99 when the setting is
     * missing or not a number.
     */
    public static Integer rateAction;
    public String cache_key;
    public ImageView splash_2;
    /**
     * Runs when the one-second scale animation ends and queues the loading dialog SPLASH_DELAY
     * seconds later. The dialog therefore appears only if the download has not finished about 7
     * seconds after launch; onPostExecute removes the queued runnable.
     */
    Animation.AnimationListener splasht2 = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            handler = new Handler();
            handler.postDelayed(dialogRunner, SPLASH_DELAY * 1000);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps a copy of the launching intent so other code can start this screen again later.
        RESTART_INTENT = PendingIntent.getActivity(getBaseContext(), 0, new Intent(getIntent()), 0);
        Drip.tracker = GoogleAnalyticsTracker.getInstance();
        Drip.tracker.startNewSession("UA-XXXXXXXX-X", 10, this);

        resources = getResources();

        Drip.t = new Time(System.currentTimeMillis());
        config_cache = getSharedPreferences("Prireto", MODE_PRIVATE);
        config_cache_ed = config_cache.edit();
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // With a live network connection the task always runs; without one it runs only if an
            // earlier configuration was cached under the "Prireto" key.
            new DownloadTask().execute("");
        } else {
            if (config_cache.contains("Prireto") && config_cache.getString("Prireto", "").length() > 0) {
                new DownloadTask().execute("");
            } else {
                // With no connection and no cached configuration there is nothing to show, so the
                // screen closes.
                Toast.makeText(this, "No connectivity detected, please aquire connectivity before trying again.", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        // Window features have to be requested before setContentView, which is why this comes
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager w = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        Display d = w.getDefaultDisplay();
        orientation = getResources().getConfiguration().orientation;
        // scrW and scrH are kept in portrait terms. In landscape the display sides are swapped, so
        // an 800 by 480 landscape display gives scrW 480 and scrH 800.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                scrW = d.getWidth();
                scrH = d.getHeight();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                scrH = d.getWidth();
                scrW = d.getHeight();
                break;
            default:
                scrW = d.getWidth();
                scrH = d.getHeight();
                break;
        }

        setContentView(R.layout.splash);

        // Built here and not in the listener, so the runnable can be removed by name in
        // onPostExecute. Any exception thrown while showing the dialog is ignored.
        dialogRunner = new Runnable() {
            public void run() {
                try {
                    dialog = ProgressDialog.show(splash.this, "", "Loading. Please wait...", true);
                } catch (Exception e) {
                }
            }
        };

        // Scales the image from nothing to full size around the display centre; the listener
        // starts the dialog delay when the scale ends.
        Animation splashScr = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, d.getWidth() / 2, d.getHeight() / 2);
        splashScr.setDuration(1000);
        splashScr.setAnimationListener(splasht2);

        splash_2 = (ImageView) findViewById(R.id.SplashImg);
        splash_2.setAnimation(splashScr);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clears the per-launch flags and saves the article count. Resetting rateFilesLoaded makes
        // the next onStart count an open and reload the settings.
        firstRun = false;
        isUpgrade = false;
        Settings articleViewsSettings = new Settings("ArticlesViewsCounter");
        articleViewsSettings.WriteSettings(this, articlesViewed.toString());
        rateFilesLoaded = 0;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        PackageManager pm = this.getPackageManager();
        String currentVersionName = null;
        try {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            currentVersionName = pi.versionName;
        } catch (Exception e) {
        }
        // The stored version decides firstRun and isUpgrade. A missing file marks a first run. A
        // stored name that differs from the installed name, ignoring case, marks an upgrade.
        try {
            FileInputStream fileVersions = this.openFileInput("PriretoVersion");
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int bytesRead;
                String savedVersion;
                while (true) {
                    bytesRead = fileVersions.read(b);
                    if (bytesRead == -1) {
                        break;
                    }
                    bos.write(b, 0, bytesRead);
                }
                byte[] inputBuffer = bos.toByteArray();
                savedVersion = new String(inputBuffer);
                bos.close();
                fileVersions.close();
                // If the installed version name could not be read, isUpgrade keeps its earlier
                // value.
                if (currentVersionName != null) {
                    isUpgrade = !savedVersion.equalsIgnoreCase(currentVersionName);
                }
            } catch (IOException e) {
            }
        } catch (FileNotFoundException e) {
            firstRun = true;
        }
        if (isUpgrade) {
            Drip.tracker.trackEvent("Upgrades", currentVersionName, FULL_PRODUCT_NAME, 1);
        }

        // Writes the current version name, so the next start compares against this launch.
        if (currentVersionName != null) {
            try {
                FileOutputStream fos = this.openFileOutput("PriretoVersion", Context.MODE_PRIVATE);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "utf8");
                osw.write(currentVersionName);
                osw.flush();
                osw.close();
                fos.close();
            } catch (Exception e) {
            }
        }

        // Counts one app open per process lifetime. A missing or non-numeric counter restarts at
        // 1; for example, a stored "4" becomes 5.
        if (rateFilesLoaded != 2) {
            Settings appCounterSettings = new Settings("AppOpenCounter");
            String s = appCounterSettings.ReadSettings(this);
            Integer appCounter;
            try {
                appCounter = Integer.parseInt(s) + 1;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                appCounter = 1;
            }
            appCounterSettings.WriteSettings(this, appCounter.toString());
        }

        // The stored counters are read only once, so later onStart calls cannot overwrite values
        // changed in memory.
        if (rateFilesLoaded == 0) {
            //Initiate rate action
            Settings rateSettings = new Settings("AppRated");
            String s = rateSettings.ReadSettings(this);
            try {
                rateAction = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                rateAction = 99;
            }

            //Initiate articlesViewed string
            Settings articleViewsSettings = new Settings("ArticlesViewsCounter");
            String s1 = articleViewsSettings.ReadSettings(this);
            try {
                articlesViewed = Integer.parseInt(s1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                articlesViewed = 0;
            }
        }

        // Marks the counters as loaded, so calling onStart again neither counts another open nor
        // reloads them.
        rateFilesLoaded = 2;
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // When the user comes back to this screen after it was stopped, it closes instead of
        // showing the splash again.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (dialog != null) {
            try {
                dialog.hide();
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Back sends the whole task to the background instead of finishing the splash, and the key is
     * reported as handled; other keys go to the default handling.
     */
    public boolean onKeyDown(int key, KeyEvent event) {
        boolean result = true;

        if (key == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        } else {
            result = super.onKeyDown(key, event);
        }

        return result;
    }

    /**
     * Builds the rating prompt. The label s records whether sharing an article or reaching the
     * read threshold triggered it, and is sent with every tracking event. Each button stores the
     * user's choice in the AppRated setting and in rateAction.
     */
    public static Dialog createRateDialog(int id, final Context context) {
        final String s;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (doneAndroidShare) {
            s = "Shared an article";
        } else {
            s = "Read " + splash.rateAppThreshold + " articles";
        }
        Drip.tracker.trackEvent("Rate Popup", s, "Popup", 1);

        builder.setMessage("Show your support by rating it 5 stars!\nDon't think it deserves 5 stars? Tell us why.\nThanks!");

        builder.setTitle("Like our app?");

        builder.setCancelable(true);

        builder.setPositiveButton("Rate 5 Stars",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                        // The context passed in need not be an Activity; this flag lets the start
                        // succeed from any context.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setData(Uri.parse("market://details?id=prireto.samsung.transform"));
                        context.startActivity(i);
                        Drip.tracker.trackEvent("Rate Popup", s, "Rate", 1);
                        dialog.dismiss();
                        Settings rateSettings = new Settings("AppRated");
                        rateAction = 1;
                        rateSettings.WriteSettings(context, "1");
                    }
                });

        builder.setNeutralButton("Feedback",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Opens the mail address from resources with a subject and device details,
                        // so feedback includes model, product and OS build.
                        i.setData(Uri.parse(resources.getString(R.string.mailto_address)));
                        i.putExtra(Intent.EXTRA_SUBJECT, "Prireto Samsung Transform Feedback");
                        String message_info = "\n\nDevice info:\nModel: " + Build.MODEL + ", Product Name: " + Build.PRODUCT + "\n" +
                                "Android Version: " + Build.VERSION.RELEASE + ", Build: " + Build.DISPLAY + "\n";
                        i.putExtra(Intent.EXTRA_TEXT, message_info);
                        context.startActivity(i);
                        Drip.tracker.trackEvent("Rate Popup", s, "Feedback", 1);
                        dialog.dismiss();
                        Settings rateSettings = new Settings("AppRated");
                        rateAction = 2;
                        rateSettings.WriteSettings(context, "2");
                    }
                });
        return builder.create();
    }

    /**
     * Resolves both paths to canonical form and checks that the target sits strictly below PATH. A
     * name such as "../x" resolves outside the directory and returns false, and an IOException
     * also returns false.
     */
    private static boolean isInsidePath(String file_name) {
        try {
            String base = new File(PATH).getCanonicalPath();
            String target = new File(base, file_name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fetches and parses the configuration and the first feed page off the UI thread, then decides
     * in onPostExecute whether to continue to Drip.
     */
    private class DownloadTask extends AsyncTask<String, Void, Object> {
        protected Void doInBackground(String... args) {
            scom = new serverCom();
            online_config = resources.getString(R.string.config_url);
            downloadMan dm = new downloadMan();

            try {
                // A NO_FEED reply keeps the last cached configuration if there is one; any other
                // reply replaces the cache.
                online_config = scom.getAns(online_config, "", "");
                if (!online_config.equalsIgnoreCase(serverCom.NO_FEED)) {
                    config_cache_ed.putString("Prireto", online_config);
                    config_cache_ed.commit();
                } else {
                    if (config_cache.contains("Prireto")) {
                        online_config = config_cache.getString("Prireto", online_config);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Toasts and finish have to run on the UI thread, so the failure is posted there
                // from this worker thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(splash.this, "There is a problem with your internet connectivity. Please try again later.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }

            // Configuration values are read only when the text holds the LATEST_FEED_ITEMS
            // section; otherwise online_config becomes NO_FEED and onPostExecute reports failure.
            if (!online_config.equalsIgnoreCase(serverCom.NO_FEED) && online_config.contains("<LATEST_FEED_ITEMS>")) {

                String order = "<SECOND_SPLASH>";
                // Each value is the text between an opening tag and its closing tag. An empty
                // section means the feature is off or uses its default.
                String splash_url = online_config.substring(online_config.indexOf(order) + order.length(),
                        online_config.indexOf("</SECOND_SPLASH>"));
                if (splash_url.length() > 0) {
                    String file_name;
                    if (splash_url.endsWith(".png")) {
                        file_name = "splash2.png";
                    } else {
                        file_name = "splash2.jpg";
                    }
                    dm.DownloadFromUrl(splash_url, file_name);
                    String where = PATH + file_name;
                    sMap = new BitmapDrawable(resources, where);
                } else {
                    sMap = null;
                }

                order = "<CACHE_TTL>";
                String cache_experation = online_config.substring(online_config.indexOf(order) + order.length(),
                        online_config.indexOf("</CACHE_TTL>"));
                if (cache_experation.length() > 0) {
                    // Converts minutes to milliseconds, so "15" gives 900000. An empty tag sets
                    // 750000, which is 12.5 minutes.
                    EXPIRATION_TIME = (Integer.valueOf(cache_experation) * 60) * 1000;
                } else {
                    EXPIRATION_TIME = 750000;
                }

                order = "<BANNER_URL>";
                String banner_url = online_config.substring(online_config.indexOf(order) + order.length(),
                        online_config.indexOf("</BANNER_URL>"));
                // A configured banner image is used first. Without one, ADMOB_ENABLED "1" sets the
                // AdMob publisher ID from ADMOB_ACCOUNT, and "0" turns banners off completely.
                if (banner_url.length() > 0) {
                    String file_name;
                    if (banner_url.endsWith(".png")) {
                        file_name = "banner.png";
                    } else {
                        file_name = "banner.jpg";
                    }
                    dm.DownloadFromUrl(banner_url, file_name);
                    String where = PATH + file_name;
                    bMap = BitmapFactory.decodeFile(where);
                } else {
                    // The fixed offset 15 is the length of the opening tag "<ADMOB_ENABLED>", and
                    // also of "<ADMOB_ACCOUNT>" below.
                    if (online_config.substring(online_config.indexOf("<ADMOB_ENABLED>") + 15,
                            online_config.indexOf("</ADMOB_ENABLED>")).equalsIgnoreCase("1")) {
                        bMap = null;
                        String admob_key = online_config.substring(online_config.indexOf("<ADMOB_ACCOUNT>") + 15,
                                online_config.indexOf("</ADMOB_ACCOUNT>"));
                        AdManager.setPublisherId(admob_key);
                    } else if (online_config.substring(online_config.indexOf("<ADMOB_ENABLED>") + 15,
                            online_config.indexOf("</ADMOB_ENABLED>")).equalsIgnoreCase("0")) {
                        bMap = null;
                        no_banner_atall = true;
                    }
                }

                order = "<LATEST_FEED_ITEMS>";
                late_feed_item = online_config.substring(online_config.indexOf(order) + order.length(),
                        online_config.indexOf("</LATEST_FEED_ITEMS>"));
                if (late_feed_item.length() > 0) {
                    // The number of posts in the feed URL comes from the configuration; an empty
                    // value asks for 20.
                    late_site_name = BASE_FEED_URL + "?linkto=source&content=full&posts=" + late_feed_item + "&atts=true";
                } else {
                    late_site_name = BASE_FEED_URL + "?linkto=source&content=full&posts=20&atts=true";
                }
                order = "<POPULAR_FEED_ITEMS>";
                pop_feed_item = online_config.substring(
                        online_config.indexOf(order) + order.length(),
                        online_config.indexOf("</POPULAR_FEED_ITEMS>"));
                if (pop_feed_item.length() < 1) {
                    pop_feed_item = "10";
                }

                order = "<INSTALL_POPUP>";
                popupText = online_config.substring(
                        online_config.indexOf(order) + order.length(),
                        online_config.indexOf("</INSTALL_POPUP>"));

                order = "<WALL_POST_TITLE>";
                wallPostTitle = online_config.substring(
                        online_config.indexOf(order) + order.length(),
                        online_config.indexOf("</WALL_POST_TITLE>"));

                order = "<WALL_POST_DESC>";
                wallPostDescription = online_config.substring(
                        online_config.indexOf(order) + order.length(),
                        online_config.indexOf("</WALL_POST_DESC>"));

                order = "<IMAGE_PROXY>";
                String potential_proxy = online_config.substring(
                        online_config.indexOf(order) + order.length(),
                        online_config.indexOf("</IMAGE_PROXY>"));
                // Only the exact value "prireto-resizer", ignoring case, turns on thumbnail URL
                // rewriting later in this method.
                if (potential_proxy.equalsIgnoreCase("prireto-resizer")) {
                    use_caching_proxy = true;
                } else {
                    use_caching_proxy = false;
                }

                order = "<RATE_POPUP_ARTICLES>";
                rateAppThreshold = Integer.parseInt(online_config.substring(
                        online_config.indexOf(order) + order.length(),
                        online_config.indexOf("</RATE_POPUP_ARTICLES>")));

                // Only one feed load can run at a time. If another load holds the flag, this whole
                // block is skipped; the flag is cleared again after Lead.page advances.
                if (Lead.loadingMoreItems.compareAndSet(false, true)) {
                    String[] raw_items = null;

                    Lead.count_items = 0;
                    Lead.no_more_items = false;
                    // The feed URL without its host, with slashes turned into underscores, names
                    // both SharedPreferences files. The timestamp file adds "T" to that name and
                    // to its key.
                    cache_key = late_site_name.replace("http://feeds.example/", "").replaceAll("/", "_");
                    lead_cache = splash.this.getSharedPreferences(cache_key, MODE_PRIVATE);
                    lead_cache_ed = lead_cache.edit();
                    lead_time_cache = splash.this.getSharedPreferences(cache_key + "T", MODE_PRIVATE);
                    lead_time_cache_ed = lead_time_cache.edit();
                    lead_feed = "";
                    try {
                        // Drip.t is fixed in onCreate, so the cache age is measured from the
                        // launch time. A missing timestamp reads as 0, which always counts as
                        // expired.
                        long last_refresh = lead_time_cache.getLong(cache_key + "T", 0);
                        if (Drip.t.getTime() - last_refresh > EXPIRATION_TIME) {
                            lead_feed = scom.getAns(late_site_name + "&page=" + Lead.page, "", "");
                            // A reply without "<rss" is treated like NO_FEED, and the cached copy
                            // is used in its place.
                            if (!lead_feed.contains("<rss")) {
                                lead_feed = serverCom.NO_FEED;
                            }
                            if (!lead_feed.equalsIgnoreCase(serverCom.NO_FEED)) {
                                lead_cache_ed.putString(cache_key, lead_feed);
                                lead_cache_ed.commit();
                                lead_time_cache_ed.putLong(cache_key + "T", Drip.t.getTime());
                                lead_time_cache_ed.commit();
                            } else {
                                lead_feed = lead_cache.getString(cache_key, lead_feed);
                            }
                        } else {
                            if (lead_cache.contains(cache_key)) {
                                lead_feed = lead_cache.getString(cache_key, lead_feed);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a network error the last cached feed is used; if nothing is cached,
                        // the empty string is kept.
                        lead_feed = lead_cache.getString(cache_key, lead_feed);
                    }

                    lead_feed = Lead.validator(lead_feed);
                    raw_items = Lead.splitter(lead_feed, "<item>");

                    // Entry 0 of the split is the text before the first item, so it is skipped.
                    // Item i of the feed is raw_items[i + 1], and count_items is one less than the
                    // array length.
                    Lead.count_items = raw_items.length - 1;

                    // The arrays are replaced with fresh ones of size max_num_items, and slot i of
                    // each holds the same post.
                    Lead.items = new String[Lead.max_num_items];
                    Lead.links = new String[Lead.max_num_items];
                    Lead.descs = new String[Lead.max_num_items];
                    Lead.fileNames = new String[Lead.max_num_items];
                    Lead.post_ids = new String[Lead.max_num_items];
                    Lead.post_link = new String[Lead.max_num_items];
                    Lead.post_date = new String[Lead.max_num_items];
                    Lead.thumb_url = new String[Lead.max_num_items];
                    Lead.data_encoded = new String[Lead.max_num_items];
                    Lead.post_credit = new String[Lead.max_num_items];
                    for (int i = 0; i < (Lead.count_items); i++) {
                        // Each offset is the length of the opening tag: 7 for "<title>", 6 for
                        // "<link>", 9 for "<pubDate>", 13 for "<description>" and 17 for
                        // "<content:encoded>". Description and content also drop the last three
                        // characters before their closing tags.
                        Lead.items[i] = raw_items[(i + 1)].substring((raw_items[(i + 1)].indexOf("<title>") + 7), raw_items[(i + 1)].indexOf("</title>"));
                        Lead.links[i] = raw_items[(i + 1)].substring((raw_items[(i + 1)].indexOf("<link>") + 6), raw_items[(i + 1)].indexOf("</link>"));
                        Lead.post_date[i] = raw_items[(i + 1)].substring((raw_items[(i + 1)].indexOf("<pubDate>") + 9), raw_items[(i + 1)].indexOf("</pubDate>"));
                        Lead.descs[i] = raw_items[(i + 1)].substring((raw_items[(i + 1)].indexOf("<description>") + 13), raw_items[(i + 1)].indexOf("</description>") - 3);
                        Lead.data_encoded[i] = raw_items[(i + 1)].substring((raw_items[(i + 1)].indexOf("<content:encoded>") + 17), raw_items[(i + 1)].indexOf("</content:encoded>") - 3);
                        Lead.post_ids[i] = raw_items[(i + 1)].substring((raw_items[(i + 1)].indexOf("<post_id>") + 9), raw_items[(i + 1)].indexOf("</post_id>"));
                        Lead.post_link[i] = raw_items[(i + 1)].substring((raw_items[(i + 1)].indexOf("<post_link>") + 11), raw_items[(i + 1)].indexOf("</post_link>"));
                        Lead.thumb_url[i] = raw_items[(i + 1)].substring((raw_items[(i + 1)].indexOf("<thumbnail>") + 11), raw_items[(i + 1)].indexOf("</thumbnail>"));
                        String post_credit = "";
                        // The author is added only when the tag appears after the start of the
                        // item, followed by ", ". The credit then adds the source and a short
                        // date.
                        if (raw_items[(i + 1)].indexOf("<article_author>") > 0) {
                            post_credit = raw_items[(i + 1)].substring((raw_items[(i + 1)].indexOf("<article_author>") + 16), raw_items[(i + 1)].indexOf("</article_author>")) + ", ";
                        }
                        post_credit += raw_items[(i + 1)].substring((raw_items[(i + 1)].indexOf("<article_source>") + 16), raw_items[(i + 1)].indexOf("</article_source>"));
                        // pubDate like "Ddd, DD Mmm YYYY ..." => upper-cased month, then day of month
                        post_credit += " | " + Lead.post_date[i].substring(8, 11).toUpperCase() + " " + Lead.post_date[i].substring(5, 7);
                        Lead.post_credit[i] = post_credit;

                        String file_name;
                        if (Lead.thumb_url[i].endsWith(".png")) {
                            file_name = Lead.post_ids[i] + ".png";
                        } else {
                            file_name = Lead.post_ids[i] + ".jpg";
                        }
                        // The thumbnail file name comes from the post id, so a name that would
                        // resolve outside PATH is recorded as "None" and is never downloaded.
                        if (!isInsidePath(file_name)) {
                            Lead.fileNames[i] = "None";
                        } else if (Lead.thumb_url[i].equalsIgnoreCase("none") || dm.is_file(file_name)) {
                            if (dm.is_file(file_name)) {
                                Lead.fileNames[i] = file_name;
                            } else {
                                Lead.fileNames[i] = "None";
                            }
                        } else {
                            Lead.fileNames[i] = file_name;
                            if (use_caching_proxy) {
                                Lead.thumb_url[i] = "http://resizer.example/s/140/?url=" + Lead.thumb_url[i];
                            }
                        }
                    }
                    // Advances the page, so the next load asks for the following page of the feed.
                    Lead.page++;
                    Lead.loadingMoreItems.set(false);
                }
            } else {
                online_config = serverCom.NO_FEED;
            }
            return null;
        }

        /**
         * after load... open the main screen or report the failure
         */
        protected void onPostExecute(Object result) {
            // Hides any loading dialog that is showing, and removes a dialog that is still queued
            // so it cannot appear after the load has ended.
            if (dialog != null) {
                dialog.hide();
            }
            // the handler exists only once the splash animation has ended
            if (handler != null) {
                handler.removeCallbacks(dialogRunner);
            }
            // Moves on only when both the configuration and the feed are usable; otherwise it
            // shows the connectivity message and closes.
            if (!online_config.equalsIgnoreCase(serverCom.NO_FEED) &&
                    !lead_feed.equalsIgnoreCase(serverCom.NO_FEED)) {
                startActivity(new Intent().setClass(getApplicationContext(), Drip.class));
            } else {
                Toast.makeText(splash.this, "There is a problem with your internet connectivity. Please try again later.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
