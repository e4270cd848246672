/*
 * Exposes the app's custom permission names as string constants, so code can reference them
 * without retyping the literals.
 */
package com.dorsario.zoina.sale;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Constants are used as Manifest.permission.NAME, and as static final Strings they are inlined
     * into callers at compile time.
     */
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.dorsario.zoina.sale.permission.C2D_MESSAGE";
        public static final java.lang.String MESSAGE="com.dorsario.zoina.sale.push.permission.MESSAGE";
        public static final java.lang.String MIPUSH_RECEIVE="com.dorsario.zoina.sale.permission.MIPUSH_RECEIVE";
    }
}
