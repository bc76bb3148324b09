/*
 * Fetches the application records on the IO dispatcher and publishes the outcome through two
 * LiveData values. A failure sends its message to the tip value and null to the list value. A
 * success sends the list sorted newest first.
 */
package com.velmero.app.seller.goods.record

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.res.ApplyCategoryRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ApplyRecordViewModel : ViewModel() {

    private val mTipValue = MutableLiveData<String>()

    private val mGetApplyCategoryListValue = MutableLiveData<List<ApplyCategoryRes>>()

    val applyCategoryListValue
        get() = mGetApplyCategoryListValue

    val tipValue
        get() = mTipValue


    fun getApplyCategoryList() {
        viewModelScope.launch {
            asyncGetApplyCategoryList()
        }
    }

    /**
     * `postValue` is used because this runs off the main thread.
     */
    private suspend fun asyncGetApplyCategoryList() {
        return withContext(Dispatchers.IO){
            when (val result = NetRepository.getApplyCategoryList()) {
                is Result.Error -> {
                    mTipValue.postValue(result.exception.message)
                    mGetApplyCategoryListValue.postValue(null)
                }
                is Result.Success -> {
                    // For example, `create_time` values 100, 300 and 200 come out as 300, 200,
                    // 100.
                    mGetApplyCategoryListValue.postValue(result.data.sortedByDescending {
                        it.create_time
                    })
                }
            }
        }
    }
}
