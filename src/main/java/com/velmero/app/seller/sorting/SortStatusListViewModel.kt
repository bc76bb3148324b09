/*
 * Holds the sorting list screen's state as LiveData fed by NetRepository calls. Each public method
 * launches a coroutine in viewModelScope, which is cancelled when the ViewModel is cleared. The
 * work then switches to Dispatchers.IO, makes one request and posts the outcome. On success the
 * data is posted to the matching LiveData. On error the exception message goes to tipValue and
 * null goes to the matching LiveData, so observers must treat null as failure. Because postValue
 * is used, observers get values on the main thread, and posts that arrive in quick succession may
 * collapse to the latest one.
 */
package com.velmero.app.seller.sorting

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.core.utils.DDLog
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.CheckInReq
import com.dalsazo.entity.net.res.OrderGoodsItem
import com.dalsazo.entity.net.res.OrderRes
import com.dalsazo.entity.net.res.ServerInfoRes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SortStatusListViewModel : ViewModel() {

    private val mTipValue = MutableLiveData<String>()
    private val mShopOrderListValue = MutableLiveData<List<OrderRes>>()
    private val mServerInfoResValue = MutableLiveData<ServerInfoRes>()
    private val mCheckInValue = MutableLiveData<CheckInWrapper>()

    /**
     * The mutable instance itself is exposed, so callers can also set values on it directly, not
     * only observe it.
     */
    val checkInValue: MutableLiveData<CheckInWrapper>
        get() = mCheckInValue

    /**
     * Carries the caller's list position and selected items back with a successful check-in, so
     * the view knows which row the result belongs to without keeping its own copy.
     */
    data class CheckInWrapper(var position: Int, var selectedItemList: List<OrderGoodsItem>)

    val shopOrderListValue: MutableLiveData<List<OrderRes>>
        get() = mShopOrderListValue

    val serverInfoResValue: MutableLiveData<ServerInfoRes>
        get() = mServerInfoResValue

    val tipValue: MutableLiveData<String>
        get() = mTipValue

    fun getServerInfo() {
        viewModelScope.launch {
            asyncGetServerInfo()
        }
    }

    fun getShopOrderList(req: HashMap<String, String>) {
        viewModelScope.launch {
            asyncGetShopOrderList(req)
        }
    }

    /**
     * position and selectedItemList are not sent to the server; they are only echoed back through
     * checkInValue when the request succeeds.
     */
    fun checkIn(position: Int, selectedItemList: List<OrderGoodsItem>, req: CheckInReq) {
        viewModelScope.launch {
            asyncCheckIn(position, selectedItemList, req)
        }
    }

    private suspend fun asyncCheckIn(position: Int, selectedItemList: List<OrderGoodsItem>, req: CheckInReq) {
        withContext(Dispatchers.IO) {
            when (val result = NetRepository.checkIn(req)) {
                is Result.Success -> {
                    mCheckInValue.postValue(CheckInWrapper(position, selectedItemList))
                }
                is Result.Error -> {
                    mTipValue.postValue(result.exception.message)
                    // Posting null rather than skipping the post lets an observer leave a pending
                    // state even when the request fails.
                    mCheckInValue.postValue(null)
                }
            }
        }
    }

    private suspend fun asyncGetServerInfo() {
        withContext(Dispatchers.IO) {
            val result = NetRepository.getServerInfo()
            // The whole result, success or error, is logged before it is handled.
            DDLog.e("SortStatusListViewModel-->>result:$result")
            when (result) {
                is Result.Success -> {
                    mServerInfoResValue.postValue(result.data)
                }
                is Result.Error -> {
                    mTipValue.postValue(result.exception.message)
                    mServerInfoResValue.postValue(null)
                }
            }
        }
    }

    /**
     * req is passed unchanged to NetRepository.getShopOrderList, so the filtering keys it needs
     * are decided by the caller.
     */
    private suspend fun asyncGetShopOrderList(req: HashMap<String, String>) {
        withContext(Dispatchers.IO) {
            when (val result = NetRepository.getShopOrderList(req)) {
                is Result.Success -> {
                    mShopOrderListValue.postValue(result.data)
                }
                is Result.Error -> {
                    mTipValue.postValue(result.exception.message)
                    mShopOrderListValue.postValue(null)
                }
            }
        }
    }


}
