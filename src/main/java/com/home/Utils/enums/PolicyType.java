package com.home.Utils.enums;

/**
 * This enum is used for describing Policy type: OnDemand, Regular or Administrative
 */
public enum PolicyType {
    /**
     * Declaration order fixes ordinal(): OnDemand is 0, Regular 1 and Administrative 2.
     */
    OnDemand, Regular, Administrative
}
