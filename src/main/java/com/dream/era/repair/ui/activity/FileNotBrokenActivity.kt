/*
 * Shows the screen for a file that needs no repair and turns the static errorMessage into display
 * text. Two actions, viewing a sample video and repairing another file, are handed to
 * FileNotBrokenClickListener. The message must be set before launch, and this errorMessage is
 * separate from the one in ErrorActivity. Back presses and finish() close the screen without an
 * exit animation.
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

class FileNotBrokenActivity : BaseActivity() {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onBackPressed() {
        Logger.d("FileNotBrokenActivity", "onBackPressed() called;")
        finish()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nofixrequired_page)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val message = findViewById<TextView?>(R.id.error_message_id)
        // Each view is looked up as nullable, so a layout missing one of them simply skips that
        // binding.
        if (message != null) {
            message.setText(ScrUtils.getDisplayName(errorMessage))
        }
        val sampleVideo = findViewById<TextView?>(R.id.view_sample_video)
        if (sampleVideo != null) {
            // Code 0 marks the sample-video action and code 1 marks the repair-other-file action
            // for FileNotBrokenClickListener.
            sampleVideo.setOnClickListener(FileNotBrokenClickListener(0, this))
        }
        val repairOtherFile = findViewById<TextView?>(R.id.repair_other_file)
        if (repairOtherFile != null) {
            repairOtherFile.setOnClickListener(FileNotBrokenClickListener(1, this))
        }
    }

    companion object {
        @JvmField
        var errorMessage: String? = null

    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        getMenuInflater().inflate(R.menu.menu_back_and_home, menu)
        return super.onCreateOptionsMenu(menu)
    }
}
