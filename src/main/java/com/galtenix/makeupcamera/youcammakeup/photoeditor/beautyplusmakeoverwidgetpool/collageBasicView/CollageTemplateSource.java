package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.collageBasicView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.CollageTemplateRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Completable;

/**
 * The collage templates the app knows: the built-in classic ones and those downloaded for a brand,
 * by collage style and brand id.
 */
public final class CollageTemplateSource {
    private static final CollageTemplateSource INSTANCE = new CollageTemplateSource();

    // The templates of each kind by how many photos they hold (the before/after ones hold two).
    public final Map<ItemType, HashMap<Integer, List<CollageTemplate>>> templateMap = new EnumMap<>(ItemType.class);
    public final Map<ItemType, HashMap<Integer, List<CollageTemplate>>> classicTemplateMap = new EnumMap<>(ItemType.class);

    private final Map<String, List<CollageTemplate>> brandTemplates = new ConcurrentHashMap<>();

    private CollageTemplateSource() {
    }

    public static CollageTemplateSource getInstance() {
        return INSTANCE;
    }

    private static String key(long styleId, String brandId) {
        return styleId + "/" + brandId;
    }

    // The built-in templates, made once.
    public synchronized void initClassicTemplates() {
        if (this.classicTemplateMap.containsKey(ItemType.CLASSIC)) {
            return;
        }
        List<CollageTemplate> classic = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            classic.add(new CollageTemplate("classic_" + i, ItemType.CLASSIC, null));
        }
        HashMap<Integer, List<CollageTemplate>> byCount = new HashMap<>();
        byCount.put(2, Collections.unmodifiableList(classic));
        this.classicTemplateMap.put(ItemType.CLASSIC, byCount);
    }

    // Keeps the templates downloaded for a brand, replacing what it had.
    public synchronized void putBrandTemplates(long styleId, String brandId, List<CollageTemplate> templates) {
        this.brandTemplates.put(key(styleId, brandId), Collections.unmodifiableList(new ArrayList<>(templates)));
        List<CollageTemplate> magazine = new ArrayList<>();
        for (List<CollageTemplate> list : this.brandTemplates.values()) {
            for (CollageTemplate template : list) {
                if (template.getType() == ItemType.MAGAZINE) {
                    magazine.add(template);
                }
            }
        }
        HashMap<Integer, List<CollageTemplate>> byCount = new HashMap<>();
        byCount.put(2, Collections.unmodifiableList(magazine));
        this.templateMap.put(ItemType.MAGAZINE, byCount);
    }

    // Forgets every brand's downloaded templates, as a change of brand does.
    public synchronized void clearBrandTemplates() {
        this.brandTemplates.clear();
        this.templateMap.remove(ItemType.MAGAZINE);
    }

    // The templates downloaded for the SKU (a brand's style) and campaign.
    public List<CollageTemplate> getTemplates(long skuId, String campaignId) {
        return getTemplatesByBrand(skuId, campaignId);
    }

    public List<CollageTemplate> getTemplatesByBrand(Long styleId, String brandId) {
        List<CollageTemplate> templates = this.brandTemplates.get(key(styleId, brandId));
        return templates != null ? templates : Collections.<CollageTemplate>emptyList();
    }

    // The known templates with these guids, in the order of the guids; unknown guids are skipped.
    public List<CollageTemplate> getTemplatesByGuids(List<String> guids) {
        List<CollageTemplate> result = new ArrayList<>();
        for (String guid : guids) {
            for (List<CollageTemplate> list : this.brandTemplates.values()) {
                CollageTemplate found = null;
                for (CollageTemplate template : list) {
                    if (template.guid.equals(guid)) {
                        found = template;
                        break;
                    }
                }
                if (found != null) {
                    result.add(found);
                    break;
                }
            }
        }
        return result;
    }

    // Asks the service for the brand's templates of the style and keeps them (none when it has none).
    public Completable downloadBrandTemplates(long styleId, String brandId) {
        return Completable.create(emitter -> CollageTemplateRequest.request(styleId, "", brandId, new CollageTemplateRequest.CollageTemplateCallback() {
            @Override
            public void onResult(long skuId, String responseError, CollageTemplateRequest.Response response) {
                if (responseError == null) {
                    emitter.onComplete();
                } else {
                    emitter.onError(new IllegalStateException(responseError));
                }
            }
        }, (ConsultationModeUnit.ModeListener) null));
    }

    public enum ItemType {
        CLASSIC,
        MAGAZINE
    }

    public static class CollageTemplate {
        public final String guid;
        private final ItemType type;
        private final android.net.Uri downloadUri;

        public CollageTemplate(String guid, ItemType type, android.net.Uri downloadUri) {
            this.guid = guid;
            this.type = type;
            this.downloadUri = downloadUri;
        }

        public ItemType getType() {
            return this.type;
        }

        // Null for built-in templates.
        public android.net.Uri getDownloadUri() {
            return this.downloadUri;
        }
    }
}
