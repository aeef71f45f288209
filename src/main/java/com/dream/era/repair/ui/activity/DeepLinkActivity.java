/*
 * Entry point for VIEW and SEND intents: it pulls any shared content URI out of the intent, passes
 * it to ScrUtils.openEntryPage under "from_share_path_name", and closes itself. It runs on
 * creation and again on each new intent.
 */
package com.dream.era.repair.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.Logger;
import com.dream.era.repair.BaseActivity;
import com.dream.era.repair.utils.ScrUtils;

import java.util.HashMap;

public class DeepLinkActivity extends BaseActivity {

    public final void handleSchema() {
        Uri uri = getIntent().getData();

        if (uri != null) {
            uri.toString();
        }


        Intent intent = getIntent();

        String sharedPath = null;
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();

            // Only VIEW or SEND intents that carry a MIME type are read; the URI comes from the
            // data field, or else from EXTRA_STREAM.
            if (type != null && (Intent.ACTION_VIEW.equals(action)
                    || Intent.ACTION_SEND.equals(action))) {
                Uri dataUri = intent.getData();
                if (dataUri == null) {
                    dataUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }
                if (dataUri == null) {
                    sharedPath = "";
                } else {
                    sharedPath = dataUri.toString();
                }
            }
        }
        HashMap<String, String> attrs = new HashMap<>();
        // Both null (other actions) and "" (no URI found) leave attrs empty.
        if (!TextUtils.isEmpty(sharedPath)) {
            attrs.put("from_share_path_name", sharedPath);
        }
        SharedPreferences preferences = SharePrefHelper.getInstance().preferences;
        boolean privacyAgreed = preferences != null && preferences.getBoolean("key_privacy_agree", false);
        // privacyAgreed only picks the log message; openEntryPage gets the same arguments either
        // way.
        Logger.d("DeepLinkActivity", (!privacyAgreed ? "handSchema() 隐私弹窗没同意，进入 splash 页面" : "handSchema() 进入首页"));
        ScrUtils.openEntryPage(this, attrs);
        // Finishes right away, so this activity shows no screen of its own.
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleSchema();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs again, on the new intent, when one is delivered to an existing instance.
        setIntent(intent);
        handleSchema();
    }
}
