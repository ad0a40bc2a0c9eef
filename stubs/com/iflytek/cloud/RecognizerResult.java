// Stand-in for the speech SDK (com.iflytek.cloud), which is not available here.
package com.iflytek.cloud;

/** One result in the service's JSON form. */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
