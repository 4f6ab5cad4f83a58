// Stand-in for the base library's FunRequestBody (a request body and its content type).
package com.fun.sdk.base.http;

public final class FunRequestBody {

    final String contentType;
    final String content;

    private FunRequestBody(String contentType, String content) {
        this.contentType = contentType;
        this.content = content;
    }

    public static FunRequestBody createJsonBody(String json) {
        return new FunRequestBody("application/json; charset=utf-8", json);
    }
}
