package com.dream.era.common.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Has no members of its own beyond the ViewBinding type.
 */
public final class DialogProgressBinding implements ViewBinding {
}
