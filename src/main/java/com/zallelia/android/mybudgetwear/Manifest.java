/*
 * Declares one permission name as a string constant for other code to reference.
 */
package com.zallelia.android.mybudgetwear;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.zallelia.android.comptadroid.permission.C2D_MESSAGE";
	}
}
