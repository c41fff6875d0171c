// Stand-in for FirebaseUI Auth (a sign-in service whose dependencies are not served here): the
// members the app calls. The sign-in intent opens nothing; signing out clears the stand-in user.
package com.firebase.ui.auth

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth

class AuthUI private constructor() {

    class IdpConfig private constructor() {
        class PhoneBuilder {
            fun build() = IdpConfig()
        }
    }

    inner class SignInIntentBuilder {
        /**
         * Providers are ignored here. The library's builder passes them to its sign-in screen.
         */
        fun setAvailableProviders(providers: List<IdpConfig>) = this

        fun build() = Intent(SIGN_IN)
    }

    fun createSignInIntentBuilder() = SignInIntentBuilder()

    fun signOut(context: Context): Task<Void> {
        FirebaseAuth.getInstance().currentUser = null
        return Tasks.forResult(null)
    }

    companion object {
        const val SIGN_IN = "com.firebase.ui.auth.SIGN_IN"
        private val instance = AuthUI()

        fun getInstance() = instance
    }
}

/** The sign-in flow's result: the error it ended with, if any ("error" extra). */
class IdpResponse private constructor(val error: Exception?) {
    companion object {
        fun fromResultIntent(data: Intent?) = data?.let { IdpResponse(it.getSerializableExtra("error") as Exception?) }
    }
}
