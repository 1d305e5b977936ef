/*
 * Event holding a file name, fixed at construction and read through getFName.
 */
package com.selrabex.imjyinid.event;

public class EventFileImport {
		private String m_fname;
		public EventFileImport( String fname){
			m_fname = fname;
		}
		public String  getFName(){
			return m_fname;
		}
}
