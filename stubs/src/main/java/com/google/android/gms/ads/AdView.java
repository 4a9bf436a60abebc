// Stand-in for Google Mobile Ads' AdView (not served): a plain coloured banner. It fills when an ad
// unit is set and answers no fill when it is empty; a tap opens the ad (onAdOpened, then
// onAdLeftApplication).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.GREEN);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdLeftApplication();
                }
            }
        });
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.load(adUnitId, adListener);
    }

    public void pause() {
        Log.i("AdMob", "pause");
    }

    public void resume() {
        Log.i("AdMob", "resume");
    }

    public void destroy() {
        Log.i("AdMob", "destroy");
        adListener = null;
        removeAllViews();
    }
}
