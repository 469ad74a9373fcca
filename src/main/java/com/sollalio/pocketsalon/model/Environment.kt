/*
 * Tracks the active backend environment. Every assignment to current, including each call to next,
 * makes PocketSalonAPI update its base URL, and preferencesRoot gives each environment its own
 * preferences namespace.
 */
package com.sollalio.pocketsalon.model

import com.sollalio.pocketsalon.network.PocketSalonAPI

enum class Environment {
    Production, Test;

    companion object {
        @JvmStatic
        var current = Production
            set(newEnv) {
                field = newEnv
                PocketSalonAPI.instance.updateBaseUrl()
            }

        fun next() {
            current = if (current == Production) Test else Production
        }

        val preferencesRoot: String
            get() = if (current == Production) "com.sollalio.pocketsalon" else "com.sollalio.pocketsalon.stage"
    }
}
