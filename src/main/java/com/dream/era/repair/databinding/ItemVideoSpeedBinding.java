package com.dream.era.repair.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Marker ViewBinding type for its layout; this class body declares no members.
 */
public final class ItemVideoSpeedBinding implements ViewBinding {}
