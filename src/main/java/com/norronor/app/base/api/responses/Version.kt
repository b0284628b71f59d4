package com.norronor.app.base.api.responses

/**
 * The latest app version the server offers.
 */
data class Version(
    val latestVersion: String?,
    val versionName: String?,
    val isForceUpdate: Boolean?,
    val downloadUrl: String?
)
