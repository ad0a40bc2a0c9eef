package com.fenrelia.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.fenrelia.KYPlatform;
import com.fenrelia.Utils;

/**
 * The game's activity. It creates the platform once, at the application's first start, and hands
 * it every lifecycle call and result.
 */
public class MainNativeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setContext(getApplicationContext());
        if (KYPlatform.platform == null) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            KYPlatform.platform = new XQSDKPlatform();
            KYPlatform.platform.onApplicationCreate(getApplication());
        }
        KYPlatform.platform._app = this;
        KYPlatform.platform.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        KYPlatform.platform.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        KYPlatform.platform.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KYPlatform.platform.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        KYPlatform.platform.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KYPlatform.platform.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KYPlatform.platform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KYPlatform.platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
