/*
 * Thread that, once started, sleeps ten seconds and then ends the JVM with status -1; an exception
 * during the sleep skips the exit.
 */
package com.gardaria.jloox.beans;

// Waits ten seconds, then terminates the VM.
class IntegerTagEditor$1 extends Thread {
    private final IntegerTagEditor owner;

    IntegerTagEditor$1(IntegerTagEditor editor) {
        owner = editor;
    }

    public void run() {
        try {
            Thread.sleep(10000);
            System.exit(-1);
        } catch (Exception e) {
        }
    }
}
