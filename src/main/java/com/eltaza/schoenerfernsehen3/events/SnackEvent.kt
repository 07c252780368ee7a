/*
 * Holds a snackbar message as a value object: text is set from a string or string resource,
 * duration and icon are fixed, and equals, hashCode and toString cover those three fields.
 */
package com.eltaza.schoenerfernsehen3.events

import android.content.Context

import androidx.annotation.StringRes

import com.google.android.material.snackbar.Snackbar

class SnackEvent {
    val text: String
    val duration = Snackbar.LENGTH_SHORT
    val icon = 0

    /**
     * Resolves the resource id right away, so only the text is stored.
     */
    constructor(context: Context, @StringRes text: Int) : this(context.getString(text)) {}
    constructor(text: String) {
        this.text = text
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SnackEvent) return false
        return text == other.text &&
                duration == other.duration &&
                icon == other.icon
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        // Since duration and icon never change, only the text makes two hashes differ.
        result = 31 * result + duration
        result = 31 * result + icon
        return result
    }

    override fun toString(): String {
        return "SnackEvent(text=$text, duration=$duration, icon=$icon)"
    }
}
