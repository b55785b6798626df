/*
 * Holds one boxed build flag constant, fixed at false.
 */
package app.flags;

public final class BuildFlags {

    public static final Boolean OVERRIDE_NEXT = Boolean.FALSE;
    
}
