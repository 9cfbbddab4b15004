// Stand-in for the outside library com.pf.common: turns a response body into a result.
package com.pf.common.network;

public interface ResponseParser<T> {
    T convert(String body);

    /** Hands the body back unchanged. */
    class StringParser implements ResponseParser<String> {
        @Override
        public String convert(String body) {
            return body;
        }
    }
}
