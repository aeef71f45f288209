/*
 * Subclasses AppCompatTextView and overrides only the focus check; the single constructor takes
 * attributes so the view can be inflated from XML layouts.
 */
package com.dream.era.repair.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 始终视为已获取焦点，保持跑马灯滚动
    @Override
    public final boolean isFocused() {
        return true;
    }

}
