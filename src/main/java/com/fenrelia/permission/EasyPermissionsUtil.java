/*
 * Wraps the EasyPermissions library around one shared Activity for checking and requesting runtime
 * permissions. initEasyPermissionsUtil must be called first, because hasPermissions and
 * requestPermissions pass the stored Activity to the library and it is null until then. Results
 * arrive only when the host passes them to onRequestPermissionsResult. The library then sorts them
 * into granted and denied lists and calls this object back. A permanent denial opens a dialog that
 * leads the user to the app's system settings.
 */
package com.fenrelia.permission;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class EasyPermissionsUtil implements EasyPermissions.PermissionCallbacks {
    private  static EasyPermissionsUtil instance;
    private Activity mActivity=null;
    private EasyPermissionsUtil() {
    }

    /**
     * Creates the one shared instance on first use; the second null check inside the lock stops
     * two threads that both passed the first check from each building one.
     */
    public static EasyPermissionsUtil getInstance() {
        if (instance == null) {
            synchronized (EasyPermissionsUtil.class) {
                if (instance == null) instance = new EasyPermissionsUtil();
            }
        }
        return instance;
    }

    /**
     * Replaces any Activity stored earlier; the shared instance keeps this one until the next
     * call.
     */
    public void initEasyPermissionsUtil(Activity act){
        mActivity=act;
    }

    /**
     * 检查是否已获取授权
     * @param perms 需要请求的权限
     */
    public boolean hasPermissions(@NonNull @Size(min = 1) String... perms) {
        return EasyPermissions.hasPermissions(mActivity,perms);
    }

    public void  requestPermissions(@NonNull @Size(min = 1) String... perms){
        // The request code is fixed at 0, so every request made here reaches onPermissionsGranted
        // and onPermissionsDenied with requestCode 0; the text is the rationale the library shows
        // about recording audio for in-game voice chat.
        EasyPermissions.requestPermissions(mActivity, "許可權要求：\n\n為了更好的遊戲體驗，請您開啟以下許可權：\n啟動語音權限： 遊戲內可進行語音聊天，需要該權限來錄製音頻。", 0,perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // 该方法必须实现,但可以不用写任何实现
        // 或者可以执行权限允许操作
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        StringBuffer stringBuffer = new StringBuffer();
        for (String perm : perms) {
            stringBuffer.append(perm);
        }
        stringBuffer.replace(stringBuffer.length() - 2, stringBuffer.length(), "");

        // 判断被拒绝的权限列表是否包含永久拒绝的权限
        if (EasyPermissions.somePermissionPermanentlyDenied(mActivity, perms)) {
            // The settings dialog appears only when a permission is permanently denied; an
            // ordinary denial shows nothing here.
            new AppSettingsDialog.Builder(mActivity)
                    .setTitle("提醒")
                    .setRationale("請按下[設置]前往設定。\n為了良好的遊戲語音聊天體驗，您需要完成設置才能繼續進行遊戲。")
                    .setPositiveButton("設置")
                    .setNegativeButton("取消")
                    .build()
                    .show();
        }
    }
}
