/*
 * Sends a create-category request and reports the outcome through two LiveData: a success flag and
 * an error message. The work runs in viewModelScope, so clearing the ViewModel cancels it. The
 * network call runs on Dispatchers.IO, so results go out with postValue and not setValue.
 */
package com.velmero.app.seller.goods.ope

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.OpeCategoryReq

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddCategoryViewModel(application: Application) : AndroidViewModel(application) {
    private val mTipValue: MutableLiveData<String> = MutableLiveData<String>()
    private val mCreateCategoryValue: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * Both getters return the mutable instances, so observers can also write to them.
     */
    fun getTipValue(): MutableLiveData<String> = mTipValue
    fun getCreateCategoryValue(): MutableLiveData<Boolean> = mCreateCategoryValue

    fun createCategory(req: OpeCategoryReq) {
        viewModelScope.launch {
            asyncCreateCategory(req)
        }
    }

    private suspend fun asyncCreateCategory(req: OpeCategoryReq) {
        withContext(Dispatchers.IO) {
            when (val result = NetRepository.createCategory(req)) {
                is Result.Error -> {
                    // Throwable.message is nullable, so the tip may be posted as null.
                    mTipValue.postValue(result.exception.message)
                    mCreateCategoryValue.postValue(false)
                }
                is Result.Success -> {
                    mCreateCategoryValue.postValue(true)
                }
            }
        }
    }
}
