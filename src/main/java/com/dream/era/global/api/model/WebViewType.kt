/*
 * Names the kinds of web page the app can open, one constant each.
 */
package com.dream.era.global.api.model

enum class WebViewType {
    TYPE_FEEDBACK,
    TYPE_FEEDBACK_EMAIL,
    TYPE_CALL,
    TYPE_COMMON_ISSUE,
    TYPE_PRIVACY_POLICY,
    TYPE_SERVICE_AGREEMENT
}
