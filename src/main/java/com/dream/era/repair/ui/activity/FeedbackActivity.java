/*
 * Collects user feedback: six tappable option labels act as toggles, a text field holds free text,
 * and a submit button sends the result as an analytics event. toggleOption flips one label's
 * selected state and colour, then recomputes canSubmit from all six labels and enables the submit
 * button to match. Submitting reads the six selected states and the trimmed text, reports them as
 * "repair_feedback", shows a toast and finishes. The contact row opens the contact address, either
 * as a URI in another app or inside WebViewActivity, depending on AppUtils.isGlobal().
 */
package com.dream.era.repair.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dream.era.common.manager.CommonManager;
import com.dream.era.common.utils.AppUtils;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.common.utils.XBToast;
import com.dream.era.repair.AnalyticsHelper;
import com.dream.era.repair.BaseActivity;
import com.dream.era.repair.R;
import com.dream.era.repair.webview.WebViewActivity;

public class FeedbackActivity extends BaseActivity {
    public TextView submitView;
    public LinearLayout contactLayout;
    public TextView greenScreenView;
    public TextView noSoundView;
    public TextView videoLagView;
    public TextView crashRepairView;
    public TextView cannotPayView;
    public TextView othersView;
    public EditText othersEditText;
    /**
     * True while at least one of the six options is selected; only toggleOption writes it.
     */
    public boolean canSubmit;
    public static final int NONE = 0;

    public FeedbackActivity() {
        new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is shown only when the toolbar was installed as the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        contactLayout = findViewById(R.id.contact_layout);
        submitView = findViewById(R.id.tv_submit);
        // The contact row is shown only when AppUtils.isGlobal() is true.
        if (!AppUtils.isGlobal()) {
            contactLayout.setVisibility(View.GONE);
        }

        // Each option label is a toggle, and all six share toggleOption so the submit state is
        // recomputed on every tap.
        greenScreenView = findViewById(R.id.tv_green_screen);
        greenScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOption(FeedbackActivity.this, greenScreenView);
            }
        });
        noSoundView = findViewById(R.id.tv_no_sound);
        noSoundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOption(FeedbackActivity.this, noSoundView);
            }
        });
        videoLagView = findViewById(R.id.tv_video_lag);
        videoLagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOption(FeedbackActivity.this, videoLagView);
            }
        });
        crashRepairView = findViewById(R.id.tv_crash_repair);
        crashRepairView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOption(FeedbackActivity.this, crashRepairView);
            }
        });
        cannotPayView = findViewById(R.id.tv_cannot_pay);
        cannotPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOption(FeedbackActivity.this, cannotPayView);
            }
        });
        othersView = findViewById(R.id.tv_others);
        othersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOption(FeedbackActivity.this, othersView);
            }
        });
        othersEditText = findViewById(R.id.et_feed_back);
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean en = AppUtils.isGlobal();
                if (en) {
                    // In the global case the address string is parsed as a URI and handed to
                    // whatever app handles ACTION_VIEW; NEW_TASK lets it start in its own task.
                    final String email = UIUtils.getString(R.string.feedback_contact_address);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(email));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // Otherwise the same string resource is loaded as a page in WebViewActivity,
                    // with a title resource.
                    FeedbackActivity.this.startActivity(WebViewActivity.buildIntent(FeedbackActivity.this,
                            UIUtils.getString(R.string.feedback_contact_address), UIUtils.getString(R.string.feedback_contact_title)));
                }

            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each flag is sent as 1 or 0: with only "no sound" and "others" picked,
                // is_no_sound and is_others are 1 and the other four are 0.
                final boolean isGreenScreen = greenScreenView.isSelected();
                final boolean isNoSound = noSoundView.isSelected();
                final boolean isVideoLag = videoLagView.isSelected();
                final boolean isCrashRepair = crashRepairView.isSelected();
                final boolean isCannotPay = cannotPayView.isSelected();
                final boolean isOthers = othersView.isSelected();
                // The text is trimmed and sent whether or not "others" is selected, so it may be
                // empty.
                final String feedbackText = othersEditText.getText().toString().trim();
                Bundle params = AnalyticsHelper.buildReportBundle();
                params.putInt("is_green_screen", isGreenScreen ? 1 : 0);
                params.putInt("is_no_sound", isNoSound ? 1 : 0);
                params.putInt("is_video_lag", isVideoLag ? 1 : 0);
                params.putInt("is_crash_repair", isCrashRepair ? 1 : 0);
                params.putInt("is_can_not_pay", isCannotPay ? 1 : 0);
                params.putInt("is_others", isOthers ? 1 : 0);
                params.putString("others_text", feedbackText);
                AnalyticsHelper.reportEvent("repair_feedback", params);
                XBToast.makeText(FeedbackActivity.this, Toast.LENGTH_SHORT, UIUtils.getString(R.string.feedback_sent)).show();
                // Closes the screen right after the toast, without waiting for anything else.
                finish();
            }
        });

    }

    /**
     * Static but reads the activity's fields, so all six option views and submitView must be bound
     * first, as onCreate does before any click can arrive.
     */
    public static void toggleOption(FeedbackActivity activity, TextView target) {
        final boolean isSelected = target.isSelected();
        target.setSelected(!isSelected);
        // The state is read back after the flip, so the colour always matches the new state.
        if (target.isSelected()) {
            target.setTextColor(CommonManager.application.getResources().getColor(R.color.feedback_option_text_selected));
        } else {
            target.setTextColor(CommonManager.application.getResources().getColor(R.color.feedback_option_text));
        }
        // Recomputed from all six views instead of counted, so repeated taps cannot drift: tapping
        // green screen makes it true, and tapping it again makes it false when no other option is
        // selected.
        activity.canSubmit = activity.greenScreenView.isSelected() || activity.noSoundView.isSelected()
                || activity.videoLagView.isSelected()
                || activity.crashRepairView.isSelected()
                || activity.cannotPayView.isSelected()
                || activity.othersView.isSelected();
        // Enabled and selected are set together, so the button's look follows whether it can be
        // pressed.
        activity.submitView.setEnabled(activity.canSubmit);
        activity.submitView.setSelected(activity.canSubmit);
    }

}
