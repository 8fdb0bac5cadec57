/*
 * Holds the result code and error message that subclasses set. 0 with an empty message means no
 * error, and any other code counts as an error.
 */
package com.talratia.otrf.collect;

public class ResultBase
{

    private static int defaultErrorCode = -100;
    protected String errorMessage;
    protected int resultCode;
    private static int maxRetries;

    public ResultBase()
    {
        resultCode = 0;
        errorMessage = "";
    }

    private String getErrorMessage()
    {
        return errorMessage;
    }

    private int getResultCode()
    {
        return resultCode;
    }

    private boolean hasError()
    {
        return resultCode != 0;
    }
}
