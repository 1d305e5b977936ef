package com.selrabex.imjyinid.u_appchain.event;

/**
 * Tells the record lists that a polaroid record changed; they reload all records, so the id given
 * to changeItem is not kept.
 */
public class EventChangePldRecord {
    public EventChangePldRecord() {
    }

    public EventChangePldRecord changeItem(String itemid) {
        return this;
    }
}
