package com.bytedance.ttgame.tob.common.host.framework.network;

/**
 * The outcome of one request made through IRetrofitService: the parsed body of a 2xx answer, or
 * the HTTP status and error message of a failed one (status -1 when no answer came).
 */
public class ApiResponse<T> {
    private final T body;
    private final int httpStatusCode;
    private final String errorMessage;

    public ApiResponse(T body, int httpStatusCode, String errorMessage) {
        this.body = body;
        this.httpStatusCode = httpStatusCode;
        this.errorMessage = errorMessage;
    }

    public T getBody() {
        return body;
    }

    public boolean isSuccessful() {
        return httpStatusCode >= 200 && httpStatusCode < 300;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ApiResponse{status=" + httpStatusCode + ", error=" + errorMessage + ", body=" + body + "}";
    }
}
