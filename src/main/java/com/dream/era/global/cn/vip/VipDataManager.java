/*
 * Holder creates the instance lazily, and its constructor starts a fetch, so the first getInstance
 * can return an empty list that fills in later. requestList calls NetWorKManager.getVipList,
 * parses the "datas" array with Gson, replaces the list's contents and then posts VipListEvent.
 */
package com.dream.era.global.cn.vip;

import android.text.TextUtils;

import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.cn.network.NetWorKManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the VIP plans. The first getInstance fetches them; the screens show the list at once and
 * refresh on VipListEvent.
 */
public class VipDataManager {
    private static final String TAG = "VipDataManager";

    /**
     * Readers may iterate while a worker rewrites the list, and each iteration sees a snapshot.
     */
    public final CopyOnWriteArrayList<VipBean> vipList = new CopyOnWriteArrayList<>();

    private VipDataManager() {
        // Runs during Holder's class initialization; on the main thread it only queues the
        // request, so getInstance doesn't block.
        refreshVipList();
    }

    public static VipDataManager getInstance() {
        return Holder.instance;
    }

    /**
     * Fetches the plans off the main thread; the list is replaced only by a good answer.
     */
    public void refreshVipList() {
        // Off the main thread the request blocks the caller until it ends.
        if (UIUtils.isMainThread()) {
            ThreadPlus.execute(new Runnable() {
                @Override
                public void run() {
                    requestList();
                }
            });
        } else {
            requestList();
        }
    }

    private void requestList() {
        try {
            String response = NetWorKManager.getVipList();
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                // Plans are read from "datas", not "data"; a missing key gives optString's empty
                // text, which Gson turns into null, and the list stays as it was.
                if (jsonObject.optBoolean("success", false)) {
                    List<VipBean> list = new Gson().fromJson(jsonObject.optString("datas"), new TypeToken<List<VipBean>>() {
                    }.getType());
                    if (list != null) {
                        // The contents are replaced only after a parse succeeds, so a failed fetch
                        // keeps the old plans.
                        vipList.clear();
                        vipList.addAll(list);
                        Logger.d(TAG, "requestList() list.size = " + list.size());
                        // Posted only on success; failures are just logged, so the screens keep
                        // showing the previous list.
                        EventBus.getDefault().post(new VipListEvent());
                        return;
                    }
                }
            }
            Logger.e(TAG, "requestList() 返回数据错误");
        } catch (Throwable t) {
            Logger.e(TAG, t.getLocalizedMessage());
        }
    }

    private static final class Holder {
        static final VipDataManager instance = new VipDataManager();
    }
}
