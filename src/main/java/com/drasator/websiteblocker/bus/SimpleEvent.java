/*
 * Wraps one long id that can be read and replaced through its accessors, so a bus event can carry
 * it.
 */
package com.drasator.websiteblocker.bus;

/**
 * Sticky bus event carrying an id (Utils.DELETE_FROM after a delete).
 */
public class SimpleEvent {

    private long id;

    public SimpleEvent(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
