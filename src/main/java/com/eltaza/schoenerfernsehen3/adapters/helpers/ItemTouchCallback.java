/*
 * Adds drag-to-reorder to a station list. A long press starts a drag in any direction, and swiping
 * is off. Each move swaps neighbouring entries in the adapter's dataset and then reports one move.
 * The helper passed in must be a StationManagerActivity2.StationAdapter, or the casts in onMove
 * and onSwiped throw ClassCastException.
 */
package com.eltaza.schoenerfernsehen3.adapters.helpers;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.eltaza.schoenerfernsehen3.StationManagerActivity2;

import java.util.Collections;

public final class ItemTouchCallback extends ItemTouchHelper.Callback
{
    public final ItemTouchAdapterHelper mAdapter;

    public ItemTouchCallback(final ItemTouchAdapterHelper helper)
    {
        super();

        mAdapter = helper;
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return false;
    }

    @Override
    public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder)
    {
        // All four directions are allowed so a drag can follow both list and grid layouts.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
        final int swipeFlags = 0;

        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder source, final RecyclerView.ViewHolder target)
    {
        // Adapter positions reflect the dataset, including updates not yet laid out.
        final int fromPosition = source.getAdapterPosition();
        final int toPosition = target.getAdapterPosition();

        StationManagerActivity2.StationAdapter adapter = (StationManagerActivity2.StationAdapter) mAdapter;

        // Move the item step by step so the items in between shift by one
        if(fromPosition < toPosition)
        {
            // For example, moving from 1 to 4 swaps (1,2), (2,3) and (3,4): the dragged item ends
            // at 4, and the items that were at 2–4 each shift back one place.
            for(int i = fromPosition; i < toPosition; i++)
            {
                Collections.swap(adapter.dataset, i, i + 1);
            }
        }
        else
        {
            for(int i = fromPosition; i > toPosition; i--)
            {
                Collections.swap(adapter.dataset, i, i - 1);
            }
        }

        // One notifyItemMoved call matches the net effect of the stepwise swaps and keeps the drag
        // animation continuous.
        adapter.notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction)
    {
        final int position = viewHolder.getAdapterPosition();

        StationManagerActivity2.StationAdapter adapter = (StationManagerActivity2.StationAdapter) mAdapter;

        // The dataset is changed before the notify call, so the item count matches the list when
        // RecyclerView lays out again.
        adapter.dataset.remove(position);
        adapter.notifyItemRemoved(position);
    }
}
