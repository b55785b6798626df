/*
 * Response wrapping one SessionProfile.
 */
package com.evsara.mdt.vrm.dto;

public class GetProfileResponse {
    /**
     * Public, so it can be read or assigned directly as well as through the accessors, and both
     * ways see the same value.
     */
    public SessionProfile sessionProfile;
	/*-----------------------------------------------------------------------------------------------------------
     * Properties
     *----------------------------------------------------------------------------------------------------------*/
	public SessionProfile getSessionProfile() {
		return sessionProfile;
	}
	public void setSessionProfile(SessionProfile sessionProfile) {
		this.sessionProfile = sessionProfile;
	}
}
