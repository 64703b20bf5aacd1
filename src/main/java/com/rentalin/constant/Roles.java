package com.rentalin.constant;

//hold all the roles
public final class Roles {
    /**
     * Lowercase literal. As a compile-time constant it is inlined into the classes that use it.
     */
    public static final String ADMIN = "admin";
}
