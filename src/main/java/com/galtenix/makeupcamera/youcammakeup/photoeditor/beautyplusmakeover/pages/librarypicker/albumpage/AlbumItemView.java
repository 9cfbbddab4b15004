/*
 * Shows one album row: it inflates a layout into itself, keeps the album item it stands for, and
 * fills a name label and a photo-count label from that item. setItem resets the view and rebinds
 * the text, while the adapter fills the thumbnail image and the load task field from outside.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.albumpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.ItemView;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.ThumbnailLoadTask;

@SuppressLint("ViewConstructor")
public class AlbumItemView extends ItemView
{
    /**
     * Thumbnail task the adapter started for the current item; the adapter cancels and clears it
     * before it starts another.
     */
    protected ThumbnailLoadTask loadTask;
    protected AlbumItem item;
    protected TextView nameView;
    protected TextView countView;

    public AlbumItemView(Context context, AlbumItem item)
    {
        super(context);
        this.item = item;

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When no inflater is returned, the image, name and count views all stay null.
        if (inflater != null)
        {
            View v = inflater.inflate(R.layout.view_item_album, this);
            imageView = (ImageView) v.findViewById(R.id.albumItemImage);
            nameView = (TextView) v.findViewById(R.id.albumDisplayName);
            countView = (TextView) v.findViewById(R.id.albumDisplayPhotoCount);
        }
    }

    public void setItem(AlbumItem item)
    {
        reset();
        this.item = item;
        bindText();
    }

    @Override
    public AlbumItem getItem()
    {
        return item;
    }

    private void bindText()
    {
        String name = item.getDisplayName();
        int count = item.getPhotoCount();
        StringBuilder sb = new StringBuilder();
        // Counts above 65536 are capped for display: 70000 shows as "65536+", while 65536 itself
        // shows as "65536".
        if (count > 65536)
        {
            sb.append(65536).append("+");
        }
        else
        {
            sb.append(count);
        }
        String photoCount = sb.toString();
        nameView.setText(name);
        countView.setText(photoCount);
    }

}
