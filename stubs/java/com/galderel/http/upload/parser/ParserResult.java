/* Stand-in for the com.galderel HTTP library, which no registry serves: a parsed upload reply. */
package com.galderel.http.upload.parser;

public abstract class ParserResult<T> {
    private T mData;

    public ParserResult(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    public abstract boolean isSuccessful();

    public abstract String getMsg();
}
