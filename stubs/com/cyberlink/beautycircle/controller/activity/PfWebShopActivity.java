// Stand-in for the outside library com.cyberlink.beautycircle (the social library): its web shop screen, showing the shop page given as "RedirectUrl".
package com.cyberlink.beautycircle.controller.activity;

public class PfWebShopActivity extends WebViewerActivity {
}
