/*
 * Lists Station items in a RecyclerView through data binding. Each row, its favourite button and
 * its hidden button share one click listener. Every one of these views carries its Station under
 * R.id.tag_item, so the listener can read the tag to find the station and use the view id to find
 * the action. The adapter keeps the list it was given and does not copy it, so callers that change
 * the list must call the matching notify method.
 */
package com.eltaza.schoenerfernsehen3.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltaza.SchoenerFernsehen3.R;
import com.eltaza.schoenerfernsehen3.database.entity.Station;
import com.eltaza.schoenerfernsehen3.databinding.HolderChannelManagerBinding;

import java.util.List;

public final class StationManagerAdapter extends RecyclerView.Adapter
{
    /**
     * The same list object the caller passed in; positions index directly into it.
     */
    public final List<Station>         mDataset;
    public final View.OnClickListener  mClickListener;

    public StationManagerAdapter(final List<Station> dataset, final View.OnClickListener clickListener)
    {
        super();

        mDataset =      dataset;
        mClickListener = clickListener;
    }

    @Override
    public int getItemCount()
    {
        return mDataset.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        // The cast holds because onCreateViewHolder only ever creates StationManagerHolder
        // instances.
        StationManagerHolder stationHolder = (StationManagerHolder) holder;
        Station  station =      mDataset.get(position);

        // Tags and listeners are reset on every bind, because a recycled row would otherwise still
        // point to the station it showed before.
        stationHolder.itemView.setTag(R.id.tag_item, station);
        stationHolder.itemView.setOnClickListener(mClickListener);

        ((ImageButton) stationHolder.itemView.findViewById(R.id.favourite)).setOnClickListener(mClickListener);
        ((ImageButton) stationHolder.itemView.findViewById(R.id.favourite)).setTag(R.id.tag_item, station);

        ((ImageButton) stationHolder.itemView.findViewById(R.id.hidden)).setOnClickListener(mClickListener);
        ((ImageButton) stationHolder.itemView.findViewById(R.id.hidden)).setTag(R.id.tag_item, station);

        stationHolder.mBinding.setStation(station);
        // Applies the binding at once, so the row shows the new station before it is drawn rather
        // than on the next frame.
        stationHolder.mBinding.executePendingBindings();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
    {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        final HolderChannelManagerBinding binding = HolderChannelManagerBinding.inflate(LayoutInflater.from(parent.getContext()), parent,
                                                                                        false);

        return new StationManagerHolder(binding);
    }
}
