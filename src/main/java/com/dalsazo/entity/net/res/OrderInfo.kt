package com.dalsazo.entity.net.res

/**
 * 订单明细数据
 */

data class OrderInfo(
    val address: String,
    val city_id: Int,
    val city_name: String,
    val container_id: Int,
    val create_time: String,
    val delivery_time: String,
    val district_id: Int,
    val district_name: String,
    val id: Long,
    val logistics_id: Int,
    val logistics_name: String,
    val mobile: String,
    val name: String,
    var order_status: Int,
    val pay_channel: Int,
    val pay_plat_sn: String,
    val pay_time: String,
    val payment: Int,
    val plat_pay_sn: String,
    val post_code: String,
    val pre_logistics_fee: Int,
    val pre_packaging_fee: Int,
    val province_id: Int,
    val province_name: String,
    val screening_date: String,
    val settlement_time: String,
    val total_buyer_charge: Int,
    val total_discount: Int,
    val total_goods: Int,
    val total_money: Int,
    val total_net_money: Int,
    val total_premium_money: Int,
    val total_shoper_charge: Int,
    val total_weight: Int,
    val update_by: Long,
    val update_time: String,
    val user_id: Long
)
