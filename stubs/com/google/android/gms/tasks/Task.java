/*
 * Stand-in for Google Play services' Task: the outcome of an asynchronous call, read once it is
 * complete. Tasks.forResult / Tasks.forException make completed ones.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    /** The result; a failed task throws its exception wrapped in a RuntimeException. */
    public abstract TResult getResult();

    /** The result; a failed task throws its exception as is when it is of the given type. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    /** Calls the listener once the task is complete (at once for a completed task). */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
