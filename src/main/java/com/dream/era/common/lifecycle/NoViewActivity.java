package com.dream.era.common.lifecycle;

/**
 * Marks an activity that shows no page of its own (a dialog-like host).
 */
public interface NoViewActivity {
}
