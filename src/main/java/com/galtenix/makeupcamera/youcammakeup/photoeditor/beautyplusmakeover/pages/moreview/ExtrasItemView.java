/*
 * A RelativeLayout that reads a label, an icon, a mode and a text color list from XML styled
 * attributes, then inflates its child layout into itself. It shows the label and icon, and holds a
 * quantity text that starts hidden. Callers reveal the quantity with setQuantity and switch the
 * new badge with setNewIconVisibility.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.res.Styleable;

import java.util.Objects;

public class ExtrasItemView extends RelativeLayout
{
	protected String label;
	protected int mode;
	protected Drawable icon;
	protected ColorStateList textColors;
	protected final Context context;

	protected TextView nameView, quantityView;
	protected ImageView imageView;
	protected ImageView newIconView;

	public ExtrasItemView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		// Indices 0 to 3 of Styleable.ExtrasItemViewArgs are read as the icon, label, mode
		// (default 1) and text colors.
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ExtrasItemViewArgs);
		label = a.getString(1);
		mode = a.getInteger(2, 1);
		icon = a.getDrawable(0);
		textColors = a.getColorStateList(3);

		this.context = context;

		// initViews reads label, icon and textColors, so it must run after they are assigned. The
		// TypedArray is recycled only after that.
		initViews();

		a.recycle();
	}

	protected void initViews()
	{
		View v = Objects.requireNonNull(((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.view_item_extras, this);
		nameView = v.findViewById(R.id.extrasItemName);
		quantityView = v.findViewById(R.id.extrasItemQuantity);
		imageView = v.findViewById(R.id.extrasItemImage);
		newIconView = v.findViewById(R.id.extrasItemNewIcon);

		nameView.setText(label);
		nameView.setTextColor(textColors);
		imageView.setImageDrawable(icon);

		// The quantity stays hidden until setQuantity is called, but it already shares the name's
		// text colors.
		quantityView.setVisibility(GONE);
		quantityView.setTextColor(textColors);
	}

	public void setQuantity(int quantity)
	{
		quantityView.setVisibility(VISIBLE);
		// Each call makes the quantity visible, and nothing in this class hides it again. For
		// example, 3 shows " (3)" after the name.
		quantityView.setText(" (" + quantity + ")");
	}

	public void setNewIconVisibility(int visibility){
		newIconView.setVisibility(visibility);
	}
}
