// Stand-in for the outside library com.pf.common: liveness checks for activities and fragments.
package com.pf.common.utility;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    public interface Condition {
        boolean pass();
    }

    public interface HangUpFilter extends com.pf.common.utility.hangup.HangUpFilter {
        HangUpFilter PASS = () -> true;
    }

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isAlive(Activity activity) {
        return isActivityValid(activity);
    }

    public static boolean isValid(Activity activity) {
        return isActivityValid(activity);
    }

    public static boolean isActive(Activity activity) {
        return isActivityValid(activity);
    }

    public static boolean isActivityAlive(Activity activity) {
        return isActivityValid(activity);
    }

    public static boolean isFragmentValid(Object fragment) {
        return isOwnerAlive(fragment);
    }

    public static boolean isFragmentAlive(Object fragment) {
        return isOwnerAlive(fragment);
    }

    public static HangUpFilter check(Activity activity) {
        return forActivity(activity);
    }

    public static HangUpFilter forActivity(Activity activity) {
        return () -> isActivityValid(activity);
    }

    public static HangUpFilter forFragment(Object fragment) {
        return () -> isOwnerAlive(fragment);
    }

    public static HangUpFilter asAccessible(Object owner) {
        return () -> isOwnerAlive(owner);
    }

    public static HangUpFilter from(Activity activity) {
        return forActivity(activity);
    }

    public static HangUpFilter lifecycleOf(Activity activity) {
        return forActivity(activity);
    }

    public static HangUpFilter toHangUpCondition(Activity activity) {
        return forActivity(activity);
    }

    public static HangUpFilter asLifecycle(Activity activity) {
        return forActivity(activity);
    }

    public static HangUpFilter allOf(Condition... conditions) {
        return () -> {
            for (Condition c : conditions) {
                if (c != null && !c.pass()) {
                    return false;
                }
            }
            return true;
        };
    }

    /**
     * Whether an activity, fragment, view, context or condition is still usable. Unknown
     * owners count as alive, since nothing says they are gone.
     */
    static boolean isOwnerAlive(Object owner) {
        if (owner == null) {
            return false;
        }
        if (owner instanceof Condition) {
            return ((Condition) owner).pass();
        }
        if (owner instanceof Activity) {
            return isActivityValid((Activity) owner);
        }
        if (owner instanceof android.support.v4.app.Fragment) {
            android.support.v4.app.Fragment f = (android.support.v4.app.Fragment) owner;
            return f.isAdded() && !f.isRemoving() && !f.isDetached() && isActivityValid(f.getActivity());
        }
        if (owner instanceof android.app.Fragment) {
            android.app.Fragment f = (android.app.Fragment) owner;
            return f.isAdded() && !f.isRemoving() && !f.isDetached() && isActivityValid(f.getActivity());
        }
        if (owner instanceof android.app.Dialog) {
            return isOwnerAlive(((android.app.Dialog) owner).getContext());
        }
        if (owner instanceof View) {
            return isOwnerAlive(((View) owner).getContext());
        }
        if (owner instanceof Context) {
            Activity a = findActivity((Context) owner);
            return a == null || isActivityValid(a);
        }
        return true;
    }

    static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }
}
