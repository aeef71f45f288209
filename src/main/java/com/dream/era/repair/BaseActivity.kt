/*
 * Base activity that applies the app's chosen language to every screen, passes permission results
 * to PermissionManager and handles the shared toolbar menu items.
 */
package com.dream.era.repair

import android.content.Context
import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.dream.era.common.language.MultiLanguages
import com.dream.era.common.utils.UIUtils
import com.dream.era.repair.ui.activity.AboutUsActivity2
import com.dream.era.repair.utils.ScrUtils

abstract class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the context here, before the activity loads its resources, makes strings and
        // layouts use the MultiLanguages locale.
        super.attachBaseContext(MultiLanguages.wrapContext(newBase))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the permissions and grant results are forwarded; the request code is not.
        com.dream.era.repair.permission.PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The about item is handled first and opens AboutUsActivity2 with FLAG_ACTIVITY_NEW_TASK.
        // Home acts as back, settings opens through ScrUtils, and any other item goes to the
        // superclass.
        when(item.itemId) {
            R.id.menu_about -> {
                var intent = Intent(this, AboutUsActivity2::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                return true
            }

        }

        when (item.itemId) {
            android.R.id.home -> {
                // respond to menu item back
                onBackPressed()
                return true
            }
            R.id.menu_setting -> {
                UIUtils.getString(R.string.action_settings)
                ScrUtils.openSettings(this)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }
}
