/*
 * A save request is checked with CheckBankCard and then sent as an add or an update call on the IO
 * dispatcher. Results reach the screen through two LiveData values: tipValue carries messages and
 * addOrUpdateBankCardValue carries the outcome. Both use postValue, which lets the IO thread
 * deliver them. A number that fails the check gets both values without any network call.
 */
package com.velmero.app.ui.my.card

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.core.utils.CheckBankCard
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.BankCardOpeReq

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BankCardOpeViewModel : ViewModel() {

    private val mTipValue = MutableLiveData<String>()
    private val mAddOrUpdateBankCardValue = MutableLiveData<Boolean>()

    val addOrUpdateBankCardValue : MutableLiveData<Boolean>
        get() = mAddOrUpdateBankCardValue

    val tipValue: MutableLiveData<String>
        get() = mTipValue

    fun addOrUpdateBankCard(req: BankCardOpeReq, update: Boolean) {
        // The false outcome matters here as well, because the screen's observer uses it to dismiss
        // the loading it showed.
        if (!CheckBankCard.checkBankCard(req.account_no)) {
            mTipValue.postValue("银行卡号输入有误,请先校验卡号")
            mAddOrUpdateBankCardValue.postValue(false);
            return
        }
        // The coroutine runs in viewModelScope, so its lifetime is tied to this ViewModel.
        viewModelScope.launch {
            if (update) {
                asyncUpdateBankCard(req)
            } else {
                asyncAddBankCard(req)
            }
        }
    }

    private suspend fun asyncUpdateBankCard(req: BankCardOpeReq) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.updateBankCard(req)
            // A result that is neither Error nor Success posts nothing, so the screen gets no
            // outcome for it.
            if (result is Result.Error) {
                mTipValue.postValue(result.exception.message)
                mAddOrUpdateBankCardValue.postValue(false);
            } else if (result is Result.Success) {
                mAddOrUpdateBankCardValue.postValue(true);
            }
        }
    }

    private suspend fun asyncAddBankCard(req: BankCardOpeReq) {
        withContext(Dispatchers.IO) {
            // Same flow as the update path, differing only in calling addBankCard.
            val result = NetRepository.addBankCard(req)
            if (result is Result.Error) {
                mTipValue.postValue(result.exception.message)
                mAddOrUpdateBankCardValue.postValue(false);
            } else if (result is Result.Success) {
                mAddOrUpdateBankCardValue.postValue(true);
            }
        }
    }
}
