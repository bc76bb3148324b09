/*
 * Binds each category-application record to one list row. It flattens the record's category tree
 * into a single summary line, then sets the status text and colour, the creation time, the reason
 * and that summary on the row's views.
 */
package com.velmero.app.seller.goods.record.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.velmero.app.utils.getApplyCategoryStatusName
import com.dalsazo.entity.net.res.ApplyCategoryRes
import com.dalsazo.entity.normal.ApplyCategoryStatus

class ApplyRecordAdapter(private val mContext: Context) : BaseQuickAdapter<ApplyCategoryRes, BaseViewHolder>(R.layout.item_apply_category_list, null) {

    override fun convert(helper: BaseViewHolder, item: ApplyCategoryRes) {
        // Each parent name is followed by ":" and each child name by "、", so parent A with
        // children x and y plus parent B with child z gives "A:x、y、B:z、".
        var categoryStr = ""
        for (tree in item.cate_ids) {
            categoryStr += "${tree.name}:"
            tree.childList?.let {
                for (child in it) {
                    categoryStr += "${child.name}、"
                }
            }
        }
        // Only one trailing "、" is dropped, so the example becomes "A:x、y、B:z". If the last parent
        // has no children, its trailing ":" stays.
        if (categoryStr.endsWith("、")) {
            categoryStr = categoryStr.substring(0, categoryStr.length - 1)
        }

        helper.setText(R.id.tv_status, item.status.getApplyCategoryStatusName())
            .setTextColor(R.id.tv_status, if (item.status == ApplyCategoryStatus.APPLY_CATEGORY_STATUS_TYPE_OF_ACCEPT) mContext.resources.getColor(R.color.color_34C758) else mContext.resources.getColor(R.color.red))
            .setText(R.id.tv_time, item.create_time)
            .setText(R.id.tv_remark, "申请开通:${item.reason}")
            .setText(R.id.tv_type, categoryStr)
    }
}
