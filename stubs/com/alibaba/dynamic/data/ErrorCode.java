/*
 * Stand-in for the maker's dynamic-config SDK (not the real SDK): error codes sent to tracking.
 */
package com.alibaba.dynamic.data;

public enum ErrorCode {
    ERROR_MTOP_ERROR(2001, "config request to the API gateway failed");

    public final int errorCode;
    public final String errorMsg;

    ErrorCode(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
