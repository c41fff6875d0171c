package com.application.vin01.vin01.models

import android.app.Activity
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth

/** The signed-in state at the time the User is made. */
class User {
    /**
     * Read once, when the User is made. A User made before sign-in stays signed out, so make a new
     * one after signing in.
     */
    val mUser = FirebaseAuth.getInstance().currentUser

    fun isAuth() = mUser != null

    /** Calls back with true and a fresh id token, or false and the failure's message. */
    fun getToken(callBack: (Boolean, String) -> Unit) {
        // Precondition: isAuth() is true, or !! throws. Passing true forces a fresh token on each
        // call.
        mUser!!.getIdToken(true)
            .addOnSuccessListener { callBack(true, it.token ?: "") }
            .addOnFailureListener { callBack(false, it.message ?: "") }
    }

    fun logOut(activity: Activity, callBack: () -> Unit) {
        AuthUI.getInstance().signOut(activity).addOnCompleteListener { callBack() }
    }
}
