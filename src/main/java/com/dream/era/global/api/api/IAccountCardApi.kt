/*
 * View hooks for an account card: build its view (which may be null), refresh it, or clear it.
 */
package com.dream.era.global.api.api

import android.content.Context
import android.view.ViewGroup

interface IAccountCardApi {
    fun createView(context: Context): ViewGroup?
    fun refresh()
    fun clear()
}
