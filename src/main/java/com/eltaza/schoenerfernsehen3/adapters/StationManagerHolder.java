/*
 * Holds the inflated row binding so the adapter can rebind a station without looking up views
 * again; the binding's root serves as the item view.
 */
package com.eltaza.schoenerfernsehen3.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eltaza.schoenerfernsehen3.databinding.HolderChannelManagerBinding;

public final class StationManagerHolder extends RecyclerView.ViewHolder
{
    public final HolderChannelManagerBinding mBinding;

    public StationManagerHolder(@NonNull final HolderChannelManagerBinding binding)
    {
        super(binding.getRoot());

        mBinding = binding;
    }
}
