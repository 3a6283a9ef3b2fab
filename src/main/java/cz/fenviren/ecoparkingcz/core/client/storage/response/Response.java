package cz.fenviren.ecoparkingcz.core.client.storage.response;

import android.text.TextUtils;

import java.util.List;

/**
 * Result of an API call handed to APICallListener.onAPICallRespond: either the parsed object of
 * the answer, or an error with its text (a message, or the list ErrorResponseParser made of the
 * answer's errors) and the kind of error.
 */
public class Response<T> {

    /**
     * Where an error came from: a message of the answer (or a failed parse), the answer's error
     * list, or an HTTP status other than the one the request expects.
     */
    public enum ErrorType {NONE, MESSAGE, LIST, HTTP}

    private boolean mError;
    private ErrorType mErrorType = ErrorType.NONE;
    private String mErrorMessage;
    private List<String> mErrorList;
    private T mResponseObject;

    public boolean isError() {
        return mError;
    }

    public void setError(boolean error) {
        mError = error;
    }

    public ErrorType getErrorType() {
        return mErrorType;
    }

    public void setErrorType(ErrorType errorType) {
        mErrorType = errorType;
    }

    /**
     * The message when one was set, otherwise the error list joined by new lines, otherwise null.
     */
    public String getErrorMessage() {
        if (mErrorMessage == null && mErrorList != null && !mErrorList.isEmpty()) {
            return TextUtils.join("\n", mErrorList);
        }
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
        if (mErrorType == ErrorType.NONE) {
            mErrorType = ErrorType.MESSAGE;
        }
    }

    public void setErrorList(List<String> errorList) {
        mErrorList = errorList;
        mErrorType = ErrorType.LIST;
    }

    public T getResponseObject() {
        return mResponseObject;
    }

    public void setResponseObject(T responseObject) {
        mResponseObject = responseObject;
    }
}
