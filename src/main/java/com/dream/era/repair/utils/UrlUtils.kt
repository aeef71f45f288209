package com.dream.era.repair.utils

import android.text.TextUtils
import java.net.URLEncoder

object UrlUtils {

    /**
     * Appends the params to the url as URL-encoded query pairs, after "?" or, when the url already
     * has a query, "&". A null value is sent empty. An empty url is returned as it is.
     */
    @JvmStatic
    fun buildUrl(url: String?, params: Map<String, String?>?): String {
        if (TextUtils.isEmpty(url)) {
            return url ?: ""
        }
        if (params.isNullOrEmpty()) {
            return url!!
        }
        val query = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value ?: "", "UTF-8")
        }
        val separator = if (url!!.contains("?")) {
            if (url.endsWith("?") || url.endsWith("&")) "" else "&"
        } else {
            "?"
        }
        return url + separator + query
    }
}
