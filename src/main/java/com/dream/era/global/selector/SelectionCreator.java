package com.dream.era.global.selector;

import com.dream.era.global.selector.internal.entity.SelectionSpec;

import java.util.Set;

/**
 * Starts a fresh selection spec for the given types; the caller then sets its fields.
 */
public final class SelectionCreator {
    public final Matisse matisse;
    public final SelectionSpec selectionSpec;

    public SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        selectionSpec = SelectionSpec.getCleanInstance();
        selectionSpec.mimeTypeSet = mimeTypes;
    }
}
