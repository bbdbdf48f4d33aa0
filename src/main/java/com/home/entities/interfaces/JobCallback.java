package com.home.entities.interfaces;

/**
 * A generic Callback for asynchronous calls, requires implementing the doJob which is called with a boolean, representing
 * whether the query was successful or whether there was an Exception.
 * */
public abstract class JobCallback {
    abstract public void doJob(boolean result);

    /**
     * By default any exception becomes doJob(false), so failures reach the same handler as
     * results.
     */
    public void onException(Exception e) {
        doJob(false);
    }
}
