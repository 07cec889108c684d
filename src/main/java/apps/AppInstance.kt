/*
 * Keeps named app instances in a concurrent registry: initialize adds or replaces one by name,
 * getInstance looks it up and delete removes it.
 */
package apps

import java.util.concurrent.ConcurrentHashMap

class AppInstance private constructor(val name: String) {
    /**
     * remove(name, this) succeeds only while this exact instance is still mapped to name;
     * otherwise check throws IllegalStateException.
     */
    fun delete() = check(apps.remove(name, this)) { "App $name was deleted" }

    companion object {
        private val apps = ConcurrentHashMap<String, AppInstance>()

        /**
         * A second initialize with the same name replaces the earlier instance, so the earlier
         * one's delete then throws.
         */
        fun initialize(name: String) = AppInstance(name).also { apps[name] = it }

        fun getInstance(name: String) = apps[name] ?: throw IllegalStateException("App $name doesn't exist")
    }
}
