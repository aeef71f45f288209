/*
 * Inflates the VIP download layout and attaches VipClickListener to its left and right buttons, so
 * either one closes the dialog.
 */
package com.dream.era.repair.ui.dialog

import android.widget.TextView
import com.dream.era.common.base.BaseDialog
import com.dream.era.repair.R

/**
 * The constructor is protected and passes null to BaseDialog as its context.
 */
class VipDialog protected constructor() : BaseDialog(null) {
    public override fun getLayoutId(): Int {
        return R.layout.xb_dialog_vip_download_layout
    }

    public override fun initViews() {
        val btnLeft = findViewById<TextView?>(R.id.btn_left)
        btnLeft?.setOnClickListener(VipClickListener(this, 1))
        val btnRight = findViewById<TextView?>(R.id.btn_right)
        btnRight?.setOnClickListener(VipClickListener(this, 0))
    }

    companion object
}
