package com.rentalin.constant;

//hold global app constants
public final class AppConfig {
    /**
     * A compile-time constant, so classes using it inline the value and need recompiling when it
     * changes.
     */
    public static final String VERSION = "2.0.0";
}
