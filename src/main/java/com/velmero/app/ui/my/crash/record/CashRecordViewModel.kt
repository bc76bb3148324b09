/*
 * Loads the withdrawal application records from NetRepository and exposes them as LiveData that
 * CashRecordActivity observes. getCashApplyRecord launches a coroutine in viewModelScope and runs
 * the request on the IO dispatcher, so results are published with postValue. A failure posts the
 * exception message to tipValue and null to the record list; success posts the returned list.
 */
package com.velmero.app.ui.my.crash.record

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.res.CashApplyRecordRes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CashRecordViewModel: ViewModel() {
    private val mTipValue = MutableLiveData<String>()

    private val mCashApplyRecordResValue = MutableLiveData<List<CashApplyRecordRes>>()

    val cashApplyRecordResValue: MutableLiveData<List<CashApplyRecordRes>> get() = mCashApplyRecordResValue
    val tipValue: MutableLiveData<String>
        get() = mTipValue

    fun getCashApplyRecord() {
        viewModelScope.launch {
            asyncGetCashApplyRecord()
        }
    }

    private suspend fun asyncGetCashApplyRecord() {
        withContext(Dispatchers.IO) {
            when (val result = NetRepository.getCashApplyRecord(null)) {
                is Result.Error -> {
                    mTipValue.postValue(result.exception.message)
                    // Posting null still notifies the activity, which dismisses its loading
                    // indicator and shows the empty view.
                    mCashApplyRecordResValue.postValue(null)
                }

                is Result.Success -> {
                    mCashApplyRecordResValue.postValue(result.data)
                }
            }
        }
    }
}
