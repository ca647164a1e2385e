// Stand-in for Google Play Services' Task (play-services-tasks): a finished piece of work. The
// stand-ins only make tasks that have succeeded, so success listeners are told at once.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    private Task(TResult result) {
        this.result = result;
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }

    /** Never told: the task has succeeded. */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
