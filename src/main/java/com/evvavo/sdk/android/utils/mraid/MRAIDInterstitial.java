/*
 * Puts an MRAIDView on a black full-screen dialog with a close button in the top-right corner. It
 * turns the view's callbacks into the interstitial listener's calls. The view's load becomes
 * loaded, and a creative's close request dismisses the dialog. Every way of dismissing the dialog
 * ends in the single dismiss listener, which reports the hide.
 */
package com.evvavo.sdk.android.utils.mraid;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.evvavo.sdk.android.resources.CloseButtons;

/**
 * An MRAIDView in a full-screen dialog with a close button. The page loads at once; show() opens
 * the dialog, and closing it (button, back or the creative's mraid.close()) reports the hide.
 */
public class MRAIDInterstitial {

    /**
     * Size in density-independent pixels; it is scaled to the screen below.
     */
    private static final int CLOSE_BUTTON_SIZE = 40;

    private final MRAIDInterstitialListener listener;
    private final Dialog dialog;

    public MRAIDInterstitial(Activity activity, String baseUrl, String data, String[] supportedNativeFeatures,
                             MRAIDInterstitialListener listener, MRAIDNativeFeatureListener nativeFeatureListener) {
        this.listener = listener;
        // viewListener is a field initializer, so it has already run before this constructor body
        // and is not null here.
        MRAIDView mraidView = new MRAIDView(activity, baseUrl, data, supportedNativeFeatures, viewListener, nativeFeatureListener);

        RelativeLayout layout = new RelativeLayout(activity);
        layout.setBackgroundColor(Color.BLACK);
        layout.addView(mraidView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageButton closeButton = new ImageButton(activity);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageBitmap(CloseButtons.load(activity.getResources().getDisplayMetrics().densityDpi));
        // Converts dp to pixels, e.g. 40 × density 2.0 = 80 px square; the cast truncates
        // fractions.
        int size = (int) (CLOSE_BUTTON_SIZE * activity.getResources().getDisplayMetrics().density);
        layout.addView(closeButton, size, size);
        ((RelativeLayout.LayoutParams) closeButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can only happen once the dialog is visible, which is after the
                // constructor has assigned dialog.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        // Close button, back key and mraidViewClose all dismiss, so this is the one place the hide
        // is reported.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (MRAIDInterstitial.this.listener != null) {
                    MRAIDInterstitial.this.listener.mraidInterstitialHide(MRAIDInterstitial.this);
                }
            }
        });
    }

    public void show() {
        dialog.show();
        // The show is reported right after dialog.show(), not on any window callback.
        if (listener != null) {
            listener.mraidInterstitialShow(this);
        }
    }

    private final MRAIDViewListener viewListener = new MRAIDViewListener() {
        @Override
        public void mraidViewLoaded(MRAIDView view) {
            if (listener != null) {
                listener.mraidInterstitialLoaded(MRAIDInterstitial.this);
            }
        }

        // Expand requests are ignored; the creative already fills the screen.
        @Override
        public void mraidViewExpand(MRAIDView view) {
        }

        @Override
        public void mraidViewClose(MRAIDView view) {
            dialog.dismiss();
        }

        @Override
        public boolean mraidViewResize(MRAIDView view, int width, int height, int offsetX, int offsetY) {
            // Returning false refuses every resize request.
            return false;
        }
    };
}
