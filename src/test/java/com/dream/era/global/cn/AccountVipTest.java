/*
 * Drives WeChat login, the account page, account deletion and VIP purchase through the app's
 * activities against a local AccountServer. That server is started once per class on a free port.
 * setUp points NetWorKManager at that port and logs out. It also wraps WeiXinManager's IWXAPI in a
 * dynamic proxy that records each sendReq request and its answer in sent and accepted. Replies
 * from WeChat are given to the entry activities directly or sent through the SDK's message
 * channel. waitFor advances the main looper and sleeps so callbacks from network threads can
 * arrive before assertions run.
 */
package com.dream.era.global.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.base.ConfirmDialog;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.cn.network.NetWorKManager;
import com.dream.era.global.cn.network.SettingsManager;
import com.dream.era.global.cn.ui.AccountDetailActivity;
import com.dream.era.global.cn.ui.GuideWXLoginDialog;
import com.dream.era.global.cn.ui.LoginByPrivacyDialog;
import com.dream.era.global.cn.ui.VIPActivity2;
import com.dream.era.global.cn.ui.VIPPayResultActivity;
import com.dream.era.global.cn.ui.WXLoginActivity;
import com.dream.era.repair.SentEvents;
import com.dream.era.repair.ui.activity.AboutUsActivity2;
import com.dream.era.repair.wxapi.WXEntryActivity;
import com.dream.era.repair.wxapi.WXPayEntryActivity;
import com.dream.era.repair.wxapi.WeiXinManager;
import com.dream.era.global.api.api.ISettingsListener;
import com.dream.era.global.api.manager.DependManager;
import com.dream.era.global.cn.keep.GlobalSDKImpl;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/**
 * WeChat login, account and VIP purchase against the account server stand-in. WeChat itself is
 * absent: its replies are handed to the entry activities, and the SDK's requests are recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountVipTest {
    /**
     * Shared by every test in the class: created in startServer and stopped in stopServer.
     */
    private static AccountServer server;
    private static int port;
    /**
     * Requests in the order the app asked the SDK to send them. It is a copy-on-write list because
     * waitFor polls it while other threads may add to it.
     */
    private static final List<BaseReq> sent = new CopyOnWriteArrayList<>();
    /** What the SDK's sendReq answered for each request in sent: false when it refused to send it. */
    private static final List<Object> accepted = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AccountServer();
        // Port 0 lets the server take any free port; the port it returns is what setUp builds
        // baseUrl from.
        port = server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        NetWorKManager.baseUrl = "http://127.0.0.1:" + port + "/";
        // Clears stored settings so every test begins logged out, whatever the previous test left
        // behind.
        SettingsManager.getInstance().clearSettings(null);
        sent.clear();
        accepted.clear();
        WeiXinManager wx = WeiXinManager.getInstance();
        // WeiXinManager is a singleton that outlives each test, so its api is wrapped only the
        // first time. Wrapping it again would nest proxies, and every request would be recorded
        // twice.
        if (!Proxy.isProxyClass(wx.api.getClass())) {
            IWXAPI real = wx.api;
            wx.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
                // The real SDK call runs first, and its answer is both recorded and returned. The
                // app therefore sees the same result it would get without the proxy.
                Object answer = m.invoke(real, a);
                if (m.getName().equals("sendReq")) {
                    sent.add((BaseReq) a[0]);
                    accepted.add(answer);
                }
                return answer;
            });
        }
    }

    @After
    public void logOut() {
        SettingsManager.getInstance().clearSettings(null);
    }

    @Test
    public void loginWithoutWeChatSaysSoAndCloses() {
        WXLoginActivity login = Robolectric.buildActivity(WXLoginActivity.class).setup().get();
        // The privacy box is ticked first, so the login button goes straight to the install check
        // instead of opening the privacy dialog, as it does in the next test.
        login.findViewById(R.id.iv_privacy_checkbox).performClick();
        login.findViewById(R.id.btn_wx_login).performClick();
        assertEquals(UIUtils.getString(R.string.wechat_check_your_install), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        // WeChat is not installed in this test, so the app must stop before any request reaches
        // the SDK.
        assertTrue(sent.isEmpty());
    }

    @Test
    public void loginFromAboutCardWithWeChatsReply() throws Exception {
        installWeChat();
        AboutUsActivity2 about = Robolectric.buildActivity(AboutUsActivity2.class).setup().get();
        TextView nick = about.findViewById(R.id.tv_user_nick);
        assertEquals(UIUtils.getString(R.string.nick), nick.getText().toString());
        ((View) about.findViewById(R.id.layout_user).getParent()).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(WXLoginActivity.class.getName(), next.getComponent().getClassName());

        WXLoginActivity login = Robolectric.buildActivity(WXLoginActivity.class, next).setup().get();
        login.findViewById(R.id.btn_wx_login).performClick();
        // With the box unticked, the login button shows LoginByPrivacyDialog. Confirming it is
        // what sends the auth request checked next.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof LoginByPrivacyDialog);
        privacy.findViewById(R.id.tv_confirm).performClick();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "auth-code-about";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // onResp is called directly, skipping the SDK channel;
        // repliesReachEntryPagesThatAreAlreadyOpen covers the channel path.
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // Exchanging the code with the server is asynchronous, so the login page only finishes
        // after the response is handled.
        waitFor("login page closes", login::isFinishing);
        assertFalse(SharePrefHelper.getInstance().getString("key_weixin_token").isEmpty());
        waitFor("card shows the user", () -> nick.getText().toString().startsWith("WeChat user"));
        assertEquals(UIUtils.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }

    /** WeChat's reply as WeChat sends it: through the SDK's message channel to the app's entry page. */
    private static Intent weChatReply(BaseResp resp, Class<?> entry) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = entry.getName();
        args.content = "reply";
        args.bundle = bundle;
        // send starts the target entry activity. Robolectric records that start on the application
        // instead of running it, so the next started activity is the reply intent itself.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void repliesReachEntryPagesThatAreAlreadyOpen() throws Exception {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = 0;
        auth.code = "auth-code-open-entry";
        ActivityController<WXEntryActivity> login = Robolectric.buildActivity(WXEntryActivity.class).setup();
        assertFalse(login.get().isFinishing());
        // newIntent hands the reply to an entry activity that is already created, the way a
        // reopened page receives it. The page must handle the reply there and finish.
        login.newIntent(weChatReply(auth, WXEntryActivity.class));
        assertTrue(login.get().isFinishing());
        // Login completes off the main thread; a non-null settingsData marks the server round trip
        // as done.
        waitFor("logged in", () -> SettingsManager.getInstance().settingsData != null);

        PayResp paid = new PayResp();
        paid.errCode = 0;
        ActivityController<WXPayEntryActivity> pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup();
        pay.newIntent(weChatReply(paid, WXPayEntryActivity.class));
        // A success code in the pay reply must open the pay result page.
        assertEquals(VIPPayResultActivity.class.getName(),
                shadowOf(pay.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountDetailListsRecordsAndDeletionClearsSettings() throws Exception {
        login("auth-code-records");
        AtomicReference<String> refreshed = new AtomicReference<>();
        ((GlobalSDKImpl) DependManager.INSTANCE.getInstance()).tryRequestSettings(new ISettingsListener() {
            @Override
            public void onFinished() {
                refreshed.set("finished");
            }

            @Override
            public void onResult(int code, String msg) {
                refreshed.set("failed " + code);
            }
        });
        waitFor("settings refresh reports back", () -> refreshed.get() != null);
        assertEquals("finished", refreshed.get());
        // Orders for plans 1 and 2 are created through the app's own order call and marked paid on
        // the server, which gives the account two records to list.
        server.markPaid(order(1));
        server.markPaid(order(2));
        AccountDetailActivity account = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
        RecyclerView list = account.findViewById(R.id.record_list);
        // The check waits for both the adapter count and laid-out children, since getChildAt(0)
        // below needs a bound row and not just data.
        waitFor("two records", () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        assertEquals(View.GONE, account.findViewById(R.id.content_empty).getVisibility());
        assertEquals("1 month", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("19.9", ((TextView) list.getChildAt(0).findViewById(R.id.tv_member_price)).getText().toString());

        account.findViewById(R.id.account_delete).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        waitFor("page closes", account::isFinishing);
        // After deletion, settings are cleared locally as well, so isLogin reports logged out.
        assertNull(SettingsManager.getInstance().settingsData);
        assertFalse(SettingsManager.getInstance().isLogin());
        waitFor("toast", () -> UIUtils.getString(R.string.account_delete_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void purchaseFromPlansToPaidMembership() throws Exception {
        installWeChat();
        ShadowLog.clear();
        VIPActivity2 vip = Robolectric.buildActivity(VIPActivity2.class).setup().get();
        RecyclerView plans = vip.findViewById(R.id.rv_vip);
        // The plan list is loaded from the server, so the test waits for three rows to be
        // attached.
        waitFor("three plans", () -> plans.getChildCount() == 3);
        vip.findViewById(R.id.tv_submit).performClick();
        // Submitting while logged out must show the login guide and send nothing to the SDK.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideWXLoginDialog);
        assertTrue(sent.isEmpty());

        login("auth-code-buyer");
        // Row 1 is the "1 year" plan; the selection is read back from vip.selectedVip.
        plans.getChildAt(1).performClick();
        assertEquals("1 year", vip.selectedVip.mTypeName);
        // One second of looper time lets any posted selection update run before isSelected is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(plans.getChildAt(1).isSelected());
        vip.findViewById(R.id.tv_submit).performClick();
        waitFor("pay request", () -> !sent.isEmpty());
        PayReq pay = (PayReq) sent.get(0);
        // extData carries the trade number of the order the manager created last. That same number
        // is marked paid on the server further down.
        assertEquals(WeiXinManager.lastOutTradeNo, pay.extData);
        assertEquals("Sign=WXPay", pay.packageValue);
        // true means the real SDK accepted the request. That needs the package registered by
        // installWeChat to pass the SDK's checks.
        assertEquals("the SDK sent the pay request", true, accepted.get(0));

        PayResp paid = new PayResp();
        paid.errCode = 0;
        WXPayEntryActivity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        payEntry.onResp(paid);
        ActivityController<VIPPayResultActivity> controller =
                Robolectric.buildActivity(VIPPayResultActivity.class, shadowOf(payEntry).getNextStartedActivity());
        VIPPayResultActivity result = controller.get();
        // The delay is set after get() but before setup(), so the polling started by the
        // activity's lifecycle already uses 100 ms.
        result.pollDelayMillis = 100;
        controller.setup();
        TextView status = result.findViewById(R.id.tv_tips);
        // remainingPolls counts down with each check. Reaching 7 or less shows that several checks
        // ran while the order was still unpaid.
        waitFor("polls while unpaid", () -> result.remainingPolls <= 7);
        assertEquals(UIUtils.getString(R.string.pay_result_checking), status.getText().toString());
        assertFalse(SettingsManager.getInstance().isVip());

        // Marking the order paid in the middle of polling lets the next poll find it and switch
        // the page to success.
        server.markPaid(pay.extData);
        waitFor("success text", () -> UIUtils.getString(R.string.wx_config_succes).equals(status.getText().toString()));
        assertTrue(SettingsManager.getInstance().isVip());
        JSONObject event = SentEvents.named("pay_vip_event").get(0);
        assertEquals("1 year", event.opt("vip_name"));
        assertEquals(9900, event.opt("vip_price"));
    }

    @Test
    public void expiredTokenLogsOutAndAsksToLogInAgain() throws Exception {
        // The token is written both to preferences and to the manager's field, so the app treats
        // the user as logged in with a token the server does not accept.
        SharePrefHelper.getInstance().putString("key_weixin_token", "expired-token");
        WeiXinManager.getInstance().token = "expired-token";
        VIPActivity2 vip = Robolectric.buildActivity(VIPActivity2.class).setup().get();
        RecyclerView plans = vip.findViewById(R.id.rv_vip);
        waitFor("plans", () -> plans.getChildCount() == 3);
        plans.getChildAt(0).performClick();
        vip.findViewById(R.id.tv_submit).performClick();
        // The server's rejection of the token during submit makes the app log the user out.
        waitFor("logged out", () -> !SettingsManager.getInstance().isLogin());
        waitFor("asks to log in", () -> ShadowDialog.getLatestDialog() instanceof GuideWXLoginDialog);
        assertEquals(UIUtils.getString(R.string.please_login_wx), ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());
    }

    /**
     * A WeChat package as the WeChat SDK checks it before it sends a request: its signature, and the
     * entry that takes pay requests.
     */
    private static void installWeChat() throws Exception {
        // The signature value the SDK compares against is read by reflection and given to the
        // installed package, so the SDK's signature check passes.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * Skips the WeChat step by giving the code straight to loginWithServer, then waits for the
     * settings that show the server accepted it.
     */
    public static void login(String code) throws Exception {
        WeiXinManager.getInstance().loginWithServer(code);
        waitFor("settings", () -> SettingsManager.getInstance().settingsData != null);
    }

    public static String order(int planId) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("memberTypeId", planId);
        // The trade number comes from data.outTradeNo in the server's JSON reply; a reply without
        // data makes getJSONObject throw and fails the test.
        return new JSONObject(NetWorKManager.createWxOrder(params)).getJSONObject("data").getString("outTradeNo");
    }

    /**
     * Makes up to 300 rounds, each advancing the main looper by 50 ms and sleeping 10 ms of real
     * time so background threads can run. That is up to 15 s of looper time and at least 3 s of
     * real sleep. The final check asserts with the description as the message.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }
}
