package com.dream.era.repair.ui;

import android.widget.PopupWindow;

public class VideoSpeedPopupWindow extends PopupWindow {

    /**
     * Declares no methods, so implementing it only marks a type as a speed popup listener.
     */
    public interface ISpeedPopupListener {
    }
}
