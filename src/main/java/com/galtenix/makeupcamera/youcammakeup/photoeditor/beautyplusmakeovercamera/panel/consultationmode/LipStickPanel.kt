/*
 * Applies lipstick colors to the camera effect and saves the built result data once applying
 * succeeds. On a user apply the pattern comes from the selected product; otherwise it is the first
 * id of ColorUtils' pattern group. Unlike the eye shadow panel, there is no selectable-pattern
 * check, and the request carries only the mode, palette and pattern ids.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode

import android.text.TextUtils
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter
import com.pf.common.utility.CollectionUtils
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import java.util.concurrent.ExecutionException

class LipStickPanel:ConsultationBasePanel(){

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.LIP_STICK
    }

    override fun applyColors(isUserApply: Boolean) {
        val colors = if (isUserApply) ColorUtils.getColorCodes(getBeautyMode()) else ColorUtils.getDefaultColorCodes(getBeautyMode())
        if (CollectionUtils.isEmpty(colors)) {
            return
        }


        val patternId = resolvePatternId(isUserApply)

        // The request is built without palette entries; the color values reach the effect only
        // through setColors.
        val request = ApplyEffectCtrl.ApplyRequest.Builder()
            .setBeautyMode(getBeautyMode())
            .setPaletteId("ai_product")
            .setPatternId(patternId)
            .build()
        val colorValues = ArrayList<YMKPrimitiveData.ColorValues>()
        for (code in colors) {
            var value: YMKPrimitiveData.ColorValues
            val nonPrefixColorCode = ColorUtils.stripPrefix(code)
            // Values reused from colorMap keep their own intensity; only freshly converted values
            // get the lipstick intensity.
            if (isUserApply && colorMap.keys.contains(nonPrefixColorCode)) {
                value = colorMap[nonPrefixColorCode]!!
            } else {
                value = ColorUtils.getColorValues(getBeautyMode(), code)
                value.intensity = ColorUtils.getIntensity(getBeautyMode())
            }
            colorValues.add(value)
        }
        val result = mCameraUiInterface.makeupCamKernel.newEffectBuilder()
            .setBeautyMode(getBeautyMode())
            .setPatternId(patternId)
            .setSource("ai_product")
            .setColors(colorValues)
            .setRequest(PanelDataCenter.toData(request))

        // Saved only after the effect is built and applied successfully.
        val data = result.getResult(0)

        val effect = result.build()
        try {
            mCameraUiInterface.makeupCamKernel.applyAsync(effect).get()
            PanelDataCenter.saveData(getBeautyMode(), data)
        } catch (ignored: InterruptedException) {
            Thread.currentThread().interrupt()
        } catch (ignored: ExecutionException) {
        }
    }

    /**
     * Returns a pattern id in this order. On a user apply with a selected item whose id is
     * non-empty, it returns the pattern fetched for that id, blocking until it arrives. Otherwise
     * it returns the first id in the pattern group, or an empty string when the group has none.
     */
    fun resolvePatternId(isUserApply: Boolean): String {
        if (isUserApply) {
            val paletteId = productAdapter?.selectedItem?.id ?: ""
            if (!TextUtils.isEmpty(paletteId)) {
                return PanelDataCenter.getPatternSingle(paletteId).blockingGet().patternID
            }
        }

        val ids: List<String> = ColorUtils.getPatternGroup().getIds()
        return if (CollectionUtils.isEmpty(ids)) "" else ids[0]
    }

    override fun isSecondaryMenuEnabled() = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
