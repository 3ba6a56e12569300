/*
 * Builds and shows a modal dialog with the given title, the app icon and an HTML body whose links
 * can be tapped, closed by a single OK button.
 */
package prireto.samsung.transform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

public class Alerts {
	
	
	public static void showAlert (String title, String body, Context ctx)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setIcon(R.drawable.icon);
		TextView ta = new TextView(ctx);
		ta.setCompoundDrawablePadding(50);
		ta.setPadding(10, 0, 10, 0);
		ta.setTextColor(ctx.getResources().getColor(R.color.white));
   	    SpannableString s = new SpannableString(body);
   	    Linkify.addLinks(s, Linkify.WEB_URLS);
   	    // The text shown is the HTML-parsed body, so links must be anchor tags in it; the movement
   	    // method below makes them respond to taps.
   	    ta.setText(Html.fromHtml(body));
   	    ta.setMovementMethod(LinkMovementMethod.getInstance());
   	    
   	    builder.setView(ta);

	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

	        // Nothing to do here: the dialog closes by itself when OK is pressed.
	        public void onClick(DialogInterface dialogInterface, int i) {
	           

	          }
	        });
	        
	        AlertDialog ad = builder.create();
	        ad.show();
	        
	}

}
