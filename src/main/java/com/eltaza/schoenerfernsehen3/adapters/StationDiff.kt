/*
 * Tells DiffUtil how two station lists differ, so a list update moves and rebinds only the rows
 * that changed. Rows match by identifier, and their content is compared field by field.
 */
package com.eltaza.schoenerfernsehen3.adapters

import androidx.recyclerview.widget.DiffUtil

import com.eltaza.schoenerfernsehen3.database.entity.Station

class StationDiff(val oldList: List<Station>, val newList: List<Station>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        // Identifiers are compared ignoring case, so "ARD" and "ard" count as the same row.
        return oldList[oldItemPosition].html5Identifier.equals(newList[newItemPosition].html5Identifier, true)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        // Only these fields and the four programme fields below decide content equality; the
        // station names shown by StationAdapter are not among them.
        val basic = oldItem.isFavourite == newItem.isFavourite && oldItem.isHidden == newItem.isHidden &&
                oldItem.isRequiresLogin == newItem.isRequiresLogin && oldItem.isRequiresPayment == newItem.isRequiresPayment &&
                oldItem.id == newItem.id && oldItem.stationId == newItem.stationId && oldItem.viewers == newItem.viewers

        if (!basic) return false

        // Each of these four checks reduces to plain equality: two nulls pass, and one null
        // against one value fails.
        if (oldItem.currentTitle != null || newItem.currentTitle != null) {
            if (oldItem.currentTitle == null || oldItem.currentTitle != newItem.currentTitle) return false
        }
        if (oldItem.currentTitleEnd != null || newItem.currentTitleEnd != null) {
            if (oldItem.currentTitleEnd == null || oldItem.currentTitleEnd != newItem.currentTitleEnd) return false
        }
        if (oldItem.currentTitleStart != null || newItem.currentTitleStart != null) {
            if (oldItem.currentTitleStart == null || oldItem.currentTitleStart != newItem.currentTitleStart) return false
        }
        if (oldItem.nextTitle != null || newItem.nextTitle != null) {
            if (oldItem.nextTitle == null || oldItem.nextTitle != newItem.nextTitle) return false
        }

        return true
    }
}
