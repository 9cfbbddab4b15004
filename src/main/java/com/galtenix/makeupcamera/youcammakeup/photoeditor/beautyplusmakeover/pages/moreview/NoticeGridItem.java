/*
 * A RelativeLayout that inflates a notice row into itself. It offers setters for the date, version
 * and feature texts, the new badge, and an up/down arrow pair. Both constructors store the context
 * before initViews, which needs it to get the inflater.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

import java.util.Objects;

public class NoticeGridItem extends RelativeLayout
{
	protected final Context context;

	private View newIcon;
	private ImageView arrowUp, arrowDown;
	private TextView dateView, versionView, featureView;

	public NoticeGridItem(Context context)
	{
		super(context);
		// The context must be set before initViews, which uses it to get the layout inflater.
		this.context = context;

        initViews();
	}

	public NoticeGridItem(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		this.context = context;

        initViews();
	}

	protected void initViews(){
		View view = Objects.requireNonNull(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.notice_grid_item, this);
        newIcon = view.findViewById(R.id.NoticeItemNewIcon);
        arrowUp = view.findViewById(R.id.NoticeItemArrowUp);
        arrowDown = view.findViewById(R.id.NoticeItemArrowDown);

        dateView = view.findViewById(R.id.NoticeItemDate);
        versionView = view.findViewById(R.id.NoticeItemVersion);
        featureView = view.findViewById(R.id.NoticeItemFeature);
	}

	/**
	 * Each arrow method leaves exactly one arrow visible. The other is set to GONE, so it takes no
	 * space.
	 */
	public void showArrowUp(){
        arrowUp.setVisibility(View.VISIBLE);
        arrowDown.setVisibility(View.GONE);
    }

	public void showArrowDown(){
        arrowUp.setVisibility(View.GONE);
        arrowDown.setVisibility(View.VISIBLE);
    }

    /**
     * The value is passed straight to the badge, so it takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setNewIconVisibility(int visibility){
		newIcon.setVisibility(visibility);
	}

	/**
	 * The date, version and feature setters pass their text straight to the matching TextView.
	 */
	public void setDate(String dateText){
		dateView.setText(dateText);
	}

	public void setVersion(String msg){
		versionView.setText(msg);
	}

	public void setFeature(String msg){
		featureView.setText(msg);
	}

}
