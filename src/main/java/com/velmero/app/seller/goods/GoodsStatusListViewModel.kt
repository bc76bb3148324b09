/*
 * Keeps a seller's goods list and the outcomes of edit and listing-status requests as LiveData for
 * a screen to observe. Each public trigger launches in viewModelScope and calls its suspend
 * counterpart, which runs the NetRepository call on the IO dispatcher. On error, the exception
 * message goes to the shared tip value and the matching result value gets null. On success, the
 * list or the original request is posted, so observers read null as failure.
 */
package com.velmero.app.seller.goods

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.GoodsStatusReq
import com.dalsazo.entity.net.req.OpeGoodsReq
import com.dalsazo.entity.net.res.GoodsRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoodsStatusListViewModel : ViewModel() {

    /**
     * All three operations share this tip value, so a later failure replaces an earlier message.
     */
    private val mTipValue = MutableLiveData<String>()
    private val mGoodsStatusListValue = MutableLiveData<List<GoodsRes>>()
    private val mUpdateGoodsItemValue = MutableLiveData<OpeGoodsReq>()
    private val mOpeGoodsItemValue = MutableLiveData<GoodsStatusReq>()

    fun getOpeGoodsItemValue(): MutableLiveData<GoodsStatusReq> {
        return mOpeGoodsItemValue
    }

    fun getUpdateGoodsItemValue(): MutableLiveData<OpeGoodsReq> {
        return mUpdateGoodsItemValue
    }

    fun getSellerGoodsListValue(): MutableLiveData<List<GoodsRes>> {
        return mGoodsStatusListValue
    }

    fun getTipValue(): MutableLiveData<String> {
        return mTipValue
    }

    /**
     * The launched job is cancelled when the ViewModel is cleared, and the result reaches callers
     * only through LiveData.
     */
    fun getSellerGoodsList(req: HashMap<String, String>) {
        viewModelScope.launch {
            asyncGetSellerGoodsList(req)
        }
    }

    /**
     * 获取商家上架、下架商品列表
     * @param req 查询参数
     */
    suspend fun asyncGetSellerGoodsList(req: HashMap<String, String>) {
        // This block runs off the main thread, so postValue is needed rather than setValue; rapid
        // posts may merge, and observers then see only the last value.
        withContext(Dispatchers.IO) {

            val result: Result<List<GoodsRes>> = NetRepository.getSellerGoodsList(req)

            if (result is Result.Error) {
                mTipValue.postValue(result.exception.message)
                // Posting null tells observers the load failed, so they can clear the list.
                mGoodsStatusListValue.postValue(null)
            } else if (result is Result.Success) {
                mGoodsStatusListValue.postValue(result.data)
            }
        }
    }


    fun updateGoodsItem(req: OpeGoodsReq) {
        viewModelScope.launch {
            asyncUpdateGoodsItem(req)
        }
    }

    /**
     * 编辑修改
     * @param req 编辑修改参数
     */
    suspend fun asyncUpdateGoodsItem(req: OpeGoodsReq) {
        withContext(Dispatchers.IO) {

            val result: Result<Any> = NetRepository.updateGoodsItem(req)

            if (result is Result.Error) {
                mTipValue.postValue(result.exception.message)
                mUpdateGoodsItemValue.postValue(null)
            } else if (result is Result.Success) {
                // The request is echoed instead of the untyped Success data, so observers know
                // which item was edited.
                mUpdateGoodsItemValue.postValue(req)
            }
        }
    }


    fun opeGoodsItem(req: GoodsStatusReq) {
        viewModelScope.launch {
            asyncOpeGoodsItem(req)
        }
    }

    /**
     *  商品操作：上架、下架
     * @param req 参数
     */
    suspend fun asyncOpeGoodsItem(req: GoodsStatusReq) {
        withContext(Dispatchers.IO) {

            // An Error or Success result posts a value; any other result posts nothing.
            val result = NetRepository.opeGoodsStatusItem(req)

            if (result is Result.Error) {
                mTipValue.postValue(result.exception.message)
                mOpeGoodsItemValue.postValue(null)
            } else if (result is Result.Success) {
                mOpeGoodsItemValue.postValue(req)
            }
        }
    }

}
