/*
 * Event object with no state; both changeGroup and changeList return this for chaining.
 */
package com.selrabex.imjyinid.event;

public class EventChangeGroup {
		public EventChangeGroup() {

		}

		public EventChangeGroup changeGroup() {
			return this;
		}

		public EventChangeGroup changeList() {
			return this;
		}

}
