/*
 * Checks for a newer release by fetching the latest-release JSON over OkHttp and comparing its tag
 * with a fixed local version string, returning an UpdateState. A non-success HTTP status or any
 * thrown exception gives Failed. Drafts, prereleases, blank tags and tags that
 * UpdateVersions.isRemoteNewer does not judge newer all leave Current. Only a newer published tag
 * gives Available with the cleaned remote version.
 */
package com.ralmefen.wppenhacer.ui.compose

import android.util.Log
import android.view.Choreographer
import com.ralmefen.wppenhacer.ui.compose.UpdateVersions as Utf8Safe
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.TimeUnit

internal object HomeScreenUpdateCheck {
    private const val TAG = "WhatsPosedUpdate"
    /**
     * This is the baseline for the comparison, and its cleaned form is also the User-Agent suffix.
     */
    private const val LOCAL_VERSION = "0.7.9 (2B93C681)"

    /** Asks the latest release endpoint whether a newer, non-draft, non-prerelease version exists. */
    suspend fun checkForUpdate(): UpdateState {
        val failed: UpdateState = UpdateState.Failed
        return try {
            // A new client is built on every call. The 10-second connect and read timeouts make a
            // stalled server throw, which ends in Failed.
            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()
            val request = Request.Builder()
                .url("https://api.github.com/repos/exampledev/WhatsPosed/releases/latest")
                .header("Accept", "application/vnd.github+json")
                .header("User-Agent", "WhatsPosed/" + Utf8Safe.cleanVersion(LOCAL_VERSION))
                .build()
            // execute() runs synchronously on the caller's thread, and use closes the response
            // whichever branch sets the result.
            client.newCall(request).execute().use { response ->
                Log.i(TAG, "HomeScreen check HTTP " + response.code)
                var result: UpdateState = UpdateState.Current
                if (!response.isSuccessful) {
                    result = failed
                } else {
                    val json = JSONObject(response.body?.string() ?: "")
                    if (!json.optBoolean("draft", false) && !json.optBoolean("prerelease", false)) {
                        // An absent tag_name becomes an empty string, and the blank check then
                        // keeps Current.
                        val remote = Utf8Safe.cleanVersion(json.optString("tag_name", "").trim())
                        if (remote.isNotBlank()) {
                            val remoteNewer = Utf8Safe.isRemoteNewer(remote, LOCAL_VERSION)
                            Log.i(TAG, "HomeScreen local='$LOCAL_VERSION' remote='$remote' isNew=$remoteNewer")
                            if (remoteNewer) {
                                result = UpdateState.Available(remote)
                            }
                        }
                    }
                }
                result
            }
        } catch (e: Exception) {
            Log.e(TAG, "HomeScreen update check failed", e)
            failed
        }
    }

    /**
     * getInstance returns the calling thread's Choreographer and throws if that thread has no
     * Looper.
     */
    suspend fun getChoreographer(): Choreographer = Choreographer.getInstance()
}
