/* Stand-in for the AdMob SDK's AdView (an ad service, not rebuilt here): no ad network is reached from
 * here, so a listener set on it is told that no ad came. */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(SimpleAdListener listener) {
        // Fails at once, inside this call.
        listener.onFailedToReceiveAd(this);
    }
}
