package com.rentalin.callback;

import com.rentalin.model.User;

//callback when retrieving data from the api
public interface VolleyCallback {
    /**
     * Called with the loaded user, or with null when retrieval fails.
     */
    void onSuccess(User user);
}
