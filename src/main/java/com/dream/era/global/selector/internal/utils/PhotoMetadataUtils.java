package com.dream.era.global.selector.internal.utils;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import java.io.InputStream;

public final class PhotoMetadataUtils {

    private PhotoMetadataUtils() {
    }

    /**
     * The image's width and height, read from its header; 0 x 0 when it can't be read.
     */
    public static Point getImageSize(ContentResolver resolver, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream input = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(input, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /**
     * Bytes as megabytes, rounded to one decimal.
     */
    public static float getSizeInMB(long sizeInBytes) {
        return Math.round(sizeInBytes / 1024f / 1024f * 10f) / 10f;
    }
}
