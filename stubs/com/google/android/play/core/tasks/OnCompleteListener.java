// Stand-in for Play Core's OnCompleteListener: the Play Store is not here (see Task).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
