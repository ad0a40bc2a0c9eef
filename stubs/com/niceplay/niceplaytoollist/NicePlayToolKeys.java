// Stand-in for the publisher SDK (com.niceplay), which is not available here.
package com.niceplay.niceplaytoollist;

public enum NicePlayToolKeys {
    Account, Password
}
