/*
 * Extends ConsultationBasePanel with a product list from ColorUtils, sorted so eye shadow comes
 * first, then lipstick, then blush. Its delete listener removes nothing. Instead it selects every
 * item in the adapter, records each item's id, and refreshes the list and filter state. The
 * secondary menu is disabled.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode

import android.text.TextUtils
import com.pf.common.utility.CollectionUtils
import com.pf.ymk.model.BeautyMode

class AIProductPanel:ConsultationBasePanel(){

    override fun getProducts(): MutableList<AIProductAdapter.AiProduct> {
        val p = arrayOf(BeautyMode.EYE_SHADOW, BeautyMode.LIP_STICK, BeautyMode.BLUSH)
        val productList = ColorUtils.getProductList() as MutableList<AIProductAdapter.AiProduct>
        // Products are ordered by the position of their beauty mode in p
        productList.sortWith(Comparator { lhs, rhs ->
            if (p.indexOf(lhs.beautyMode) > p.indexOf(rhs.beautyMode)) 1
            else if (p.indexOf(lhs.beautyMode) < p.indexOf(rhs.beautyMode)) -1
            else 0
        })
        return productList
    }

    override fun initDeleteListener() {
        productAdapter?.setDeleteListener { position ->
                if (productAdapter?.selectedItems?.size == productAdapter?.itemCount) return@setDeleteListener true

                val positions = ArrayList<Int>()
                for (i in 0 until productAdapter!!.itemCount) {
                    positions.add(i)
                    val s = productAdapter?.getItem(i)?.id?: ""
                    if (!TextUtils.isEmpty(s) && !selectedIds.contains(s)) {
                        selectedIds.add(s)
                    }
                }
                // By this point positions holds every index, so this block runs whenever fewer
                // items than the whole adapter are selected.
                if (CollectionUtils.isEmpty(productAdapter!!.selectedItems) || productAdapter!!.selectedItems.size < positions.size){
                    productAdapter!!.addItems(positions)
                    refreshList(true)
                    updateFilterState(false)
                }
                return@setDeleteListener true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isSecondaryMenuEnabled() = false

}
