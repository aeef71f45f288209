/*
 * Bottom-anchored single-choice sheet. The constructor sets up the window, then adds one inflated
 * row per non-null item of CommonData, marking the row whose id equals selectedId. Tapping a row
 * passes its ItemCore to the callback, if there is one, and dismisses the dialog. Tapping the dim
 * area only dismisses.
 */
package com.dream.era.repair.ui.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.era.common.base.BottomDialogBase;
import com.dream.era.common.listener.DebouncingOnClickListener;
import com.dream.era.repair.BaseActivity;
import com.dream.era.repair.R;
import com.dream.era.repair.ui.model.IOptionDialogCallback;
import com.dream.era.repair.ui.model.ItemCore;

import java.util.Set;

/**
 * 底部弹出的单选Dialog
 */

public class CommonOptionDialog<T> extends BottomDialogBase {
    public final IOptionDialogCallback callback;
    public final LinearLayout dimArea;
    public final LinearLayout optionList;
    public final TextView titleText;
    public final TextView subtitleText;
    public final LayoutInflater inflater;

    public CommonOptionDialog(BaseActivity activity, CommonData<T> data, IOptionDialogCallback callback) {
        super(activity);
        Window window = getWindow();
        //无title
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_common_option, null));
        // Removing the decor padding lets the MATCH_PARENT width reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.animBottomDialog;
        //底部显示
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        //外层灰度
        window.setDimAmount(0.66f);
        //透明背景
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // All final fields are assigned before the empty-data check, because they must be set on
        // every constructor path, including the early return.
        this.callback = callback;
        dimArea = findViewById(R.id.ll_dim_area);
        optionList = findViewById(R.id.ll_option_list);
        titleText = findViewById(R.id.tv_title);
        subtitleText = findViewById(R.id.tv_subtitle);
        inflater = LayoutInflater.from(activity);

        // The dialog expects a non-empty item set; without one it closes and reads no data.
        if (data == null || data.items == null || data.items.size() <= 0) {
            dismiss();
            return;
        }

        titleText.setText(data.title);
        final String subTitle = data.subtitle;
        if (TextUtils.isEmpty(subTitle)) {
            subtitleText.setVisibility(View.GONE);
        } else {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(subTitle);
        }

        dimArea.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                dismiss();
            }
        });

        // items is a raw Set, so elements come out as Object and are cast. Anything other than an
        // ItemCore throws ClassCastException. Row order follows the Set's iteration order.
        for (Object item : data.items) {
            if (item == null) {
                continue;
            }
            final ItemCore core = (ItemCore) item;
            // With a null parent the row's root layout attributes are dropped, so addView uses
            // LinearLayout's default params.
            View view = inflater.inflate(R.layout.item_option_common, null);
            TextView title = view.findViewById(R.id.tv_option_title);
            TextView optionSubtitle = view.findViewById(R.id.tv_option_subtitle);
            ImageView icon = view.findViewById(R.id.iv_pic);
            title.setText(core.title);
            final String itemSubtitle = core.subtitle;
            if (TextUtils.isEmpty(itemSubtitle)) {
                optionSubtitle.setVisibility(View.GONE);
            } else {
                optionSubtitle.setVisibility(View.VISIBLE);
                optionSubtitle.setText(itemSubtitle);
            }
            // 设置选中状态
            icon.setImageResource(data.selectedId == core.id ? R.drawable.art_selected : R.drawable.art_unselected);
            // 点击监听
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null callback still lets the row close the dialog.
                    if (callback != null) {
                        callback.onItemSelected(core);
                    }
                    dismiss();
                }
            });
            optionList.addView(view);
        }
    }

    /**
     * selectedId is compared with == against ItemCore.id. It defaults to 0, so unless it is set,
     * an item with id 0 is the one marked selected.
     */
    public static class CommonData<T> {
        public String title;
        public String subtitle;
        public Set items;
        // 当前选中的item id
        public int selectedId;
    }
}
