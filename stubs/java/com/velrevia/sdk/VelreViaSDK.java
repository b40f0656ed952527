// Stand-in for the IP-camera SDK (a device, which cannot be had here); written from its callers here.
package com.velrevia.sdk;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the IP-camera SDK's entry points. The stand-in camera is one device on the LAN that
 * answers for the UIDs VVIA-000001-ABCDE and VVIA-000002-FGHJK: the search finds them at once.
 */
public class VelreViaSDK {
    public static List<String> searchLan() {
        return Arrays.asList("VVIA-000001-ABCDE", "VVIA-000002-FGHJK");
    }

    /** The stand-in has no encrypted share codes: data is left as it is. */
    public static void Aes_Decrypt(byte[] data, int len) {
    }
}
