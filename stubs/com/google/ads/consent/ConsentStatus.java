/*
 * Stand-in for the ad-consent SDK, which is not served from a package registry: only what this
 * app calls, with the consent status kept on the device.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
