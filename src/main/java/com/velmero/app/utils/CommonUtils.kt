/*
 * Holds shared constants (page size, a preference key, upload folder names with their host
 * prefixes, agreement page addresses) and turns integer status codes into Chinese display labels.
 * Each label function is an Int extension that runs a when over the code and returns "未知" for any
 * unmatched value, so callers always get a non-null string and no exception. The first four match
 * against constants from annotation classes whose values live elsewhere. The last three match
 * literal numbers.
 */
package com.velmero.app.utils

import com.dalsazo.entity.normal.ApplyCategoryStatus
import com.dalsazo.entity.normal.GoodsStatus
import com.dalsazo.entity.normal.OrderAfterStatus
import com.dalsazo.entity.normal.OrderStatus

/**
 * 分割分页大小
 */
const val MAX_PAGE_SIZE = 10
/**
 * 反馈电话
 */
const val PHONE_NUMBER = "00000000000"
/**
 * sp 同意协议 key
 */
const val SP_AGREE_KEY = "agree_key"
/**
 * 七牛云 用户头像
 */
const val QINIU_USER = "user"
/**
 * Each folder name is followed by a host prefix with the same suffix in its name (USER, SHOP, and
 * so on). Every prefix ends with a slash, so a path appended to it needs no separator.
 */
const val QINIU_HOST_BUCKET_USER = "http://users.app.example/"
/**
 *  七牛云 商家头像
 *  */
const val QINIU_SHOP = "shop"
const val QINIU_HOST_BUCKET_SHOP = "http://shops.app.example/"

/**
 *  七牛云 商品图片
 *  */
const val QINIU_GOODS = "goods"
const val QINIU_HOST_BUCKET_GOODS = "http://goods.app.example/"

/**
 *  七牛云 售后媒体图片/视频
 * */
const val QINIU_AFTER_SALES = "after"
const val QINIU_HOST_BUCKET_AFTER_SALES = "http://afters.app.example/"
/**
 *  七牛云 申请入驻
 * */
const val QINIU_APPLY_SHOP = "apply_shop"
const val QINIU_HOST_BUCKET_APPLY_SHOP = "http://suppliers.app.example/"
/**
 *  七牛云 申请商品类目
 * */
const val QINIU_APPLY_CATEGORY = "apply_cate"
const val QINIU_HOST_BUCKET_APPLY_CATEGORY = "http://cates.app.example/"
/**
 * 协议类型
 */
const val AGREEMENT_WEB_URL_OF_USER = "https://www.app.example/manual/user-agreement.html?from=singlemessage"
const val AGREEMENT_WEB_URL_OF_SUPPLIER = "https://www.app.example/manual/supplier-agreement.html?from=singlemessage"
const val AGREEMENT_WEB_URL_OF_PRIVACY_POLICY = "https://www.app.example/manual/privacy-policy.html?from=singlemessage"
const val AGREEMENT_WEB_URL_OF_COMPLAINT_RULES = "https://www.app.example/manual/complaint-rules.html?from=singlemessage"
const val AGREEMENT_WEB_URL_OF_TRADING_ROLES = "https://www.app.example/manual/trading-rules.html?from=singlemessage"
const val AGREEMENT_WEB_URL_OF_SHIPPING_INSTRUCTIONS = "https://www.app.example/manual/shipping-instructions.html?from=singlemessage"
const val AGREEMENT_WEB_URL_OF_DISCLAIMER = "https://www.app.example/manual/disclaimer.html?from=singlemessage"

/**
 * 申请类目状态 0,1,2（等待审核，审核通过，审核拒绝）
 * */
fun @receiver:ApplyCategoryStatus Int.getApplyCategoryStatusName():String{
    // The @receiver annotation does not change what the when does at runtime, so any Int can be
    // passed and anything outside the three constants reaches else.
    return when(this){
        ApplyCategoryStatus.APPLY_CATEGORY_STATUS_TYPE_OF_WAIT->{
            "等待审核"
        }
        ApplyCategoryStatus.APPLY_CATEGORY_STATUS_TYPE_OF_ACCEPT->{
            "审核通过"
        }
        ApplyCategoryStatus.APPLY_CATEGORY_STATUS_TYPE_OF_DENI->{
            "审核拒绝"
        }
        else->{
            "未知"
        }
    }
}
/**
 * 商品状态 -1,0,1,2（删除，未上架，已上架，预售）
 * */
fun @receiver:GoodsStatus Int.getGoodsStatusName():String{
    // Matching uses the GoodsStatus constants, not the numbers written in the doc comment, so the
    // labels follow those constants if they change.
    return when(this){
        GoodsStatus.GOODS_STATUS_TYPE_OF_DELETED->{
            "删除"
        }
        GoodsStatus.GOODS_STATUS_TYPE_OF_NOT_UPPER->{
            "未上架"
        }
        GoodsStatus.GOODS_STATUS_TYPE_OF_UPPER->{
            "已上架"
        }
        GoodsStatus.GOODS_STATUS_TYPE_OF_PRESALE->{
            "预售"
        }
        else->{
            "未知"
        }
    }
}

/**
 * 订单售后状态 -1,0,1,2（取消售后，无售后，处理中，已完成）
 * */
fun @receiver:OrderAfterStatus Int.getOrderAfterSalesStatusName():String{
    // Branches are tried in order and the first equal constant wins, so if two OrderAfterStatus
    // constants shared a value, only the earlier label could ever be returned.
    return when(this){
        OrderAfterStatus.ORDER_AFTER_STATUS_TYPE_OF_CANCEL->{
            "取消售后"
        }
        OrderAfterStatus.ORDER_AFTER_STATUS_TYPE_OF_NONE->{
            "无售后"
        }
        OrderAfterStatus.ORDER_AFTER_STATUS_TYPE_OF_PROCESSING->{
            "处理中"
        }
        OrderAfterStatus.ORDER_AFTER_STATUS_TYPE_OF_COMPLETED->{
            "已完成"
        }
        else->{
            "未知"
        }
    }
}
/**
 * 订单状态 -1,1,2,3,4（已取消，待付款，已付款，已发货，已签收）
 * */
fun @receiver:OrderStatus Int.getOrderStatusName():String{
    // The same first-match rule holds here across five OrderStatus constants; an unmatched code
    // shows as "未知" rather than failing.
    return when(this){
        OrderStatus.ORDER_STATUS_TYPE_OF_CANCEL->{
            "已取消"
        }
        OrderStatus.ORDER_STATUS_TYPE_OF_WAIT_PAY->{
            "待付款"
        }
        OrderStatus.ORDER_STATUS_TYPE_PAYED->{
            "已付款"
        }
        OrderStatus.ORDER_STATUS_TYPE_OF_DELIVERED->{
            "已发货"
        }
        OrderStatus.ORDER_STATUS_TYPE_OF_COMPLETED->{
            "已签收"
        }
        else->{
            "未知"
        }
    }
}
/**
 * 支付方式
 * 0,1（余额，微信）
 */
fun  Int.getPayWayName():String{
    // Unlike the functions above, this and the two below take a plain Int with no annotation and
    // compare literals, so for example 2 returns "未知".
    return when(this){
        0->{
            "余额"
        }
        1->{
            "微信"
        }

        else->{
            "未知"
        }
    }
}
/**
 * 余额记录类型 1,2,3,4,5,6,7,8（充值，提现，购物付款，购物商品优惠，购物商品退款，用户退款商家罚款，取消订单，订单完成收入）
 *
 * */
fun  Int.getRecordTypeName():String{
    // Codes 1 through 8 map one to one to labels; 0, 9 or a negative value falls through to "未知".
    return when(this){
        1->{
            "充值"
        }
        2->{
            "提现"
        }
        3->{
            "购物付款"
        }
        4->{
            "购物商品优惠"
        }
        5->{
            "购物商品退款"
        }
        6->{
            "用户退款商家罚款"
        }
        7->{
            "取消订单"
        }
        8->{
            "订单完成收入"
        }
        else->{
            "未知"
        }
    }
}
/**
 * 申请状态：0,1（待处理，已完成）
 */
fun  Int.getCashApplyStatus():String{
    // Only 0 and 1 have labels here; any other value, such as -1, returns "未知".
    return when(this){
        0->{
            "待处理"
        }
        1 ->{
            "已完成"
        }
        else ->{
            "未知"
        }
    }
}
