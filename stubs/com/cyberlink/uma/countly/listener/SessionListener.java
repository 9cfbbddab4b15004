// Stand-in for the outside analytics library com.cyberlink.uma: told when an analytics session starts or changes.
package com.cyberlink.uma.countly.listener;

public interface SessionListener {
    void onSessionBegin(String oldBrand, String newBrand);

    void onSessionUpdate(String oldBrand, String newBrand);
}
