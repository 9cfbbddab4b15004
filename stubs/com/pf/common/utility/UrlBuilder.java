// Stand-in for the outside library com.pf.common: an address builder, the same thing as TextParser.
package com.pf.common.utility;

public class UrlBuilder extends TextParser {

    public UrlBuilder(String url) {
        super(url);
    }

    @Override
    public UrlBuilder appendParam(String key, Object value) {
        add(key, value);
        return this;
    }

    public UrlBuilder appendQueryParameter(String key, Object value) {
        add(key, value);
        return this;
    }

    public UrlBuilder addQuery(String key, Object value) {
        add(key, value);
        return this;
    }
}
