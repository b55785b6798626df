/*
 * Declares an empty final class with no declared fields or methods.
 */
package com.evsara.mdt.vrm.session;

public final class VRMSessionHelper {
}
