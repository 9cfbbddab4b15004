// Stand-in for the outside library com.cyberlink.beautycircle (the social library): screen with the arc (quick action) menu.
package com.cyberlink.beautycircle;

public class BaseArcMenuActivity extends BaseActivity {
    protected boolean arcMenuEnabled = true;

    public boolean isArcMenuEnabled() {
        return arcMenuEnabled;
    }
}
