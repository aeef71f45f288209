/*
 * Fills VipAdapter's public fields in one constructor and takes the inflater from the context; the
 * listener is set later, and refresh redraws every row.
 */
package com.dream.era.global.cn.vip;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plan rows of VIPActivity2: set up through its constructor, redrawn by refresh.
 */
public class VipAdapter2 extends VipAdapter {

    public VipAdapter2(Context context, CopyOnWriteArrayList<VipBean> vipList, VipBean selectedVip) {
        this.context = context;
        this.vipList = vipList;
        this.selectedVip = selectedVip;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnVipItemClickListener(OnVipItemClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        // Redraws all rows, e.g. after the list or the selection changed in place.
        notifyDataSetChanged();
    }
}
