// Plain stand-in for OneSignal's permission prompt activity: a component activity with nothing of its own.
package com.onesignal.core.activities

import activity.BaseComponentActivity

class PermissionsActivity : BaseComponentActivity()
