// Stand-in for the ad SDK's implementation (the module behind com.dream.era.ad.api), which is not
// served. com.dream.era.ad.api.manager.DependManager loads it by this class name. It shows no real
// ads: the banner is a plain placeholder view labelled as an ad.
package com.dream.era.ad.sdk.keep;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dream.era.ad.api.api.IBannerAdApi;
import com.dream.era.ad.api.api.IDreamAdSDKApi;
import com.dream.era.ad.api.manager.DependManager;

public class DreamAdSDKImpl implements IDreamAdSDKApi {

    @Override
    public void init() {
        Log.i("DreamAdSDK", "init channel=" + DependManager.channelName + " debug=" + DependManager.isDebug);
    }

    @Override
    public IBannerAdApi getBannerAdApi() {
        return new PlaceholderBanner();
    }

    @Override
    public String getOaid() {
        return "";
    }

    static final class PlaceholderBanner implements IBannerAdApi {
        private ViewGroup container;
        private TextView view;

        @Override
        public void showBanner(Activity activity, ViewGroup container, String code) {
            if (container == null) {
                return;
            }
            destroy();
            view = new TextView(activity);
            view.setText("Ad");
            view.setContentDescription("Ad banner " + code);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.DKGRAY);
            view.setBackgroundColor(Color.LTGRAY);
            int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            this.container = container;
        }

        @Override
        public void destroy() {
            if (container != null && view != null) {
                container.removeView(view);
            }
            container = null;
            view = null;
        }
    }
}
