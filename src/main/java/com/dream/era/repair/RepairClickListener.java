/*
 * Handles a click according to a fixed mode: mode 0 changes nothing, and any other mode tells the
 * ready screen's listener that repair has started.
 */
package com.dream.era.repair;

import android.view.View;

import com.dream.era.repair.ui.IRepairListener;
import com.dream.era.repair.ui.fragment.ReadyFragment;

/**
 * Click listener whose behavior is chosen by the given mode.
 */
public final class RepairClickListener implements View.OnClickListener {
    public final int mode;

    public RepairClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                // 只读取状态，不做其他处理
                int counter = RepairActivity.counter;
                return;
            }
            default: {
                // 切换到正在修复状态
                IRepairListener listener = ReadyFragment.listener;
                // The listener is a static field that may be unset, and a click with no listener
                // set does nothing.
                if (listener != null) {
                    listener.onRepairStateChanged(RepairActivity.RepairState.REPAIRING);
                }
                return;
            }
        }
    }
}
