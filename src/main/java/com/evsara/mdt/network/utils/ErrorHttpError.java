/*
 * Maps HTTP status codes to enum constants that carry a reason text, for lookup and logging. Both
 * lookups scan values() in declaration order and fall back to UnknownError, whose code 0x400
 * (1024) matches no listed status. The text is mutable state on a shared constant: extendMsg
 * rewrites it from the unchanged plainMsg, so getMsg and toString on any reference to that
 * constant anywhere in the process show the latest extension.
 */
package com.evsara.mdt.network.utils;

public enum ErrorHttpError
{
    UnknownError(0x400, "Unknown Code"),
    HTTPResponseCode_100(100, "Continue"),
    HTTPResponseCode_101(101, "Switching Protocols"),
    HTTPResponseCode_200(200, "OK"),
    HTTPResponseCode_201(201, "Created"),
    HTTPResponseCode_202(202, "Accepted"),
    HTTPResponseCode_203(203, "Non-Authoritative Information"),
    HTTPResponseCode_204(204, "No Content"),
    HTTPResponseCode_205(205, "Reset Content"),
    HTTPResponseCode_206(206, "Partial Content"),
    HTTPResponseCode_300(300, "Multiple Choices"),
    HTTPResponseCode_301(301, "Moved Permanently"),
    HTTPResponseCode_302(302, "Found"),
    HTTPResponseCode_303(303, "See Other"),
    HTTPResponseCode_304(304, "Not Modified"),
    HTTPResponseCode_305(305, "Use Proxy"),
    HTTPResponseCode_307(307, "Temporary Redirect"),

    // Client Error 4xx
    HTTPResponseCode_400(400, "Bad Request"),
    HTTPResponseCode_401(401, "Unauthorized"),
    HTTPResponseCode_402(402, "Payment Required"),
    HTTPResponseCode_403(403, "Forbidden"),
    HTTPResponseCode_404(404, "Not Found"),
    HTTPResponseCode_405(405, "Method Not Allowed"),
    HTTPResponseCode_406(406, "Not Acceptable"),

    // Server Error 5xx
    HTTPResponseCode_500(500, "Internal Server Error"),
    HTTPResponseCode_501(501, "Not Implemented"),
    HTTPResponseCode_502(502, "Bad Gateway"),
    HTTPResponseCode_503(503, "Service Unavailable"),
    HTTPResponseCode_504(504, "TELLSection 10.5.5: Gateway Time-out"),
    HTTPResponseCode_505(505, "HTTP Version not supported");

    private int code;
    private String msg;
    /**
     * Kept as given to the constructor, and extendMsg builds from it, so a call with "b" after one
     * with "a" yields "Not Found:b", not "Not Found:a:b".
     */
    private final String plainMsg;

    ErrorHttpError(int code, String msg)
    {
        this.code = code;
        this.msg = msg;
        this.plainMsg = msg;
    }

    public static String all2String()
    {
        // Joins each constant's toString with ", ", adding the separator only before items after
        // the first.
        String allString = "";
        ErrorHttpError[] allTypes = ErrorHttpError.values();
        for (ErrorHttpError anAllTypes : allTypes)
        {
            if (allString.length() > 0)
            {
                allString += ", ";
            }
            allString += anAllTypes.toString();
        }
        return allString;
    }

    public static ErrorHttpError getMDTErrorHttpError(int code)
    {
        // For example, 404 returns HTTPResponseCode_404, while 418 or 0 returns UnknownError with
        // its text left untouched, unlike the ExtraInfo variant below.
        ErrorHttpError retval = ErrorHttpError.UnknownError;
        for (ErrorHttpError type : ErrorHttpError.values())
        {
            if (type.getCode() == code)
            {
                retval = type;
                break;
            }
        }
        return retval;
    }

    /**
     * Same lookup as above, but also sets the message of the constant it returns to its own text,
     * ':' and extraInfo, so only the latest extraInfo is kept.
     */
    public static ErrorHttpError getMDTErrorHttpErrorExtraInfo(int code, String extraInfo)
    {
        ErrorHttpError retval = null;
        for (ErrorHttpError type : ErrorHttpError.values())
        {
            if (type.getCode() == code)
            {
                retval = type;
                break;
            }
        }
        retval = (retval != null) ? retval : ErrorHttpError.UnknownError;
        // Runs even on the fallback, so an unmatched code extends UnknownError's text, e.g.
        // "Unknown Code:timeout".
        retval.extendMsg(extraInfo);
        return retval;
    }

    public static Boolean isResponseOK(int responseCode)
    {
        // Only exactly 200 counts, so 201 or 204 give false; the result is a boxed Boolean.
        return responseCode == ErrorHttpError.HTTPResponseCode_200.getCode();
    }

    public void extendMsg(String extraInfo)
    {
        msg = plainMsg + ":" + extraInfo;
    }

    public int getCode()
    {
        return code;
    }

    public String getMsg()
    {
        return msg;
    }

    @Override
    public String toString()
    {
        // Formats with the default locale, unlike ErrorServiceError's Locale.US, and the ordinal
        // shifts if constants are reordered.
        return String.format("ordinal:%d code:%d msg:%s", ordinal(), code, msg);
    }
}
