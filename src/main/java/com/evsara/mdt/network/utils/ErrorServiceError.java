/*
 * Enumerates application-level service errors with numeric codes and messages, and resolves a code
 * from a response back to its constant. The codes come from static methods declared after the
 * constants, and calling a method there has no forward-reference limit. Any HTTP failure is folded
 * into NetworkError, and the HttpError that caused it is stored on that single shared constant, so
 * each call replaces what earlier callers see through getHttpError.
 */
package com.evsara.mdt.network.utils;

import java.util.Locale;

public enum ErrorServiceError {
    TestIdDoesntExist( TestIdDoesntExist_ID(), "Test Id does not exist"),
    UnauthorizedTestId( UnauthorizedTestId_ID(), "Unauthorized Test ID"),
    BatchExpired( BatchExpired_ID(), "Batch is Expired"),
    InvalidDomainCode( InvalidDomainCode_ID(), "Invalid Domain Code"),
    TestIdIsAlreadyUsed( TestIdIsAlreadyUsed_ID(), "Test ID is already used"),
    TestIdAlreadyCompletedError( TestIdAlreadyCompletedError_ID(), "Test ID already completed error"),
    TestSessionIsInvalid( TestSessionIsInvalid_ID(), "Test Session is closed"),
    TestHasBeenCanceled( TestHasBeenCanceled_ID(), "This Test ID has been cancelled"),
    UnknownTIN( UnknownTIN_ID(), "Unknown TIN"),
    UploadByteStreamIsEmpty( UploadByteStreamIsEmpty_ID(), "Upload byte stream is empty"),
    UnableToUploadToOSS( UnableToUploadToOSS_ID(), "Unable to upload to OSS"),
    ChecksumMismatchOnUploadedResponse( ChecksumMismatchOnUploadedResponse_ID(), "Checksum mismatch on uploaded response"),
    InvalidArgument( InvalidArgument_ID(), "Invalid argument"),
    UnknownGradeBand( UnknownGradeBand_ID(), "Unknown Grade band"),
    InvalidBatch( InvalidBatch_ID(), "Batch is Invalid."),

    NetworkError( NetworkError_ID(), "Network Error"),
    UnknownError( UnknownError_ID(), "Unknown Error");


    private int code;
    private String msg;
    /**
     * Null for every constant until setHttpError runs, since each constant is built with the
     * two-argument constructor.
     */
    private ErrorHttpError httpError;


    ErrorServiceError(int code, String msg)
    {
        this.code = code;
        this.msg = msg;
    }

    ErrorServiceError(int code, String msg, ErrorHttpError httpError)
    {
        this.code = code;
        this.msg = msg;
        this.httpError = httpError;
    }

    /**
     * 1024 sits apart from the 101–116 block. The methods below are not in code order (116 comes
     * before 115), but every code is distinct.
     */
    public static final int UnknownError_ID() {return 1024; }

    public static final int TestIdDoesntExist_ID() {return 101; }

    public static final int UnauthorizedTestId_ID() {return 102; }

    public static final int BatchExpired_ID() {return 103; }

    public static final int InvalidDomainCode_ID() {return 104; }

    public static final int TestIdIsAlreadyUsed_ID() {return 105; }

    public static final int TestIdAlreadyCompletedError_ID() {return 106; }

    public static final int TestSessionIsInvalid_ID() {return 107; }

    public static final int UploadByteStreamIsEmpty_ID() {return 108; }

    public static final int UnableToUploadToOSS_ID() {return 109; }

    public static final int InvalidArgument_ID() {return 110; }

    public static final int ChecksumMismatchOnUploadedResponse_ID() {return 111; }

    public static final int TestHasBeenCanceled_ID() {return 112; }

    public static final int UnknownGradeBand_ID() {return 113; }

    public static final int InvalidBatch_ID() {return 114; }

    public static final int NetworkError_ID() {return 116; }

    public static final int UnknownTIN_ID() {return 115; }

    public static ErrorServiceError getMDTErrorServiceError(int code)
    {
        // Codes are unique, so at most one constant matches: 115 gives UnknownTIN, and 999 gives
        // UnknownError.
        ErrorServiceError retval = ErrorServiceError.UnknownError;
        for (ErrorServiceError type : ErrorServiceError.values())
        {
            if (type.getCode() == code)
            {
                retval = type;
                break;
            }
        }
        return retval;
    }

    public static ErrorServiceError getMDTErrorServiceError(ErrorHttpError httpErr)
    {
        // The HTTP error's code is not inspected, so 404 and 503 both yield NetworkError, and a
        // null argument clears the stored HttpError.
        ErrorServiceError retval = ErrorServiceError.NetworkError;
        ErrorServiceError.NetworkError.setHttpError(httpErr);
        return retval;
    }

    public static String all2String()
    {
        // Same comma-joined form as ErrorHttpError.all2String, using this enum's toString.
        String allString = "";
        ErrorServiceError[] allTypes = ErrorServiceError.values();
        for (ErrorServiceError anAllTypes : allTypes)
        {
            if ( allString.length() > 0 )
            {
                allString += ", ";
            }
            allString += anAllTypes.toString();
        }
        return allString;
    }

    public int getCode()
    {
        return code;
    }

    public ErrorHttpError getHttpError()
    {
        return httpError;
    }

    /**
     * Public, so any caller can change the HttpError that every holder of this constant sees.
     */
    public void setHttpError(ErrorHttpError httpErr)
    {
        httpError = httpErr;
    }

    public String getMsg()
    {
        return msg;
    }

    @Override
    public String toString()
    {
        // Locale.US keeps the digits ASCII whatever the device locale, e.g. "ordinal:16 code:1024
        // msg:Unknown Error".
        return String.format(Locale.US, "ordinal:%d code:%d msg:%s" , ordinal(), code, msg);
    }
}
