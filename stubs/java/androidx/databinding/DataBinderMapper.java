// Stand-in for the data binding runtime's DataBinderMapper (not served here): maps a layout to the
// binding class generated for it. The app's DataBinderMapperImpl (src/main/java) implements it.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /** The binding for a layout's root view, null when the layout has no binding. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** The layout id for a root tag such as "layout/holder_channel_manager_0", 0 when unknown. */
    public abstract int getLayoutId(String tag);
}
