package com.rentalin.api;

/**
 * Integer codes for a member's role in a user group.
 */
public class UserGroupRoles {
    public final static int ADMINISTRATOR = 1;
    public final static int OCCUPANT = 2;
    public final static int VISITOR = 3;
}
