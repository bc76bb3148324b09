/*
 * Runs the order screen's network calls (order list, cancel, account info, balance payment,
 * sign-for) and publishes each outcome through a LiveData field the UI observes. Each public
 * method launches a coroutine in viewModelScope that calls a private suspend helper on
 * Dispatchers.IO. The helper calls NetRepository and posts either the data or a failure marker
 * (null or 0), and on failure also posts the exception message to tipValue. Only order-list loads
 * are tracked by a job; the other calls can overlap freely.
 */
package com.velmero.app.ui.my.order

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.CommonIdReq
import com.dalsazo.entity.net.req.PayByBalanceReq
import com.dalsazo.entity.net.res.AccountInfoRes
import com.dalsazo.entity.net.res.PayByBalanceRes
import com.dalsazo.entity.normal.GroupOrders
import com.dalsazo.entity.normal.ShopData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderListViewModel : ViewModel() {

    /**
     * Shared by every request: holds the error message of whichever call failed most recently.
     */
    val tipValue = MutableLiveData<String>()
    val orderResultValue = MutableLiveData<List<GroupOrders>>()
    /**
     * Set to the cancelled order's id on success and to 0 on failure, so 0 must never be a real
     * id.
     */
    val cancelOrderResultValue = MutableLiveData<Long>()
    val userAccountInfoValue = MutableLiveData<AccountInfoRes>()
    val payByBalanceResValue = MutableLiveData<PayByBalanceRes>()
    val signForValue = MutableLiveData<Long>()

    // The list request still running. A reload from the first page cancels it, so an older page
    // can't land after the reload has replaced the list.
    private var mOrderListJob: Job? = null

    fun getOrderList(req: HashMap<String, String>) {
        // Only a request whose "start" is exactly "0" cancels the previous load. Later pages, or a
        // map without "start", leave it running.
        if (req["start"] == "0") mOrderListJob?.cancel()
        mOrderListJob = viewModelScope.launch {
            asyncGetOrderList(req)
        }
    }

    private suspend fun asyncGetOrderList(req: HashMap<String, String>) = withContext(Dispatchers.IO) {
        // If the job was cancelled while the network call ran, ensureActive throws here, so a
        // superseded response posts neither data nor a tip.
        when (val result = NetRepository.getOrderList(req).also { ensureActive() }) {
            is Result.Error -> {
                tipValue.postValue(result.exception.message)
                // Posting null tells observers the load failed, as distinct from an empty list.
                orderResultValue.postValue(null)
            }
            is Result.Success -> {
                val list = mutableListOf<GroupOrders>()
                // Split each order's goods into one group per shop
                result.data.forEach {
                    // For items with shop ids 5, 7, 5, toSet keeps first-seen order {5, 7}, giving
                    // shop 5 with two items and then shop 7 with one. An order with no items gets
                    // an empty shop list.
                    val shopIds = it.items.map { item->item.shop_id }.toSet()
                    val shops = mutableListOf<ShopData>()
                    shopIds.forEach{ shopId->
                        val goods = it.items.filter { goodsItem->goodsItem.shop_id == shopId }
                        shops.add(
                            ShopData(shopId, goods[0].shop_icon, goods[0].shop_name, goods)
                        )
                    }
                    list.add(GroupOrders(it.order, shops))
                }
                orderResultValue.postValue(list)
            }
        }
    }

    fun cancelOrder(req: CommonIdReq) {
        viewModelScope.launch {
            asyncCancelOrder(req)
        }
    }

    private suspend fun asyncCancelOrder(req: CommonIdReq) = withContext(Dispatchers.IO) {
        when (val result = NetRepository.cancelOrder(req)) {
            is Result.Error -> {
                tipValue.postValue(result.exception.message)
                cancelOrderResultValue.postValue(0)
            }
            is Result.Success -> {
                // Posts the request's id rather than response data, so the observer knows which
                // order to update.
                cancelOrderResultValue.postValue(req.id)
            }
        }
    }

    fun getUserAccountInfo() {
        viewModelScope.launch {
            asyncGetUserAccountInfo()
        }
    }

    private suspend fun asyncGetUserAccountInfo() = withContext(Dispatchers.IO) {
        when (val result = NetRepository.getUserAccountInfo()) {
            is Result.Error -> {
                tipValue.postValue(result.exception.message)
                userAccountInfoValue.postValue(null)
            }
            is Result.Success -> {
                userAccountInfoValue.postValue(result.data)
            }
        }
    }

    fun payByBalance(req: PayByBalanceReq) {
        viewModelScope.launch {
            asyncPayByBalance(req)
        }
    }

    private suspend fun asyncPayByBalance(req: PayByBalanceReq) = withContext(Dispatchers.IO) {
        when (val result = NetRepository.payByBalance(req)) {
            is Result.Error -> {
                tipValue.postValue(result.exception.message)
                payByBalanceResValue.postValue(null)
            }
            is Result.Success -> {
                payByBalanceResValue.postValue(result.data)
            }
        }
    }

    fun signFor(req: CommonIdReq) {
        viewModelScope.launch {
            asyncSignFor(req)
        }
    }

    private suspend fun asyncSignFor(req: CommonIdReq) = withContext(Dispatchers.IO) {
        when (val result = NetRepository.confirmSignFor(req)) {
            is Result.Error -> {
                tipValue.postValue(result.exception.message)
                signForValue.postValue(0)
            }
            is Result.Success -> {
                // Like cancellation, success reports the signed-for order's id and failure reports
                // 0.
                signForValue.postValue(req.id)
            }
        }
    }
}
