package com.dream.era.global.cn.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.dream.era.common.language.MultiLanguages;

/**
 * Base of the account and VIP screens: they show the app's chosen language, like the app's own
 * screens.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguages.wrapContext(newBase));
    }
}
