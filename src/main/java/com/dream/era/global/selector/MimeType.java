/*
 * Defines the media types the picker filters on, each pairing one MIME name with lowercase
 * extensions written without the dot. ofVideo builds the video subset. checkType matches a Uri
 * first by the type the resolver reports and then by the path's suffix. MatisseActivity compares
 * only the MIME names.
 */
package com.dream.era.global.selector;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * The media types the picker knows, each with its MIME name and file extensions.
 */
public enum MimeType {
    /**
     * GIF is the one constant that ofVideo leaves out.
     */
    GIF("image/gif", "gif"),
    MPEG("video/mpeg", "mpeg", "mpg"),
    MP4("video/mp4", "mp4", "m4v"),
    QUICKTIME("video/quicktime", "mov"),
    THREEGPP("video/3gpp", "3gp", "3gpp"),
    THREEGPP2("video/3gpp2", "3g2", "3gpp2"),
    MKV("video/x-matroska", "mkv"),
    WEBM("video/webm", "webm"),
    TS("video/mp2ts", "ts"),
    AVI("video/avi", "avi");

    public final String mimeTypeName;
    public final String[] extensions;

    MimeType(String mimeTypeName, String... extensions) {
        this.mimeTypeName = mimeTypeName;
        this.extensions = extensions;
    }

    public static Set<MimeType> ofVideo() {
        // EnumSet.of builds a new set on each call, so a caller may change it without affecting
        // other callers.
        return EnumSet.of(MPEG, MP4, QUICKTIME, THREEGPP, THREEGPP2, MKV, WEBM, TS, AVI);
    }

    /**
     * True when the resolver reports this type for the Uri, or its path ends with one of the
     * extensions.
     */
    public boolean checkType(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return false;
        }
        String type = null;
        try {
            type = resolver.getType(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mimeTypeName.equals(type)) {
            return true;
        }
        String path = uri.getPath();
        if (path == null) {
            return false;
        }
        // Lowercasing the path lets an upper-case suffix match, so "/a/CLIP.M4V" becomes
        // "/a/clip.m4v" and matches MP4 through "m4v".
        path = path.toLowerCase(Locale.US);
        for (String extension : extensions) {
            // The added dot stops "mp4" from matching a path that merely ends in "xmp4".
            if (path.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Returns the MIME name, for example "video/mp4" for MP4.
        return mimeTypeName;
    }
}
