/*
 * One shared click handler for Html5Activity views, whose action is fixed by the id given to the
 * constructor. To play a station, it updates the activity's navigation state, the fragment and the
 * player view model before it calls playStation.
 */
package com.eltaza.schoenerfernsehen3

import android.view.View
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.database.entity.Station
import com.eltaza.schoenerfernsehen3.database.repository.StationRepository

// id 0: refresh the channel list, id 1: play the station stored in the clicked view's tag
class Html5ActivityClickListener(private val id: Int, private val activity: Html5Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        when (id) {
            1 -> {
                // The fragment is replaced only when another navigation item was showing, so
                // repeated clicks on list entries do not commit the same transaction again.
                if (activity.currentNavigation != R.id.nav_list) {
                    activity.currentNavigation = R.id.nav_list
                    activity.supportFragmentManager.beginTransaction().replace(R.id.contentView, activity.video).commit()
                }
                activity.playerViewModel.isFirstLoad.set(false, false)
                // The clicked view's tag must hold a Station; any other value makes this cast
                // throw ClassCastException.
                val station = v.tag as Station
                activity.playStation(station)
            }
            0 -> StationRepository.getInstance(activity).updateChannelList()
            else -> throw NullPointerException()
        }
    }
}
