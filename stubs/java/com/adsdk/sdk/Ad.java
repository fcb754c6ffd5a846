// Stand-in for the ad SDK's com.adsdk.sdk.Ad (ad service, not rebuilt): the stand-in never has one.
package com.adsdk.sdk;

public class Ad {
}
