/*
 * Binds a list of VIP recharge records to rows showing member type, price, expiry time and payment
 * time. onCreateViewHolder inflates a row and caches its four text views in the holder, and
 * onBindViewHolder fills them from the record at that position. The inflater and items fields must
 * be set before the RecyclerView asks for rows.
 */
package com.dream.era.global.cn.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.common.utils.DateUtils;
import com.dream.era.common.utils.FileUtils;
import com.dream.era.global.cn.R;
import com.dream.era.global.cn.vip.VipRechargeBean;

import java.util.List;

public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.MyViewHolder> {

    public LayoutInflater inflater;

    /**
     * Raw list; each element is cast to VipRechargeBean when bound.
     */
    public List items;

    public interface OnVipItemClickListener {
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView memberTypeView, priceView, expirationView, payTimeView;

        public MyViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        List list = this.items;
        // A position past the end of the list, or a null entry, leaves the row as it was.
        if (list != null && list.size() > position) {
            VipRechargeBean item = (VipRechargeBean) this.items.get(position);
            if (item != null) {
                // An empty type name leaves whatever text the view already held.
                if (!TextUtils.isEmpty(item.mMemberTypeName)) {
                    holder.memberTypeView.setText(item.mMemberTypeName);
                }
                holder.priceView.setText(FileUtils.formatPrice(item.mMemberPrice));
                // Both timestamps use the same 24-hour pattern with seconds.
                String expirationDate = DateUtils.format(item.mExpirationTimeStamp,
                        "yyyy-MM-dd HH:mm:ss");
                holder.expirationView.setText(expirationDate);
                String payDate = DateUtils.format(item.mPayTimeStamp,
                        "yyyy-MM-dd HH:mm:ss");
                holder.payTimeView.setText(payDate);
            }
        }
    }

    @Override
    public RechargeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row root's XML layout parameters are not applied
        // against the RecyclerView.
        View view = inflater.inflate(R.layout.item_vip_layout_recharge, null);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        myViewHolder.memberTypeView = view.findViewById(R.id.tv_title);
        myViewHolder.priceView = view.findViewById(R.id.tv_member_price);
        myViewHolder.expirationView = view.findViewById(R.id.tv_member_expiration_date);
        myViewHolder.payTimeView = view.findViewById(R.id.tv_vip_pay_time);
        return myViewHolder;
    }
}
