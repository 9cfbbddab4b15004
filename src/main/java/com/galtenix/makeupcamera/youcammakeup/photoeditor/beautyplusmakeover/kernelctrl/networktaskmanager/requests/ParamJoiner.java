/*
 * Turns a collection of guids or secret ids into the single string that one request parameter
 * takes.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.CollectionUtils;

import java.util.Collection;

/**
 * How guid and secret id lists go into one request parameter.
 */
public final class ParamJoiner {

    private ParamJoiner() {
    }

    public static String join(Collection<?> values) {
        return CollectionUtils.join(values);
    }

    /**
     * Joins the same way as join, since both delegate to CollectionUtils.join.
     */
    public static String joinSecretIds(Collection<?> secretIds) {
        return CollectionUtils.join(secretIds);
    }
}
