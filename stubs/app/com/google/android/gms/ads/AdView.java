// Stand-in for the Google Mobile Ads SDK, which is not served here: the banner stays empty, and
// each request is answered "no fill" in the log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * The banner view.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", (adRequest.isNonPersonalized() ? "Non-personalized" : "Personalized")
                + " banner request: " + new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
    }
}
