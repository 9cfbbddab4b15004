// Stand-in for the outside library w (the maker's widget library): a dialog that shows the given layout.
package w.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class BaseDialog extends Dialog {

    private final int layoutRes;

    public BaseDialog(Context context, int layoutRes, int themeRes) {
        super(context, themeRes);
        this.layoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
    }
}
