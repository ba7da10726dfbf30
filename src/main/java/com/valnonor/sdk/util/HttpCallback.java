/*
 * Base class for request callbacks. The constructor reads the type argument that the concrete
 * subclass gives to its direct superclass and stores it in responseType, so a caller can choose
 * how to turn the response into T before it calls onSuccess, or report a failure through onError.
 */
package com.valnonor.sdk.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Request callback. responseType is the type argument the subclass gives, e.g. LoginResult for
 * {@code extends HttpCallback<LoginResult>}; HttpUtils hands String through unparsed and any
 * other type to Gson.
 */
public abstract class HttpCallback<T> {
    public Type responseType;

    public HttpCallback() {
        // Only the direct superclass is read. A raw subclass, or a subclass of a parameterized
        // subclass, sees no ParameterizedType here and falls back to String.
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            responseType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        } else {
            // 未指定泛型时按原始字符串返回
            responseType = String.class;
        }
    }

    public abstract void onSuccess(T data);

    public abstract void onError(Exception e);
}
