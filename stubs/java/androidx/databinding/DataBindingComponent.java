// Stand-in for the data binding runtime's DataBindingComponent (not served here): the holder of
// instance binding adapters. The app's layouts use static adapters only, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
