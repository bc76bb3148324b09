/*
 * Fetches shop statistics for a time range and logistics type off the main thread and publishes
 * the outcome through two LiveData streams. getShopStatistics launches the request and switches to
 * the IO dispatcher for the repository call. An error posts its message to tipValue and clears the
 * list, while success posts the returned list.
 */
package com.velmero.app.ui.my.shop

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.res.ShopStatisticsRes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShopStatisticsViewModel(application: Application) : AndroidViewModel(application) {

    private val mTipValue = MutableLiveData<String>()
    val tipValue: MutableLiveData<String>
        get() = mTipValue

    private val mShopStatisticsResValue = MutableLiveData<List<ShopStatisticsRes>>()
    val shopStatisticsResValue: MutableLiveData<List<ShopStatisticsRes>>
        get() = mShopStatisticsResValue

    fun getShopStatistics(startTime: String, endTime: String, logisticsType: Int) {
        // viewModelScope cancels this request when the ViewModel is cleared.
        viewModelScope.launch {
            asyncGetShopStatistics(startTime, endTime, logisticsType)
        }
    }

    private suspend fun asyncGetShopStatistics(startTime: String, endTime: String, logisticsType: Int) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.getShopStatistics(startTime, endTime, logisticsType)
            if (result is Result.Error) {
                // postValue is needed because this runs on an IO thread, not the main thread.
                mTipValue.postValue(result.exception.message)
                // Posting null lets observers clear stale statistics after a failure.
                mShopStatisticsResValue.postValue(null)
            } else if (result is Result.Success) {
                mShopStatisticsResValue.postValue(result.data)
            }
        }
    }

}
