/*
 * Resumes a save once the storage permission request from the finish page returns.
 */
package com.dream.era.repair.ui.activity

import com.dream.era.repair.permission.PermissionManager

/**
 * 保存权限回调
 */
internal class SaveVideoPermissionCallback(
    private val activity: FinishActivity
) : PermissionManager.OnRequestPermissionsCallback {

    /**
     * Any result value starts the save.
     */
    override fun onRequestResult(result: Int) {
        activity.saveVideo()
    }

    override fun onPermissionDenied(permission: String?) {
        // do nothing
    }
}
