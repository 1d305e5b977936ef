package com.selrabex.imjyinid.u_appchain.event;

/**
 * Tells the book list that a polaroid book changed; carries the book id set by changeBook.
 */
public class EventChangePldBook {
    private String m_bookid;

    public EventChangePldBook() {
    }

    public EventChangePldBook changeBook(String bookid) {
        m_bookid = bookid;
        return this;
    }

    public String getBookid() {
        return m_bookid;
    }
}
