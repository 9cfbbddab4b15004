// Stand-in for the outside library com.perfectcorp.beautycircle (WeChat share/sign-in callback screen): WeChat is not part of this app, so the screen closes at once.
package com.perfectcorp.beautycircle.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
