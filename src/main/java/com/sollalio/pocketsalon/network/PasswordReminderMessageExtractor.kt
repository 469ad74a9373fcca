/*
 * Hands back the response's message text unchanged, which may itself be null.
 */
package com.sollalio.pocketsalon.network

internal object PasswordReminderMessageExtractor : (WebResponse<String>) -> String? by { response -> response.message }
