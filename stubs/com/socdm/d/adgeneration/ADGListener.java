/*
 * Stand-in for the Ad Generation SDK's banner listener (see ADG).
 */
package com.socdm.d.adgeneration;

public abstract class ADGListener {
    public abstract void onReceiveAd();

    public abstract void onFailedToReceiveAd();
}
