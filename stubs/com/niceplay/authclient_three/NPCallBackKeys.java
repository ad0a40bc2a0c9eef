// Stand-in for the publisher SDK (com.niceplay), which is not available here.
package com.niceplay.authclient_three;

/** The events the SDK reports; an event's code is its ordinal. */
public enum NPCallBackKeys {
    NPSignInSuccess, GooglePlaySignInSuccess, SwitchAccountSuccess, SwitchAccountError, AccountTransferSuccess, BindindSuccess;

    public static NPCallBackKeys valueOf(int code) {
        return values()[code];
    }
}
