// Stand-in for the outside library com.cyberlink.beautycircle (its page widgets): a text view of a post's text whose
// links can be followed.
package com.cyberlink.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class PostContentTextView extends TextView {
    public PostContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Whether the links carry the social network's signed-in session; there is no session to carry here. */
    public void setLinkBcSession(boolean linkBcSession) {
    }
}
