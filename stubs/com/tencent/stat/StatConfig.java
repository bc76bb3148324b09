// Stand-in for Tencent MTA's StatConfig, which isn't served (the service is discontinued): only the
// call this app makes, written from its call site; it does nothing.
package com.tencent.stat;

public class StatConfig {

    public static void setDebugEnable(boolean enable) {
    }
}
