// Stand-in for the Qiniu SDK's UpCompletionHandler: written from this app's call sites.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /** The upload under key ended with info's status; response is the server's JSON answer, or null. */
    void complete(String key, ResponseInfo info, JSONObject response);
}
