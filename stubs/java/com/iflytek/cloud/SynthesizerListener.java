// Stand-in for the iFlytek speech SDK, which no registry serves; hands the work on to the platform.
package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK's synthesis listener. Only a parameter type here: VoiceUtil passes null. */
public interface SynthesizerListener {
}
