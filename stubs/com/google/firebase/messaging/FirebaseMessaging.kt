// Plain stand-in for the Firebase push service: each instance hands out one token of its own.
package com.google.firebase.messaging

import java.util.UUID

class FirebaseMessaging {
    private val token = UUID.randomUUID().toString()

    fun blockingGetToken() = token
}
