/*
 * Runs three merchant after-sales network calls: loading one after-sales record, submitting a
 * compensation and submitting an appeal. Each is launched in viewModelScope and run on the IO
 * dispatcher through NetRepository, and its outcome reaches the UI only as values posted to
 * LiveData. On an error, each call also posts the exception message to one shared tip value. The
 * calls are independent and need no order.
 */
package com.velmero.app.ui.my.after.ope

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.AppealReq
import com.dalsazo.entity.net.req.CompensateReq
import com.dalsazo.entity.net.res.AfterSalesRes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 商家 售后操作  viewModel
 */
class ShopAfterSalesOpeViewModel : ViewModel() {
    /**
     * One tip value is shared by all three operations, so an observer sees the latest error
     * message from whichever call failed last.
     */
    private val mTipValue = MutableLiveData<String>()
    private val mAfterSalesItemDetailsResultValue = MutableLiveData<AfterSalesRes?>()
    private val mCompensateValue = MutableLiveData<Boolean>()
    private val mAppealValue = MutableLiveData<Boolean>()

    /**
     * Each getter returns the same MutableLiveData instance the view model posts to.
     */
    val compensateValue: MutableLiveData<Boolean>
        get() = mCompensateValue
    val appealValue: MutableLiveData<Boolean>
        get() = mAppealValue
    val afterSalesItemDetailsResultValue: MutableLiveData<AfterSalesRes?>
        get() = mAfterSalesItemDetailsResultValue
    val tipValue: MutableLiveData<String>
        get() = mTipValue

    /**
     * 获取 售后详情
     */
    fun getAfterSalesItemDetails(afterSalesId: Long) {
        // Because the call is launched in viewModelScope, it is cancelled when this view model is
        // cleared.
        viewModelScope.launch {
            asyncGetAfterSalesItemDetails(afterSalesId)
        }
    }

    /**
     * 商家 售后 赔偿
     */
    fun setAfterCompensate(req: CompensateReq) {
        viewModelScope.launch {
            asyncSetAfterCompensate(req)
        }
    }

    /**
     * 商家 售后 申诉
     */
    fun setAfterAppeal(req: AppealReq) {
        viewModelScope.launch {
            asyncSetAfterAppeal(req)
        }
    }

    private suspend fun asyncSetAfterAppeal(req: AppealReq) {
        // The network call runs on the IO dispatcher, so results are sent with postValue, which
        // may be called from a background thread.
        withContext(Dispatchers.IO) {
            val result = NetRepository.setAfterAppeal(req)
            when (result) {
                is Result.Error -> {
                    mTipValue.postValue(result.exception.message)
                    // A false value tells observers the appeal failed; the reason is already in
                    // the tip value.
                    mAppealValue.postValue(false)
                }

                is Result.Success -> {
                    mAppealValue.postValue(true)
                }
            }
        }
    }

    private suspend fun asyncSetAfterCompensate(req: CompensateReq) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.setAfterCompensate(req)
            when (result) {
                is Result.Error -> {
                    mTipValue.postValue(result.exception.message)
                    mCompensateValue.postValue(false)
                }

                is Result.Success -> {
                    mCompensateValue.postValue(true)
                }
            }
        }
    }

    private suspend fun asyncGetAfterSalesItemDetails(afterSalesId: Long) {
        withContext(Dispatchers.IO) {
            val result =
                NetRepository.getAfterSalesItemDetails(afterSalesId)
            when (result) {
                is Result.Error -> {
                    mTipValue.postValue(result.exception.message)
                    // Posting null signals the failure, so the detail type is nullable.
                    mAfterSalesItemDetailsResultValue.postValue(null)
                }

                is Result.Success -> {
                    mAfterSalesItemDetailsResultValue.postValue(result.data)
                }
            }
        }
    }

}
