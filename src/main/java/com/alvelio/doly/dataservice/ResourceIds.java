package com.alvelio.doly.dataservice;

public final class ResourceIds {
	private ResourceIds() {
	}

	public static final class PrimaryIds {
	    private PrimaryIds() {
	    }
		/**
		 * Public and not final, so any code can reassign these values at runtime.
		 */
		public static int resourceId = 2131034119;
	}

	public static final class SecondaryIds {
	    private SecondaryIds() {
	    }
		public static int resourceId = 2131165528;
	}
}
