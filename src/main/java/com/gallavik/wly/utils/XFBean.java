/*
 * Gson target for recognition JSON: ws slots, each holding cw candidates with text w.
 */
package com.gallavik.wly.utils;

import java.util.ArrayList;

public class XFBean {

    public ArrayList<WS> ws;

    public class WS {
        public ArrayList<CW> cw;
    }

    public class CW {
        public String w;
    }
}
