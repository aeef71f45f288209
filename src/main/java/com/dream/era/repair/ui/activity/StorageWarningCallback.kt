/*
 * An ICallback whose confirm and cancel both do nothing.
 */
package com.dream.era.repair.ui.activity

import com.dream.era.common.listener.ICallback

class StorageWarningCallback() : ICallback {
    override fun onCancel() {
    }

    override fun onConfirm() {
    }
}
