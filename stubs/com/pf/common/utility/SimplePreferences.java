// Stand-in for the outside library com.pf.common: a named preference file with typed get/put.
package com.pf.common.utility;

public class SimplePreferences extends PreferenceStore {

    public SimplePreferences(String name) {
        super(name);
    }
}
