/*
 * Event holding an item id; changeItem stores the id and returns this, so it can be chained with
 * changeList.
 */
package com.selrabex.imjyinid.event;

public class EventChangeItem {
		private String m_itemid;
		public EventChangeItem( ) {
			
		}
		public EventChangeItem changeItem(String item_id) {
			m_itemid = item_id;
			return this;
		}
		public String getItemid() {
			return m_itemid;
		}

		public EventChangeItem changeList() {
			return this;
		}
}
