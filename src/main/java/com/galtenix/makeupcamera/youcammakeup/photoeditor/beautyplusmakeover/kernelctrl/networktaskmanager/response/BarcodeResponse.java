/*
 * Gson model of a barcode lookup reply, with one result per barcode naming the sku, the sku item
 * and their type.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

/**
 * What each scanned barcode stands for.
 */
@JsonModel
public class BarcodeResponse extends BaseResponse {

    /**
     * The empty list is only the default for a reply without results. When the JSON has results,
     * Gson sets this final field from it by reflection.
     */
    private final List<BarcodeScanResult> results = Collections.emptyList();

    public List<BarcodeScanResult> getResults() {
        // The list is wrapped read-only so callers can't change the parsed results.
        return Collections.unmodifiableList(results);
    }

    @JsonModel
    public static final class BarcodeScanResult {
        public final String barcode;
        public final String skuGUID;
        public final String skuItemGUID;
        public final String type;

        public BarcodeScanResult() {
            barcode = "";
            skuGUID = "";
            skuItemGUID = "";
            type = "";
        }
    }
}
