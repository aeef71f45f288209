/*
 * Checks that MultiLanguages.setLocale stores the chosen language in the "language_setting"
 * preferences, applies it to the activity's resources and reports the old and new locale to the
 * listener. It also checks that the choice still reaches a newly created activity after the
 * in-memory locale is cleared. reset() nulls the static current locale and listener after each
 * test, so later tests start from storage alone.
 */
package com.dream.era.common.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.dream.era.repair.BaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MultiLanguagesTest {
  /**
   * Empty subclass that gives Robolectric a concrete BaseActivity to build; the plain Activity
   * further down is the contrast case.
   */
  public static class LangActivity extends BaseActivity {
  }

  @After
  public void reset() {
    LanguagesConfig.currentLocale = null;
    MultiLanguages.listener = null;
  }

  private static Locale localeOf(Context context) {
    return LanguagesUtils.getLocale(context.getResources().getConfiguration());
  }

  @Test
  public void setLocaleStoresAppliesTellsAndReachesNewActivities() {
    ActivityController<LangActivity> controller = Robolectric.buildActivity(LangActivity.class);
    // The theme goes onto the unattached activity before setup(), because setup() runs onCreate
    // and inflates the views with whatever theme is set by then.
    controller.get().setTheme(com.dream.era.repair.R.style.AppTheme);
    LangActivity activity = controller.setup().get();
    Locale old = localeOf(activity);
    List<Locale> told = new ArrayList<>();
    MultiLanguages.listener = new OnLanguageListener() {
      // from and to are recorded as a pair, so the assertion below sees exactly one change from
      // the old locale to FRANCE.
      @Override public void onAppLocaleChange(Locale from, Locale to) { told.add(from); told.add(to); }
      @Override public void onSystemLocaleChange(Locale from, Locale to) { }
    };

    assertTrue(MultiLanguages.setLocale(activity, Locale.FRANCE));
    assertEquals("fr", activity.getSharedPreferences("language_setting", Context.MODE_PRIVATE)
        .getString("key_language", ""));
    assertEquals(Locale.FRANCE, localeOf(activity));
    assertEquals(Arrays.asList(old, Locale.FRANCE), told);

    // As after a restart: the choice comes back from storage, and a plain activity (no wrapped
    // context of its own) gets it from the lifecycle callbacks.
    LanguagesConfig.currentLocale = null;
    // The application resources are set to US on purpose. The FRANCE asserted on the next activity
    // can then only come from the stored choice applied through the lifecycle callbacks, not from
    // leftover resource state.
    LanguagesUtils.applyLocale(MultiLanguages.appContext.getResources(), Locale.US);
    Activity next = Robolectric.buildActivity(Activity.class).create().get();
    assertEquals(Locale.FRANCE, localeOf(next));
  }
}
