/*
 * Vertical list of albums: on construction it sets up a linear layout, a divider decoration and an
 * AlbumViewAdapter, and sends taps on a row to the attached LibraryViewFragment. Albums appear
 * only after reloadAlbums asks the adapter to load them in the background. setLibraryViewFragment
 * must be called before any row can be tapped, because the click handler uses that fragment
 * without a null check.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.albumpage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.LibraryViewFragment;

public final class AlbumView extends RecyclerView
{
    private AlbumViewAdapter adapter;
    private LibraryViewFragment libraryViewFragment;

    public AlbumView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public AlbumView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public void initialize(final Context context)
    {
        // In the layout editor nothing is set up, so the adapter stays null; that is why
        // reloadAlbums checks it first.
        if (isInEditMode())
        {
            return;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        addItemDecoration(new AlbumViewAdapter.DividerDecoration(R.dimen.t1dp));

        adapter = new AlbumViewAdapter(context);
        // The stable ids are each album's id, as returned by the adapter's getItemId.
        adapter.setHasStableIds(true);
        setAdapter(adapter);
        adapter.setItemClickListener(new AlbumViewAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                AlbumItem albumItem = adapter.getAlbum(position);
                // The sample entry has its own opening path; every other album is opened by its
                // id.
                if (albumItem.isSample())
                {
                    libraryViewFragment.openSampleAlbum();
                }
                else
                {
                    long albumId = albumItem.getAlbumId();
                    libraryViewFragment.openAlbum(albumId, true);
                }
            }
        });
    }

    public void setLibraryViewFragment(final LibraryViewFragment fragment)
    {
        this.libraryViewFragment = fragment;
    }

    public void reloadAlbums()
    {
        if (adapter != null)
        {
            adapter.loadAlbums();
        }
    }
}
