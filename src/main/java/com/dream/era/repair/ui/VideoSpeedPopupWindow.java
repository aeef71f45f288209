/*
 * Extends PopupWindow without overriding anything, nesting an empty listener interface and
 * package-private click-listener and runnable types.
 */
package com.dream.era.repair.ui;

import android.view.View;
import android.widget.PopupWindow;

public class VideoSpeedPopupWindow extends PopupWindow {

    public interface ISpeedPopupListener {
    }

    static class SpeedClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            throw null;
        }
    }

    static class SpeedRunnable implements Runnable {

        @Override
        public final void run() {
            throw null;
        }
    }
}
