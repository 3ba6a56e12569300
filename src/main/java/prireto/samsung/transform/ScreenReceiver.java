/*
 * Records the screen state in DripWidget.screen_on. When the screen turns on, it also starts
 * DripWidget.UpdateService, first creating that service's Intent and caching it in
 * DripWidget.serviceIntent if none exists yet.
 */
package prireto.samsung.transform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenReceiver extends BroadcastReceiver {
	 @Override
	    public void onReceive(Context context, Intent intent) {
		 if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			 DripWidget.screen_on = false;
		 }else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
			 // A failure to start the service is only logged, so the receiver itself never throws.
			 try{
				 DripWidget.screen_on = true;
					if(DripWidget.serviceIntent == null){
						DripWidget.serviceIntent = new Intent(context, DripWidget.UpdateService.class);
					}
					context.startService(DripWidget.serviceIntent);
				 
			 }catch(Exception ex){
				 ex.printStackTrace();
				 Log.i("Drip", ex.getMessage());
				 Log.i("Drip", "in in screen reciever");
			 }
		 }
	    }
}
