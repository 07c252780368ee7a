/*
 * Holds one shared StringBuilder debug log, created on the first getInstance call.
 */
package com.eltaza.schoenerfernsehen3.utils

/**
 * Singleton holding a debug log
 */
class DebugUtils {

    var debugLog = StringBuilder()

    companion object {
        @Volatile private var INSTANCE: DebugUtils? = null

        fun build(): DebugUtils {
            return DebugUtils()
        }

        fun getInstance(): DebugUtils {
            return INSTANCE ?: synchronized(this) {
                // The second null check under the lock stops two threads from each building an
                // instance.
                INSTANCE ?: build().also { INSTANCE = it }
            }
        }
    }

}
