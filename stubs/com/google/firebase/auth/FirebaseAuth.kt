// Stand-in for Firebase Authentication (a sign-in service, not served here). Nobody is signed in
// until a test or a run sets currentUser itself.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {
    /**
     * Settable here; in Firebase it is read-only.
     */
    var currentUser: FirebaseUser? = null

    companion object {
        private val instance = FirebaseAuth()

        fun getInstance() = instance
    }
}

/** A signed-in user whose id token is the one it was made with. */
class FirebaseUser(val uid: String, private val idToken: String) {
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult(idToken))
}

class GetTokenResult(val token: String?)
