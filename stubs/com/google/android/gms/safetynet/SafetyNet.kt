// Stand-in for SafetyNet's reCAPTCHA (a Google service, not served here): every check passes with a
// new random token, which the app then sends to its server.
package com.google.android.gms.safetynet

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

object SafetyNet {
    fun getClient(activity: Activity) = SafetyNetClient()
}

class SafetyNetClient {
    /**
     * siteKey is ignored here, unlike in SafetyNet.
     */
    fun verifyWithRecaptcha(siteKey: String): Task<RecaptchaTokenResponse> =
        Tasks.forResult(RecaptchaTokenResponse(UUID.randomUUID().toString()))
}

class RecaptchaTokenResponse(val tokenResult: String)
