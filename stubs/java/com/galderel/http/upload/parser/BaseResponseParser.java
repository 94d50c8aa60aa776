/* Stand-in for the com.galderel HTTP library, which no registry serves: turns an upload reply into a result. */
package com.galderel.http.upload.parser;

public abstract class BaseResponseParser {
    public abstract ParserResult process(String response) throws Exception;
}
