// Stand-in for the data binding runtime's CompoundButtonBindingAdapter (not served here):
// android:checked of a bound CompoundButton, set only when it changes (so no listener fires for
// nothing).
package androidx.databinding.adapters;

import android.widget.CompoundButton;

public class CompoundButtonBindingAdapter {
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) view.setChecked(checked);
    }
}
