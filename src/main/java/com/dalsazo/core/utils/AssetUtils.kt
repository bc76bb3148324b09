package com.dalsazo.core.utils

import android.content.Context

/**
 * Reads files shipped in the app's assets.
 */
object AssetUtils {

    /**
     * The whole text (UTF-8) of the asset [fileName].
     */
    fun getJson(context: Context, fileName: String): String {
        return context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
    }
}
