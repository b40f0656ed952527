/*
 * Declares a single callback, onJsFunctionCalled, that receives one string tag.
 */
package com.gallavik.wly.utils;

public interface WebViewJavaScriptFunction {  

    public void onJsFunctionCalled(String tag);  

}
