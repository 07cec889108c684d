// Plain stand-in for OneSignal's login and logout helpers: the contexts their queued calls carry.
package com.onesignal.user.internal

class LoginHelper {
    class LoginEnqueueContext(val externalId: String)
}

class LogoutHelper {
    class LogoutEnqueueContext
}
