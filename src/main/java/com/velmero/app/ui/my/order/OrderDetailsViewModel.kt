/*
 * Loads one order's details and publishes either the grouped order or an error message through
 * LiveData. The work runs on the IO dispatcher, fetching the shop info first and the order only
 * after that. Either failure posts the exception message as a tip and null as the order, so
 * observers see null as a failed load.
 */
package com.velmero.app.ui.my.order

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.res.OrderGoodsItem
import com.dalsazo.entity.normal.GroupOrders
import com.dalsazo.entity.normal.ShopData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderDetailsViewModel : ViewModel() {

    private val mTipValue = MutableLiveData<String>()
    private val mOrderResultValue = MutableLiveData<GroupOrders?>()

    /**
     * These expose the very same mutable objects as the private fields, so outside code can set
     * them too.
     */
    val orderResultValue: MutableLiveData<GroupOrders?> = mOrderResultValue
    val tipValue: MutableLiveData<String> = mTipValue

    fun getOrderDetails(orderId: Long, fromSeller: Boolean) {
        viewModelScope.launch {
            asyncGetOrderDetails(orderId, fromSeller)
        }
    }

    private suspend  fun asyncGetOrderDetails(orderId: Long, fromSeller: Boolean) {
        withContext(Dispatchers.IO) {
            val shopResult = NetRepository.getShopInfo()

            when (shopResult) {
                is Result.Error -> {
                    // postValue is needed because this runs on the IO dispatcher; the tip is
                    // posted before the null order.
                    mTipValue.postValue(shopResult.exception.message)
                    mOrderResultValue.postValue(null)
                }
                is Result.Success -> {
                    val result = NetRepository.getOrderDetails(orderId)

                    when (result) {
                        is Result.Error -> {
                            mTipValue.postValue(result.exception.message)
                            mOrderResultValue.postValue(null)
                        }
                        is Result.Success -> {
                            val shop = shopResult.data
                            // A seller only sees the items belonging to its own shop
                            val goods = if (fromSeller) {
                                val allGoods = result.data.items
                                ArrayList<OrderGoodsItem>().apply {
                                    allGoods.forEach {
                                        if (it.shop_id == shop.id) add(it)
                                    }
                                }
                            } else {
                                result.data.items
                            }

                            val shopDataList = ArrayList<ShopData>()
                            // The group's icon comes from the first remaining item. For example,
                            // if a seller whose shop id is 7 views an order with items from shops
                            // 7, 9 and 7, two items are kept and the icon comes from the first of
                            // them.
                            shopDataList.add(ShopData(shop.id, goods[0].shop_icon, shop.store_name, goods))

                            mOrderResultValue.postValue(GroupOrders(result.data.order, shopDataList))
                        }
                    }
                }
            }
        }
    }
}
