package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyberlink.beautycircle.utility.ShoppingCartWidget;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.ItemAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The products of a look, listed in a panel over the video call. The look comes as the JSON text
 * of its product query in the KEY_LOOK_INFO argument: one row per entry of its "products" array,
 * showing the entry's "name".
 */
public class ProductPanelDialog extends Fragment {
    public static final String KEY_LOOK_INFO = "KEY_LOOK_INFO";
    public static final String KEY_IS_BA = "KEY_IS_BA";
    public static final String KEY_SHOW_LOOK_SECTION = "KEY_SHOW_LOOK_SECTION";

    @Nullable
    private ItemAction itemAction;
    private boolean closing;
    @Nullable
    private ShoppingCartWidget cartWidget;

    // The cart the panel's products are added to.
    public void setCartWidget(@Nullable ShoppingCartWidget cartWidget) {
        this.cartWidget = cartWidget;
    }

    public void setItemAction(@Nullable ItemAction itemAction) {
        this.itemAction = itemAction;
    }

    @Nullable
    public ItemAction getItemAction() {
        return this.itemAction;
    }

    // The panel is sliding away; it takes no more taps.
    public void onClosing() {
        this.closing = true;
        View view = getView();
        if (view != null) {
            view.setEnabled(false);
        }
    }

    public boolean isClosing() {
        return this.closing;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        Bundle args = getArguments();
        String lookInfo = args != null ? args.getString(KEY_LOOK_INFO, "") : "";
        for (String name : productNames(lookInfo)) {
            TextView row = new TextView(inflater.getContext());
            row.setText(name);
            list.addView(row);
        }
        return scroll;
    }

    private static java.util.List<String> productNames(String lookInfo) {
        java.util.List<String> names = new java.util.ArrayList<>();
        if (lookInfo == null || lookInfo.isEmpty()) {
            return names;
        }
        try {
            JSONArray products = new JSONObject(lookInfo).optJSONArray("products");
            for (int i = 0; products != null && i < products.length(); i++) {
                JSONObject product = products.optJSONObject(i);
                if (product != null) {
                    names.add(product.optString("name"));
                }
            }
        } catch (JSONException e) {
            // Not JSON: the look has no product list to show.
        }
        return names;
    }
}
