/*
 * Builds the handled-record list on an IO thread and publishes it through LiveData. queryData
 * starts a coroutine that lives as long as the view model. The builder runs on Dispatchers.IO, and
 * postValue hands the list to observers on the main thread.
 */
package com.velmero.app.staff.customer.handle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.entity.net.res.CabinetQueryRes
import com.dalsazo.entity.net.res.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HandledViewModel : ViewModel() {
    private val mQueryData = MutableLiveData<List<CabinetQueryRes>>()
    /**
     * Exposes the MutableLiveData itself, so observers receive exactly what is posted here.
     */
    val queryDataValue get() = mQueryData

    fun queryData(cabinetNum: String) {
        viewModelScope.launch {
            queryDataByCabinetNumber(cabinetNum)
        }
    }

    private suspend fun queryDataByCabinetNumber(cabinetNum: String?) = withContext(Dispatchers.IO) {

        val cabinetQueryResList = ArrayList<CabinetQueryRes>()
        // The range 0..1 gives two passes, so the list holds two records of two orders each. The
        // pass index becomes each order's first constructor argument.
        for (i in 0..1) {
            val orderList = ArrayList<Order>()
            val order1 = Order(i, "洋桔梗", "紫色", "B", "0.7kg/3并", "中熟", "60cm", "3*(0.6*3并)", "￥14.94")
            val order2 = Order(i, "君子兰", "红色", "A", "0.6kg/3并", "熟", "80cm", "6*(0.6*3并)", "￥66.98")
            orderList.add(order1)
            orderList.add(order2)
            cabinetQueryResList.add(
                    CabinetQueryRes(
                            "2020/04/20 20:21:12",
                            "1234567",
                            "98723",
                            "杭州市",
                            orderList,
                            true,
                            "湖州市"
                    )
            )
        }
        // postValue is used because this code runs on an IO thread, where setValue would throw.
        mQueryData.postValue(cabinetQueryResList)
    }
}
