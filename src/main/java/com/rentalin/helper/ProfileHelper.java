/*
 * Defines integer role constants and packs a User's id, group id and blocked flag into an Android
 * Bundle, together with a from_admin flag that is always set to true.
 */
package com.rentalin.helper;

import android.os.Bundle;

import com.rentalin.model.User;

public class ProfileHelper {
    public static final int ROLE_ADMIN = 1;
    public static final int ROLE_OCCUPANT = 2;
    public static final int ROLE_VISITOR = 3;

    public static Bundle createBundle(User user) {
        Bundle extras = new Bundle();
        extras.putString("user_id", user.getId());
        extras.putBoolean("from_admin", true);
        extras.putString("usergroup_id", user.getUserGroupId());
        extras.putBoolean("blocked", user.getBlocked());

        return extras;
    }
}
