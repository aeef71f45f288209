/*
 * Displays a payment-method screen with two options whose check icons act as a mutually exclusive
 * pair. Tapping either option row selects its icon and clears the other, and the back button
 * closes the screen. Every handler here uses a debouncing click listener.
 */
package com.dream.era.global.cn.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.global.cn.R;

public class PayActivity extends BaseActivity {

    public ImageView backButton;

    public TextView payButton;

    public RelativeLayout weiXinOption, zhiFuBaoOption;
    public ImageView weiXinCheck, zhiFuBaoCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        backButton = findViewById(R.id.back);
        payButton = findViewById(R.id.tv_confirm);

        weiXinOption = findViewById(R.id.rl_pay_type_weixin);
        zhiFuBaoOption = findViewById(R.id.rl_pay_type_zhifubao);
        weiXinCheck = findViewById(R.id.iv_pay_type_weixin_check);
        zhiFuBaoCheck = findViewById(R.id.iv_pay_type_zhifubao_check);

        // The first option starts selected, so exactly one icon is selected from the first frame.
        weiXinCheck.setSelected(true);
        zhiFuBaoCheck.setSelected(false);

        weiXinOption.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Each handler sets the selected state on both icons, which keeps the pair
                // exclusive without a stored field. The icons' selected state is the only record
                // of the chosen method.
                weiXinCheck.setSelected(true);
                zhiFuBaoCheck.setSelected(false);
            }
        });
        zhiFuBaoOption.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                zhiFuBaoCheck.setSelected(true);
                weiXinCheck.setSelected(false);
            }
        });
        payButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
            }
        });

        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                finish();
            }
        });
    }

    public enum PayType {
        WeiXin,
        ZhiFuBao,
    }
}
