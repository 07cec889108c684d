// Plain stand-in for the OneSignal push and user service: it only tracks who is logged in.
package com.onesignal.internal

import com.onesignal.user.internal.LoginHelper
import com.onesignal.user.internal.LogoutHelper

class OneSignalImp {
    @Volatile var currentUser: String? = null

    companion object {
        fun logout(imp: OneSignalImp, context: LogoutHelper.LogoutEnqueueContext) {
            imp.currentUser = null
        }

        fun login(imp: OneSignalImp, context: LoginHelper.LoginEnqueueContext) {
            imp.currentUser = context.externalId
        }
    }
}
