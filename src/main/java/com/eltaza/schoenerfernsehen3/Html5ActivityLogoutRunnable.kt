/*
 * Wraps the user repository's logout in a Runnable, so the logout can be handed to a Thread or an
 * executor.
 */
package com.eltaza.schoenerfernsehen3

import com.eltaza.schoenerfernsehen3.database.repository.UserRepository

class Html5ActivityLogoutRunnable : Runnable {
    private val activity: Html5Activity

    constructor(activity: Html5Activity) {
        this.activity = activity
    }


    override fun run() {
        UserRepository.getInstance(activity).logout()
    }
}
