/*
 * Builds session storage: createSessionState returns a new TestDescriptorVRMSessionStorage made
 * from the key alone, a separate instance on every call.
 */
package com.evsara.mdt.vrm.session;

import android.content.Context;

class VRMSessionStateFactory {

    public static VRMSessionStorage createSessionState(Context context, String sessionKey) {
        VRMSessionStorage sessionStorage = new TestDescriptorVRMSessionStorage(sessionKey);
        return sessionStorage;
    }

}
