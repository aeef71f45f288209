/*
 * Callbacks for a settings request: a finish signal, and a result code with a message.
 */
package com.dream.era.global.api.api

interface ISettingsListener {
    fun onFinished()
    fun onResult(code: Int, msg: String?)
}
