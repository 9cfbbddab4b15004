// Stand-in for the outside library widget (the maker's view library): one settings row with a title and a summary, inflated from the given layout.
package widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

public class PreferenceView extends FrameLayout {
    private final TextView titleView;
    private final TextView summaryView;

    PreferenceView(Builder builder) {
        super(builder.context);
        View row = LayoutInflater.from(builder.context).inflate(builder.layoutRes, this, true);
        titleView = row.findViewById(R.id.preference_title);
        summaryView = row.findViewById(R.id.preference_summary);
        if (titleView != null && builder.titleRes != 0) {
            titleView.setText(builder.titleRes);
        }
        if (summaryView != null) {
            summaryView.setText(builder.summary);
            summaryView.setVisibility(builder.summary == null ? View.GONE : View.VISIBLE);
        }
    }

    public static class Builder {
        final Context context;
        int titleRes;
        CharSequence summary;
        int layoutRes = R.layout.pf_preference_long_view;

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

        public Builder layout(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public PreferenceView build() {
            return new PreferenceView(this);
        }
    }
}
