// Stand-in for Tencent MTA's StatService, which isn't served (the service is discontinued): only the
// call this app makes, written from its call site; it records nothing and sends nothing.
package com.tencent.stat;

import android.app.Application;

public class StatService {

    public static void registerActivityLifecycleCallbacks(Application application) {
    }
}
