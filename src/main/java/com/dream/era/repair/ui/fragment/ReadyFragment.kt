/*
 * Shows the ready layout and binds its next-step button to a RepairClickListener built with 1.
 */
package com.dream.era.repair.ui.fragment

import android.widget.LinearLayout
import com.dream.era.repair.R
import com.dream.era.repair.RepairClickListener
import com.dream.era.repair.ui.IRepairListener

class ReadyFragment : BaseFragment() {
    public override fun getLayoutId(): Int {
        return R.layout.xb_ready_layout
    }

    public override fun initData() {
    }

    public override fun initView() {
        val startButton = rootView.findViewById<LinearLayout?>(R.id.btn_next_step)
        startButton?.setOnClickListener(RepairClickListener(1))
    }

    companion object {
        /**
         * JvmField exposes this as a plain static field to Java callers; initData and initView
         * here never read it.
         */
        @JvmField
        var listener: IRepairListener? = null
    }
}
