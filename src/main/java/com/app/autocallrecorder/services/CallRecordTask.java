/*
 * A package-private Runnable whose run method has an empty body.
 */
package com.app.autocallrecorder.services;

class CallRecordTask implements Runnable {

    @Override
    public void run() {
    }
}
