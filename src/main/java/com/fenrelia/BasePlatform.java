package com.fenrelia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The base of every platform: the methods the game calls through KYPlatform, answering "" and
 * doing nothing until a platform overrides them, and the helpers platforms share.
 */
public class BasePlatform {
    /** The game's activity, set by MainNativeActivity before onCreate. */
    public Activity _app;
    protected String serverId = "";
    protected String roleId = "";
    protected String level = "";

    public static void print(String msg) {
        KYPlatform.print(msg);
    }

    public void onApplicationCreate(Application application) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public String initSDK(JSONObject jsonObject) {
        return "";
    }

    public String showLogin(JSONObject jsonObject) {
        return "";
    }

    public String loginOut(JSONObject jsonObject) {
        return "";
    }

    public String hasLoginOut(JSONObject jsonObject) {
        return "";
    }

    public String bindAccount(JSONObject jsonObject) {
        return "";
    }

    public String showPayPage(JSONObject jsonParams) {
        return "";
    }

    /** Keeps roleId from "roleUid" and level from "level"; a missing key keeps the old value. */
    public String sendData(JSONObject params) {
        if (params != null) {
            roleId = params.optString("roleUid", roleId);
            level = params.optString("level", level);
        }
        return "";
    }

    public String getValue(JSONObject jsonObject) {
        return "";
    }

    public String getChannelId(JSONObject jsonObject) {
        return "";
    }

    public String getSDKId() {
        return "";
    }

    public String getSdkSuffix(JSONObject jsonObject) {
        return "";
    }

    public Boolean isDebug() {
        return false;
    }

    public String showTWService(JSONObject jsonObject) {
        return "";
    }

    public String transferAccount(JSONObject params) {
        return "";
    }

    public String webAccount(JSONObject jsonObject) {
        return "";
    }

    public String showTWVIP(JSONObject jsonObject) {
        return "";
    }

    public String showTWFiveStart(JSONObject jsonObject) {
        return "";
    }

    public static String mapToJsonString(HashMap<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /** key=value pairs joined by &. */
    public static String mapToString(HashMap<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** The game's id, shipped in the asset fenreliaId.txt. */
    public int getFenreliaId() {
        return Integer.parseInt(Utils.getTxt("fenreliaId.txt"));
    }

    public String getImei() {
        return Settings.Secure.getString(_app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
