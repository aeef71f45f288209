/*
 * Shows an error screen whose text comes from the static errorMessage. A caller must set that
 * field before starting the activity, because onCreate reads it only once, through
 * ScrUtils.getDisplayName.
 */
package com.dream.era.repair.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.dream.era.common.utils.Logger
import com.dream.era.repair.BaseActivity
import com.dream.era.repair.R
import com.dream.era.repair.utils.ScrUtils

class ErrorActivity : BaseActivity() {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onBackPressed() {
        Logger.d("ErrorActivity", "onBackPressed() called;")
        finish()
    }

    /**
     * Back presses and finish() both end here with overridePendingTransition(0, 0), so the screen
     * closes without an exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val currentErrorMessage = findViewById<TextView?>(R.id.error_message_id)
        if (currentErrorMessage != null) {
            currentErrorMessage.setText(ScrUtils.getDisplayName(errorMessage))
        }
    }

    companion object {
        @JvmField
        var errorMessage: String? = null

    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates menu_back_and_home before the base class adds its own items.
        getMenuInflater().inflate(R.menu.menu_back_and_home, menu)
        return super.onCreateOptionsMenu(menu)
    }
}
