/*
 * Runs the subclass's call method on a new thread named after the event, so each dispatch returns
 * at once.
 */
package com.home.services.Events;

public abstract class BridgeEventHandler {

    void handle(final String event, final Object... args){
        new Thread(new Runnable(){

            @Override
            public void run() {
                call(args);
            }

        }, event).start();
    }

    public abstract void call(Object... args);

}
