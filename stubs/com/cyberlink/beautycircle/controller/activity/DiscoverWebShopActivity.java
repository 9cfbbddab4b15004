// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the web shop opened from the shop camera, showing the page given as "RedirectUrl".
package com.cyberlink.beautycircle.controller.activity;

public class DiscoverWebShopActivity extends WebViewerActivity {
}
