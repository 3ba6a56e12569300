/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): sign-in completes at once as the
 * one local account; graph reads and the feed dialog go over HTTP to graph.facebook.example, which the
 * server stand-in of stubs/host answers. */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class Facebook {
    public static final String GRAPH_URL = "http://graph.facebook.example/";

    private final String mAppId;
    private String mAccessToken;
    private long mAccessExpires;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        mAppId = appId;
    }

    /** A token that has not expired; an expiry of 0 never does. */
    public boolean isSessionValid() {
        return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        authorize(activity, permissions, 0, listener);
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        mAccessToken = mAppId + "|" + UUID.randomUUID();
        mAccessExpires = 0;
        Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);
        values.putString("expires_in", "0");
        listener.onComplete(values);
    }

    /** Sign-in never leaves the app here, so no activity result comes back to finish. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        return request(graphPath, null);
    }

    /** GETs the graph path, or POSTs params to it when there are any. */
    String request(String graphPath, Bundle params) throws MalformedURLException, IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(GRAPH_URL + graphPath + "?access_token="
                + URLEncoder.encode(String.valueOf(mAccessToken), "UTF-8")).openConnection();
        if (params != null) {
            StringBuilder body = new StringBuilder();
            for (String key : params.keySet()) {
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
            con.setDoOutput(true);
            OutputStream out = con.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
        }
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while (in != null && (n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        con.disconnect();
        return bos.toString("UTF-8");
    }

    /**
     * Unlike the SDK, which also asks the server to expire the session, this only clears the local
     * token.
     */
    public String logout(Context context) throws MalformedURLException, IOException {
        mAccessToken = null;
        mAccessExpires = 0;
        return "true";
    }

    /** The "feed" dialog posts params to the user's feed and completes with the post_id given back. */
    public void dialog(Context context, String action, Bundle params, DialogListener listener) {
        try {
            Bundle values = new Bundle();
            values.putString("post_id", Util.parseJson(request("me/" + action, params)).getString("id"));
            listener.onComplete(values);
        } catch (FacebookError e) {
            listener.onFacebookError(e);
        } catch (JSONException e) {
            listener.onError(new DialogError(e.getMessage()));
        } catch (IOException e) {
            listener.onError(new DialogError(e.getMessage()));
        }
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }
}
