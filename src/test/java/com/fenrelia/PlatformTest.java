package com.fenrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenrelia.union.XQSDKPlatform;
import com.niceplay.authclient_three.NPCallBackKeys;
import com.niceplay.authclient_three.NPPlayGameSDK;
import com.niceplay.niceplaygb.NicePlayGBillingV3;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private static final Set<String> LOGIN_KEYS = Set.of("GameUID", "Token", "Appid", "sdk_id", "gcid", "kcid", "sh_ver", "ky_id", "ky_code");
    private static final String NOT_BOUND = "11048 {\"code\":11048,\"value\":\"0\"}";

    private static Map<String, String> login(String call) {
        assertTrue(call, call.startsWith("11002 "));
        Map<String, String> map = new HashMap<>();
        for (String pair : call.substring(6).split("&")) {
            map.put(pair.split("=")[0], pair.split("=")[1]);
        }
        return map;
    }

    /** showLogin as the game calls it; returns the reported GameUID and clears the calls. */
    private static String signIn(GameHost host) {
        host.calls.clear();
        host.call("showLogin", "{}");
        String uid = login(host.calls.get(0)).get("GameUID");
        host.calls.clear();
        return uid;
    }

    private static JSONObject json(String call) throws Exception {
        return new JSONObject(call.substring(call.indexOf(' ') + 1));
    }

    @Test
    public void gameScreenCreatesThePlatformAndHandsItTheLifecycle() {
        GameHost host = GameHost.start(true);
        assertTrue(KYPlatform.platform instanceof XQSDKPlatform);
        assertSame(host.activity, KYPlatform.platform._app);
        host.controller.pause().stop().destroy();
        assertEquals(List.of("npOnCreate YOUR_APP_ID", "npOnStart YOUR_APP_ID", "npOnResumed", "npOnPaused", "npOnStopped", "npOnDestroyed"),
                GameHost.logs("NPPlayGameSDK").stream().filter(m -> m.startsWith("npOn")).toList());
    }

    @Test
    public void initSdkReportsReadyOnlyOnceTheMicrophoneIsGranted() {
        GameHost host = GameHost.start(false);
        host.call("initSDK", "{}");
        assertTrue(host.calls.isEmpty());
        String[] asked = shadowOf(host.activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), List.of(asked));
        shadowOf(host.activity).grantPermissions(asked);
        host.activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("11000 "), host.calls);
    }

    @Test
    public void valuesComeFromTheShippedConfig() {
        GameHost host = GameHost.start(true);
        assertEquals("{\"value\":\"2001\"}", host.call("getValue", "{\"valueName\":\"sdk_id\"}"));
        assertEquals("{\"value\":\"1001\"}", host.call("getValue", "{\"valueName\":\"kcid\"}"));
        assertEquals("{\"value\":\"1.0.0\"}", host.call("getValue", "{\"valueName\":\"sh_ver\"}"));
        assertEquals("{\"value\":\"1001\"}", host.call("getValue", "{\"valueName\":\"gcid\"}"));
        assertEquals("{\"value\":\"\"}", host.call("getValue", "{\"valueName\":\"game_id\"}"));
        assertEquals("{\"value\":\"3001\"}", host.call("getValue", "{\"valueName\":\"ky_id\"}"));
        assertEquals("", host.call("getValue", "{\"valueName\":\"unknown\"}"));
        assertEquals("{\"value\":\"2001\"}", host.call("getSDKId", null));
        assertEquals("{\"value\":\"0\"}", host.call("getChannelId", "{}"));
        assertEquals("{\"value\":\"9sp\"}", host.call("getSdkSuffix", "{}"));
        assertEquals("true", host.call("isDebug", null));
        assertEquals("true", host.call("hasLoginOut", "{}"));
    }

    @Test
    public void showLoginReportsTheLoginThenTheBindingNoticeAndRepeatsFromCache() {
        GameHost host = GameHost.start(true);
        host.call("showLogin", "{}");
        Map<String, String> login = login(host.calls.get(0));
        assertEquals(LOGIN_KEYS, login.keySet());
        assertEquals(Map.of("Appid", "YOUR_APP_ID", "sdk_id", "2001", "kcid", "1001", "gcid", "1001", "sh_ver", "1.0.0", "ky_id", "3001"),
                Map.of("Appid", login.get("Appid"), "sdk_id", login.get("sdk_id"), "kcid", login.get("kcid"), "gcid", login.get("gcid"),
                        "sh_ver", login.get("sh_ver"), "ky_id", login.get("ky_id")));
        assertEquals(NOT_BOUND, host.calls.get(1));
        List<String> first = List.copyOf(host.calls);
        host.calls.clear();
        host.call("showLogin", null);
        assertEquals(first, host.calls);
    }

    @Test
    public void loginOutSignsInAgainWithAFreshAccount() {
        GameHost host = GameHost.start(true);
        String uid = signIn(host);
        host.call("loginOut", "{}");
        assertNotEquals(uid, login(host.calls.get(0)).get("GameUID"));
    }

    @Test
    public void accountEventsFromTheSdk() throws Exception {
        GameHost host = GameHost.start(true);
        Bundle account = new Bundle();
        account.putString("NPGameUid", "777");
        account.putString("TOKEN", "t7");
        NPPlayGameSDK.getInstance().report(NPCallBackKeys.SwitchAccountSuccess, account);
        assertEquals(LOGIN_KEYS, login(host.calls.get(0)).keySet());
        assertEquals("777", login(host.calls.get(0)).get("GameUID"));
        assertEquals(List.of(NOT_BOUND, "11008 "), host.calls.subList(1, 3));
        host.calls.clear();
        NPPlayGameSDK.getInstance().report(NPCallBackKeys.SwitchAccountSuccess, account);
        NPPlayGameSDK.getInstance().report(NPCallBackKeys.SwitchAccountError, new Bundle());
        assertEquals(List.of("11008 ", "11009 "), host.calls);

        host.calls.clear();
        host.call("bindAccount", "{}");
        assertTrue(host.calls.isEmpty());
        host.call("showLogin", "{}");
        String uid = login(host.calls.get(0)).get("GameUID");
        assertEquals(1, host.calls.size());

        host.calls.clear();
        host.call("transferAccount", "{\"roleName\":\"hero\"}");
        assertTrue(host.calls.isEmpty());
        host.call("transferAccount", "{\"roleName\":\"hero\",\"level\":\"3\"}");
        JSONObject transfer = json(host.calls.get(0));
        assertEquals(11044, transfer.getInt("code"));
        assertEquals(1, transfer.getInt("status"));
        assertNotEquals(uid, transfer.getString("NPGameUID"));
        assertEquals(signIn(host), transfer.getString("NPGameUID"));
    }

    @Test
    public void payPageStartsBillingAndReportsItsResult() {
        GameHost host = GameHost.start(true);
        String uid = signIn(host);
        String pay = "{\"serverId\":\"s1\",\"serverName\":\"S\",\"roleUid\":\"r1\",\"roleName\":\"hero\",\"productId\":\"p1\","
                + "\"productName\":\"gems\",\"productNum\":\"60\",\"exchange\":\"10\",\"payInfo\":\"i\",\"payMoney\":\"300\","
                + "\"orderId\":\"o1\",\"level\":\"5\",\"vipLevel\":\"1\"%s}";
        host.call("showPayPage", String.format(pay, ""));
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());

        host.call("showPayPage", String.format(pay, ",\"shortAccount\":\"a\""));
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(NicePlayGBillingV3.GBilling_REQUEST, started.requestCode);
        Bundle extras = started.intent.getExtras();
        assertEquals(List.of("p1", uid, "s1", "r1", "o1", "YOUR_APP_ID"), List.of(extras.getString(NicePlayGBillingV3.ItemID),
                extras.getString(NicePlayGBillingV3.User_ID_9s), extras.getString(NicePlayGBillingV3.Server),
                extras.getString(NicePlayGBillingV3.Role), extras.getString(NicePlayGBillingV3.Order), extras.getString(NicePlayGBillingV3.APPID)));

        Activity billing = Robolectric.buildActivity(NicePlayGBillingV3.class, started.intent).setup().get();
        shadowOf(host.activity).receiveResult(started.intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        assertEquals(List.of("11007 "), host.calls);
        host.calls.clear();
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(NicePlayGBillingV3.code, 1));
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(NicePlayGBillingV3.code, -11));
        assertEquals(List.of("11005 ", "11007 ", NOT_BOUND), host.calls);
    }

    @Test
    public void sendDataKeepsTheRoleAndLogsTheEventOfEachType() {
        GameHost host = GameHost.start(true);
        String[][] cases = {
                {"enterGameServer", "EventGameStart ", "ServerID=s1"}, {"createRoleBegin", "EventRoleCreate ", "Type=0"},
                {"createRole", "EventRoleCreate ", "Type=1"}, {"createRoleFirst", "EventRoleCreate ", "Type=2"},
                {"levelChange", "EventGetLevel ", "Amount=5"}, {"rechargeReturn", "EventGetStoreCoin 300 ", "Amount=60"},
                {"dailyCheck", "EventDailyCheck ", "Amount=1"}, {"firstRechargeReturn", "EventFirstPay 300 ", "Currency=TWD"},
                {"finishNewbieTask", "EventMission ", "MID=t1"}, {"receiveNewbieTask", "EventMission ", "Status=0"},
                {"finishCommonlyTask", "EventMission ", "Status=1"}, {"receiveCommonlyTask", "EventMission ", "Type=1"}};
        for (String[] c : cases) {
            host.call("sendData", "{\"type\":\"" + c[0] + "\",\"serverId\":\"s1\",\"roleUid\":\"r1\",\"level\":\"5\","
                    + "\"payMoney\":\"300\",\"productNum\":\"60\",\"taskId\":\"t1\"}");
            List<String> events = GameHost.logs("NicePlayEvent");
            String last = events.get(events.size() - 1);
            assertTrue(c[0] + ": " + last, last.startsWith(c[1]) && last.contains(c[2]));
        }
        assertTrue(GameHost.logs("NPPlayGameSDK").contains("setToolListInfo r1 s1"));
        host.call("sendData", "{\"type\":\"levelChange\"}");
        List<String> events = GameHost.logs("NicePlayEvent");
        assertTrue(events.get(events.size() - 1).contains("Amount=5"));
        host.call("sendData", "{\"type\":\"rechargeReturn\",\"payMoney\":\"300.00\",\"productNum\":\"60\"}");
        events = GameHost.logs("NicePlayEvent");
        assertTrue(events.get(events.size() - 1).startsWith("EventGetStoreCoin 300 "));
    }

    @Test
    public void publisherServiceScreens() throws Exception {
        GameHost host = GameHost.start(true);
        signIn(host);
        host.call("webAccount", "{}");
        host.call("showTWLoginInGame", null);
        assertEquals(List.of(NOT_BOUND, NOT_BOUND), host.calls);
        assertEquals("尚未綁定GOOGLE，請至設定綁定GOOGLE。", ShadowToast.getTextOfLatestToast());

        host.call("bindAccount", "{}");
        String uid = signIn(host);
        host.call("webAccount", "{}");
        JSONObject web = json(host.calls.get(0));
        assertEquals(List.of(11046, "1", uid), List.of(web.getInt("code"), web.getString("status"), web.getString("account")));

        host.call("showTWVIP", "{}");
        assertEquals(-1, json(host.calls.get(1)).getInt("value"));
        host.call("showTWFiveStart", "{}");
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        JSONObject rate = json(host.calls.get(2));
        assertEquals(List.of(11047, 1, 5), List.of(rate.getInt("code"), rate.getInt("status"), rate.getInt("select")));

        host.call("sendData", "{\"serverId\":\"s1\",\"roleUid\":\"r1\"}");
        host.call("showTWService", "{}");
        assertTrue(GameHost.logs("NPPlayGameSDK").contains("showCustomerService YOUR_APP_ID s1 r1 1"));
    }
}
