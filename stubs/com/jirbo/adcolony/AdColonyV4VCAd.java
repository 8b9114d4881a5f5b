/*
 * Stand-in for the AdColony SDK's rewarded ad (see AdColony): ready once its zone is configured;
 * show() plays the ad at once and rewards the registered listeners.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd {

    private final String zoneId;
    private boolean shown = false;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public boolean isReady() {
        return !shown && AdColony.isConfigured(zoneId);
    }

    public void show() {
        if (isReady()) {
            shown = true;
            // The reward always succeeds; no video can be skipped.
            AdColony.reward(new AdColonyV4VCReward(true));
        }
    }
}
