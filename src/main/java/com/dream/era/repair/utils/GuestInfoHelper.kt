/*
 * Holds the guest's open id, avatar URL and nickname. Each is read from shared preferences when
 * the object first initializes, and they are plain mutable fields afterwards.
 */
package com.dream.era.repair.utils

import com.dream.era.common.SharePrefHelper

object GuestInfoHelper {
    @kotlin.jvm.JvmField
    var openId: String? = SharePrefHelper.getInstance().getString("guest_open_id")

    @kotlin.jvm.JvmField
    var avatarUrl: String? = SharePrefHelper.getInstance().getString("guest_avatar_url")

    @kotlin.jvm.JvmField
    var nickname: String? = SharePrefHelper.getInstance().getString("guest_nickname")
}
