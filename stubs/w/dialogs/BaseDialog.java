// Stand-in for the outside library w (the maker's widget library): base of its dialogs; it shows the given layout full width.
package w.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

public class BaseDialog extends Dialog {
    protected final Activity activity;
    private final int layoutRes;

    /** id is a layout to show, or a theme when it names a style. */
    public BaseDialog(Activity activity, int id) {
        this(activity, isStyle(activity, id) ? 0 : id, isStyle(activity, id) ? id : 0);
    }

    public BaseDialog(Activity activity, int layoutRes, int themeRes) {
        super(activity, themeRes);
        this.activity = activity;
        this.layoutRes = layoutRes;
    }

    private static boolean isStyle(Activity activity, int id) {
        try {
            return id != 0 && "style".equals(activity.getResources().getResourceTypeName(id));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (layoutRes != 0) {
            setContentView(layoutRes);
        }
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
