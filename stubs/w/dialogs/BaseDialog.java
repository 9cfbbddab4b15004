// Stand-in for the outside library w (the maker's widget library): base of its dialogs; it shows the given layout full width.
package w.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class BaseDialog extends Dialog {
    private final int layoutRes;
    private View contentView;

    /** id is a layout to show, or a theme when it names a style. */
    public BaseDialog(Context context, int id) {
        this(context, isStyle(context, id) ? 0 : id, isStyle(context, id) ? id : 0);
    }

    public BaseDialog(Context context, int layoutRes, int themeRes) {
        super(context, themeRes);
        this.layoutRes = layoutRes;
    }

    private static boolean isStyle(Context context, int id) {
        try {
            return id != 0 && "style".equals(context.getResources().getResourceTypeName(id));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (layoutRes != 0) {
            contentView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
            setContentView(contentView);
        }
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The view made from the dialog's layout; null before onCreate or without a layout. */
    public View getContentView() {
        return contentView;
    }

    /** The activity the dialog was created for, or null when its context is not one. */
    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
