// Stand-in for the ad library's future helper vf (short name kept as used by rb): reads a future
// with a timeout.
package com.google.android.gms.b;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class vf {

    /** The future's value, or fallback when it fails, is cancelled or does not finish in time. */
    public static <T> T a(Future<T> future, T fallback, long timeout, TimeUnit unit) {
        try {
            return future.get(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return fallback;
        } catch (ExecutionException | TimeoutException | CancellationException e) {
            return fallback;
        }
    }
}
