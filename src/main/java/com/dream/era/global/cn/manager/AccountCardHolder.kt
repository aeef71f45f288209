/*
 * Implements the account card API by creating an AccountItemLayout and keeping it so refresh() can
 * redraw it; refresh() does nothing before createView() or after clear() drops the view.
 */
package com.dream.era.global.cn.manager

import android.content.Context
import android.view.ViewGroup
import com.dream.era.global.api.api.IAccountCardApi
import com.dream.era.global.cn.view.AccountItemLayout

/**
 * 首页个人卡片管理器
 */
class AccountCardHolder : IAccountCardApi {

    private var accountLayout: AccountItemLayout? = null

    override fun clear() {
        accountLayout = null
    }

    override fun createView(context: Context): ViewGroup {
        accountLayout = AccountItemLayout(context)
        return accountLayout!!
    }

    override fun refresh() {
        accountLayout?.updateAccount()
    }
}
