// Stand-in for Play Core's Task: the Play Store is not here, so every stand-in task is complete and
// successful from the start, and addOnCompleteListener calls the listener at once.
package com.google.android.play.core.tasks;

public class Task<T> {

    private final T mResult;

    /** A complete, successful task with that result. */
    public Task(T result) {
        mResult = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return mResult;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
