/*
 * Mutable holder of nullable text fields that all default to null, so an instance can be built
 * with no arguments and filled in later.
 */
package com.dalsazo.entity.net.res

data class ServerInfoRes(
    var android_app_current_verison: String? = null,
    var android_app_min_version: String? = null,
    var appVersion: String? = null,
    var buildTime: String? = null,
    var gitCommitid: String? = null,
    var goVersion: String? = null,
    var ios_app_current_version: String? = null,
    var ios_app_min_version: String? = null,
    var systemTime: String? = null
)
