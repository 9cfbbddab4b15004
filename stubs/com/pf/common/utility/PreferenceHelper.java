// Stand-in for the outside library com.pf.common: a named preference file with typed get/put.
package com.pf.common.utility;

public class PreferenceHelper extends PreferenceStore {

    public PreferenceHelper(String name) {
        super(name);
    }
}
