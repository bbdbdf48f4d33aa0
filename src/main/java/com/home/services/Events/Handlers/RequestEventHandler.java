/*
 * Declares a callback interface with one method, onFail, which takes no arguments.
 */
package com.home.services.Events.Handlers;

public interface RequestEventHandler {

    void onFail();



}
