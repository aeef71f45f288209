package com.dream.era.ad.api.api;

import android.app.Activity;
import android.view.ViewGroup;

public interface IBannerAdApi {

    /**
     * Loads the banner of the given ad code into the container.
     */
    void showBanner(Activity activity, ViewGroup container, String code);

    void destroy();
}
