package com.jeremyfeinstein.slidingmenu.lib;

/**
 * Permission name constant, set to the com.rendalix C2D_MESSAGE permission.
 */
public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.rendalix.permission.C2D_MESSAGE";
    }
}
