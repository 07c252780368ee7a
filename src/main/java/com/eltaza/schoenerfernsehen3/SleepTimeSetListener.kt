/*
 * Hands the hour and minute chosen in a time picker dialog to Utils.setSleepAlarm for the
 * activity; the picker view itself is not used.
 */
package com.eltaza.schoenerfernsehen3

import android.app.TimePickerDialog
import android.widget.TimePicker
import com.eltaza.schoenerfernsehen3.utils.Utils

class SleepTimeSetListener(private val activity: Html5Activity) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        Utils.setSleepAlarm(activity, hourOfDay, minute)
    }
}
