/*
 * Exception carrying a numeric code and an ErrorType, which stays Normal unless the three-argument
 * constructor sets it. Static factories build the fixed cases from string resources, and
 * genRequestError maps a raw code or a caught exception onto them.
 */
package com.garvevex.lib.network;

import com.garvevex.lib.BaseApplication;
import com.garvevex.lib.R;

public class RequestError extends Exception {
    ErrorType errorType = ErrorType.Normal;
    private int code;

    public RequestError(int code, String message) {
        super(message);
        this.code = code;
    }

    public RequestError(int code, String message, ErrorType errorType) {
        super(message);
        this.code = code;
        this.errorType = errorType;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public boolean isNormal() {
        return errorType.equals(ErrorType.Normal);
    }

    /**
     * 网络不佳
     *
     * @return
     */
    public static RequestError netError() {
        // netError and serverError use the same message resource and differ only in code, 404 or
        // 500.
        return new RequestError(404, BaseApplication.getApplication().getString(R.string.server_no_connect));
    }

    /**
     * Server error
     *
     * @return
     */
    public static RequestError serverError() {
        return new RequestError(500, BaseApplication.getApplication().getString(R.string.server_no_connect));
    }

    /**
     * 数据异常
     *
     * @return
     */
    public static RequestError dataError() {
        return new RequestError(9999, BaseApplication.getApplication().getString(R.string.common_net_server_error));
    }

    /**
     * 参数异常
     *
     * @return
     */
    public static RequestError paramError() {
        return new RequestError(7777, BaseApplication.getApplication().getString(R.string.common_net_param_error));
    }

    @Override
    public String toString() {
        // Formats the common_net_error resource with the code and the message as its arguments.
        return BaseApplication.getContext().getString(R.string.common_net_error, code, getMessage());
    }

    public static RequestError genRequestError(int errorCode, String detailMessage) {
        RequestError result;
        // Only 404 and 500 go through the factories, which discard detailMessage; any other code
        // keeps it, e.g. 403 with "Forbidden" gives code 403 and that text.
        switch (errorCode) {
            case 404: {
                result = RequestError.netError();
                break;
            }
            case 500: {
                result = RequestError.serverError();
                break;
            }
            default: {
                result = new RequestError(errorCode, detailMessage);
                break;
            }
        }
        return result;
    }

    public static RequestError genRequestError(Exception e) {
        // Code -1 marks errors built from a caught exception; the message is whatever the
        // exception reports, possibly null.
        return new RequestError(-1, e.getMessage());
    }

    public enum ErrorType {
        Normal,
        Important
    }
}
