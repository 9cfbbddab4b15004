// Stand-in for the outside library com.pf.common: one name under which callers hand over a UrlProvider.
package com.pf.common.network;

public interface ParamsProvider extends UrlProvider {
}
