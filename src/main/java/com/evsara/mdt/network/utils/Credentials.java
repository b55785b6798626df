/*
 * Supplies the Basic auth token kept by the NetworkConfig singleton in three forms: as stored,
 * Base64-decoded and split at ':', or prefixed with "Basic " for an Authorization header.
 */
package com.evsara.mdt.network.utils;

import android.util.Base64;

import com.evsara.mdt.config.NetworkConfig;

public class Credentials
{
    public static String getBasicAuthToken()
    {
        return NetworkConfig.getInstance().getBasicAuthToken();
    }

    public static String[] getDecodedBasicAuthToken()
    {
        String nsUsernameAndPassword = getBasicAuthToken();
        byte[] nsUsernameAndPasswordAsData = Base64.decode(nsUsernameAndPassword, Base64.DEFAULT);
        String nsStringAfterDecoding = new String(nsUsernameAndPasswordAsData);

        // A decoded "user:pa:ss" gives three parts, and decoded text with no ':' gives a single
        // part.
        String[] nsUsernamepassword = nsStringAfterDecoding.split(":");
        return nsUsernamepassword;
    }

    public static String getServiceAuthorizationTokenHeader()
    {
        return "Basic" + " " + NetworkConfig.getInstance().getBasicAuthToken();
    }
}
