/*
 * Binds each VipBean to a row showing its name and its price in yuan, and marks the row whose plan
 * id matches selectedVip. The fields are public and unset here; a subclass such as VipAdapter2
 * must fill the context, list, selection and inflater before the adapter is used. A tap stores
 * that plan as selected, then either hands it to the listener or, when there is none, redraws the
 * rows itself.
 */
package com.dream.era.global.cn.vip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.common.utils.FileUtils;
import com.dream.era.global.cn.R;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rows of VIP plans, the selected one marked. A tap selects the plan and reports it to listener.
 */
public class VipAdapter extends RecyclerView.Adapter<VipAdapter.VipViewHolder> {
    public Context context;
    public CopyOnWriteArrayList<VipBean> vipList;
    public VipBean selectedVip;
    public LayoutInflater inflater;
    public OnVipItemClickListener listener;

    public interface OnVipItemClickListener {
        void onVipItemClick(VipBean data);
    }

    public static class VipViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView priceView;

        public VipViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_vip_name);
            priceView = view.findViewById(R.id.tv_vip_price);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return vipList != null ? vipList.size() : 0;
    }

    @Override
    public VipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater must be set before the first row is created; the row is inflated with the
        // parent for its layout params but not attached, because RecyclerView adds it.
        return new VipViewHolder(inflater.inflate(R.layout.item_vip_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(VipViewHolder holder, int position) {
        final VipBean bean = vipList.get(position);
        holder.nameView.setText(bean.mTypeName);
        // The price in fen goes through formatPrice, e.g. 1990 shows as ¥19.9.
        holder.priceView.setText("¥" + FileUtils.formatPrice(bean.mPrice));
        // The list may be fetched again, so the selection is matched by the plan's id.
        holder.itemView.setSelected(selectedVip != null && selectedVip.mId == bean.mId);
        // Debounced, so a double tap within INTERVAL_MS selects and reports the plan once.
        holder.itemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                selectedVip = bean;
                // With a listener the adapter doesn't redraw, so the listener must refresh the
                // rows to move the mark.
                if (listener != null) {
                    listener.onVipItemClick(bean);
                } else {
                    notifyDataSetChanged();
                }
            }
        });
    }
}
