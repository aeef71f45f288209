/*
 * Full-screen activity base that hosts a subclass layout in a centered container over a
 * transparent status bar, with no open or close animation. onCreate sets up the window, inflates
 * getContentLayoutId() into the container, then calls initViews and initData. attachBaseContext
 * wraps the context through MultiLanguages so the chosen app locale applies. Closing goes through
 * finish, which also removes the task, and the back key is ignored.
 */
package com.dream.era.common.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.dream.era.common.R;
import com.dream.era.common.language.MultiLanguages;
import com.dream.era.common.lifecycle.NoViewActivity;
import com.dream.era.common.manager.CommonManager;
import com.dream.era.common.utils.Logger;

import java.lang.ref.WeakReference;

public abstract class BaseDialogActivity extends FragmentActivity implements NoViewActivity {
  /**
   * Set to true by finish while the activity is not yet finishing, and by onDestroy, so it reads
   * true once teardown has begun.
   */
  public boolean finishRequested;
  public FrameLayout contentContainer;

  public enum Style {
    TOP,
    CENTER,
    BOTTOM
  }

  public abstract int getContentLayoutId();

  @Override
  public final void onCreate(Bundle bundle) {
    long startTime = System.currentTimeMillis();
    super.onCreate(bundle);
    // If the base layout cannot be inflated, the activity closes at once and returns before any
    // subclass hook runs.
    try {
      setContentView(R.layout.activity_base_dialog);
    } catch (RuntimeException e) {
      Logger.e("BaseDialogActivity", e.getMessage());
      finish();
      return;
    }
    Window window = getWindow();
    if (window != null) {
      window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // Without this flag the bar colours set below are ignored.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      // Content draws under the transparent status bar.
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      window.setNavigationBarColor(
          CommonManager.application.getResources().getColor(R.color.navigation_bar));
      window.setStatusBarColor(Color.TRANSPARENT);
    }
    overridePendingTransition(0, 0);
    this.contentContainer = findViewById(R.id.base_dialog_content);
    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) this.contentContainer.getLayoutParams();
    // center the content in its parent
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    this.contentContainer.setLayoutParams(layoutParams);
    int contentLayoutId = getContentLayoutId();
    long inflateStartTime = System.currentTimeMillis();
    // A zero or negative id leaves the container empty, yet initViews and initData still run.
    if (contentLayoutId > 0) {
      LayoutInflater.from(this).inflate(contentLayoutId, this.contentContainer);
    }
    // Only the inflate step is timed here, while startTime covers all of onCreate; both durations
    // go to the debug log.
    long inflateCostTime = System.currentTimeMillis() - inflateStartTime;
    initViews();
    initData();
    new WeakReference(this);
    Logger.d("BaseDialogActivity", "onCreateCostTime= " + (System.currentTimeMillis() - startTime) + ", inflateCostTime= " + inflateCostTime);
  }

  public abstract void initData();

  public abstract void initViews();

  @Override
  public final void attachBaseContext(Context context) {
    super.attachBaseContext(MultiLanguages.wrapContext(context));
  }

  /**
   * finishAndRemoveTask drops the whole task, and the zero transition arguments turn off the exit
   * animation.
   */
  @Override
  public final void finish() {
    if (!isFinishing()) {
      this.finishRequested = true;
    }
    finishAndRemoveTask();
    overridePendingTransition(0, 0);
  }

  /**
   * Left empty so the back key does not close this screen.
   */
  @Override
  public final void onBackPressed() {
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    if (!this.finishRequested) {
      this.finishRequested = true;
    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent motionEvent) {
    return super.onTouchEvent(motionEvent);
  }

  @Override
  public final void startActivity(Intent intent) {
    // setFlags replaces every flag the caller set with this one alone.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    super.startActivity(intent);
  }
}
