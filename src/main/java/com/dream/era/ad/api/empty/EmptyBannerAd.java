package com.dream.era.ad.api.empty;

import android.app.Activity;
import android.view.ViewGroup;

import com.dream.era.ad.api.api.IBannerAdApi;

/**
 * Used when no ad SDK is loaded: shows nothing.
 */
public class EmptyBannerAd implements IBannerAdApi {

    @Override
    public void showBanner(Activity activity, ViewGroup container, String code) {
    }

    @Override
    public void destroy() {
    }
}
