/*
 * One static fixed pool of two threads that background work shares.
 */
package com.fenrivik.zanewspapers.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncTask {
    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);
}
