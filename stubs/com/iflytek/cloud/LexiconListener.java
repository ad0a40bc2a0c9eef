// Stand-in for the speech SDK (com.iflytek.cloud), which is not available here.
package com.iflytek.cloud;

public interface LexiconListener {
    void onLexiconUpdated(String lexiconId, SpeechError error);
}
