/*
 * Response exposing one SessionProfile through its public field or getter.
 */
package com.evsara.mdt.vrm.dto;

public class GetSessionConfigResponse {
    public SessionProfile sessionConfig;
    
	public SessionProfile getSessionConfig() {
		return sessionConfig;
	}
}
