/*
 * Fetches a shop's goods list off the main thread and publishes it through LiveData for views to
 * observe. getGoodsList starts a coroutine in viewModelScope, which switches to the IO dispatcher
 * for the NetRepository call and then posts the result.
 */
package com.velmero.app.ui.home.more

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.res.ShopGoodRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoreSellerViewModel : ViewModel() {
    private val mAddShoppingCartValue = MutableLiveData<Boolean>()
    val addShoppingCartValue: MutableLiveData<Boolean>
        get() = mAddShoppingCartValue

    private val mGoodResValue = MutableLiveData<List<ShopGoodRes>>()
    val goodsResValue: MutableLiveData<List<ShopGoodRes>>
        get() = mGoodResValue

    fun getGoodsList(req: Map<String, String>) {
        viewModelScope.launch {
            asyncGetGoodsList(req)
        }
    }

    private suspend fun asyncGetGoodsList(req: Map<String, String>) {
        withContext(Dispatchers.IO) {
            // On Result.Error an empty list is posted, so observers still get a value and any
            // previously shown goods are cleared.
            when (val result = NetRepository.getShopGoodsList(req)) {
                is Result.Success -> {
                    // postValue is used instead of setValue because this runs on an IO thread, not
                    // the main thread.
                    mGoodResValue.postValue(result.data)
                }
                is Result.Error -> {
                    mGoodResValue.postValue(arrayListOf())
                }
            }
        }
    }
}
