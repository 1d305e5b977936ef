/*
 * Event object with no state; changeApp just returns the same instance, so calls can be chained.
 */
package com.selrabex.imjyinid.event;

public class EventChangeAppchain {
		public EventChangeAppchain() {

		}

		public EventChangeAppchain changeApp() {
			return this;
		}

}
