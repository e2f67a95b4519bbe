/*
 * Pairs an ErrorCode with an integer status, and counts as success only when both show no failure.
 */
package com.epson.pulsenseview.wellnesscommunication.constant;

public class Result {

    private ErrorCode errorCode;
    private int status;

    public Result(ErrorCode errorCode) {
        this.errorCode = errorCode;
        this.status = 0;
    }

    public Result(ErrorCode errorCode, int status) {
        this.errorCode = errorCode;
        this.status = status;
    }

    /**
     * For example, new Result(NoError, 3) is not a success because its status is nonzero, while
     * new Result(NoError) is.
     */
    public boolean isSuccess() {
        return (errorCode == ErrorCode.NoError && status == 0);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public int getStatus() {
        return status;
    }
}
