// Stand-in for the publisher SDK (com.niceplay), which is not available here.
package com.niceplay.toollist_three.tool;

public interface OnToollistVIPListener {
    void onEvent(int code, String message);
}
