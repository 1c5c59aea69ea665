// Stand-in for the Play services tasks API: listener told when a task has finished, successfully or not.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
