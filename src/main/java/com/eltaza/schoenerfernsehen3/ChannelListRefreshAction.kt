/*
 * A function object that, each time it is invoked, asks the station view model to refresh the
 * channel list.
 */
package com.eltaza.schoenerfernsehen3

class ChannelListRefreshAction(private val activity: Html5Activity) : () -> Unit {
    override fun invoke() {
        activity.stationViewModel.updateChannelList()
    }
}
