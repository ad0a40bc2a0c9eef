// Stand-in for the publisher SDK (com.niceplay), which is not available here. It answers from the
// account that NPPlayGameSDK keeps.
package com.niceplay.niceplaytoollist;

import android.app.Activity;
import android.os.Bundle;

import com.niceplay.authclient_three.NPPlayGameSDK;

/**
 * Relays NPPlayGameSDK's web login, moving Account and PassWord to NicePlayToolKeys names and
 * ignoring appid and apikey.
 */
public class NPToolList {

    public interface onToolListListener {
        void onEvent(int code, String status, Bundle bundle);
    }

    public void getWebAccountLogin(Activity activity, String appid, String apikey, final onToolListListener listener) {
        NPPlayGameSDK.getInstance().getWebAccountLogin(activity, new NPPlayGameSDK.onWebAccountLoginListener() {
            @Override
            public void event(int status, String message, Bundle bundle) {
                Bundle keys = new Bundle();
                keys.putString(NicePlayToolKeys.Account.toString(), bundle.getString("Account"));
                keys.putString(NicePlayToolKeys.Password.toString(), bundle.getString("PassWord"));
                listener.onEvent(status, message, keys);
            }
        });
    }
}
