// Stand-in for the iFlytek speech SDK, which no registry serves; hands the work on to the platform.
package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK's error; carries the platform recognizer's error code. */
public class SpeechError {
    private final int code;

    public SpeechError(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return String.valueOf(code);
    }
}
