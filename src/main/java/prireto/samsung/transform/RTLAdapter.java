/*
 * Builds one list row per post, with the count of rows taken from count() rather than from the
 * arrays. getView reuses or inflates the item layout and fills in the title, a date shown as
 * month/day/year, and a description cut to a length that depends on splash.orientation. It also
 * sizes a square thumbnail from splash.scrW and loads it from splash.PATH plus the row's file
 * name. The dates, file names and count are read through overridable methods, so a subclass can
 * point the same row-building code at other static arrays.
 */
package prireto.samsung.transform;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter for the post list; each row's title and description come from the arrays given here,
 * while dates, thumbnails and the row count come from count(), dates() and fileNames(): here Lead's,
 * in FollowAdapter Categories'.
 */
public class RTLAdapter extends BaseAdapter {
    // Screen Portion for thumbnail
    public final float THUMBNAIL_SCREEN_PORTION = 4.0f;

    /**
     * Titles and descriptions are indexed by row position and kept as the references the caller
     * passed in.
     */
    private String[] item_titles;
    private String[] descriptions;

    /**
     * Built from the constructor's Context; used only when the list gives no recycled view to
     * fill.
     */
    private LayoutInflater li;

    public RTLAdapter(Context c, String [] in_items, String [] in_descs){
        li = LayoutInflater.from(c);
        item_titles = in_items;
        descriptions = in_descs;
    }

    /**
     * The hooks below read Lead's static fields on every call, so each getCount or getView sees
     * their current values.
     */
    protected int count() {
        return Lead.count_items;
    }

    protected String[] dates() {
        return Lead.post_date;
    }

    protected String[] fileNames() {
        return Lead.fileNames;
    }

    @Override
    public int getCount() {
        // The row count comes from count(), not from the arrays, so both arrays and the per-post
        // arrays must hold at least this many entries or getView throws.
        return count();
    }

    /**
     * Rows are built from position alone, so no item object or id is exposed.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already has the item layout, so only its contents are reset
        // below.
        View myView;
        if(convertView != null){
            myView = convertView;
        }else{
            myView = li.inflate(R.layout.item, null);
        }
        TextView header_text = (TextView)myView.findViewById(R.id.excerpt);
        header_text.setText(item_titles[position]);

        //set the description for the current item
        TextView desc_text = (TextView)myView.findViewById(R.id.description);
        TextView date_tx = (TextView)myView.findViewById(R.id.date);

        // Locale.ENGLISH lets day and month names such as "Mon" and "Jul" parse whatever the
        // device language is.
        DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
        Date datePub = new Date();
        try {
            // The zone that ends the date, e.g. the "+0000" or "GMT" of "Mon, 05 Jul 2010 14:30:00
            // +0000", is left unparsed.
            datePub = formatter.parse(dates()[position]);
        } catch (ParseException e) {
            // unparsable date: keep the current date
        }
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(datePub);
        // Calendar.MONTH counts from 0, so July gives 6 + 1 = 7 and the text reads "7/5/2010".
        // Month and day are not zero-padded.
        Integer monthTemp = rightNow.get(Calendar.MONTH)+1;
        date_tx.setText(monthTemp.toString() + "/" + rightNow.get(Calendar.DATE) + "/" + rightNow.get(Calendar.YEAR));

        // True only when "</a>" is present. The text after the first "</a>" is shown.
        if(descriptions[position].indexOf("</a>") >= 0){
            // Adding 4 skips the "</a>" itself, so "<a href=x><img/></a>Hello" leaves "Hello".
            String desc_adjusted = descriptions[position].substring(descriptions[position].indexOf("</a>") + 4);
            // Landscape allows 100 characters and every other orientation 50. Each case clamps the
            // limit to the text length, so substring never runs past the end.
            int possible_length = 50;
            switch (splash.orientation){
                case Configuration.ORIENTATION_LANDSCAPE: {
                    possible_length = 100;
                    if (desc_adjusted.length() < possible_length){
                        possible_length = desc_adjusted.length();
                    }
                    break;
                }

                case Configuration.ORIENTATION_PORTRAIT: {
                    possible_length = 50;
                    if (desc_adjusted.length() < possible_length){
                        possible_length = desc_adjusted.length();
                    }
                    break;
                }
                default: {
                    possible_length = 50;
                    if (desc_adjusted.length() < possible_length){
                        possible_length = desc_adjusted.length();
                    }
                    break;
                }
            }
            // "..." is appended even when the whole text fits; a 30-character text becomes those
            // 30 characters plus "...".
            desc_adjusted = desc_adjusted.substring(0, possible_length) + "...";
            desc_text.setText(desc_adjusted);
        }else{
            // Without "</a>", the first 9 characters (the length of "<![CDATA[") are dropped
            // without checking what they are. Such a description must be at least 9 characters
            // long, or substring throws.
            String desc_adjusted = descriptions[position].substring(("<![CDATA[").length());
            int possible_length = 50;
            switch (splash.orientation){
                case Configuration.ORIENTATION_LANDSCAPE: {
                    // This branch allows 125 characters in landscape; portrait and other
                    // orientations keep 50.
                    possible_length = 125;
                    if (desc_adjusted.length() < possible_length){
                        possible_length = desc_adjusted.length();
                    }
                    break;
                }

                case Configuration.ORIENTATION_PORTRAIT: {
                    possible_length = 50;
                    if (desc_adjusted.length() < possible_length){
                        possible_length = desc_adjusted.length();
                    }
                    break;
                }
                default: {
                    possible_length = 50;
                    if (desc_adjusted.length() < possible_length){
                        possible_length = desc_adjusted.length();
                    }
                    break;
                }
            }
            desc_adjusted = desc_adjusted.substring(0, possible_length) + "...";
            desc_text.setText(desc_adjusted);
        }

        //Set the thumbnail for the item
        ImageView item_thumbnail_image = (ImageView)myView.findViewById(R.id.thumbnail);
        // The cast requires the thumbnail's parent in the item layout to be a RelativeLayout.
        RelativeLayout.LayoutParams thumb_params = (RelativeLayout.LayoutParams)item_thumbnail_image.getLayoutParams();
        // Thumbnail is (1/THUMBNAIL_SCREEN_PORTION) of the screen width
        thumb_params.width = (int)(splash.scrW / THUMBNAIL_SCREEN_PORTION);
        // Height uses the width formula too, so the thumbnail is square; for example, a screen
        // width of 480 gives 480 / 4 = 120 by 120.
        thumb_params.height = (int)(splash.scrW / THUMBNAIL_SCREEN_PORTION);

        item_thumbnail_image.setLayoutParams(thumb_params);
	    // A file name of "None" in any letter case means the post has no image. Any other name is
	    // decoded from storage on every getView.
	    if(!fileNames()[position].equalsIgnoreCase("None")){
            String pathToImage = splash.PATH + fileNames()[position];
            Bitmap bMap = BitmapFactory.decodeFile(pathToImage);
            // decodeFile gives null when the file is missing or cannot be decoded, and the offline
            // placeholder is shown instead.
            if(bMap != null){
                item_thumbnail_image.setImageBitmap(bMap);
            }else{
                item_thumbnail_image.setImageResource(R.drawable.offlinethumb);
            }
            // Visibility is set in both branches because a recycled row may have been hidden for
            // an earlier "None" post.
            item_thumbnail_image.setVisibility(View.VISIBLE);
	    }else if (fileNames()[position].equalsIgnoreCase("None")){
            item_thumbnail_image.setVisibility(View.GONE);
	    }
        return myView;
    }
}
