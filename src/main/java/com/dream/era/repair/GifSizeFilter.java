/*
 * Rejects GIF picks whose pixel dimensions or byte size fall outside configured limits. validate
 * checks each type from getTypes against the item's URI and lets any non-GIF item through by
 * returning null.
 */
package com.dream.era.repair;

import android.content.Context;
import android.graphics.Point;

import com.dream.era.global.selector.MimeType;
import com.dream.era.global.selector.filter.Filter;
import com.dream.era.global.selector.internal.entity.IncapableCause;
import com.dream.era.global.selector.internal.entity.Item;
import com.dream.era.global.selector.internal.utils.PhotoMetadataUtils;

import java.util.HashSet;
import java.util.Set;

public class GifSizeFilter extends Filter {
    /**
     * With the default of 0, any width or height passes, while a maxSize of 0 rejects every GIF of
     * nonzero size.
     */
    public int minWidth;
    public int minHeight;
    public int maxSize;

    public final Set<MimeType> getTypes() {
        return new HashSet<MimeType>() {
            {
                add(MimeType.GIF);
            }
        };
    }

    @Override
    public final IncapableCause validate(Context context, Item item) {
        for (final MimeType type : getTypes()) {
            if (type.checkType(context.getContentResolver(), item.uri)) {
                Point size = PhotoMetadataUtils.getImageSize(context.getContentResolver(), item.uri);
                // All three limits must hold: a GIF 200 pixels wide against a minWidth of 320 is
                // rejected even when it is small.
                if (size.x >= minWidth && size.y >= minHeight && item.size <= this.maxSize) {
                    return null;
                }
                String message = context.getString(R.string.error_gif,
                        minWidth,
                        String.valueOf(PhotoMetadataUtils.getSizeInMB(
                                maxSize
                        ))
                );
                IncapableCause cause = new IncapableCause();
                cause.type = 1;
                cause.message = message;
                return cause;
            }
        }
        return null;
    }
}
