/*
 * Displays the membership explanation layout, opened from the underlined tips text on the plan
 * list, with a back button that simply finishes the screen.
 */
package com.dream.era.global.cn.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.global.cn.R;

/**
 * 会员说明界面
 */
public class VIPTipsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_tips);
        ImageView backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                finish();
            }
        });
    }
}
