/* Stand-in for the Facebook SDK's AsyncFacebookRunner: runs a graph request on its own thread. */
package com.facebook.android;

import java.io.IOException;

public class AsyncFacebookRunner {
    private final Facebook fb;

    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);
    }

    public AsyncFacebookRunner(Facebook fb) {
        this.fb = fb;
    }

    public void request(final String graphPath, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    listener.onComplete(fb.request(graphPath));
                } catch (IOException e) {
                    // Malformed URLs also land here, unlike the Facebook SDK, which reports them
                    // through a separate callback.
                    listener.onIOException(e);
                }
            }
        }.start();
    }
}
