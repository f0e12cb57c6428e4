/*
 * Holds integer IDs in two nested groups; private constructors block instantiation, and the fields
 * are non-final, so they can be reassigned at runtime.
 */
package com.alvelio.doly.dataservice;

public final class ResourceIds {
	private ResourceIds() {
	}

	public static final class ResourceGroupA {
	    private ResourceGroupA() {
	    }
		public static int notificationColor = 2131034119;
	}

	public static final class ResourceGroupB {
	    private ResourceGroupB() {
	    }
		public static int notificationIcon = 2131165528;
	}
}
