/*
 * Stand-in for Tencent's statistics SDK (a statistics service, not rebuilt): the error
 * StatService.startStatService declares.
 */
package com.tencent.stat;

public class MtaSDkException extends Exception {
    public MtaSDkException(String message) {
        super(message);
    }
}
