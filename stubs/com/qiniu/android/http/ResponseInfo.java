// Stand-in for the Qiniu SDK's ResponseInfo: written from this app's call sites (it reads statusCode).
package com.qiniu.android.http;

public final class ResponseInfo {
    /** The HTTP status of the upload, or -1 when no answer was had. */
    public final int statusCode;
    /** Why the upload failed, or null. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", error:" + error + "}";
    }
}
