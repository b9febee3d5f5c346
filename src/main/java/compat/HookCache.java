/*
 * Static slots for two reflected methods, left null until some caller assigns them.
 */
package compat;

import java.lang.reflect.Method;

/** Reflected methods that ActionTask kind 11 invokes, looked up by whoever sets them. */
public final class HookCache {
    public static Method threeArgMethod;
    public static Method twoArgMethod;
}
