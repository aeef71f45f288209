/*
 * Callback told the new, possibly null, repair state of RepairActivity.
 */
package com.dream.era.repair.ui

import com.dream.era.repair.RepairActivity

interface IRepairListener {
    fun onRepairStateChanged(repairState: RepairActivity.RepairState?)
}
