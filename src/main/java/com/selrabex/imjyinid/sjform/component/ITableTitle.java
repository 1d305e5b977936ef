/*
 * Table title component whose thickness and side, one of the IComponent side constants, can be
 * read and set.
 */
package com.selrabex.imjyinid.sjform.component;

public interface ITableTitle extends IComponent<String> {
    public int getSize();

    public void setDirection(int direction);

    public int getDirection();

    public void setSize(int size);
}
