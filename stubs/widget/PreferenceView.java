// Stand-in for the outside library widget (the maker's view library): one settings row with a title and a summary
// (its value), optionally a switch, inflated from the given layout. An edited row can be marked with an alert colour.
package widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

public class PreferenceView extends FrameLayout {
    private final TextView titleView;
    private final TextView summaryView;
    private final CompoundButton switchView;

    PreferenceView(Builder builder) {
        super(builder.context);
        View row = LayoutInflater.from(builder.context).inflate(builder.layoutRes, this, true);
        titleView = row.findViewById(R.id.preference_title);
        summaryView = row.findViewById(R.id.preference_summary);
        switchView = row.findViewById(R.id.preference_switch);
        if (titleView != null && builder.titleRes != 0) {
            titleView.setText(builder.titleRes);
        }
        setValue(builder.summary);
        if (switchView != null) {
            switchView.setVisibility(builder.checkedListener != null ? View.VISIBLE : View.GONE);
            switchView.setChecked(builder.checked);
            switchView.setOnCheckedChangeListener(builder.checkedListener);
        }
        if (builder.clickListener != null) {
            setOnClickListener(builder.clickListener);
        }
        if (builder.highlight && titleView != null) {
            titleView.setTextColor(Color.BLUE);
        }
    }

    /** The row that holds the given switch, or null when it is not a row's switch. */
    public static PreferenceView from(View child) {
        for (ViewParent parent = child.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof PreferenceView) {
                return (PreferenceView) parent;
            }
        }
        return null;
    }

    public CharSequence getValue() {
        return summaryView != null ? summaryView.getText() : "";
    }

    public void setValue(CharSequence value) {
        if (summaryView != null) {
            summaryView.setText(value);
            summaryView.setVisibility(value == null ? View.GONE : View.VISIBLE);
        }
    }

    public boolean isChecked() {
        return switchView != null && switchView.isChecked();
    }

    public void setChecked(boolean checked) {
        if (switchView != null) {
            switchView.setChecked(checked);
        }
    }

    /** Marks the row as edited and not yet applied. */
    public void setAlert(boolean alert) {
        if (titleView != null) {
            titleView.setTextColor(alert ? Color.RED : Color.BLACK);
        }
    }

    public static class Builder {
        final Context context;
        int titleRes;
        CharSequence summary;
        int layoutRes = R.layout.pf_preference_long_view;
        View.OnClickListener clickListener;
        CompoundButton.OnCheckedChangeListener checkedListener;
        boolean checked;
        boolean highlight;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder summary(CharSequence summary) {
            this.summary = summary;
            return this;
        }

        public Builder value(CharSequence value) {
            return summary(value);
        }

        public Builder layout(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder clickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public Builder highlight(boolean highlight) {
            this.highlight = highlight;
            return this;
        }

        /** Gives the row a switch that tells the listener of each change. */
        public Builder checkedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            this.checkedListener = listener;
            return this;
        }

        public Builder checked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public PreferenceView build() {
            return new PreferenceView(this);
        }
    }
}
