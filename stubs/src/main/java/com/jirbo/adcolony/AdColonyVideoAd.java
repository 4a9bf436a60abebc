// Stand-in for the AdColony SDK (not served): a zone's video, ready while the zone is active, played
// as a plain full-screen dialog: started when shown, the attempt finished when it is closed.
package com.jirbo.adcolony;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

public class AdColonyVideoAd extends AdColonyAd {
    final String zone;
    AdColonyAdListener listener;

    public AdColonyVideoAd(String zone) {
        this.zone = zone;
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isReady() {
        return "active".equals(AdColony.statusForZone(zone));
    }

    public void show() {
        if (!isReady()) {
            noFill = true;
            finished();
            return;
        }
        Dialog dialog = new Dialog(AdColony.activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View video = new View(AdColony.activity);
        video.setBackgroundColor(Color.BLUE);
        dialog.setContentView(video);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                shown = true;
                finished();
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onAdColonyAdStarted(this);
        }
    }

    void finished() {
        if (listener != null) {
            listener.onAdColonyAdAttemptFinished(this);
        }
    }
}
