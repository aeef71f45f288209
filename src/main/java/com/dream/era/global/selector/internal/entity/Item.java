/*
 * Immutable record of one MediaStore video row, built in MatisseActivity.loadItems.
 */
package com.dream.era.global.selector.internal.entity;

import android.net.Uri;

/**
 * One media item of the MediaStore.
 */
public class Item {
    public final long id;
    public final String mimeType;
    /**
     * This Uri is what a pick returns.
     */
    public final Uri uri;
    public final long size;
    /**
     * Duration is in milliseconds and size is in bytes; the list row divides them by 1000 and by
     * 1024 twice.
     */
    public final long duration;
    public final String displayName;

    public Item(long id, String mimeType, Uri uri, long size, long duration, String displayName) {
        this.id = id;
        this.mimeType = mimeType;
        this.uri = uri;
        this.size = size;
        this.duration = duration;
        this.displayName = displayName;
    }
}
