/*
 * Declares an empty base class with no fields or methods.
 */
package com.home.services.Events.Handlers;

public class EventHandler {



}
