/*
 * Shows a modal message dialog on top of BaseDialog, with its text taken from the constructor.
 * Outside taps do not cancel it and the back key only logs, so the close icon is the only way out
 * that the dialog itself sets up. Clicks on that icon go to a FileNotBrokenClickListener created
 * with code 2 and this dialog.
 */
package com.dream.era.common.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dream.era.common.R
import com.dream.era.common.listener.IProgressCallback
import com.dream.era.common.utils.Logger
import com.dream.era.repair.ui.activity.FileNotBrokenClickListener

class ProgressDialog(context: Context, val message: String?) : BaseDialog(context) {
    private val showProgress = false
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private var closeButton: ImageView? = null
    private var progressBar: ProgressBar? = null
    var callback: IProgressCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_progress_dialog
    }

    override fun initViews() {
        setCanceledOnTouchOutside(false)
        closeButton = findViewById(R.id.img_close)
        progressBar = findViewById(R.id.progress_bar)
        val view = findViewById<TextView>(R.id.progress_msg)
        // If the message is null, the text view shows nothing; if the layout has no such view,
        // this step is skipped.
        view?.text = message

        closeButton?.setOnClickListener(FileNotBrokenClickListener(2, this))

        if (showProgress) {
            progressBar?.visibility = View.VISIBLE
        } else {
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * super is not called, so pressing back leaves the dialog open.
     */
    override fun onBackPressed() {
        Logger.d("ProgressDialog", "onBackPressed() called;")
    }

    companion object {
        const val DEFAULT_TYPE = 0

    }
}
