/*
 * Connects the base platform hooks to the NicePlay game SDK and reports results back to the game
 * as numbered callbacks through KYPlatform.callback and callbackjson. onApplicationCreate must run
 * first, because it sets npPlayGameSDK and every lifecycle override calls that field without a
 * null check. onCreate then reads the channel and SDK id text files and registers the listener
 * that turns sign-in, switch, transfer and binding events into the loginParams map and the
 * loginRet string. Login replies are gated by loginRet, isLogin and isShowLogin, which the
 * listener, showLogin, loginOut and bindAccount share. Most entry points post their SDK work to
 * the main thread with Utils.runOnMain and return the base class result at once, so the game
 * receives the real answer later through a callback.
 */
package com.fenrelia.qudao_ft;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.fenrelia.BasePlatform;
import com.fenrelia.KYPlatform;
import com.fenrelia.PermissionUtil;
import com.fenrelia.Utils;
import com.niceplay.auth.util.NPGameLog;
import com.niceplay.authclient_three.NPCallBackKeys;
import com.niceplay.authclient_three.NPPlayGameKeys;
import com.niceplay.authclient_three.NPPlayGameSDK;
import com.niceplay.niceplayevent.NicePlayEvent;
import com.niceplay.niceplayfivestarrate.NPRateBuilder;
import com.niceplay.niceplaygb.NicePlayGBillingV3;
import com.niceplay.niceplaytoollist.NPToolList;
import com.niceplay.niceplaytoollist.NicePlayToolKeys;
import com.niceplay.toollist_three.tool.OnToollistVIPListener;
import com.niceplay.vip_three.NPVIPDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XQSDKPlatform extends BasePlatform {
    /**
     * Used as the log tag only by the Log calls in sendData; print goes through the base class
     * instead.
     */
    private static final String TAG = "SEND_DATA";

    /**
     * Assigned once in onApplicationCreate. showLogin and sendData fetch the same SDK again
     * through NPPlayGameSDK.getInstance instead of using this field.
     */
    private NPPlayGameSDK npPlayGameSDK;

    /**
     * Passed to npOnStart, npOnCreate, customer service, the five-star dialog, the tool list and
     * the billing bundle, so all of these share one app id.
     */
    private String appid = "YOUR_APP_ID";//目前查看遊戲的appid

//  正式apikey
    private String apikey = "YOUR_API_KEY";

    /**
     * Put into the billing bundle as the public key for every purchase that showPayPage starts.
     */
    private String base64 = "YOUR_BASE64_PUBLIC_KEY"; //Google Play 帳戶的 base64 公鑰

    /**
     * GameUID and GameToken are overwritten by every sign-in, switch, transfer or binding event.
     * GameUID stays null until the first such event, and showPayPage passes it to billing as the
     * user id as it stands.
     */
    private String GameUID;

    private String GameToken;

    /**
     * Holds the mapToString form of loginParams. It is null before the first sign-in and "" after
     * loginOut, and showLogin treats both values as not logged in.
     */
    private String loginRet;

    /**
     * Set true by each login-type event; only bindAccount sets it back to false.
     */
    private boolean isLogin;

    /**
     * Gate that lets chkLoginComplete send 11002 at most once per showLogin request. It starts
     * true, so a sign-in that arrives before the game calls showLogin is still reported.
     */
    private boolean isShowLogin = true;
    /**
     * Reused across events; each event rewrites the same nine keys, so no value from an earlier
     * account survives under those keys.
     */
    private HashMap<String,Object> loginParams = null;
    /**
     * Replaced with a new Bundle for every event in sendData before it is logged, so no keys carry
     * over between events.
     */
    private Bundle parameters;
    /**
     * Created in onCreate; every event branch in sendData dereferences it.
     */
    private NicePlayEvent mLogger;  //统计事件的辅助类
    /**
     * Read from the SDK bundle on sign-in and binding events; when false, chkLoginComplete and the
     * binding branch send the 11048 notice.
     */
    private boolean isGooglePlayBinding;  //谷歌是否绑定了
    /**
     * Filled from sdkidConfig.txt in onCreate; before that getSDKId and getValue return the
     * initial "".
     */
    private String sdk_idConfig = "";  //省赚stdk id
    private String versionName = "";  //版本名称
    /**
     * Read from sdkchannelId.txt in onCreate and sent under the key kcid.
     */
    private String sdk_channelId;  //渠道id，从文件中获取
    /**
     * Copied from sdk_channelId in onCreate, so gcid and kcid carry the same value.
     */
    private String sdk_gcid = "";  //渠基础渠道
    /**
     * Only callInit changes these to their completed state; nothing in this class reads
     * _initComplete except the log in chkComplete.
     */
    private Boolean _initComplete = false;
    /**
     * initSDK sets this to true and nothing changes it before the check that follows, so that
     * method always posts callInit.
     */
    private Boolean _initFailed = false;
    private Boolean _needInited = false;
    /**
     * Reused for every 11048 notice; it always holds the same two entries, so the JSON sent is
     * always the same.
     */
    private HashMap<String,Object> isBindingParams = new HashMap<>(); //是否绑定google账号返回值
    /**
     * Holds only the key "value", which getValue overwrites on every successful lookup.
     */
    private HashMap<String,Object> mGetValueParams = new HashMap<>(); //事件回调的返回值

    public XQSDKPlatform(){
        // loginParams must exist before any SDK event, because the listener puts into it without a
        // null check.
        loginParams = new HashMap<>();
    }

    /**
     * Ignores its argument and always answers with the JSON of a map whose value is "0".
     */
    @Override
    public String getChannelId(JSONObject jsonObject) {
        print("#getChannelId");
        HashMap<String,Object> idParams = new HashMap<>();
        idParams.put("value","0");
        return mapToJsonString(idParams);
    }

    /**
     * Wraps sdk_idConfig as {"value": ...}; it gives "" if called before onCreate has read the
     * file.
     */
    @Override
    public String getSDKId() {
        print("#sdkid" + sdk_idConfig);
        HashMap<String,Object> sdkIdParams = new HashMap<>();
        sdkIdParams.put("value",sdk_idConfig);
        return mapToJsonString(sdkIdParams);
    }

    /**
     * Always true, whatever the build.
     */
    @Override
    public Boolean isDebug() {
        return true;
    }

    /**
     * Ignores its argument and returns a fixed suffix wrapped as {"value": ...}.
     */
    @Override
    public String getSdkSuffix(JSONObject jsonObject){
        print("#getSdkSuffix");
        HashMap<String,Object> idParams = new HashMap<>();
        idParams.put("value","9sp");
        return mapToJsonString(idParams);
    }
    /**
     * Runs before onCreate. It sets up the AppsFlyer event SDK for the whole application, switches
     * on debug logging and SSL, and stores the SDK instance that later calls depend on.
     */
    @Override
    public void onApplicationCreate(Application application) {
        print("###onApplicationCreate");
        super.onApplicationCreate(application);
        /************* 加入統計資料事件 *************/
        NicePlayEvent.initAppsFlyerSDK(application);
        /**************************************************************/
        AppsFlyerLib.getInstance().setDebugLog(true);
        NPGameLog.setDebugMode(true);

        // set SSL
        NPPlayGameSDK.setSSL(true);
        npPlayGameSDK = NPPlayGameSDK.getInstance();
    }

    /**
     * 检查权限
     */
    private void checkPer() {
        print("#checkPer");
        // The shared index is reset before each check, so a repeated initSDK starts the permission
        // walk from index 0 again.
        PermissionUtil.currentPermissionIndex = 0;
        PermissionUtil.checkPer(_app, new PermissionUtil.RequestPermissionSuccess() {
            @Override
            public void onSuccess() {
                BasePlatform.print("#checkPer:::success");
                // 11000 is sent only after the permission check reports success; if it never
                // succeeds, the game gets no init reply from this path.
                KYPlatform.callback(11000, "");
            }
        });
    }

    /**
     * Sets the flags, runs chkComplete, and, because _initFailed is still true at the check,
     * always posts callInit to the main thread. It returns the base result before callInit has
     * run.
     */
    @Override
    public String initSDK(JSONObject jsonObject) {
        // 调用此函数,代表已经请求了初始化
        _needInited = true;
        _initFailed = true;
        chkComplete();
        if (_initFailed) {
            Utils.runOnMain(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    callInit();
                    return false;
                }
            });
        }
        return super.initSDK(jsonObject);
    }

    /**
     * Runs on the main thread, some time after initSDK has already returned.
     */
    private void callInit() {
        _initFailed = false;
        _initComplete = true;
    }
    /**
     * On API 23 (M) or later, 11000 waits for the runtime permission check. Below that it is sent
     * at once. The log shows _initComplete as false on a first initSDK call, because callInit is
     * still queued at that point.
     */
    private void chkComplete(){
        print("#chkComplete" + _initComplete.toString() + "," + _needInited.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPer();
        } else {
            print("#chkComplete:::success");
            KYPlatform.callback(11000, "");
        }
    }

    /**
     * 登录回调
     */
    private void chkLoginComplete(){
        // Both flags are needed. Example: a sign-in event sets isLogin while showLogin has left
        // isShowLogin true, so 11002 is sent and the gate closes. A second sign-in event then
        // sends nothing until showLogin opens the gate again.
        if (isLogin && isShowLogin) {
            print("###chkLoginComplete" + loginRet);
            KYPlatform.callback(11002, loginRet);
            isShowLogin = false;
            print("###isGooglePlayBinding:" + isGooglePlayBinding);
            //通知用户绑定谷歌
            if(!isGooglePlayBinding) {
                // The binding notice goes out only in this branch, so an unbound account gets no
                // 11048 from here while the gate is closed.
                noticeGameNotBindGoogle();
            }
        }
    }

    /**
     * onDestroy, onPause, onResume, onStart and onStop forward each activity lifecycle step to the
     * SDK after the base class handles it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        npPlayGameSDK.npOnDestroyed(_app);
    }

    @Override
    public void onPause() {
        super.onPause();
        npPlayGameSDK.npOnPaused(_app);
    }

    @Override
    public void onResume() {
        super.onResume();
        npPlayGameSDK.npOnResumed(_app);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike the other lifecycle calls, start passes the app id and key as well, with null as
        // its last argument.
        npPlayGameSDK.npOnStart(_app,appid,apikey,null);
    }

    @Override
    public void onStop() {
        super.onStop();
        npPlayGameSDK.npOnStopped(_app);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置SDK使用的语言
        npPlayGameSDK.settingLanguage(_app, 1);
        // Runs before the service listener is registered below, so no SDK event is handled by this
        // class until onCreate reaches setPlayGameServiceListener.
        npPlayGameSDK.npOnCreate(_app, appid, apikey , savedInstanceState);

        //获取txt文件下的渠道id和sdk id
        sdk_channelId = Utils.getTxt("sdkchannelId.txt");
        sdk_idConfig = Utils.getTxt("sdkidConfig.txt");
        //获取版本名
        try {
            // getVersionName returns JSON, and only its "value" field is kept. If parsing fails,
            // versionName stays "" and sh_ver is sent empty.
            versionName = new JSONObject(Utils.getVersionName()).getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //先暂定为kcid
        sdk_gcid = sdk_channelId;
        //实例化统计事件
        mLogger = new NicePlayEvent(_app);
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(_app.getApplication());
        npPlayGameSDK.setPlayGameServiceListener(new NPPlayGameSDK.onNPServiceListener() {
            @Override
            public void event(String tag, int callbackTagCode, String message, Bundle bundle) {
                // valueOf turns the int code into an enum value; codes with no case here are
                // ignored.
                switch (NPCallBackKeys.valueOf(callbackTagCode)) {
                    // Builds the login string and calls chkLoginComplete, which sends 11002 only
                    // if a showLogin request is pending and may send the 11048 binding notice.
                    case NPSignInSuccess:
                        GameUID = bundle.getString(NPPlayGameKeys.NPGameUid.toString());
                        GameToken = bundle.getString(NPPlayGameKeys.TOKEN.toString());
                        isGooglePlayBinding = bundle.getBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString());
                        loginParams.put("GameUID",GameUID);
                        loginParams.put("Token",GameToken);
                        loginParams.put("Appid",appid);
                        loginParams.put("sdk_id",sdk_idConfig);
                        loginParams.put("gcid",sdk_gcid);
                        loginParams.put("kcid",sdk_channelId);
                        loginParams.put("sh_ver",versionName);
                        // ky_id is turned into a string by concatenation, while ky_code is stored
                        // as whatever getImei returns.
                        loginParams.put("ky_id",getFenreliaId() + "");
                        loginParams.put("ky_code",getImei());
                        loginRet = mapToString(loginParams);

                        print("###login:" + loginRet);
                        print("###isGooglePlayBinding:" + isGooglePlayBinding);
                        isLogin = true;
                        chkLoginComplete();

                        break;
                    // Handled like NPSignInSuccess. The icon URL and display name are read but not
                    // kept.
                    case GooglePlaySignInSuccess:
                        bundle.getString(NPPlayGameKeys.ICONIMAGEURL.toString());
                        bundle.getString(NPPlayGameKeys.DISPLAYNAME.toString());
                        GameUID = bundle.getString(NPPlayGameKeys.NPGameUid.toString());
                        GameToken = bundle.getString(NPPlayGameKeys.TOKEN.toString());
                        isGooglePlayBinding = bundle.getBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString());
                        loginParams.put("GameUID",GameUID);
                        loginParams.put("Token",GameToken);
                        loginParams.put("Appid",appid);
                        loginParams.put("sdk_id",sdk_idConfig);
                        loginParams.put("gcid",sdk_gcid);
                        loginParams.put("kcid",sdk_channelId);
                        loginParams.put("sh_ver",versionName);
                        loginParams.put("ky_id",getFenreliaId() + "");
                        loginParams.put("ky_code",getImei());
                        loginRet = mapToString(loginParams);

                        print("###login:" + loginRet);
                        print("###isGooglePlayBinding:" + isGooglePlayBinding);
                        isLogin = true;
                        chkLoginComplete();
                        break;
                    // isGooglePlayBinding is not refreshed here, so chkLoginComplete uses the
                    // value from the last event that set it. 11002 goes out only if showLogin was
                    // pending, 11008 always follows, and isShowLogin is closed either way.
                    case SwitchAccountSuccess:
                        GameUID = bundle.getString(NPPlayGameKeys.NPGameUid.toString());
                        GameToken = bundle.getString(NPPlayGameKeys.TOKEN.toString());
                        loginParams.put("GameUID",GameUID);
                        loginParams.put("Token",GameToken);
                        loginParams.put("Appid",appid);
                        loginParams.put("sdk_id",sdk_idConfig);
                        loginParams.put("gcid",sdk_gcid);
                        loginParams.put("kcid",sdk_channelId);
                        loginParams.put("sh_ver",versionName);
                        loginParams.put("ky_id",getFenreliaId() + "");
                        loginParams.put("ky_code",getImei());
                        loginRet = mapToString(loginParams);

                        print("###SwitchAccountSuccess:" + loginRet);
                        isLogin = true;
                        chkLoginComplete();
                        KYPlatform.callback(11008,"");

                        isShowLogin = false;

                        break;
                    // Only 11009 is sent; login state and loginRet keep their previous values.
                    case SwitchAccountError:
                        KYPlatform.callback(11009,"");
                        break;
                    // The 11044 message carries the GameUID the account moved to. loginParams and
                    // loginRet are not rebuilt here; the binding that follows rebuilds them.
                    case AccountTransferSuccess:
                        GameUID = bundle.getString(NPPlayGameKeys.NPGameUid.toString());
                        GameToken = bundle.getString(NPPlayGameKeys.TOKEN.toString());
                        HashMap<String,Object> isTransferSuccessParams = new HashMap<>();
                        isTransferSuccessParams.put("code",11044);
                        isTransferSuccessParams.put("status",1);
                        isTransferSuccessParams.put("NPGameUID",GameUID);

                        // Produces JSON carrying code 11044, status 1 and the NPGameUID. The
                        // switch-and-bind dialog then opens, which leads on to the binding event.
                        String transferSuccessJson = mapToJsonString(isTransferSuccessParams);
                        KYPlatform.callbackjson(transferSuccessJson);

                        npPlayGameSDK.showSwitchAndBindDialog();
                        break;
                    // isGooglePlayBinding is refreshed from this bundle before chkLoginComplete, so
                    // both binding checks see the value from this event.
                    case BindindSuccess:
                        GameUID = bundle.getString(NPPlayGameKeys.NPGameUid.toString());
                        GameToken = bundle.getString(NPPlayGameKeys.TOKEN.toString());
                        loginParams.put("GameUID",GameUID);
                        loginParams.put("Token",GameToken);
                        loginParams.put("Appid",appid);
                        loginParams.put("sdk_id",sdk_idConfig);
                        loginParams.put("gcid",sdk_gcid);
                        loginParams.put("kcid",sdk_channelId);
                        loginParams.put("sh_ver",versionName);
                        loginParams.put("ky_id",getFenreliaId() + "");
                        loginParams.put("ky_code",getImei());
                        loginRet = mapToString(loginParams);
                        print("###BindindSuccess:" + loginRet);
                        isLogin = true;
                        isGooglePlayBinding = bundle.getBoolean(NPPlayGameKeys.IsGooglePlayBinding.toString());
                        chkLoginComplete();
                        //通知用户绑定谷歌
                        if(!isGooglePlayBinding) {
                            noticeGameNotBindGoogle();
                        }
                        break;
                }
            }
        });

        // 設定 NicePlay Toollist Vip Event 查看 vip資訊
        npPlayGameSDK.setToollistVIPListener(new OnToollistVIPListener() {
            @Override
            public void onEvent(int code, String message) {
            }
        });
    }

    /**
     * Opens the gate first. With no stored login string it asks the SDK to refresh the token and
     * sends nothing, so 11002 waits for a later listener event. Otherwise it replays loginRet,
     * which happens only while isLogin is true.
     */
    @Override
    public String showLogin(JSONObject jsonObject) {
        print("###showLogin");
        isShowLogin = true;
        if(loginRet == null || "".equals(loginRet)){
            NPPlayGameSDK.getInstance().refreshToken();
        }else{
            chkLoginComplete();
        }
        return super.showLogin(jsonObject);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The permission helper and the SDK see every activity result. Only GBilling_REQUEST
        // results are read here, and data with its extras is expected to be non-null for them.
        super.onActivityResult(requestCode, resultCode, data);
        PermissionUtil.onActivityResult(requestCode);

        npPlayGameSDK.onActivityResult(requestCode,resultCode,data);
        int ret = 0;
        // FOR Google Billing
        if (requestCode == NicePlayGBillingV3.GBilling_REQUEST) {
            ret = data.getExtras().getInt(NicePlayGBillingV3.code);
            // Code 1 sends 11005 and any other code sends 11007. For example, -11 sends 11007 and
            // then the 11048 binding notice below it.
            if (ret == 1) {
                data.getExtras().getString(NicePlayGBillingV3.Tradeid);
                KYPlatform.callback(11005,"");
            } else {
                KYPlatform.callback(11007,"");
            }
            //付费返回-11，需重新绑定google账号
            if(ret == -11){
                noticeGameNotBindGoogle();
            }
        }
    }

    /**
     * Sends the fixed JSON with code 11048 and value "0".
     */
    private void noticeGameNotBindGoogle(){
        isBindingParams.put("code",11048);
        isBindingParams.put("value","0");
        String isBindingJson = mapToJsonString(isBindingParams);
        KYPlatform.callbackjson(isBindingJson);
    }

    /**
     * Logs out of the SDK and clears loginRet, so the showLogin call below opens the gate and
     * takes the refreshToken branch. The next sign-in event can then report 11002 at once.
     */
    @Override
    public String loginOut(JSONObject jsonObject) {
        print("###loginOut");
        npPlayGameSDK.npLogout();
        loginRet = "";
        showLogin(null);
        return super.loginOut(jsonObject);
    }

    /**
     * Runs on the main thread. Both flags are cleared, so the binding event's chkLoginComplete
     * sends no 11002 unless showLogin is called again, and a showLogin call before that event does
     * not replay the old loginRet. It returns "" rather than the base result.
     */
    @Override
    public String bindAccount(JSONObject jsonObject) {
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                print("###bindAccount");
                isLogin = false;
                isShowLogin = false;
                //切換并綁定帳號
                npPlayGameSDK.showSwitchAndBindDialog();
                return false;
            }
        });
        return "";
    }

    @Override
    public String showTWService(JSONObject jsonObject) {
        print("###showTWService");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // serverId and roleId are inherited fields; sendData sets serverId, so customer
                // service shows whatever server was last reported.
                npPlayGameSDK.showCustomerService(appid, serverId, roleId, 1);

                return false;
            }
        });
        return super.showTWService(jsonObject);
    }

    /**
     * roleName and level must both be present in params. A missing key throws, the catch only
     * prints a stack trace, the dialog stays closed and the game gets no reply.
     */
    @Override
    public String transferAccount(final JSONObject params) {
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    String roleName = params.getString("roleName");
                    String level = params.getString("level");
                    print("transferAccount roleName:" + roleName + "level:" +level);
                    npPlayGameSDK.showTransferCustomDialog(roleName,level);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
        return super.transferAccount(params);
    }

    //获取webaccount
    @Override
    public String webAccount(JSONObject jsonObject) {
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Code 1 fills account and password from the bundle. -11 sends only the 11048
                // notice and returns without 11046. Any other code sends 11046 with empty
                // credentials, for example -1 gives status "-1" with account "" and password "".
                new NPToolList().getWebAccountLogin(_app, appid, apikey, new NPToolList.onToolListListener() {

                    @Override
                    public void onEvent(int code, String status, Bundle bundle) {
                        String account = "",password = "";
                        //获取经过登录后的帐密
                        switch (code) {
                            case 1://有郵箱帳號
                                 account = bundle.getString(NicePlayToolKeys.Account.toString());
                                 password = bundle.getString(NicePlayToolKeys.Password.toString());
                                break;
                            case -1:
                                break;
                            case -11://尚未綁定google
                                //通知用户绑定谷歌
                                noticeGameNotBindGoogle();
                                return;
                            default:
                                break;
                        }
                        HashMap<String,Object> webAccountParams = new HashMap<>();
                        // Here code and status are stored as strings, while the other callbackjson
                        // messages in this class store their code as an int.
                        webAccountParams.put("code","11046");
                        webAccountParams.put("status",code + "");
                        webAccountParams.put("account",account);
                        webAccountParams.put("password",password);
                        webAccountParams.put("message",status);

                        String webAccountJson = mapToJsonString(webAccountParams);
                        KYPlatform.callbackjson(webAccountJson);
                    }
                });
                return false;
            }
        });
        return super.webAccount(jsonObject);
    }

    @Override
    public String showTWVIP(JSONObject jsonObject) {
        print("###showTWVIP");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The VIP dialog opens in landscape, and its status is forwarded unchanged as the
                // value of an 11045 message.
                npPlayGameSDK.showVIPDialog(_app, NPVIPDialog.NP_LANDSCAPE_ORIENTATION, new NPVIPDialog.OnVIPBindingListener() {
                    @Override
                    public void onEvent(int status, String message) {
                        HashMap<String,Object> showTWVIPParams = new HashMap<>();
                        showTWVIPParams.put("code",11045);
                        showTWVIPParams.put("value",status);
                        String showTWVIPJson = mapToJsonString(showTWVIPParams);
                        KYPlatform.callbackjson(showTWVIPJson);
                    }
                });
                return false;
            }
        });
        return super.showTWVIP(jsonObject);
    }

    @Override
    public String showTWFiveStart(JSONObject jsonObject) {
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Uses the inherited serverId and roleId as they stand when the posted message
                // runs; each choice is reported as 11047, with rinkStatus sent under the key
                // select.
                NPRateBuilder npRateBuilder = new NPRateBuilder(_app, 0, appid, serverId, roleId);
                npRateBuilder.setFiveStarDialogListener(new NPRateBuilder.OnFiveStarDialogListener() {
                    @Override
                    public void onEvent(int status, int rinkStatus, String message) {
                        HashMap<String,Object> fiveStartParams = new HashMap<>();
                        fiveStartParams.put("code",11047);
                        fiveStartParams.put("status",status);
                        fiveStartParams.put("select",rinkStatus);
                        fiveStartParams.put("message",message);
                        String fiveStartJson = mapToJsonString(fiveStartParams);
                        KYPlatform.callbackjson(fiveStartJson);
                    }
                });
                npRateBuilder.create().show();
                return false;
            }
        });
        return super.showTWFiveStart(jsonObject);
    }

    /**
     * Not an override. It calls the SDK on the caller's thread without posting to the main thread
     * and returns "" at once. Of its results, only -11 reaches the game, through the 11048 notice;
     * the other outcomes show only a toast.
     */
    public String showTWLoginInGame() {
        npPlayGameSDK.getWebAccountLogin(_app, new NPPlayGameSDK.onWebAccountLoginListener() {
            @Override
            public void event(int status, String message, Bundle bundle) {
                //透過綁定google帳號可以獲得帳號與密碼
                String account = "", password = "";
                switch (status) {
                    case 1://有郵箱帳號
                        // The literal keys "Account" and "PassWord" are used here, not the
                        // NicePlayToolKeys names used in webAccount.
                        account = bundle.getString("Account");
                        password = bundle.getString("PassWord");

                        break;
                    case -1:
                        Toast.makeText(_app, "獲取失敗", Toast.LENGTH_SHORT).show();
                        break;
                    case -11://尚未綁定google
                        //通知用户绑定谷歌
                        noticeGameNotBindGoogle();
                        Toast.makeText(_app, "尚未綁定GOOGLE，請至設定綁定GOOGLE。", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(_app, "Error", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        return "";
    }

    /**
     * Every key in the block below must be present, because getString throws on a missing one and
     * the catch drops the whole payment with only a stack trace. The billing activity is started
     * from a second posted message.
     */
    @Override
    public String showPayPage(final JSONObject jsonParams) {
        print("#showPayPage");
        Utils.runOnMain(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    // This local serverId hides the inherited field, so billing gets the server
                    // named in this request.
                    String serverId = jsonParams.getString("serverId");
                    String serverName = jsonParams.getString("serverName");
                    String roleUid = jsonParams.getString("roleUid");
                    String roleName = jsonParams.getString("roleName");
                    final String productId = jsonParams.getString("productId");
                    String productName = jsonParams.getString("productName");

                    String productNum = jsonParams.getString("productNum");
                    String exchange = jsonParams.getString("exchange");//比例
                    String payInfo = jsonParams.getString("payInfo");
                    String payMoney = jsonParams.getString("payMoney");
                    String orderId = jsonParams.getString("orderId");
                    String level = jsonParams.getString("level");
                    String vipLevel = jsonParams.getString("vipLevel");
                    String shortAccount = jsonParams.getString("shortAccount");

                    print("#showPayPage productId:" + productId);
                    Utils.runOnMain(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            print("###click pay");
                            Intent gBillingIntent = new Intent(_app, NicePlayGBillingV3.class);
                            final Bundle gBillingBundle = new Bundle();
                            gBillingBundle.putString(NicePlayGBillingV3.base64EncodedPublicKey, base64);
                            gBillingBundle.putString(NicePlayGBillingV3.ItemID, productId);
                            // GameUID is null if no login event has arrived yet, and it is passed
                            // to billing as it stands.
                            gBillingBundle.putString(NicePlayGBillingV3.User_ID_9s, GameUID);
                            gBillingBundle.putString(NicePlayGBillingV3.Server, serverId);
                            gBillingBundle.putBoolean(NicePlayGBillingV3.DebugMode, true);
                            gBillingBundle.putString(NicePlayGBillingV3.APPID, appid);
                            gBillingBundle.putString(NicePlayGBillingV3.Role, roleUid);

                            // 傳入特定訂單編號
                            gBillingBundle.putString(NicePlayGBillingV3.Order,orderId);

                            gBillingIntent.putExtras(gBillingBundle);
                            // The result comes back through onActivityResult under
                            // GBilling_REQUEST, where it is turned into 11005 or 11007.
                            _app.startActivityForResult(gBillingIntent, NicePlayGBillingV3.GBilling_REQUEST);

                            return false;
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        return super.showPayPage(jsonParams);
    }

    /**
     * The base result is computed first and returned unchanged. serverId is updated right away,
     * and a missing key keeps the previous value. The event switch runs later on the main thread
     * and reads serverId and the other fields as they stand then.
     */
    @Override
    public String sendData(final JSONObject params) {
        //游戏信息
        String res = super.sendData(params);
        if (params != null) {
            try {
                serverId = params.getString("serverId");
            }catch (JSONException e){
                Log.i(TAG, "sendData: error serverId");
            }

            try {
                // With no "type" key nothing is posted, but serverId has already been updated
                // above.
                final String callFunc = params.getString("type");
                Utils.runOnMain(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        switch (callFunc){
                            case "enterGameServer":
                                //打开游户工具列表
                                NPPlayGameSDK.getInstance().setToolListInfo(roleId,serverId);
                                parameters = new Bundle();
                                parameters.putString("ServerID", serverId);
                                mLogger.logEvent("EventGameStart", parameters);
                            break;
                            case "createRoleBegin":
                                parameters = new Bundle();
                                parameters.putString("Type", "0");
                                parameters.putString("ServerID", serverId);
                                mLogger.logEvent("EventRoleCreate", parameters);
                            break;
                            case "createRole":
                                parameters = new Bundle();
                                parameters.putString("Type", "1");
                                parameters.putString("ServerID", serverId);
                                mLogger.logEvent("EventRoleCreate", parameters);
                            break;
                            case "createRoleFirst":
                                parameters = new Bundle();
                                parameters.putString("Type", "2");
                                parameters.putString("ServerID", serverId);
                                mLogger.logEvent("EventRoleCreate", parameters);
                            break;
                            case "levelChange":
                                parameters = new Bundle();
                                parameters.putString("Type", "0");
                                // level here is the inherited field, not a key of params.
                                parameters.putString("Amount", level);
                                mLogger.logEvent("EventGetLevel", parameters);
                                break;
                            case "rechargeReturn":
                                try {
                                    // payMoney and productNum are both required; if either is
                                    // missing, the catch logs the params and no purchase event is
                                    // logged.
                                    String payMoney = params.getString("payMoney");
                                    String orderAmount = params.getString("productNum");
                                    parameters = new Bundle();
                                    parameters.putString("Type", "1");
                                    parameters.putString("Amount", orderAmount);
                                    parameters.putString("Currency", "TWD");
                                    // payMoney may be a whole or a decimal amount; the event takes
                                    // its whole part, for example "300.00" gives 300. productNum is
                                    // passed as Amount unchanged, as a string.
                                    mLogger.logEvent("EventGetStoreCoin", Double.valueOf(payMoney).intValue(), parameters);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                    Log.e(TAG, "handleMessage: 解析格式不对:"+String.valueOf(params));
                                }
                                break;
                            case "dailyCheck":
                                parameters = new Bundle();
                                parameters.putString("Amount", "1");
                                mLogger.logEvent("EventDailyCheck", parameters);
                                break;
                            case "firstRechargeReturn":
                                try {
                                    String payMoney = params.getString("payMoney");
                                    String orderAmount = params.getString("productNum");
                                    parameters = new Bundle();
                                    parameters.putString("Currency", "TWD");
                                    parameters.putString("Amount", orderAmount);
                                    // Like rechargeReturn it uses the whole part of payMoney, for
                                    // example "45.9" gives 45, but it sends no Type key.
                                    mLogger.logEvent("EventFirstPay", Double.valueOf(payMoney).intValue(), parameters);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                    Log.e(TAG, "handleMessage: 解析格式不对:"+String.valueOf(params));
                                }
                                break;
                            case "finishNewbieTask":
                                try {
                                    // taskId is required; if it is missing, the catch logs the
                                    // params and no mission event is logged.
                                    String task_id = params.getString("taskId");
                                    parameters = new Bundle();
                                    parameters.putString("Type", "0");
                                    parameters.putString("Status", "1");
                                    parameters.putString("MID", task_id);
                                    mLogger.logEvent("EventMission", parameters);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                    Log.e(TAG, "handleMessage: 解析格式不对:"+String.valueOf(params));
                                }
                                break;
                            case "receiveNewbieTask":
                                try {
                                    String task_id = params.getString("taskId");
                                    parameters = new Bundle();
                                    parameters.putString("Type", "0");
                                    parameters.putString("Status", "0");
                                    parameters.putString("MID", task_id);
                                    mLogger.logEvent("EventMission", parameters);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                    Log.e(TAG, "handleMessage: 解析格式不对:"+String.valueOf(params));
                                }
                                break;
                            case "finishCommonlyTask":
                                // Common tasks send the fixed MID text rather than a task id from
                                // params.
                                parameters = new Bundle();
                                parameters.putString("Type", "1");
                                parameters.putString("Status", "1");
                                parameters.putString("MID", "Input Mission ID");
                                mLogger.logEvent("EventMission", parameters);
                                break;
                            case "receiveCommonlyTask":
                                parameters = new Bundle();
                                parameters.putString("Type", "1");
                                parameters.putString("Status", "0");
                                parameters.putString("MID", "Input Mission ID");
                                mLogger.logEvent("EventMission", parameters);
                                break;
                        }
                        return false;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /*
    * 获取gid、cid、shver
    * */
    @Override
    public String getValue(JSONObject jsonObject) {
        // A null argument returns "" without calling the base class.
        if (jsonObject == null){
            return "";
        }
        print("#getValue");

        try {
            // Each known name puts one entry under "value", for example "kcid" gives {"value":
            // <channel id>}. An unknown name throws into the catch below, so the base class
            // answers instead.
            String valueName = jsonObject.getString("valueName");
            if("game_id".equals(valueName)){ //gid
                // This platform has no game id.
                mGetValueParams.put("value","");
            } else if ("sdk_id".equals(valueName)){
                mGetValueParams.put("value",sdk_idConfig);
            } else if ("gcid".equals(valueName)){
                mGetValueParams.put("value",sdk_gcid);
            } else if ("kcid".equals(valueName)){
                mGetValueParams.put("value",sdk_channelId);
            } else if ("sh_ver".equals(valueName)){
                mGetValueParams.put("value",versionName);
            }else if ("ky_id".equals(valueName)){
                // getFenreliaId is turned into a string here, the same way the login map stores
                // ky_id.
                mGetValueParams.put("value",String.valueOf(getFenreliaId()));
            }else if ("ky_code".equals(valueName)){
                mGetValueParams.put("value",getImei());
            } else if ("pcid".equals(valueName)){
                // This platform has no pcid.
                mGetValueParams.put("value","");
            }
            else{
                throw new JSONException("don't have value");
            }
            return mapToJsonString(mGetValueParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.getValue(jsonObject);
    }

    /**
     * Adds nothing to the base handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Always answers "true", whatever the argument.
     */
    @Override
    public String hasLoginOut(JSONObject jsonObject) {
        return "true";
    }
}
