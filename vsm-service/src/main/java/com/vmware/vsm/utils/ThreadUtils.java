/*
 * Pauses the calling thread for the given milliseconds without a checked exception.
 */
package com.vmware.vsm.utils;

public class ThreadUtils {
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // No action required.
        }
    }
}
