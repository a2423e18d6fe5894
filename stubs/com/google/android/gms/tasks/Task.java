/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks), as returned by the
 * realtime database stand-in's writes. A write is done when the Task is made; a failed one calls
 * its failure listeners later on the main looper.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final Exception mFailure;

    /** @param failure why the work failed, or null when it succeeded */
    public Task(Exception failure) {
        mFailure = failure;
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        if (mFailure != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(mFailure);
                }
            });
        }
        return this;
    }
}
