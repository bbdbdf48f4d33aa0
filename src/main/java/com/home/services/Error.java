/*
 * Wraps a numeric error code and turns it into a localized message. Codes 0, 1, 5, 7 and 6001–6005
 * map to StringHolder keys of the form "error_<code>". Any other code gives an empty string.
 */
package com.home.services;

import com.home.entities.UI.Utils.StringHolder;

public class Error {

    private int idError;

    public Error(int errorID){
        this.idError = errorID;
    }

    /**
     * Copies only the code from the given error.
     */
    public Error(Error error) {
        this.idError = error.idError;
    }

    /**
     * Returns the raw code, while getError returns its message.
     */
    public int getErrors() {
        return idError;
    }

    public String getError() {
        if (idError == 1) {
            return StringHolder.getInstance().getString("error_1");
        } else if (idError == 7) {
            return StringHolder.getInstance().getString("error_7");
        } else if (idError == 6001) {
            return StringHolder.getInstance().getString("error_6001");
        } else if (idError == 6002) {
            return StringHolder.getInstance().getString("error_6002");
        } else if (idError == 6003) {
            return StringHolder.getInstance().getString("error_6003");
        } else if (idError == 6004) {
            return StringHolder.getInstance().getString("error_6004");
        } else if (idError == 6005) {
            return StringHolder.getInstance().getString("error_6005");
        } else if (idError == 0) {
            return StringHolder.getInstance().getString("error_0");
        } else if (idError == 5) {
            return StringHolder.getInstance().getString("error_5");
        }
        else {
            return "";
        }
    }

    public static enum Errors {
        OneErrorOccuredwhenAddingControlToDatabase
    }
}
