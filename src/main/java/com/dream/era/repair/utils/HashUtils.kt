package com.dream.era.repair.utils

import java.security.MessageDigest

object HashUtils {

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits; null hashes like "null".
     */
    @JvmStatic
    fun hash(text: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toString().toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it.toInt() and 0xFF) }
    }
}
