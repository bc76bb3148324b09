/*
 * Supplies the cabinet query result to the activity through a LiveData list. queryData starts a
 * coroutine in viewModelScope, so the coroutine is cancelled when the ViewModel is cleared. The
 * work runs on the IO dispatcher and posts the finished list back. Each call posts a newly built
 * list that replaces the previous value.
 */
package com.velmero.app.staff.query

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.entity.net.res.CabinetQueryRes
import com.dalsazo.entity.net.res.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CabinetQueryViewModel : ViewModel() {
    private val mQueryData = MutableLiveData<List<CabinetQueryRes>>()

    fun getQueryDataValue(): MutableLiveData<List<CabinetQueryRes>> {
        return mQueryData
    }

    fun queryData(cabinetNum: String) {
        viewModelScope.launch {
            queryDataByCabinetNumber(cabinetNum)
        }
    }

    /**
     * Builds two CabinetQueryRes entries, for index 0 and index 1. Each entry holds two Order
     * products whose names end with that index.
     */
    private suspend fun queryDataByCabinetNumber(cabinetNum: String) {
        withContext(Dispatchers.IO) {
            val queryList: ArrayList<CabinetQueryRes> = ArrayList()
            for (index in 0..1) {
                val productList = ArrayList<Order>()
                val product1 = Order(index, "洋桔梗" + index, "紫色", "B", "0.7kg/3并", "中熟",
                        "60cm", "3*(0.6*3并)", "￥14.94")
                val product2 = Order(index, "君子兰" + index, "红色", "A", "0.6kg/3并","熟",
                        "80cm", "6*(0.6*3并)", "￥66.98")
                productList.add(product1)
                productList.add(product2)
                queryList.add(CabinetQueryRes("2020/04/20 20:21:12", "1234567",
                        "98723", "杭州市", productList, true, "湖州市"))
            }
            // postValue is needed because this runs off the main thread, where setValue would
            // throw. postValue delivers the list on the main thread.
            mQueryData.postValue(queryList)
        }
    }
}
