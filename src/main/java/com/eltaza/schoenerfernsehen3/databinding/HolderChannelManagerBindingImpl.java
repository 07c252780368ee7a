/*
 * Concrete binding that copies a Station's name, hidden flag and favourite flag onto a card's text
 * view and two image buttons. setStation sets dirty bit 0x1 and invalidateAll sets bit 0x2, each
 * under a lock on this, and both request a rebind. executeBindings takes and clears those bits
 * under the same lock. When either bit is set, it reads the station, chooses a drawable for each
 * button and writes all three views. No observable fields are tracked, so the views change only
 * through setStation or invalidateAll.
 */
package com.eltaza.schoenerfernsehen3.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.eltaza.SchoenerFernsehen3.R;
import com.eltaza.schoenerfernsehen3.database.entity.Station;

public class HolderChannelManagerBindingImpl extends HolderChannelManagerBinding {

    /**
     * Both tables are null, so mapBindings finds the card, text and buttons only through their
     * binding tags.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final CardView mboundView0;
    @NonNull
    public final TextView mboundView1;

    public HolderChannelManagerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots are filled: 0 is the card root, 1 the text view, 2 the favourite button and 3
        // the hidden button, matching the casts in the next constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public HolderChannelManagerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 matches onFieldChange, which never reports a field change.
        super(bindingComponent, root, 0
            , (ImageButton) bindings[2]
            , (ImageButton) bindings[3]
            );
        // Binding tags are cleared once the views are mapped, so they are no longer needed on the
        // views.
        this.favourite.setTag(null);
        this.hidden.setTag(null);
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Forces the first bind. For example, with no station set, the text gets null and both
        // buttons get the non-outline white thumb drawables.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing any pending 0x1 bit, which needs no separate
                // handling because 0x2 alone already makes executeBindings rebind everything.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 is the station variable, the same id that setStation passes to
        // notifyPropertyChanged; any other id is reported as not set.
        if (2 == variableId) {
            setStation((Station) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStation(@Nullable Station Station) {
        this.mStation = Station;
        synchronized(this) {
            // ORed in so that a pending 0x2 from invalidateAll is kept.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local observable fields exist, so every id falls to the default and returns false.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a setStation call made while binding runs
            // sets its bit again and leads to another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String stationStationName = null;
        boolean stationIsHidden = false;
        boolean stationIsFavourite = false;
        Drawable stationIsFavouriteFavouriteAndroidDrawableIcThumbUpOutlineWhite36dpFavouriteAndroidDrawableIcThumbUpWhite36dp = null;
        Drawable stationIsHiddenHiddenAndroidDrawableIcThumbDownOutlineWhite36dpHiddenAndroidDrawableIcThumbDownWhite36dp = null;
        Station station = mStation;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null station leaves the name null and both flags false, so the buttons show
                // the non-outline drawables.
                if (station != null) {
                    // read station.stationName
                    stationStationName = station.stationName;
                    // read station.isHidden
                    stationIsHidden = station.isHidden;
                    // read station.isFavourite
                    stationIsFavourite = station.isFavourite;
                }
            // Bits 0x20 or 0x10 and 0x8 or 0x4 record which branch was chosen, in the local copy
            // only.
            if((dirtyFlags & 0x3L) != 0) {
                if(stationIsHidden) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(stationIsFavourite) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read station.isHidden? @drawable/ic_thumb_down_outline_white_36dp : @drawable/ic_thumb_down_white_36dp
                stationIsHiddenHiddenAndroidDrawableIcThumbDownOutlineWhite36dpHiddenAndroidDrawableIcThumbDownWhite36dp = stationIsHidden ? getDrawableFromResource(hidden, R.drawable.ic_thumb_down_outline_white_36dp) : getDrawableFromResource(hidden, R.drawable.ic_thumb_down_white_36dp);
            // read station.isFavourite? @drawable/ic_thumb_up_outline_white_36dp : @drawable/ic_thumb_up_white_36dp
            stationIsFavouriteFavouriteAndroidDrawableIcThumbUpOutlineWhite36dpFavouriteAndroidDrawableIcThumbUpWhite36dp = stationIsFavourite ? getDrawableFromResource(favourite, R.drawable.ic_thumb_up_outline_white_36dp) : getDrawableFromResource(favourite, R.drawable.ic_thumb_up_white_36dp);
        }
        // A true flag selects the outline drawable. For example, isFavourite true and isHidden
        // false give ic_thumb_up_outline_white_36dp on favourite and ic_thumb_down_white_36dp on
        // hidden.
        if ((dirtyFlags & 0x3L) != 0) {

            this.favourite.setImageDrawable(stationIsFavouriteFavouriteAndroidDrawableIcThumbUpOutlineWhite36dpFavouriteAndroidDrawableIcThumbUpWhite36dp);
            this.hidden.setImageDrawable(stationIsHiddenHiddenAndroidDrawableIcThumbDownOutlineWhite36dpHiddenAndroidDrawableIcThumbDownWhite36dp);
            TextViewBindingAdapter.setText(this.mboundView1, stationStationName);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
