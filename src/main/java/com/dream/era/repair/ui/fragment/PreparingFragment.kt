/*
 * Shows the preparing layout and, as soon as initData runs, reports READY through the shared
 * listener.
 */
package com.dream.era.repair.ui.fragment

import android.os.Handler
import android.os.Looper
import com.dream.era.repair.R
import com.dream.era.repair.RepairActivity
import com.dream.era.repair.ui.IRepairListener

class PreparingFragment : BaseFragment() {
    public override fun getLayoutId(): Int {
        return R.layout.xb_preparing_layout
    }

    public override fun initData() {
        listener?.onRepairStateChanged(RepairActivity.RepairState.READY)
    }

    public override fun initView() {
    }

    private val handler: Handler = Handler(Looper.getMainLooper())

    companion object {
        // All instances share this listener, and it must be set before initData; if it is null, no
        // state change is reported.
        var listener: IRepairListener? = null
    }
}
