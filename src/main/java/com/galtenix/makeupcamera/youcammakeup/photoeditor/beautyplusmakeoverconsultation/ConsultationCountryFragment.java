package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import com.cyberlink.beautycircle.controller.fragment.CountryListFragment;

/**
 * The country list of consultation mode's settings. It lists what the social library's list does;
 * ConsultationCountryActivity enters consultation mode again once a country is chosen.
 */
public class ConsultationCountryFragment extends CountryListFragment {
}
