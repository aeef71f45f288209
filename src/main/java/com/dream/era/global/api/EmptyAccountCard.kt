/*
 * Stands in as an account card that does nothing: it creates no view, and refresh and clear have
 * no effect.
 */
package com.dream.era.global.api

import android.content.Context
import android.view.ViewGroup
import com.dream.era.global.api.api.IAccountCardApi

internal class EmptyAccountCard : IAccountCardApi{
    override fun createView(context: Context): ViewGroup? {
        return null
    }

    override fun refresh() {
    }

    override fun clear() {
    }

}
