/*
 * Event holding a message string, which toString returns after a fixed prefix.
 */
package com.selrabex.imjyinid.event;

public class EventLabelModelsChanged {
		private String message;

		public EventLabelModelsChanged(String message) {
			this.message = message;
		}

		public String toString() {
			return "--message= " + message;
		}

}
