package com.home.entities;

/**
 * This class is about the current rate of the connectivity
 */
public class ConnectivityRate {
    /**
     * Describes the status of connectivity rate
     */
    public enum Status {
        /**
         * The connection is considered warning
         */
        Warning,
        /**
         * The connection is considered good
         */
        Ok,
        /**
         * The connection is considered bad
         */
        Error
    }

    private String status;

    /**
     * Creates connectivity rate object with a given status (stored lowercased)
     *
     * @param connectivity The given status
     */
    public ConnectivityRate(String connectivity) {
        // Lowercasing lets "OK" and "Ok" both match in getStatus. A null argument throws
        // NullPointerException.
        status = connectivity.toLowerCase();
    }

    /**
     * Creates a copy of the ConnectivityRate object
     *
     * @param connectivity The ConnectivityRate object to copy from
     */
    public ConnectivityRate(ConnectivityRate connectivity) {
        // Copying from null leaves status null, and getStatus then throws NullPointerException.
        if (connectivity != null) {
            status = connectivity.status;
        }
    }


    /**
     * Gets the status of ConnectivityRate object
     *
     * @return Status enum value describing the status of ConnectivityRate object
     */
    public Status getStatus() {
        // Any text other than "ok" or "warning" counts as Error.
        if (status.equals("ok")) {
            return Status.Ok;
        } else if (status.equals("warning")) {
            return Status.Warning;
        }
        return Status.Error;
    }
}
