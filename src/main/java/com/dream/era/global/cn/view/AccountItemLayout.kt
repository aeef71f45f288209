/*
 * Custom RelativeLayout that inflates the account card, fills it from SettingsManager's stored
 * user data and routes taps to AccountDetailActivity or WXLoginActivity. The view is filled once
 * at the end of init and again on each outside call to updateAccount(), such as from
 * AccountCardHolder.refresh(). Login state is read at tap time, so a tap follows the current state
 * even if the card has not been redrawn.
 */
package com.dream.era.global.cn.view

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dream.era.common.listener.DebouncingOnClickListener
import com.dream.era.common.utils.Logger
import com.dream.era.common.utils.UIUtils
import com.dream.era.global.api.GlobalSDK
import com.dream.era.global.cn.R
import com.dream.era.global.cn.network.SettingsManager
import com.dream.era.global.cn.ui.AccountDetailActivity
import com.dream.era.global.cn.ui.WXLoginActivity

/**
 * 用户信息展示的自定义 View
 */
class AccountItemLayout(private val context: Context) : RelativeLayout(context, null) {

    private val avatarView: ImageView
    private val nicknameView: TextView
    private val descView: TextView

    init {
        // Inflating with attachToRoot=true places the layout inside this view, so the findViewById
        // calls below search its children. The three view fields must be bound before
        // updateAccount() runs at the end of init.
        LayoutInflater.from(context).inflate(R.layout.layout_account, this, true)
        val accountLayout: RelativeLayout = findViewById(R.id.layout_user)
        avatarView = findViewById(R.id.iv_user)
        nicknameView = findViewById(R.id.tv_user_nick)
        descView = findViewById(R.id.tv_user_vip_desc)
        // 设置点击事件
        setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                var isLogin = SettingsManager.getInstance().isLogin()
                var intent: Intent
                if (isLogin) {
                    // 已登录，进入用户中心
                    intent = Intent(context, AccountDetailActivity::class.java)
                } else {
                    // 未登录进入登录页
                    Logger.d(TAG, "handleAccountClick() 点击进行登录，进入登录页面")
                    intent = Intent(context, WXLoginActivity::class.java)
                }
                context.startActivity(intent)
            }
        })
        updateAccount()
    }

    /**
     * 更新展示信息
     */
    fun updateAccount() {
        val userInfo = SettingsManager.getInstance().settingsData
        val subContext = context
        val nickNameView = nicknameView
        val headView = avatarView
        val descView = descView
        // Non-null settingsData selects the user display; its description depends on
        // GlobalSDK.isVip(), not on SettingsManager's VIP flag.
        if (userInfo != null) {
            val descRes: Int
            if (GlobalSDK.isVip()) {
                descRes = R.string.account_desc_vip
            } else {
                descRes = R.string.account_desc
            }
            var descValue = UIUtils.getString(descRes)
            descView.text = descValue
            val headImg = userInfo.mHeadImgUrl
            // The avatar is loaded from the stored URL and drawn as a circle through CircleCrop.
            // DiskCacheStrategy.ALL caches both the original and the transformed image on disk.
            Glide.with(subContext).load(headImg)
                .fitCenter().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions().transform(CircleCrop()))
                .into(headView)
            val nickname = userInfo.mNickname
            // A null nickname leaves whatever text the view already shows, so a default or
            // previous name stays unchanged.
            if (nickname != null) nickNameView.text = nickname
        } else {
            // With no user data every field is reset to defaults, so once settingsData becomes
            // null a later updateAccount() replaces the previous user's avatar, name and
            // description.
            Logger.d(TAG, "updateAccount() 用户信息获取为空，恢复默认展示")
            avatarView.setImageDrawable(subContext.getDrawable(R.mipmap.ic_default))
            nicknameView.text = subContext.resources.getString(R.string.nick)
            var descValue = UIUtils.getString(R.string.account_default)
            descView.text = descValue
        }
    }

    companion object {
        private const val TAG = "AccountItemLayout"
    }
}
