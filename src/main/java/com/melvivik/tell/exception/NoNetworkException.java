package com.melvivik.tell.exception;

/**
 * Indicator that an action could not commence due to no network connection
 */

public class NoNetworkException extends Exception {
}
