/*
 * Loads the bank card list, checks a payment password and submits a cash application over the
 * network, and exposes each outcome through LiveData for the UI to observe. Each public method
 * launches a coroutine in viewModelScope. That coroutine runs a private suspend function on the IO
 * dispatcher, which calls NetRepository and posts the outcome. Failures from all three calls post
 * their message to one shared tip LiveData.
 */
package com.velmero.app.ui.my.crash.draw

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.CashApplyReq
import com.dalsazo.entity.net.req.CheckPayPwdReq
import com.dalsazo.entity.net.res.BankCardRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GetCashViewModel : ViewModel() {

    /**
     * Shared by all three requests, so the tip alone does not show which call failed.
     */
    private val mTipValue = MutableLiveData<String>()

    private val mBankCardListValue = MutableLiveData<List<BankCardRes>>()
    fun getBankCardListValue() = mBankCardListValue

    private val mCheckPayPwdValue = MutableLiveData<Boolean>()
    fun getTipValue() = mTipValue

    fun getCheckPayPwdValue() = mCheckPayPwdValue

    private val mCashApplyValue = MutableLiveData<Boolean>()

    fun getCashApplyValue() = mCashApplyValue


    fun getBankCardList() {
        viewModelScope.launch {
            asyncGetBankCardList()
        }
    }

    fun checkPayPwd(payPwd: String) {
        viewModelScope.launch {
            asyncCheckPayPwd(payPwd)
        }
    }

    fun cashApply(req: CashApplyReq) {
        viewModelScope.launch {
            asyncCashApply(req)
        }
    }

    private suspend fun asyncCashApply(req: CashApplyReq) {
        // Values are posted with postValue because this block runs off the main thread.
        withContext(Dispatchers.IO) {
            val result = NetRepository.cashApply(req)
            if (result is Result.Error) {
                // The tip is posted before false, so an observer reacting to false can expect the
                // message to be on its way.
                mTipValue.postValue(result.exception.message)
                mCashApplyValue.postValue(false)
            } else if (result is Result.Success) {
                mCashApplyValue.postValue(true)
            }
        }
    }

    private suspend fun asyncCheckPayPwd(payPwd: String) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.checkPayPwd(CheckPayPwdReq(payPwd))
            if (result is Result.Error) {
                mTipValue.postValue(result.exception.message)
                mCheckPayPwdValue.postValue(false)
            } else if (result is Result.Success) {
                mCheckPayPwdValue.postValue(true)
            }
        }
    }


    private suspend fun asyncGetBankCardList() {
        withContext(Dispatchers.IO) {
            val result = NetRepository.getBankCardList()
            if (result is Result.Error) {
                mTipValue.postValue(result.exception.message)
                // Posting an empty list on error still gives observers an update, so they can
                // clear cards left over from an earlier load.
                mBankCardListValue.postValue(ArrayList())
            } else if (result is Result.Success) {
                mBankCardListValue.postValue(result.data)
            }
        }
    }

}
