// Stand-in for the publisher SDK (com.niceplay), which is not available here.
package com.niceplay.authclient_three;

public enum NPPlayGameKeys {
    NPGameUid, TOKEN, IsGooglePlayBinding, ICONIMAGEURL, DISPLAYNAME
}
