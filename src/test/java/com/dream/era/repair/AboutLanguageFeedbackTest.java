/*
 * Exercises the About page: language picker, privacy and terms rows, the hidden device-info label
 * and the help entry. It also covers the feedback form and WebViewActivity. setUp records privacy
 * agreement before any activity starts. openAbout reaches About through the home menu the way a
 * user would, and pickLanguage clicks an option by its index. Sent events are read back through
 * SentEvents, and a WebView shadow captures what the feedback page posts.
 */
package com.dream.era.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.dream.era.common.SharePrefHelper;
import com.dream.era.repair.ui.activity.AboutUsActivity2;
import com.dream.era.repair.ui.activity.FeedbackActivity;
import com.dream.era.repair.ui.dialog.CommonOptionDialog;
import com.dream.era.repair.ui.model.ItemCore;
import com.dream.era.repair.webview.WebViewActivity;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** About page (languages, version label, help), the feedback form and the web page. */
@RunWith(RobolectricTestRunner.class)
public class AboutLanguageFeedbackTest {
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Privacy agreement is stored before any activity is built, so every test starts as a user who
    // has already agreed.
    SharePrefHelper.getInstance().preferences.edit().putBoolean("key_privacy_agree", true).commit();
  }

  /** Starts the home from the launcher intent and opens About from its menu, as a user does. */
  private AboutUsActivity2 openAbout() {
    Activity home = Robolectric.buildActivity(RepairActivity.class).setup().get();
    shadowOf(home).clickMenuItem(R.id.menu_about);
    // In Robolectric the menu click only records the intent, so About is built from that intent
    // and receives the same extras.
    Intent next = shadowOf(home).getNextStartedActivity();
    return Robolectric.buildActivity(AboutUsActivity2.class, next).setup().get();
  }

  private void pickLanguage(AboutUsActivity2 about, int option) {
    about.findViewById(R.id.about_row_language).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((LinearLayout) dialog.findViewById(R.id.ll_option_list)).getChildAt(option).performClick();
    assertFalse(dialog.isShowing());
  }

  private static Locale localeOf(Resources resources) {
    // Only the first locale of the configuration's list is compared.
    return resources.getConfiguration().getLocales().get(0);
  }

  /**
   * Walks the view tree depth first and collects the text of every TextView, including subclasses
   * such as buttons. It recurses into ViewGroups and skips other views.
   */
  private static void collectTexts(View view, List<String> texts) {
    if (view instanceof TextView) {
      texts.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectTexts(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }

  private static void assertTitles(Activity about, String aboutTitle, String feedbackTitle) {
    assertEquals(aboutTitle, ((Toolbar) about.findViewById(R.id.toolbar)).getTitle().toString());
    // A new FeedbackActivity is built on each call, so its title reflects the locale in force at
    // that moment.
    Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    assertEquals(feedbackTitle, ((Toolbar) feedback.findViewById(R.id.toolbar)).getTitle().toString());
  }

  @Test
  public void languageChoiceIsStoredAppliedAndKeptOverARestart() {
    // Read before anything changes, so the return to the system language can be compared at the
    // end.
    Locale system = localeOf(Resources.getSystem());
    AboutUsActivity2 about = openAbout();
    pickLanguage(about, 1); // 简体中文
    // The chosen option index, 1 here, is stored as an int under key_language in the app's own
    // preferences.
    assertEquals(1, SharePrefHelper.getInstance().preferences.getInt("key_language", -1));
    assertEquals(Locale.SIMPLIFIED_CHINESE, localeOf(about.getResources()));
    assertEquals("语言", about.getString(R.string.about_language));
    assertEquals("简体中文", ((TextView) about.findViewById(R.id.about_language_text)).getText());
    assertEquals(about.getString(R.string.language_change_success), ShadowToast.getTextOfLatestToast());

    // After the toast the home is restarted in a new task.
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    Intent restart = shadowOf(about).getNextStartedActivity();
    assertEquals(RepairActivity.class.getName(), restart.getComponent().getClassName());
    // FLAG_ACTIVITY_CLEAR_TASK means the restarted home replaces the whole task, so no activity is
    // left showing the old language.
    assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    assertTrue(about.isFinishing());

    Activity home = Robolectric.buildActivity(RepairActivity.class, restart).setup().get();
    ShadowLooper.idleMainLooper();
    List<String> texts = new ArrayList<>();
    collectTexts(home.getWindow().getDecorView(), texts);
    // The restarted home must show its text from the simplified Chinese resources.
    assertTrue(texts.toString(), texts.contains("修复损坏的视频"));

    // A new About shows the stored choice; the first option returns to the system language.
    about = Robolectric.buildActivity(AboutUsActivity2.class).setup().get();
    assertEquals("简体中文", ((TextView) about.findViewById(R.id.about_language_text)).getText());
    assertTitles(about, "关于", "意见反馈");
    pickLanguage(about, 2); // 繁體中文
    about = Robolectric.buildActivity(AboutUsActivity2.class).setup().get();
    assertTitles(about, "關於", "意見回饋");
    // Option 0 stores index 0 and brings the activity and application back to the locale read at
    // the start. It also removes the key from the "language_setting" store that MultiLanguages
    // uses.
    pickLanguage(about, 0);
    assertEquals(0, SharePrefHelper.getInstance().preferences.getInt("key_language", -1));
    assertEquals(system, localeOf(about.getResources()));
    assertEquals(system, localeOf(app.getResources()));
    assertFalse(app.getSharedPreferences("language_setting", Context.MODE_PRIVATE).contains("key_language"));
  }

  @Test
  public void optionDialogWithoutItemsOpensNoOptions() {
    AboutUsActivity2 about = openAbout();
    CommonOptionDialog.CommonData<ItemCore> empty = new CommonOptionDialog.CommonData<>();
    empty.title = "Language";
    // Covers a null data object and one with a title but no items; both must build a dialog with
    // no option rows instead of throwing.
    for (CommonOptionDialog.CommonData<ItemCore> data : java.util.Arrays.asList(null, empty)) {
      CommonOptionDialog<ItemCore> dialog = new CommonOptionDialog<>(about, data, null);
      assertEquals(0, dialog.optionList.getChildCount());
    }
  }

  @Test
  public void privacyAndTermsRowsOpenTheirOwnPages() {
    AboutUsActivity2 about = openAbout();
    about.findViewById(R.id.about_row_privacy).performClick();
    Intent page = shadowOf(about).getNextStartedActivity();
    assertEquals(app.getString(R.string.privacy_policy), page.getStringExtra(WebViewActivity.KEY_TITLE));
    // Only the prefix is compared, because the page URL may carry extra query parameters after it.
    assertTrue(page.getStringExtra(WebViewActivity.KEY_URL).startsWith(app.getString(R.string.within_url)));
    about.findViewById(R.id.about_row_terms).performClick();
    page = shadowOf(about).getNextStartedActivity();
    assertEquals(app.getString(R.string.user_agreement), page.getStringExtra(WebViewActivity.KEY_TITLE));
    assertTrue(page.getStringExtra(WebViewActivity.KEY_URL).startsWith(app.getString(R.string.user_agreement_url)));
  }

  @Test
  public void sixQuickTapsShowDeviceInfoAndLongPressCopiesIt() {
    AboutUsActivity2 about = openAbout();
    TextView label = about.findViewById(R.id.about_version_label);
    String version = label.getText().toString();
    // Five taps leave the label unchanged; the sixth switches it to device info.
    for (int i = 0; i < 5; i++) {
      label.performClick();
    }
    assertEquals(version, label.getText().toString());
    label.performClick();
    String info = label.getText().toString();
    assertTrue(info, info.startsWith("versionCode: ") && info.contains("\ndeviceId: ")
        && info.contains("\nscreenSize: "));

    label.performLongClick();
    ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    // The clipboard holds the trimmed text, so a trailing newline or spaces on the label are not
    // copied.
    assertEquals(info.trim(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals(app.getString(R.string.copy_device_info_tips), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void feedbackSendsOneEventWithTheOptionsAndCloses() {
    AboutUsActivity2 about = openAbout();
    about.findViewById(R.id.about_row_help).performClick();
    Intent next = shadowOf(about).getNextStartedActivity();
    FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
    TextView submit = feedback.findViewById(R.id.tv_submit);
    TextView noSound = feedback.findViewById(R.id.tv_no_sound);
    // Submit stays disabled until an option is selected. Clicking the same option again clears it
    // and disables submit once more.
    assertFalse(submit.isEnabled());
    noSound.performClick();
    assertTrue(submit.isEnabled());
    assertEquals(app.getColor(R.color.feedback_option_text_selected), noSound.getCurrentTextColor());
    noSound.performClick();
    assertFalse(submit.isEnabled());
    assertEquals(app.getColor(R.color.feedback_option_text), noSound.getCurrentTextColor());

    feedback.findViewById(R.id.tv_green_screen).performClick();
    feedback.findViewById(R.id.tv_others).performClick();
    // The surrounding spaces and newline must be trimmed from others_text in the event.
    feedback.othersEditText.setText("  picture freezes \n");
    // Earlier log output is cleared just before submit, so the single-event count below covers
    // this submit only.
    ShadowLog.clear();
    submit.performClick();

    List<JSONObject> sent = SentEvents.named("repair_feedback");
    assertEquals(1, sent.size());
    JSONObject params = sent.get(0);
    // Each option is sent as 1 when selected and 0 otherwise; no_sound was toggled back off and
    // can_not_pay was never clicked.
    assertEquals(1, params.opt("is_green_screen"));
    assertEquals(1, params.opt("is_others"));
    assertEquals(0, params.opt("is_no_sound"));
    assertEquals(0, params.opt("is_can_not_pay"));
    assertEquals("picture freezes", params.opt("others_text"));
    assertEquals(app.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
    assertTrue(feedback.isFinishing());
  }

  /** Records what WebView.postUrl is given. */
  @Implements(WebView.class)
  public static class PostRecordingWebView extends ShadowWebView {
    /**
     * These are static because Robolectric creates the shadow per WebView, so the test reads them
     * through the class. They persist until the next post overwrites them.
     */
    static String postedUrl;
    static byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
      postedUrl = url;
      postedData = postData;
    }
  }

  @Test
  @Config(shadows = PostRecordingWebView.class)
  public void webPageCarriesClientParamsAndFeedbackLinkPostsGuest() {
    // buildIntent adds client parameters to the URL and keeps its existing query, so a=1 must
    // survive.
    Intent intent = WebViewActivity.buildIntent(app, "https://example.com/page?a=1", "T");
    Uri url = Uri.parse(intent.getStringExtra(WebViewActivity.KEY_URL));
    assertEquals("1", url.getQueryParameter("a"));
    assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), url.getQueryParameter("osVersion"));
    assertTrue(url.getQueryParameter("clientInfo").startsWith("device_brand: "));
    assertNotEquals(null, url.getQueryParameter("clientVersion"));
    assertEquals("T", intent.getStringExtra(WebViewActivity.KEY_TITLE));

    String feedbackUrl = "https://support.qq.com/product/1234";
    // For this URL WebViewActivity posts to the page instead of just loading it; the shadow
    // captures that post.
    Robolectric.buildActivity(WebViewActivity.class,
        WebViewActivity.buildIntent(app, feedbackUrl, "Feedback")).setup();
    assertTrue(PostRecordingWebView.postedUrl.startsWith(feedbackUrl + "?"));
    // The posted bytes are a query string. Putting a placeholder address in front lets Uri parse
    // them as parameters.
    Uri body = Uri.parse("http://x/?" + new String(PostRecordingWebView.postedData, StandardCharsets.UTF_8));
    SharedPreferences prefs = SharePrefHelper.getInstance().preferences;
    assertTrue(body.toString(), body.getQueryParameter("nickname").startsWith("游客-"));
    // The nickname and openid must equal the values saved in preferences, which shows the guest
    // identity is stored and reused.
    assertEquals(prefs.getString("guest_nickname", null), body.getQueryParameter("nickname"));
    assertTrue(body.getQueryParameter("avatar").endsWith(".svg"));
    assertFalse(body.getQueryParameter("openid").isEmpty());
    assertEquals(prefs.getString("guest_open_id", null), body.getQueryParameter("openid"));
  }
}
