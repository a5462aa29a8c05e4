/*
 * Declares the app's custom permission name as a string constant in a nested permission class.
 */
package com.lanridex.samworld;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lanridex.samworld.permission.JPUSH_MESSAGE";
    }
}
