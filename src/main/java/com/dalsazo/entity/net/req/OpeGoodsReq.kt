package com.dalsazo.entity.net.req

import com.dalsazo.entity.dao.CategoryTree
import com.dalsazo.entity.net.res.GoodsRes

/**
 * 商品操作请求实体类
 */
data class OpeGoodsReq(
    var address: String? = null, // 地址（可选）
    var branch_id: Int? = null, // branch_id（可选）
    var cate_ids: CategoryTree?=null, // 品类（可选）
    var city_id: Long? = null, // 市id（可选）
    var city_name: String? = null, // 市名称（可选）
    var district_id: Long? = null, // 区/县id（可选）
    var district_name: String? = null, // 区/县名称（可选）
    var flaw_id: Int? = null, // 瑕疵（可选）
    var goods_id: Long? = null, // 商品id（可选）
    var grade_id: Int? = null, // 等级（可选）
    var images: List<GoodsRes.ImageInfo>? = null, // 图片（可选）
    var keywords: String? = null, // 关键字（可选）
    var maturity_id: Int? = null, // 成熟度（可选）
    var merit_id: Int? = null, // 优势（可选）
    var price: Int? = null, // 价格（可选）
    var province_id: Long? = null, // 省份id（可选）
    var province_name: String? = null, // 省份名称（可选）
    var remark: String? = null, // 简介（可选）
    var spec_id: Int? = null, // 规格（可选）
    var stock: Int? = null, // 库存（可选）
    var title: String? = null, // 商品标题（可选）
    var weight: Int? = null // weight（可选）
)
