/*
 * Draws its text with synthetic bold and no extra font padding. The fake-bold flag is set on the
 * paint before every draw, so it still applies if the paint is changed later. A null context fails
 * at construction.
 */
package com.dream.era.common.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class FakeBoldTextView(context: Context?, attrs: AttributeSet?) : AppCompatTextView(context!!, attrs) {

    init {
        includeFontPadding = false
    }

    override fun onDraw(canvas: Canvas) {
        val paint = getPaint()
        paint.isFakeBoldText = true
        super.onDraw(canvas)
    }
}
