// Stand-in for Google Play services' OnCompleteListener (not served here): called on the main
// thread once a Task is complete.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
