// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the list of countries to pick from, with an optional search bar.
package com.cyberlink.beautycircle.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyberlink.beautycircle.model.Country;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists every ISO country, named and sorted by the default locale's Collator, in a single-choice
 * ListView, with a filtering EditText above it when the arguments ask for one. The country
 * matching BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE, ignoring case, is getActivatedCountry's fallback
 * and, with BUNDLE_KEY_SHOW_CURRENT_COUNTRY, is checked and scrolled to. A tap records the row's
 * country before passing the click on; resetSelection clears both the record and the check.
 */
public class CountryListFragment extends Fragment {
    public static final String BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE = "BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE";
    public static final String BUNDLE_KEY_SHOW_CURRENT_COUNTRY = "BUNDLE_KEY_SHOW_CURRENT_COUNTRY";
    public static final String BUNDLE_KEY_SHOW_SEARCH_BAR = "BUNDLE_KEY_SHOW_SEARCH_BAR";

    private final List<Country> countries = new ArrayList<>();
    private AdapterView.OnItemClickListener itemClickListener;
    private ArrayAdapter<Country> adapter;
    private ListView listView;
    private Country activatedCountry;
    private Country preActivatedCountry;

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** The country last tapped, else the one the list opened on. */
    public Country getActivatedCountry() {
        return activatedCountry != null ? activatedCountry : preActivatedCountry;
    }

    /** Forgets the tapped row, as when the choice was not confirmed. */
    public void resetSelection() {
        activatedCountry = null;
        if (listView != null) {
            listView.clearChoices();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        loadCountries(args.getString(BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE));

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (args.getBoolean(BUNDLE_KEY_SHOW_SEARCH_BAR)) {
            EditText search = new EditText(inflater.getContext());
            search.setSingleLine(true);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            root.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        listView = new ListView(inflater.getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, new ArrayList<>(countries));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            activatedCountry = adapter.getItem(position);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        });
        if (args.getBoolean(BUNDLE_KEY_SHOW_CURRENT_COUNTRY) && preActivatedCountry != null) {
            int position = countries.indexOf(preActivatedCountry);
            listView.setItemChecked(position, true);
            listView.setSelection(position);
        }
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private void loadCountries(String preActivatedCode) {
        countries.clear();
        final Locale display = Locale.getDefault();
        for (String code : Locale.getISOCountries()) {
            Country country = new Country(new Locale("", code), display);
            countries.add(country);
            if (code.equalsIgnoreCase(preActivatedCode)) {
                preActivatedCountry = country;
            }
        }
        final Collator collator = Collator.getInstance(display);
        Collections.sort(countries, (a, b) -> collator.compare(a.getName(), b.getName()));
    }
}
