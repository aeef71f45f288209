/*
 * Declares a callback that receives the chosen ItemCore, which may be null.
 */
package com.dream.era.repair.ui.model

interface IOptionDialogCallback<T> {
    fun onItemSelected(item: ItemCore?)
}
