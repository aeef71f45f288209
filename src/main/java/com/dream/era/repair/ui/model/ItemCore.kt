package com.dream.era.repair.ui.model

/**
 * One row of CommonOptionDialog: id marks the selected row, index is the option's position,
 * text is what a screen shows once the option is picked.
 */
class ItemCore(
    @JvmField val id: Int,
    @JvmField val index: Int,
    @JvmField val title: String?,
    @JvmField val subtitle: String?,
    @JvmField val text: String?
)
