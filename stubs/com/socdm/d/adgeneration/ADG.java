/*
 * Stand-in for the Ad Generation SDK's banner view (com.socdm.d.adgeneration): no ad network is
 * reached; it is a plain grey placeholder of the frame's size that reports an ad received once it
 * is shown in a window.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class ADG extends View {

    public enum AdFrameSize {
        LARGE(320, 100);

        final int width;
        final int height;

        AdFrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private String locationId = null;
    private AdFrameSize frameSize = AdFrameSize.LARGE;
    private ADGListener listener = null;

    public ADG(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setAdFrameSize(AdFrameSize frameSize) {
        this.frameSize = frameSize;
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(frameSize.width, frameSize.height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            // Any non-null location id gives onReceiveAd at each attach, with no ad fetched.
            if (locationId != null) {
                listener.onReceiveAd();
            } else {
                listener.onFailedToReceiveAd();
            }
        }
    }
}
