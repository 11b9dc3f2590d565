/*
 * Holds one process-wide semaphore with a single permit, created lazily under the class lock.
 * Callers can use it to run one section of work at a time.
 */
package com.albevo.xspeed.util;

import java.util.concurrent.Semaphore;

public class SemaphoreUtils {

    private static java.util.concurrent.Semaphore semaphore;

    private static synchronized java.util.concurrent.Semaphore getInstance(){
        if (semaphore == null){
            semaphore = new Semaphore(1);
        }
        return semaphore;
    }

    public static void acquire(){
        try {
            getInstance().acquire();
        } catch (InterruptedException e) {
            // An interrupted wait returns without a permit; only the thread's interrupt flag is
            // restored.
            Thread.currentThread().interrupt();
        }
    }

    public static void release(){
        getInstance().release();
    }

}
