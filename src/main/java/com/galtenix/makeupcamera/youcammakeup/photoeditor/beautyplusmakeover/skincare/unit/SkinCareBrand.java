/*
 * Immutable value for a skin care brand: id, display name, image URL and a promoted flag. It is
 * built either from a server brand response plus its meta entry, or for the two sentinel
 * constants. Identity is the id alone.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit;

import com.google.common.base.Strings;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandMetaResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandResponse;
import com.pf.common.check.Checks;

public final class SkinCareBrand {

    /**
     * Sentinel brands with fixed ids. ALL_BRANDS reads its name from the app's string resources
     * when the class loads, so the application context must already be available by then.
     */
    public static final SkinCareBrand NULL_BRAND =
            new SkinCareBrand("SKIN_CARE_NULL_BRAND_ID", "SKIN_CARE_NULL_BRAND", "", false);
    public static final SkinCareBrand ALL_BRANDS =
            new SkinCareBrand("SKIN_CARE_ALL_BRAND_ID", Globals.getAppContext().getString(R.string.all_brands), "", false);
    
    private final String id;
    private final String name;
    private final String imageUrl;
    private final boolean promoted;

    static SkinCareBrand fromResponse(BrandResponse.Brand response,
                                      BrandMetaResponse.Meta metaResponse) {
        return new SkinCareBrand(response, metaResponse);
    }

    /**
     * A null id throws. A null name or image URL becomes "".
     */
    private SkinCareBrand(String id,
                          String name,
                          String imageUrl,
                          boolean promoted) {
        this.id = Checks.requireNonNull(id);
        this.name = Strings.nullToEmpty(name);
        this.imageUrl = Strings.nullToEmpty(imageUrl);
        this.promoted = promoted;
    }

    /**
     * The payload and its id must be non-null. The payload id must also equal the outer response
     * id, otherwise IllegalArgumentException is thrown. The promoted flag comes from the meta
     * response.
     */
    private SkinCareBrand(BrandResponse.Brand response,
                          BrandMetaResponse.Meta metaResponse) {
        // Payload must exists

        final BrandResponse.Payload payload = Checks.requireNonNull(response.getPayload());

        id = Checks.requireNonNull(payload.getId());
        if (!id.equals(response.getId())) {
            throw new IllegalArgumentException(
                    "Server respond wrong ID. id=" + response.getId()
                            + ", payloadId=" + id);
        }
        name = Strings.nullToEmpty(payload.getName());
        imageUrl = Strings.nullToEmpty(payload.getImageUrl());
        promoted = metaResponse.isPromoted();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isPromoted() {
        return promoted;
    }

    /**
     * equals and hashCode use only the id, so brands with the same id but different names count as
     * the same map key or set member.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof SkinCareBrand)
                && id.equals(((SkinCareBrand) other).id);
    }
}
