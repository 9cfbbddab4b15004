/*
 * Country picker used in consultation mode: it plugs in ConsultationCountryFragment as the country
 * list. When it finishes, it runs the base cleanup and then calls
 * ConsultationModeUnit.enterConsultationModeAt.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import com.cyberlink.beautycircle.controller.fragment.CountryListFragment;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationCountryFragment;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;

public class ConsultationCountryActivity extends CountryPickerActivity {
    @Override
    protected CountryListFragment createCountryFragment() {
        return new ConsultationCountryFragment();
    }

    @Override
    protected void finishWithCleanup() {
        super.finishWithCleanup();

        // Placed after the super call, so the base cleanup has already run by this point.
        ConsultationModeUnit.enterConsultationModeAt(this, "", 0L);
    }
}
