package com.dream.era.repair.ui;

import android.view.View;

/**
 * Package-private, so only classes in com.dream.era.repair.ui can create it.
 */
class VideoSpeedPopupWindow$1 implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        throw null;
    }
}
