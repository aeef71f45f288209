/*
 * Shows one web page from the URL in the launching intent, in a WebView set up with JavaScript,
 * DOM storage, zoom and multiple windows. onCreate configures the view and its two clients, then
 * changes the URL by prefix. Customer-service links get app, device and ad-state query parameters
 * and show the service button. Feedback links are opened with a POST carrying a guest identity
 * that is created once and saved to shared preferences. File inputs use onShowFileChooser, which
 * parks the WebView's callback in fileCallback until onActivityResult answers it, and the
 * companion's buildIntent builds the launching intent.
 */
package com.dream.era.repair.webview

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.dream.era.common.SharePrefHelper
import com.dream.era.common.utils.AppUtils
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.global.api.GlobalSDK
import com.dream.era.global.api.manager.DependManager
import com.dream.era.repair.BaseActivity
import com.dream.era.repair.BuildConfig
import com.dream.era.repair.R
import com.dream.era.repair.ad.ADCodeUtils
import com.dream.era.repair.ad.ADManager
import com.dream.era.repair.app.XBApplication
import com.dream.era.repair.utils.GuestInfoHelper
import com.dream.era.repair.utils.ScrUtils
import com.dream.era.repair.utils.UrlUtils
import com.dream.era.repair.utils.XBUtils

import java.util.HashMap
import java.util.Locale

class WebViewActivity : BaseActivity() {
    private lateinit var webView: WebView
    private lateinit var closeButton: ImageView
    private lateinit var serviceButton: TextView
    private lateinit var titleView: TextView
    private lateinit var url: String
    /**
     * Pending upload callback from onShowFileChooser; every exit of onActivityResult that answers
     * it also sets it back to null, so a later result cannot answer it again.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Ignores results when no chooser is pending; a non-OK result, such as a cancelled picker, is
     * answered with null, which the WebView treats as "no file chosen".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (null == fileCallback) {
            return
        }
        if (resultCode != RESULT_OK) {
            fileCallback?.onReceiveValue(null)
            fileCallback = null
            return
        }

        if (requestCode == REQUEST_SELECT_FILE) {
            val uri = intent?.data
            if (fileCallback != null) {
                // Multi-select results arrive as ClipData and fill the array first; a single pick
                // arrives as dataString and replaces the array with one URI. For example, three
                // picked images give a three-entry array, and a single pick gives a one-entry
                // array.
                var results: Array<Uri?>? = null
                if (intent != null) {
                    val dataString: String? = intent.dataString
                    val clipData: ClipData? = intent.clipData
                    if (clipData != null) {
                        results = arrayOfNulls(clipData.itemCount)
                        for (i in 0 until clipData.itemCount) {
                            val item: ClipData.Item = clipData.getItemAt(i)
                            results[i] = item.uri
                        }
                    }
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                }
                @Suppress("UNCHECKED_CAST")
                fileCallback?.onReceiveValue(results as Array<Uri>?)
                fileCallback = null
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        webView = findViewById(R.id.wv_container)
        titleView = findViewById(R.id.tv_title)
        serviceButton = findViewById(R.id.tv_service)
        closeButton = findViewById(R.id.iv_search)
        val settings: WebSettings = webView.settings
        settings.javaScriptEnabled = true
        settings.loadsImagesAutomatically = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.saveFormData = true
        settings.savePassword = true
        // The third entry of getScreenSize is read as the density, the same index that is logged
        // as "density" further down. A missing array, or one of the wrong size, gives 0.
        val screenSize = ScrUtils.getScreenSize()
        val density = if (screenSize != null && screenSize.size == 3) screenSize[2] else 0
        // Only the low, medium and high densities pick a default zoom; for example 240
        // (DENSITY_HIGH) maps to FAR, while 0 or 480 keeps the WebView default.
        if (density == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE)
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM)
        } else if (density == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR)
        }

        settings.setSupportZoom(true)
        settings.setSupportMultipleWindows(true)
        settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        settings.setDatabaseEnabled(true)
        settings.setDomStorageEnabled(true)
        settings.allowFileAccess = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.setDisplayZoomControls(false)
        webView.isLongClickable = true
        webView.isScrollbarFadingEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.setDrawingCacheEnabled(true)


        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // The callback is stored before the picker starts so onActivityResult can reach
                // it; returning true tells the WebView that this code will answer it.
                fileCallback = filePathCallback
                val pickIntent = Intent(Intent.ACTION_GET_CONTENT)
                pickIntent.addCategory(Intent.CATEGORY_OPENABLE)
                pickIntent.type = "image/*"
                // The chooser offers any openable image, and its result comes back to
                // onActivityResult under REQUEST_SELECT_FILE.
                startActivityForResult(
                    Intent.createChooser(pickIntent, "Image Chooser"),
                    REQUEST_SELECT_FILE
                )
                return true
            }

            // This is reached only because setSupportMultipleWindows(true) is set above. The new
            // WebView is never attached to the screen. It only catches the first URL the new
            // window tries to load and starts a fresh WebViewActivity for it, with the agreement
            // string as title.
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                // Links that open a new window are shown in a new WebViewActivity
                val newWebView = WebView(view.context)
                newWebView.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                        startActivity(buildIntent(this@WebViewActivity, url, UIUtils.getString(R.string.agreement)))
                        Logger.d(TAG, "内部链接跳转，使用新activity页面打开，url = $url")
                        return true
                    }
                }
                // Handing the spare WebView back through the transport and sending the message
                // completes the window-creation handshake the WebView expects.
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg.sendToTarget()
                return true
            }
        }
        val webClient: WebViewClient = object : WebViewClient() {
            // Every navigation stays inside this WebView and never goes to an outside browser.
            // URLs containing the profile_edit/undefined path are swallowed, so the current page
            // stays put.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                super.shouldOverrideUrlLoading(view, url)
                if (url.contains("/phone/380833/profile_edit/undefined")) {
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }
        }
        webView.setWebViewClient(webClient)
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        if (null != intent) {
            val title = intent.getStringExtra(KEY_TITLE)
            titleView.setText(title)
            // A missing extra becomes an empty string, so url is always set before the empty
            // check. On empty, onCreate returns and the page stays blank.
            url = intent.getStringExtra(KEY_URL) ?: ""
            if (TextUtils.isEmpty(url)) {
                Logger.d(TAG, "init() 连接为空，return;")
                return
            }
            // Only customer-service chat URLs show the service button and get the diagnostic
            // parameters; all other URLs hide it.
            if (url.startsWith("https://tb.53kf.com/code/client/")) {
                serviceButton.setVisibility(View.VISIBLE)

                var originUrl = url
                val params = HashMap<String, String?>()
                // Both appName and custom_channel carry the app name.
                params["appName"] = AppUtils.getAppName()
                params.put("custom_channel", AppUtils.getAppName())
                params.put("clientVersion", AppUtils.getVersionCode().toString() + "")
                params.put("os", Build.VERSION.RELEASE)
                params.put("osVersion", Build.VERSION.SDK_INT.toString() + "")
                // clientInfo is a multi-line report with one "label: value" per line, except the
                // splash and tools ad flags, which share a line joined by a comma and tab. The
                // whole report is sent as a single query parameter.
                val clientInfo = java.lang.StringBuilder()
                clientInfo.append("versionCode: ")
                clientInfo.append(AppUtils.getVersionCode())
                clientInfo.append("\n")
                clientInfo.append("versionName: ")
                clientInfo.append(AppUtils.getVersionName())
                clientInfo.append("\n")
                clientInfo.append("channel: ")
                clientInfo.append(AppUtils.getChannel())
                clientInfo.append("\n")
                clientInfo.append("isDebug: ")
                clientInfo.append(BuildConfig.DEBUG)
                clientInfo.append("\n")
                clientInfo.append("isLogin: ")
                clientInfo.append(DependManager.getInstance()?.isLogin() ?: false)
                clientInfo.append("\n")
                clientInfo.append("isVip: ")
                clientInfo.append(GlobalSDK.isVip())
                clientInfo.append("\n")
                clientInfo.append("deviceId: ")
                // A non-empty cached XBUtils.deviceId is reused as is. Otherwise the id is fetched
                // from DependManager and written back to the cache for later pages. Without a
                // DependManager it becomes an empty string, which is also what gets cached.
                var deviceId = XBUtils.deviceId;
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceId = XBUtils.deviceId
                } else {
                    deviceId = DependManager.getInstance()?.getDeviceId(XBApplication.getInstance()) ?: ""
                    XBUtils.deviceId = deviceId
                }
                clientInfo.append(deviceId)
                clientInfo.append("\n")
                clientInfo.append("adType: ")
                clientInfo.append(ADCodeUtils.getADCodeImpl().getChannelName())
                clientInfo.append("\n")
                clientInfo.append("enableAllAD: ")
                clientInfo.append((ADManager.isEnableAD()).toString() + "")
                clientInfo.append("\n")
                clientInfo.append("enableSplashAD: ")
                clientInfo.append(ADManager.isEnableADForSplash().toString() + "")
                clientInfo.append(",\t")
                clientInfo.append("enableToolsAD: ")
                clientInfo.append(ADManager.isEnableADForTools().toString() + "")
                clientInfo.append("\n")
                clientInfo.append("screenSize: ")
                // Each screen value falls back to 0 on its own; for example, [1080, 2340, 440]
                // prints "1080x2340 density: 440".
                val widthSize = ScrUtils.getScreenSize()
                clientInfo.append(if (widthSize != null && widthSize.size == 3) widthSize[0] else 0)
                clientInfo.append("x")
                val heightSize = ScrUtils.getScreenSize()
                clientInfo.append(if (heightSize != null && heightSize.size == 3) heightSize[1] else 0)
                clientInfo.append(" ")
                clientInfo.append("density: ")
                val densitySize = ScrUtils.getScreenSize()
                clientInfo.append(if (densitySize != null && densitySize.size == 3) densitySize[2] else 0)
                clientInfo.append("\n")
                clientInfo.append("brandModel: ")
                clientInfo.append(Build.BRAND).append(", ").append(Build.MODEL)
                clientInfo.append("\n")
                clientInfo.append("systemVersionName: ")
                clientInfo.append(Build.VERSION.RELEASE).append(", systemVersionCode: ").append(Build.VERSION.SDK_INT)
                clientInfo.append("\n")
                clientInfo.append("systemLanguage: ")
                clientInfo.append(Locale.getDefault().language)
                clientInfo.append("\n")
                clientInfo.append("oaid: ")
                // This DependManager is the ad API's class, written out in full because the
                // imported DependManager is a different class; with no instance, the oaid is left
                // empty.
                clientInfo.append(com.dream.era.ad.api.manager.DependManager.getInstance()?.oaid ?: "")
                params["clientInfo"] = clientInfo.toString()
                originUrl = UrlUtils.buildUrl(originUrl, params)
                // The rewritten URL replaces url, so the feedback check and the final load both
                // use it.
                url = originUrl
            } else {
                serviceButton.setVisibility(View.GONE)
            }
            // The feedback prefixes and the customer-service prefix cannot both match, so a URL
            // gets at most one of the two rewrites.
            if(!TextUtils.isEmpty(url) && (url.startsWith("https://support.qq.com/product")||url.startsWith("https://txc.qq.com/product"))) {
                Logger.d(TAG, "init() 为意见反馈链接，走构造登录态")
                // The guest open id comes first from GuestInfoHelper. If that is empty it is the
                // device id, and if that is also empty it is "default_" plus the current
                // millisecond time. It is then saved under "guest_open_id".
                val openId = if (!TextUtils.isEmpty(GuestInfoHelper.openId)) {
                    GuestInfoHelper.openId
                } else {
                    GuestInfoHelper.openId = DependManager.getInstance()?.getDeviceId(XBApplication.getInstance()) ?: ""
                    if (TextUtils.isEmpty(GuestInfoHelper.openId)) {
                        GuestInfoHelper.openId = "default_" + System.currentTimeMillis()
                    }
                    SharePrefHelper.getInstance().putString("guest_open_id", GuestInfoHelper.openId)
                    GuestInfoHelper.openId
                }
                val nickname = if (!TextUtils.isEmpty(GuestInfoHelper.nickname)) {
                    GuestInfoHelper.nickname
                } else {
                    // A new nickname is the fixed prefix plus four characters, each drawn at
                    // random from a 62-character alphabet, for example the prefix followed by
                    // "aZ3k". It is saved under "guest_nickname".
                    GuestInfoHelper.nickname = "游客-" + (1..4).map { "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890".random() }.joinToString("")
                    if (TextUtils.isEmpty(GuestInfoHelper.nickname)) {
                        GuestInfoHelper.nickname = "游客-aaaa"
                    }
                    SharePrefHelper.getInstance().putString("guest_nickname", GuestInfoHelper.nickname)
                    GuestInfoHelper.nickname
                }
                val avatarUrl = if (!TextUtils.isEmpty(GuestInfoHelper.avatarUrl)) {
                    GuestInfoHelper.avatarUrl
                } else {
                    // The avatar number is a random integer from 2 to 260 inclusive; the fallback
                    // uses number 1. It is saved under "guest_avatar_url".
                    GuestInfoHelper.avatarUrl = "https://txc.gtimg.com/static/v2/img/avatar/${(2..260).random()}.svg"
                    if (TextUtils.isEmpty(GuestInfoHelper.avatarUrl)) {
                        GuestInfoHelper.avatarUrl = "https://txc.gtimg.com/static/v2/img/avatar/1.svg"
                    }
                    SharePrefHelper.getInstance().putString("guest_avatar_url", GuestInfoHelper.avatarUrl)
                    GuestInfoHelper.avatarUrl
                }
                // The feedback page receives the guest identity as form data
                var postData = "nickname=$nickname&avatar=$avatarUrl&openid=$openId"
                // postUrl sends the guest fields as the request body, so the feedback page is
                // opened with a POST instead of the GET used for every other URL.
                webView.postUrl(url, postData.toByteArray())
            } else {
                webView.loadUrl(url)
            }

        }
    }

    companion object {
        const val TAG = "WebViewActivity"
        const val KEY_URL = "key_url"
        const val KEY_TITLE = "key_title"
        const val KEY_IS_V = "key_is_v"
        /**
         * The request code links the chooser launched in onShowFileChooser to the branch in
         * onActivityResult that reads its result.
         */
        private const val REQUEST_SELECT_FILE = 128
        @JvmStatic
        fun buildIntent(context: Context?, url: String?, title: String): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            val params = HashMap<String, String?>()
            params.put("clientVersion", AppUtils.getVersionCode().toString() + "")
            params.put("os", Build.VERSION.RELEASE)
            params.put("osVersion", Build.VERSION.SDK_INT.toString() + "")
            params.put("custom_channel", AppUtils.getAppName())
            params.put("clientInfo",
                "device_brand: " + Build.BRAND + ", system_model: " + Build.MODEL
                + ", channel: " + AppUtils.getChannel()
                + ", isVip: " + GlobalSDK.isVip()
                + ", enableAllAD: " + ADManager.isEnableAD()
                + ", enableSplashAD: " + ADManager.isEnableADForSplash()
                + ", enableToolsAD: " + ADManager.isEnableADForTools()
                + ", ")
            intent.putExtra(KEY_URL, UrlUtils.buildUrl(url, params))
            intent.putExtra(KEY_TITLE, title)
            intent.putExtra(KEY_IS_V, false)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent;
        }
    }
}
