// Stand-in for Google Play services Tasks (play-services-tasks; not served here): a task that is complete when made.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
