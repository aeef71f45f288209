/*
 * Home screen that swaps in one fragment per RepairState and starts repairs. The three fragments
 * report back through static listeners set in onCreate, which lead to onRepairStateChanged.
 * REPAIRING opens the system picker for a video and then shows READY again. A picked video, or a
 * path shared in through the launch or a later intent, is handed to PreparingActivity; a shared
 * path waits until the privacy agreement is stored or confirmed.
 */
package com.dream.era.repair

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dream.era.common.SharePrefHelper
import com.dream.era.common.listener.ICallback
import com.dream.era.repair.ui.IRepairListener
import com.dream.era.repair.ui.PrivacyDialog
import com.dream.era.repair.ui.activity.PreparingActivity
import com.dream.era.repair.ui.fragment.PreparingFragment
import com.dream.era.repair.ui.fragment.ReadyFragment
import com.dream.era.repair.ui.fragment.RepairingFragment
import com.dream.era.repair.utils.ScrUtils

/**
 * The launcher and home. Shows the fragment of the current state and asks for the broken video.
 */
class RepairActivity : BaseActivity(), IRepairListener {

    enum class RepairState {
        PREPARING, READY, REPAIRING
    }

    companion object {
        /**
         * onActivityResult matches this code to find the picker's answer.
         */
        const val REQUEST_PICK_VIDEO = 1001

        /**
         * How many state changes the home has shown.
         */
        @JvmField
        var counter = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // The listeners are static, so this activity must set them before any fragment can report
        // a state change.
        PreparingFragment.listener = this
        ReadyFragment.listener = this
        RepairingFragment.listener = this
        onRepairStateChanged(RepairState.PREPARING)

        val preferences = SharePrefHelper.getInstance().preferences
        // Missing preferences count as not agreed, so the dialog is shown.
        if (preferences != null && preferences.getBoolean("key_privacy_agree", false)) {
            handleSharedPath(intent)
        } else {
            val dialog = PrivacyDialog(this)
            dialog.callback = object : ICallback {
                override fun onConfirm() {
                    // This reads the activity's intent when the user confirms, which may be a
                    // newer one set in onNewIntent.
                    handleSharedPath(intent)
                }

                override fun onCancel() {
                    // Declining the privacy terms closes the home screen.
                    finish()
                }
            }
            dialog.show()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls, including the dialog callback, see this new
        // intent.
        setIntent(intent)
        handleSharedPath(intent)
    }

    /**
     * A path shared from another app goes on to the check, as a Uri when it is one.
     */
    private fun handleSharedPath(intent: Intent?) {
        val shared = intent?.getStringExtra(ScrUtils.KEY_SHARE_PATH)
        if (TextUtils.isEmpty(shared)) {
            return
        }
        // Removing the extra stops a later call on the same intent from starting the same repair
        // again.
        intent!!.removeExtra(ScrUtils.KEY_SHARE_PATH)
        AnalyticsHelper.startRepair("share")
        if (shared!!.startsWith("content://") || shared.startsWith("file://")) {
            startActivity(PreparingActivity.createIntent(this, null, Uri.parse(shared)))
        } else {
            startActivity(PreparingActivity.createIntent(this, shared, null))
        }
    }

    override fun onRepairStateChanged(repairState: RepairState?) {
        // Each call counts, including the nested READY call made for REPAIRING, so one REPAIRING
        // adds 2.
        counter++
        when (repairState) {
            RepairState.PREPARING -> showFragment(PreparingFragment())
            RepairState.READY -> showFragment(ReadyFragment())
            RepairState.REPAIRING -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "video/*"
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                startActivityForResult(intent, REQUEST_PICK_VIDEO)
                // READY is shown under the picker, so backing out of the picker lands on it.
                onRepairStateChanged(RepairState.READY)
            }
            else -> {}
        }
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.repair_container, fragment)
            .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick or a result without data starts nothing.
        if (requestCode == REQUEST_PICK_VIDEO && resultCode == RESULT_OK && uri != null) {
            AnalyticsHelper.startRepair("home")
            startActivity(PreparingActivity.createIntent(this, null, uri))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_common, menu)
        return super.onCreateOptionsMenu(menu)
    }
}
