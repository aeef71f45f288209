package com.dream.era.global.selector;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Entry to the media picker: holds the activity, and the fragment if any, that receive the result.
 */
public final class Matisse {
    public final WeakReference<Activity> activityRef;
    public final WeakReference<Fragment> fragmentRef;

    public Matisse(Activity activity) {
        this(activity, null);
    }

    public Matisse(Fragment fragment) {
        this(fragment.getActivity(), fragment);
    }

    private Matisse(Activity activity, Fragment fragment) {
        activityRef = new WeakReference<>(activity);
        fragmentRef = fragment == null ? null : new WeakReference<>(fragment);
    }
}
