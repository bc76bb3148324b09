/*
 * Loads, deletes and updates bank cards through NetRepository on the IO dispatcher, and reports
 * each outcome by posting to the LiveData fields below. Each public method launches in
 * viewModelScope, so pending work is cancelled when the ViewModel is cleared. Every failed Result
 * posts its exception message to tipValue plus a failure value on the matching field.
 * fixUpdateBankCard clears the default flag on a set of cards in parallel, then either sets the
 * new default or reloads the list.
 */
package com.velmero.app.ui.my.card

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.BankCardOpeReq
import com.dalsazo.entity.net.res.BankCardRes

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BankCardListViewModel : ViewModel() {
    val tipValue = MutableLiveData<String>()
    val bankCardListValue = MutableLiveData<List<BankCardRes>>()
    /**
     * Holds the list position of a deleted card on success, or -1 on failure.
     */
    val deleteBankCardValue = MutableLiveData<Int>()
    /**
     * Holds true when an update succeeded and false when it failed or threw.
     */
    val updateBankCardValue = MutableLiveData<Boolean>()


    fun getBankCardList() {
        viewModelScope.launch {
            asyncGetBankCardList()
        }
    }

    fun deleteBankCard(req: BankCardOpeReq,position:Int) {
        viewModelScope.launch {
            asyncDeleteBankCard(req,position)
        }
    }

    fun updateBankCard(req: BankCardOpeReq) {
        viewModelScope.launch {
            asyncUpdateBankCard(req)
        }
    }

    /**
     * 修正之前的默认银行卡，并修改新的默认银行卡
     */
    fun fixUpdateBankCard(defaultBankCardList: List<BankCardRes>, req: BankCardOpeReq?) {
        // Catches exceptions thrown inside the launched coroutine, including one rethrown by a
        // failed async child, and reports them like a failed update.
        val handler = CoroutineExceptionHandler { _, exception ->
            tipValue.postValue(exception.message)
            updateBankCardValue.postValue(false)
        }
        viewModelScope.launch(handler) {
            // With no cards to clear and a new default given, a single update is enough. If the
            // list is empty and req is null, the else branch awaits nothing and only reloads the
            // list.
            if (defaultBankCardList.isEmpty() && req != null) {
                asyncUpdateBankCard(req)
            } else {
                withContext(Dispatchers.IO) {
                    val list = ArrayList<Deferred<*>>()
                    //修正之前的默认银行卡
                    defaultBankCardList.forEach { res ->
                        list.add(async {
                            // Copies the card's fields but sets is_default to -1, so the server
                            // receives the same card with that flag changed.
                            val clearReq = BankCardOpeReq(
                                id = res.id,
                                account_no= res.account_no,
                                account_type = res.account_type,
                                account_org_name = res.account_org_name,
                                account_name = res.account_name,
                                is_default = -1
                            )
                            NetRepository.updateBankCard(clearReq)
                        })
                    }
                    // Waits for every clear request before the new default is sent. For example,
                    // two old defaults start two parallel requests, and the new default goes out
                    // only after both finish.
                    list.forEach { deferred -> deferred.await() }
                    // A null req means the call only clears defaults, so the refreshed list is
                    // posted instead of an update result.
                    if (req != null) {
                        //修改当前的默认银行卡
                        val result = NetRepository.updateBankCard(req)
                        if (result is Result.Error) {
                            tipValue.postValue(result.exception.message)
                            updateBankCardValue.postValue(false)
                        } else if (result is Result.Success) {
                            updateBankCardValue.postValue(true)
                        }
                    } else {
                        //刷新银行卡列表
                        val result = NetRepository.getBankCardList()
                        if (result is Result.Error) {
                            tipValue.postValue(result.exception.message)
                            // Posts an empty list on error so observers still receive a value and
                            // can leave a loading state.
                            bankCardListValue.postValue(arrayListOf())
                        } else if (result is Result.Success) {
                            bankCardListValue.postValue(result.data)
                        }
                    }
                }
            }
        }
    }

    private suspend fun asyncGetBankCardList() {
        withContext(Dispatchers.IO) {
            val result = NetRepository.getBankCardList()
            if (result is Result.Error) {
                tipValue.postValue(result.exception.message)
                bankCardListValue.postValue(arrayListOf())
            } else if (result is Result.Success) {
                bankCardListValue.postValue(result.data)
            }
        }
    }

    /**
     * The position is not sent to the server. It is only echoed back through deleteBankCardValue
     * so the UI can remove that row.
     */
    private suspend fun asyncDeleteBankCard(req: BankCardOpeReq,position:Int) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.deleteBankCard(req)
            if (result is Result.Error) {
                tipValue.postValue(result.exception.message)
                deleteBankCardValue.postValue(-1)
            } else if (result is Result.Success) {
                deleteBankCardValue.postValue(position)
            }
        }
    }

    private suspend fun asyncUpdateBankCard(req: BankCardOpeReq) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.updateBankCard(req)
            if (result is Result.Error) {
                tipValue.postValue(result.exception.message)
                updateBankCardValue.postValue(false)
            } else if (result is Result.Success) {
                updateBankCardValue.postValue(true)
            }
        }
    }


}
