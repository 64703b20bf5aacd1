/*
 * joinListener has an empty body, so calling it has no effect.
 */
package com.rentalin.model

class SocketHelper {

    public fun joinListener() {
    }

}
