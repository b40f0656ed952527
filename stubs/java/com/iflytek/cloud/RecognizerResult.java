// Stand-in for the iFlytek speech SDK, which no registry serves; hands the work on to the platform.
package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK's recognition result: its JSON, {"ws":[{"cw":[{"w":"…"}]}]}. */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
