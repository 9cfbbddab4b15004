/*
 * Tutorial is a small builder for a page's resource ids and flags, and toArguments packs them into
 * a Bundle. TutorialPagerAdapter makes one fragment per position and gives those arguments to
 * tutorial positions; onCreateView reads them back to fill the layout. The store page, when added,
 * is always the last position and gets no arguments, so its fragment is an empty View. Resource
 * ids travel as ints, with 0 standing for no description.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the opening tutorial: its picture (or plain colour), title and description. A page
 * with no tutorial is the store page, left empty so the store's web page shows through it.
 */
public class TutorialContentFragment extends Fragment {
    private static final String ARG_BACKGROUND = "background";
    private static final String ARG_COLOR_BACKGROUND = "colorBackground";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_TITLE = "title";
    private static final String ARG_GRADIENT = "gradient";
    private static final String ARG_TEXT_COLOR = "textColor";

    /** A page's content: a picture or, with useColorBackground, a colour; the description may be null. */
    public static final class Tutorial {
        private final int background;
        private final Integer description;
        private final int title;
        private boolean colorBackground;
        /**
         * Pages default to the gradient overlay and white text; the setters return this so calls
         * chain.
         */
        private boolean gradientEnabled = true;
        private int textColor = R.color.white;

        public Tutorial(int background, Integer description, int title) {
            this.background = background;
            this.description = description;
            this.title = title;
        }

        public Tutorial useColorBackground() {
            colorBackground = true;
            return this;
        }

        public Tutorial setGradientEnabled(boolean gradientEnabled) {
            this.gradientEnabled = gradientEnabled;
            return this;
        }

        public Tutorial setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * These keys must match the ones onCreateView reads; a missing boolean would read back as
         * false.
         */
        Bundle toArguments() {
            Bundle args = new Bundle();
            args.putInt(ARG_BACKGROUND, background);
            args.putBoolean(ARG_COLOR_BACKGROUND, colorBackground);
            // A null description is stored as 0, which onCreateView takes as none, leaving the
            // layout's own text.
            args.putInt(ARG_DESCRIPTION, description != null ? description : 0);
            args.putInt(ARG_TITLE, title);
            args.putBoolean(ARG_GRADIENT, gradientEnabled);
            args.putInt(ARG_TEXT_COLOR, textColor);
            return args;
        }
    }

    /** The tutorial's pages, then the store page once it is added. */
    public static class TutorialPagerAdapter extends FragmentPagerAdapter {
        private final List<Tutorial> tutorials = new ArrayList<>();
        private boolean storePage;
        private ViewPager viewPager;

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setViewPager(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        public void addTutorial(Tutorial tutorial) {
            tutorials.add(tutorial);
            // Lets the pager pick up the new count.
            notifyDataSetChanged();
        }

        public void addStorePage() {
            storePage = true;
            notifyDataSetChanged();
        }

        public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
            // Before setViewPager is called the listener is dropped, so call that first.
            if (viewPager != null) {
                viewPager.addOnPageChangeListener(listener);
            }
        }

        @Override
        public int getCount() {
            // E.g. three tutorials plus the store page give 4: positions 0 to 2 are tutorials, 3
            // is the store.
            return tutorials.size() + (storePage ? 1 : 0);
        }

        @Override
        public Fragment getItem(int position) {
            TutorialContentFragment fragment = new TutorialContentFragment();
            // The store position gets no arguments, which onCreateView turns into an empty view.
            if (position < tutorials.size()) {
                fragment.setArguments(tutorials.get(position).toArguments());
            }
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            // Returned before inflating, so none of the tutorial views or resource lookups run for
            // this page.
            return new View(inflater.getContext());
        }
        View view = inflater.inflate(R.layout.tutorial_content, container, false);
        ImageView background = view.findViewById(R.id.opening_tutorial_background);
        // The same id is set as a background resource (such as a colour) when the flag is on, or
        // as the image's source when it is off.
        if (args.getBoolean(ARG_COLOR_BACKGROUND)) {
            background.setBackgroundResource(args.getInt(ARG_BACKGROUND));
        } else {
            background.setImageResource(args.getInt(ARG_BACKGROUND));
        }
        view.findViewById(R.id.tutorialGradient).setVisibility(args.getBoolean(ARG_GRADIENT) ? View.VISIBLE : View.GONE);
        // The colour resource is resolved once and shared by the title and the description.
        int textColor = getResources().getColor(args.getInt(ARG_TEXT_COLOR));
        TextView title = view.findViewById(R.id.tutorialTitle);
        title.setText(args.getInt(ARG_TITLE));
        title.setTextColor(textColor);
        TextView description = view.findViewById(R.id.tutorialDescription);
        // Zero marks no description, since setText with 0 would fail as a missing resource.
        if (args.getInt(ARG_DESCRIPTION) != 0) {
            description.setText(args.getInt(ARG_DESCRIPTION));
        }
        description.setTextColor(textColor);
        return view;
    }
}
