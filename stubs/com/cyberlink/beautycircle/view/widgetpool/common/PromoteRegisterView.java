// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the panel asking the user to
// sign in. Its button starts the sign-in, which without a sign-in service ends as cancelled.
package com.cyberlink.beautycircle.view.widgetpool.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyberlink.beautycircle.utility.AccountManager;

public class PromoteRegisterView extends LinearLayout {
    private final Button signIn;

    public PromoteRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        signIn = new Button(context);
        signIn.setText("Sign in");
        addView(signIn);
    }

    /** The title and description say why to sign in; null keeps the general ones. */
    public void setup(final Activity activity, final String title, final String description) {
        signIn.setOnClickListener(v -> AccountManager.login(new AccountManager.LoginOptions.Builder(activity, userId -> {
        }).title(title).description(description).build()));
    }
}
