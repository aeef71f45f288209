/*
 * Keeps one process-wide settings object. SelectionCreator replaces it through getCleanInstance
 * and then sets its fields, and MatisseActivity later reads that same object through getInstance.
 * If the creator has not run, the screen sees the field defaults.
 */
package com.dream.era.global.selector.internal.entity;

import android.content.pm.ActivityInfo;

import com.dream.era.global.selector.MimeType;
import com.dream.era.global.selector.engine.ImageEngine;
import com.dream.era.global.selector.filter.Filter;

import java.util.List;
import java.util.Set;

/**
 * The settings of the current selection, shared with the picker screen.
 */
public final class SelectionSpec {
    private static SelectionSpec instance = new SelectionSpec();

    public Set<MimeType> mimeTypeSet;
    public boolean countable;
    public boolean singleSelect;
    public int maxSelectable = 1;
    public boolean showSingleMediaType;
    public List<Filter> filters;
    public int gridExpectedSize;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public float thumbnailScale = 0.5f;
    public ImageEngine imageEngine;
    public boolean showPreview = true;

    public static SelectionSpec getInstance() {
        return instance;
    }

    public static SelectionSpec getCleanInstance() {
        // Building a new object resets every field to its default; a holder of the old object
        // keeps the old values.
        instance = new SelectionSpec();
        return instance;
    }
}
