/*
 * Exposes the app's C2D_MESSAGE permission name as a constant string.
 */
package com.pelvevex.karaokefull;

public final class Manifest {
    public static final class permission {
		public static final String C2D_MESSAGE="com.pelvevex.karaokefull.permission.C2D_MESSAGE";
    }
}
