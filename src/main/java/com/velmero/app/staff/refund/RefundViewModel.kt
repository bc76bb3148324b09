/*
 * Produces refund query results for RefundActivity through LiveData. queryData starts a coroutine
 * that builds two CabinetQueryRes entries on the IO dispatcher. Each entry holds the same two
 * fixed Order items. The list is then posted to mQueryData, which the activity observes through
 * queryDataValue.
 */
package com.velmero.app.staff.refund

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.entity.net.res.CabinetQueryRes
import com.dalsazo.entity.net.res.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RefundViewModel : ViewModel() {

    // 取货数据
    private val mQueryData = MutableLiveData<List<CabinetQueryRes>>()

    val queryDataValue: MutableLiveData<List<CabinetQueryRes>>
        get() = mQueryData

    fun queryData(
        cabinetNum: String
    ) {

        // The coroutine runs in viewModelScope, so it is cancelled when the ViewModel is cleared,
        // and each call launches its own coroutine.
        viewModelScope.launch {
            queryDataByCabinetNumber(cabinetNum)
        }
    }

    private suspend fun queryDataByCabinetNumber(cabinetNum: String) {
        return withContext(Dispatchers.IO) {

            val queryList = ArrayList<CabinetQueryRes>()

            // 0..1 is inclusive, giving two iterations, and i becomes the first Order argument, so
            // the posted list has 2 entries of 2 products each.
            for (i in 0..1) {
                val productList = ArrayList<Order>()
                val product1 = Order(
                    i, "洋桔梗",
                    "紫色", "B", "0.7kg/3并", "中熟", "60cm",
                    "3*(0.6*3并)", "￥14.94"
                )
                val product2 = Order(
                    i, "君子兰", "红色", "A", "0.6kg/3并", "熟", "80cm",
                    "6*(0.6*3并)", "￥66.98"
                )
                productList.add(product1)
                productList.add(product2)
                queryList.add(
                    CabinetQueryRes(
                        "2020/04/20 20:21:12", "1234567",
                        "98723", "杭州市", productList, true, "湖州市"
                    )
                )
            }
            // postValue is used because this runs on an IO thread, and observers receive the list
            // on the main thread.
            mQueryData.postValue(
                queryList
            )
        }
    }
}
