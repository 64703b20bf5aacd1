/*
 * Wraps setChanged and notifyObservers, so one call marks the object changed and notifies every
 * registered observer.
 */
package com.rentalin.model;

public class Observable extends java.util.Observable {
    public void update() {
        setChanged();
        notifyObservers();
    }
}
