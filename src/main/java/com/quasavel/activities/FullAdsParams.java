/*
 * Shares, through one lazily created instance, the intent extra key that carries the full-ad type
 * and the value that marks a launch.
 */
package com.quasavel.activities;

public class FullAdsParams {

    private static FullAdsParams instance;

    public final String ADS_TYPE_KEY = "full_ads_type";
    public final String LAUNCH_VALUE = "Launch";

    public static FullAdsParams getInstance() {

        if (instance == null) {

            synchronized (FullAdsParams.class) {

                if (instance == null) {

                    instance = new FullAdsParams();
                }
            }
        }

        return instance;
    }

    public FullAdsParams() {

    }
}
