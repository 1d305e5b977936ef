/*
 * Event class with no fields, only an empty constructor; its type alone is the signal.
 */
package com.selrabex.imjyinid.event;

public class EventSerialSetChanged {
    public EventSerialSetChanged() {

    }
}
