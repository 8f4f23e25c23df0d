// Stand-in for the LINE SDK 5.x (com.linecorp.linesdk.LineApiResponseCode).
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
