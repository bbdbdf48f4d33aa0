package com.home.entities.interfaces;

/**
 * {@link JobCallback} child class, which merely aims to acknowledge that a request was successful.
 */
public abstract class SCCallback extends JobCallback {

}
