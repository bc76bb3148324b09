/*
 * Produces an order list for a cabinet and exposes it as LiveData: queryData launches a coroutine
 * in viewModelScope, which switches to the IO dispatcher, builds the list and posts it to
 * observers.
 */
package com.velmero.app.staff.customer.handle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.entity.net.res.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PendingViewModel : ViewModel() {
    val queryDataValue = MutableLiveData<List<Order>>()
    fun queryData(cabinetNum: String) {
        viewModelScope.launch {
            queryDataByCabinetNumber(cabinetNum)
        }
    }

    // Posts a fixed set of sample orders; cabinetNum is not used yet
    private suspend fun queryDataByCabinetNumber(cabinetNum: String) {

        withContext(Dispatchers.IO) {
            val orderList = arrayListOf<Order>()
            // The range is inclusive, so three passes add six orders, two per index, giving ids 0,
            // 0, 1, 1, 2, 2.
            for(index in 0..2){
                val order = Order(index, "洋桔梗", "紫色", "B", "0.7kg/3并", "中熟", "60cm", "3*(0.6*3并)", "￥14.94")
                val order2 = Order(index, "君子兰", "红色", "A", "0.6kg/3并", "熟", "80cm", "6*(0.6*3并)", "￥66.98")
                orderList.add(order)
                orderList.add(order2)
            }
            // postValue is used rather than setValue because this block runs on an IO thread, not
            // the main thread.
            queryDataValue.postValue(orderList)
        }
    }
}
