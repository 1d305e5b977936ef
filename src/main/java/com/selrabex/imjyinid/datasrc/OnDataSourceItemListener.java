/*
 * Callback for long and short clicks on an item, identified by its position.
 */
package com.selrabex.imjyinid.datasrc;

public interface OnDataSourceItemListener {
     void onItemLongClick(int pos);

     void onItemShortClick(int pos);

}
