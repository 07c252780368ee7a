/*
 * Abstract binding for the holder_channel_manager layout that exposes its favourite and hidden
 * image buttons and the bound Station, leaving setStation to a subclass. The static inflate
 * overloads create the layout through ViewDataBinding.inflateInternal, either under a given parent
 * with an attach flag or with no parent. The bind overloads wrap a view that is already inflated.
 * Each overload without a component argument passes DataBindingUtil.getDefaultComponent() to its
 * deprecated twin that takes an explicit component.
 */
package com.eltaza.schoenerfernsehen3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.eltaza.SchoenerFernsehen3.R;
import com.eltaza.schoenerfernsehen3.database.entity.Station;

public abstract class HolderChannelManagerBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton favourite;

  @NonNull
  public final ImageButton hidden;

  @Bindable
  public Station mStation;

  public HolderChannelManagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton favourite, ImageButton hidden) {
    super(_bindingComponent, _root, _localFieldCount);
    this.favourite = favourite;
    this.hidden = hidden;
  }

  /**
   * An implementation must store the station in mStation and schedule a rebind so the views pick
   * up its values.
   */
  public abstract void setStation(@Nullable Station station);

  @Nullable
  public Station getStation() {
    return mStation;
  }

  @NonNull
  public static HolderChannelManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HolderChannelManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HolderChannelManagerBinding>inflateInternal(inflater, R.layout.holder_channel_manager, root, attachToRoot, component);
  }

  @NonNull
  public static HolderChannelManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HolderChannelManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the caller must add the returned binding's root
    // view to a hierarchy itself.
    return ViewDataBinding.<HolderChannelManagerBinding>inflateInternal(inflater, R.layout.holder_channel_manager, null, false, component);
  }

  public static HolderChannelManagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HolderChannelManagerBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets ViewDataBinding.bind return the binding class registered for
    // holder_channel_manager, which the cast relies on.
    return (HolderChannelManagerBinding)bind(component, view, R.layout.holder_channel_manager);
  }
}
