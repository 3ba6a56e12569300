/*
 * Runs the Facebook sign-in screen. It restores the stored session, shows its button as a login or
 * logout control, and on a fresh login sends the user's profile to a registration service and
 * opens a wall-post dialog. The static Facebook object is saved and restored through SessionStore
 * around each login, logout and resume. Auth events arrive through SessionEvents listeners, and
 * the static FaceContext, set while resumed and cleared on pause, decides whether they may show a
 * toast. The button's behaviour changes by replacing its touch listener whenever the session
 * changes.
 */
package prireto.samsung.transform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Face extends Activity {

    private LoginButton mLoginButton;
    public RelativeLayout register_lay;
    /**
     * Static, so one session is shared by every instance of this screen.
     */
    public static Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    private AsyncFacebookRunner mAsyncRunner;
    /**
     * Set once a logout completes; nothing in this class clears it.
     */
    public static Boolean SSOLogoutDone = false;
    public Handler handler = new Handler();
    /**
     * Shows the server reply held in LoginButton.me; it is posted from SampleAuthListener.
     */
    public Runnable prireto_registration_response;
    public SampleAuthListener faceAuthLis = new SampleAuthListener();
    public SampleLogoutListener faceOutLis = new SampleLogoutListener();
    public static SampleDialogListener diaListener;
    /**
     * Holds the instance that is currently resumed, or null while paused; SampleAuthListener
     * compares it with its own outer instance.
     */
    public static Context FaceContext;
    public serverCom scom = new serverCom();
    /**
     * Set in onCreate only, so it keeps the latest created instance even after a pause.
     */
    public static Context FaceCtx;
    
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring first lets isSessionValid below reflect a login saved on an earlier run.
        SessionStore.restore(facebook, this);

        FaceContext = this;
        FaceCtx = this;
        
        // Without the online configuration the app is relaunched from its launcher entry, and the
        // else branch with all the setup is skipped.
        if(splash.online_config == null){
   		Intent i = getBaseContext().getPackageManager().
	        getLaunchIntentForPackage( getBaseContext().getPackageName() );
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);
	        finish();
   		}else{
   	
        if("YOUR_FACEBOOK_APP_ID" == null) {
            Util.showAlert(this, "Warning", 
                    "Facebook Applicaton ID must be " + 
                    "specified before running this example: see Example.java");
        }

        setContentView(R.layout.face);
        
        // A saved, valid session turns the button into a logout control. The touch listener
        // returns true for every event, so no click handler runs: ACTION_DOWN shows the pressed
        // image and ACTION_UP logs out, while other actions leave the image as it is.
        if (facebook.isSessionValid()) {
        	Button v = (Button) findViewById(R.id.facebooklogin);
        	v.setBackgroundResource(R.drawable.logout);
        	v.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent theMotion) {
				   
				   switch(theMotion.getAction()){
				       
				       case MotionEvent.ACTION_DOWN:
				    	   v.setBackgroundResource(R.drawable.logout_down);
				    	   
				       break;
				       
				       case MotionEvent.ACTION_UP:
				    	   onFBLogout(v);
				    	   break;
				   }
				   
				   return true;
				}
        
			});
        }
        
        // Runs through handler, which belongs to the main thread that built this activity, so the
        // toast appears on that thread.
        prireto_registration_response = new Runnable() {
			 
			public void run() {
				Toast.makeText(Face.this, LoginButton.me, Toast.LENGTH_LONG).show();
			}
		};
        		
        register_lay = (RelativeLayout) findViewById(R.id.RegisterLay);

		
		// Matches onConfigurationChanged: landscape gets a white background, and portrait keeps
		// the layout's own.
		Configuration config = getResources().getConfiguration();
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			register_lay.setBackgroundColor(Color.WHITE);
		}
        
        // The library login button stays hidden but is still initialized with the session and the
        // email permission.
        mLoginButton = (LoginButton) findViewById(R.id.login);
        mLoginButton.setVisibility(View.GONE);
        mAsyncRunner = new AsyncFacebookRunner(facebook);
        SessionStore.restore(facebook, this);
        // These listeners receive the auth and logout events raised through SessionEvents.
        SessionEvents.addAuthListener(faceAuthLis);
        SessionEvents.addLogoutListener(faceOutLis);
        mLoginButton.init(this, facebook, new String[]{"email"});

        
        // "bob" is the default that marks no cached configuration; in that case the layout's own
        // texts stay.
        String config_str = splash.config_cache.getString("Prireto", "bob");
        
	    if(!config_str.equalsIgnoreCase("bob")){
	    	// 25 and 24 are the lengths of "<REGISTRATION_PAGE_TITLE>" and
	    	// "<REGISTRATION_PAGE_TEXT>"; an empty value between the tags leaves the layout text
	    	// unchanged.
	    	String sync_string = config_str.substring((config_str.indexOf("<REGISTRATION_PAGE_TITLE>")+25),  config_str.indexOf("</REGISTRATION_PAGE_TITLE>"));
	    	    if(sync_string.length() > 0){  	
	    	    	TextView sync_title = (TextView) findViewById(R.id.RegisterTitle);
	    	    	sync_title.setText(sync_string);
	    	   	}
	    	    	
		    	sync_string = config_str.substring((config_str.indexOf("<REGISTRATION_PAGE_TEXT>")+24),  config_str.indexOf("</REGISTRATION_PAGE_TEXT>"));
	    	    if(sync_string.length() > 0){  	
	    	    	TextView sync_text = (TextView) findViewById(R.id.RegisterText);
	    	    	sync_text.setText(sync_string);
	    	   	}
		    }
	        
   
        }
    }
        
        
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       // Passes the result of the Facebook login activity to the SDK, which then calls the
       // listener given to the pending authorize call.
       facebook.authorizeCallback(requestCode, resultCode, data);
    }
    
    /**
     * Handles the fetch of a published post; it logs the post's "message" field, or "<empty>" when
     * parsing fails.
     */
    public class WallPostRequestListener extends BaseRequestListener {

		        @Override
		        public void onComplete(final String response) {
		                Log.d("Facebook-Example", "Got response: " + response);
		                String message = "<empty>";
		                try {
		                        JSONObject json = Util.parseJson(response);
		                        message = json.getString("message");
		                } catch (JSONException e) {
		                        Log.w("Facebook-Example", "JSON Error in response");
		                } catch (FacebookError e) {
		                        Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
		                }
		                Log.w("Facebook-Example", "Facebook Error: " + message);
		                Face.this.runOnUiThread(new Runnable() {
		                        public void run() {
		                        }
		                });
		        }

				@Override
				public void onFacebookError(FacebookError e) {
					
				}
		}
    
    /**
     * Receives the feed dialog's outcome: a post_id means the post was published and is then
     * fetched, and no post_id means it was not. Both cases are tracked.
     */
    public class SampleDialogListener extends BaseDialogListener {

		        public void onComplete(Bundle values) {
		        	 final String postId = values.getString("post_id");
		             if (postId != null) {
		            	 Drip.tracker.trackEvent("Get in sync", "Wall Post", "Published", 1);
		                 mAsyncRunner.request(postId, new WallPostRequestListener());
		             } else {
		                 Drip.tracker.trackEvent("Get in sync", "Wall Post", "Not Published", 1);
		             }
		        }

				public void onError(DialogError e) {
					Drip.tracker.trackEvent("Get in sync", "Wall Post", "Error", 1);
				}

				public void onFacebookError(
						com.facebook.android.FacebookError e) {
					Drip.tracker.trackEvent("Get in sync", "Wall Post", "Error", 1);
					
				}
    }
    
    /**
     * Logs in with the email permission; on success the button becomes a logout control and the
     * session is saved before the profile is read.
     */
    public void onFBLogin(View v){
    	final View fv = v;
    	facebook.authorize(this, new String[] {"email"}, new Facebook.DialogListener() {
            public void onComplete(Bundle values) {
        		fv.setBackgroundResource(R.drawable.logout);
            	fv.setOnTouchListener(new View.OnTouchListener() {

    				public boolean onTouch(View v, MotionEvent theMotion) {
    				   
    				   switch(theMotion.getAction()){
    				       
    				       case MotionEvent.ACTION_DOWN:
    				    	   v.setBackgroundResource(R.drawable.logout_down);
    				    	   
    				       break;
    				       
    				       case MotionEvent.ACTION_UP:
    				    	   onFBLogout(v);
    				    	   break;
    				   }
    				   
    				   return true;
    				}

				  });


            	SessionStore.save(facebook, getApplicationContext());
            	String response=null;
            
            	Drip.tracker.trackPageView("/welcome/");
            	Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Success", 1);
            	
            	try{
            		facebook.request("me");
					
					// The "me" reply must carry id, email, first_name, last_name and link. A
					// missing field throws JSONException, which skips the registration post and
					// the wall-post dialog.
					response = facebook.request("me");
					JSONObject fb_me = new JSONObject(response);
					String me;
					// Uses the widget's server client when this activity has none.
					if(scom != null){
						me = scom.postAns("http://service.example/add-user.php", "fbid",fb_me.getString("id"), "email", fb_me.getString("email"), "fname", fb_me.getString("first_name"), "lname",fb_me.getString("last_name"), "api","YOUR_API_KEY", "products[0]", "127702", "link", fb_me.getString("link"), "referredby", "android");
					}else{
						me = DripWidget.wCom.postAns("http://service.example/add-user.php", "fbid",fb_me.getString("id"), "email", fb_me.getString("email"), "fname", fb_me.getString("first_name"), "lname",fb_me.getString("last_name"), "api","YOUR_API_KEY", "products[0]", "127702", "link", fb_me.getString("link"), "referredby", "android");

					}
					splash.from_sync = true;
					diaListener = new SampleDialogListener();
					Bundle params = new Bundle();
					params.putString("link", "http://service.example?utm_medium=Facebook&utm_source=Wall_post&utm_campaign=v5");
					params.putString("picture", "http://service.example/sites/default/files/hpscreenshot.png");
					params.putString("name", splash.wallPostTitle);
					params.putString("description", splash.wallPostDescription);
					// The feed dialog's result goes to diaListener, which is kept in a static
					// field.
					facebook.dialog(Face.this, "feed", params, diaListener);
				
					
					// Shows the registration service's reply text.
					Toast.makeText(getApplicationContext(), me, Toast.LENGTH_LONG).show();
					
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Resources.NotFoundException e) {
				
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
                
                
            }

            public void onFacebookError(FacebookError error) {
            	Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Fail", 1);
            }

			public void onError(DialogError e) {
				Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Fail", 1);
			}

			public void onCancel() {
			}
        });
    }
    
    public void onNoFacebookFBLogin(View v){
    	final View fv = v;
    	// The -1 activity code asks the SDK for its own dialog login instead of single sign-on
    	// through the Facebook app. Unlike onFBLogin, this sends no profile to the registration
    	// service, and the button changes only if the session is valid afterwards.
    	facebook.authorize(this, new String[] {"email"},-1, new Facebook.DialogListener() {
            public void onComplete(Bundle values) {
            	SessionStore.save(facebook, getApplicationContext());
            	Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Success", 1);
            	try{
            		facebook.request("me");
            		facebook.request("me");
				}catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
            	if (facebook.isSessionValid()) {
            		fv.setBackgroundResource(R.drawable.logout);
                	fv.setOnTouchListener(new View.OnTouchListener() {

    				public boolean onTouch(View v, MotionEvent theMotion) {
    				   
    				   switch(theMotion.getAction()){
    				       
    				       case MotionEvent.ACTION_DOWN:
    				    	   v.setBackgroundResource(R.drawable.logout_down);
    				    	   
    				       break;
    				       
    				       case MotionEvent.ACTION_UP:
    				    	   onFBLogout(v);
    				    	   break;
    				   }
    				   
    				   return true;
    				}

    			  });
    			  
                }
            }

            public void onFacebookError(FacebookError error) {
            	Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Fail", 1);
            }

			public void onError(DialogError e) {
				Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Fail", 1);
			}

			public void onCancel() {
			}
        });
    }
    
    /**
     * Clears the session and saves the cleared session, so a later restore does not bring it back.
     * It then turns the button back into a login control whose ACTION_UP starts
     * onNoFacebookFBLogin.
     */
    public void onFBLogout(View v){
    	try {
				facebook.logout(getApplicationContext());
				SessionStore.save(facebook, getApplicationContext());
				SSOLogoutDone = true;
				Button blogin = (Button) findViewById(R.id.facebooklogin);
				blogin.setBackgroundResource(R.drawable.login);
				
				blogin.setOnTouchListener(new View.OnTouchListener() {

    				public boolean onTouch(View v, MotionEvent theMotion) {
    				   
    				   switch(theMotion.getAction()){
    				       
    				       case MotionEvent.ACTION_DOWN:
    				    	   v.setBackgroundResource(R.drawable.login_down);
    				    	   
    				       break;
    				       
    				       case MotionEvent.ACTION_UP:
    				    	   onNoFacebookFBLogin(v);
    				    	   break;
    				   }
    				   

    				   return true;
    				}

    			  });

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

    }
    
    /**
     * Reacts to auth events from SessionEvents; the reply toast is scheduled only when this
     * instance is the resumed one and LoginButton.me holds a reply.
     */
    public class SampleAuthListener implements SessionEvents.AuthListener {

        public void onAuthSucceed() {
        	splash.from_sync = true;
        	Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Success", 1);
        	boolean no_error =  (Face.FaceContext != null);
        	no_error &= (Face.FaceContext == Face.this);
        	if(no_error && LoginButton.me != null){
        		// Removing first keeps at most one toast pending; it appears 2000 ms after the
        		// latest success.
        		handler.removeCallbacks(prireto_registration_response);
     			handler.postDelayed(prireto_registration_response, 2000);
        	}
        	
        }

        public void onAuthFail(String error) {
           
        	  Drip.tracker.trackEvent("Get in sync", "Facebook Connect", "Fail", 1);
           
            
        }
    }

    public class SampleLogoutListener implements SessionEvents.LogoutListener {
        public void onLogoutBegin() {
        }
        
        public void onLogoutFinish() {
        }
    }
    
    /**
     * As in Deals, Back always asks for confirmation, and OK cancels every task in
     * Lead.downloadTasks and Categories.downloadTasks before the screen finishes and the task
     * moves to the background.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	   boolean result = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	          new AlertDialog.Builder(Face.this)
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
	            	
	            	Face.this.finish();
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
     * Stores the new orientation in splash.orientation and sets the matching background: the
     * syncfooter drawable in portrait and white in landscape. Any other value changes nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
	{
			
		super.onConfigurationChanged(newConfig);
		
		splash.orientation = newConfig.orientation;
	    
       switch(splash.orientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                register_lay.setBackgroundResource(R.drawable.syncfooter);
            	break;
            	
            case Configuration.ORIENTATION_LANDSCAPE:
            	register_lay.setBackgroundColor(Color.WHITE);
                break;
        }
        

	}
    
    @Override
	public void onResume() {
		super.onResume();

		Drip.tracker.trackPageView("/Samsung Transform/Get-in-sync");
		// Restores the session again, since a login or logout may have happened while paused, and
		// reapplies the logout control if the session is valid.
		SessionStore.restore(facebook, this);
		
		if (facebook.isSessionValid()) {
        	Button v = (Button) findViewById(R.id.facebooklogin);
        	v.setBackgroundResource(R.drawable.logout);
        	v.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent theMotion) {
				   
				   switch(theMotion.getAction()){
				       
				       case MotionEvent.ACTION_DOWN:
				    	   v.setBackgroundResource(R.drawable.logout_down);
				    	   
				       break;
				       
				       case MotionEvent.ACTION_UP:
				    	   onFBLogout(v);
				    	   break;
				   }
				   
				   return true;
				}

			  });
        }
		
		if(Drip.dialog != null) Drip.dialog.hide();
		// Marks this instance as the resumed one for SampleAuthListener and sets splash.from_sync
		// while it is shown.
		FaceContext = this;
		splash.from_sync = true;
		
	}
    
    @Override
	public void onPause(){
		 super.onPause();
		 // Clearing FaceContext means auth events that arrive while paused post no toast;
		 // splash.from_sync is reset as well.
		 FaceContext = null;
		 splash.from_sync = false;
	}
	
	@Override
	public void onDestroy() {
			super.onDestroy();
			// Saves the viewed-article count under "ArticlesViewsCounter" when it is positive.
			if(splash.articlesViewed != null && splash.articlesViewed > 0){
				Settings articleViewsSettings = new Settings("ArticlesViewsCounter");
				articleViewsSettings.WriteSettings(Face.this, splash.articlesViewed.toString());
			}
	}
}
