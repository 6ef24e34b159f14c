package com.vmware.vsm.utils;

public class ThreadUtils {
    /**
     * If the thread is interrupted, this returns early without throwing.
     */
    public static void sleep(long milles) {
        try {
            Thread.sleep(milles);
        } catch (InterruptedException e) {
            // No action required.
        }
    }
}
