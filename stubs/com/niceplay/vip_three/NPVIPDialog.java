// Stand-in for the publisher SDK (com.niceplay), which is not available here.
package com.niceplay.vip_three;

public class NPVIPDialog {
    public static final int NP_LANDSCAPE_ORIENTATION = 0;

    public interface OnVIPBindingListener {
        void onEvent(int status, String message);
    }
}
