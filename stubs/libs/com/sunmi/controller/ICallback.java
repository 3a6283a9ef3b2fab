/*
 * Stand-in for the Sunmi printer SDK (com.sunmi.controller), for tests and tries here: the
 * callback the printer reports through.
 */
package com.sunmi.controller;

public interface ICallback {
    void onRunResult(boolean isSuccess);

    void onReturnString(String value);

    void onRaiseException(int code, String msg);
}
