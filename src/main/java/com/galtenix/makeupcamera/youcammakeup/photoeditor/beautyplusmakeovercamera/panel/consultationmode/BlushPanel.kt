/*
 * Applies blush colors to the camera effect. It picks the user's or the default color codes,
 * converts each code to color values, and applies them with the selected pattern through the
 * camera kernel, blocking until done. Unlike the eye shadow and lipstick panels, it sets no
 * intensity and no request, and it saves the pattern id itself as the data.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter
import com.pf.common.utility.CollectionUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import java.util.concurrent.ExecutionException

class BlushPanel:ConsultationBasePanel(){

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.BLUSH
    }

    override fun applyColors(isUserApply: Boolean) {
        // isUserApply picks the user's color codes; otherwise the blush defaults are used.
        val colors = if (isUserApply) ColorUtils.getColorCodes(getBeautyMode()) else ColorUtils.getDefaultColorCodes(getBeautyMode())
        if (CollectionUtils.isEmpty(colors)) {
            return
        }

        val selectedPosition = patternAdapter?.selectedPosition ?: -1
        if (!patternAdapter?.isSelectable(selectedPosition)!!) {
            return
        }
        val colorValues = ArrayList<YMKPrimitiveData.ColorValues>()
        for (code in colors) {
            val value = ColorUtils.getColorValues(getBeautyMode(), code)
            colorValues.add(value)
        }

        // A missing adapter, pattern or pattern id ends the call here, after the color values have
        // already been built.
        val patternId = patternAdapter?.selectedPattern?.pattern?.patternID ?: return

        val result = mCameraUiInterface.makeupCamKernel.newEffectBuilder()
            .setBeautyMode(getBeautyMode())
            .setPatternId(patternId)
            .setSource("ai_product")
            .setColors(colorValues)
            .build()
        //apply effect
        try {
            // get() blocks this thread until the effect is applied; the pattern id is saved only
            // once it is. On interruption the thread's interrupt status is restored.
            mCameraUiInterface.makeupCamKernel.applyAsync(result).get()
            PanelDataCenter.saveData(getBeautyMode(), patternId)
        } catch (ignored: InterruptedException) {
            Thread.currentThread().interrupt()
        } catch (ignored: ExecutionException) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
