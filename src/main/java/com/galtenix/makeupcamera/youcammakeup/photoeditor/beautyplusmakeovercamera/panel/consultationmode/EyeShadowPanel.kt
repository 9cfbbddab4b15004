/*
 * Applies eye shadow colors to the camera effect and saves the resulting data once the kernel has
 * applied it. Colors come from the user's or the default codes. On a user apply, a code already
 * present in colorMap reuses that entry. Each value gets the eye shadow intensity from ColorUtils.
 * buildRequest wraps the colors as per-index palette entries, which are attached to the effect as
 * its request.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter
import com.pf.common.utility.CollectionUtils
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.makeupcam.camera.MakeupPalette.PaletteEntry
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import java.util.concurrent.ExecutionException

class EyeShadowPanel:ConsultationBasePanel(){

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.EYE_SHADOW
    }

    override fun applyColors(isUserApply: Boolean) {

        val colors = if (isUserApply) ColorUtils.getColorCodes(getBeautyMode()) else ColorUtils.getDefaultColorCodes(getBeautyMode())
        if (CollectionUtils.isEmpty(colors)) {
            return
        }

        val selectedPosition = patternAdapter?.selectedPosition ?: -1
        if (!patternAdapter?.isSelectable(selectedPosition)!!) {
            return
        }
        val patternId = patternAdapter?.selectedPattern?.pattern?.patternID ?: return
        val list = ArrayList<YMKPrimitiveData.ColorValues>()
        for (code in colors) {
            var value: YMKPrimitiveData.ColorValues
            val nonPrefixColorCode = ColorUtils.stripPrefix(code)
            // colorMap is keyed by codes without their prefix, so the code is stripped before the
            // lookup. Default applies always convert the code afresh.
            if (isUserApply && colorMap.keys.contains(nonPrefixColorCode)) {
                value = colorMap[nonPrefixColorCode]!!
            } else {
                value = ColorUtils.getColorValues(getBeautyMode(), code)
            }
            // This is set on every value, including one taken from colorMap, so the object held in
            // the map is changed too.
            value.intensity = ColorUtils.getIntensity(getBeautyMode())
            list.add(value)
        }

        val result = mCameraUiInterface.makeupCamKernel.newEffectBuilder()
            .setBeautyMode(getBeautyMode())
            .setPatternId(patternId)
            .setSource("ai_product")
            .setColors(list)
            .setRequest(buildRequest(patternId, "ai_product", list))

        // Taken before the effect is built, but saved only once applying succeeds.
        val savedData = result.getResult(0)
        val effect = result.build()
        try {
            // Blocks until the effect is applied. Interruption keeps the interrupt status.
            mCameraUiInterface.makeupCamKernel.applyAsync(effect).get()
            PanelDataCenter.saveData(getBeautyMode(), savedData)
        } catch (ignored: InterruptedException) {
            Thread.currentThread().interrupt()
        } catch (ignored: ExecutionException) {
        }

    }

    companion object {

        /**
         * Builds one palette entry per color, each holding only that color and its index. For
         * example, three colors give entries at indices 0, 1 and 2 under the same pattern and
         * palette id. The beauty mode is fixed to eye shadow whatever the caller, and the built
         * request is passed through PanelDataCenter.toData.
         */
        fun buildRequest(
            patternId: String,
            paletteId: String,
            paletteColors: List<YMKPrimitiveData.ColorValues>,
        ): Any {
            val entries = java.util.ArrayList<PaletteEntry>()
            for (i in paletteColors.indices) {
                entries.add(
                    PaletteEntry(
                        patternId,
                        paletteId,
                        0,
                        i,
                        listOf(paletteColors[i])
                    )
                )
            }
            return PanelDataCenter.toData(
                ApplyEffectCtrl.ApplyRequest.Builder().setEntries(entries)
                    .setPaletteId(paletteId)
                    .setBeautyMode(BeautyMode.EYE_SHADOW)
                    .build()
            )
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
