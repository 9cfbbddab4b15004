// Stand-in for the outside library w (the maker's widget library): an image view that also shows images from the network.
package w;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class PfImageView extends ImageView {

    public PfImageView(Context context) {
        super(context);
    }

    public PfImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PfImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageURI(Uri uri) {
        // The platform view reads only local URIs; web images are fetched.
        final String scheme = uri != null ? uri.getScheme() : null;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            Glide.with(this).load(uri).into(this);
        } else {
            super.setImageURI(uri);
        }
    }
}
