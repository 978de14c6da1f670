/*
 * Holds the app's custom permission name as a string constant.
 */
package com.qualazo;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.qualazo.permission.JPUSH_MESSAGE";
    }
}
