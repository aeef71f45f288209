package com.dream.era.global.selector.filter;

import android.content.Context;

import com.dream.era.global.selector.internal.entity.IncapableCause;
import com.dream.era.global.selector.internal.entity.Item;

/**
 * Decides whether an item may be picked.
 */
public abstract class Filter {
    /**
     * Null when the item may be picked, else why it may not.
     */
    public abstract IncapableCause validate(Context context, Item item);
}
