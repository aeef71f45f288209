/*
 * Activity that binds the two option rows and the footer of its layout, sets their selected state
 * and then finishes at once, so it closes right after creation.
 */
package com.dream.era.repair

import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.dream.era.common.utils.Logger

class RepairMainActivity : BaseActivity() {
    private var optionOne: RelativeLayout? = null
    private var optionTwo: RelativeLayout? = null
    private var footerLayout: LinearLayout? = null
    

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_main)
        optionOne = findViewById<RelativeLayout>(R.id.fragment_repair_main_choose1)
        optionTwo = findViewById<RelativeLayout>(R.id.fragment_repair_main_choose2)
        footerLayout = findViewById<LinearLayout>(R.id.fragment_repair_main_bottom)
        // TextUtils.isEmpty(null) is true, so both options become selected, while the footer,
        // which needs both checks to be false, stays unselected.
        optionOne?.isSelected = TextUtils.isEmpty(null)
        optionTwo?.isSelected = TextUtils.isEmpty(null)
        footerLayout?.isSelected = !TextUtils.isEmpty(null) && !TextUtils.isEmpty(null)

        finish()
    }

    override fun onBackPressed() {
        Logger.d("ConvertFormatActivity", "onBackPressed() called;")
        finish()
    }
}
