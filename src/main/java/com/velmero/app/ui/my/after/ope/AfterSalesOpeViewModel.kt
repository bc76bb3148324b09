/*
 * Backs an after-sales form by loading an existing item's details, uploading local pictures to
 * Qiniu storage and creating or updating the item through NetRepository. Each public method
 * launches a coroutine in viewModelScope. Network calls run on Dispatchers.IO and report back
 * through LiveData that the UI observes. tipValue carries error messages, and
 * opeAfterSalesItemResultValue reports true or false for create and update alike. Uploading
 * fetches a token first, then starts one put per picture and publishes the URL list from the
 * upload callbacks.
 */
package com.velmero.app.ui.my.after.ope

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.core.utils.DDLog
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.data.adapter.utils.SignUtils
import com.dalsazo.entity.net.req.AfterSalesOpeReq
import com.dalsazo.entity.net.res.AfterSalesRes
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AfterSalesOpeViewModel : ViewModel() {

    private val mTipValue = MutableLiveData<String>()

    private val mUploadPicResult = MutableLiveData<List<String>>()

    private val mAfterSalesItemDetailsResultValue = MutableLiveData<AfterSalesRes>()

    private val mOpeAfterSalesItemResultValue = MutableLiveData<Boolean>()

    /**
     * These getters hand out the same MutableLiveData instances, so observers could also write to
     * them.
     */
    val uploadPicValue: MutableLiveData<List<String>>
        get() = mUploadPicResult

    val opeAfterSalesItemResultValue: MutableLiveData<Boolean>
        get() = mOpeAfterSalesItemResultValue

    val afterSalesItemDetailsResultValue: MutableLiveData<AfterSalesRes>
        get() = mAfterSalesItemDetailsResultValue

    val tipValue: MutableLiveData<String>
        get() = mTipValue

    fun getAfterSalesItemDetails(afterSalesId: Long) {
        viewModelScope.launch {
            asyncGetAfterSalesItemDetails(afterSalesId)
        }
    }

    fun uploadPic(localPicList: List<String>) {
        viewModelScope.launch {
            // The token is awaited before any upload starts; a failed token request yields an
            // empty string.
            val token = asyncGetQiNiuToken()
            val configuration = Configuration.Builder().apply {
                connectTimeout(10)
                useHttps(true)
                responseTimeout(60)
                recorder(null)
            }.build()
            val uploadManager = UploadManager(configuration, 3)
            val uploadSuccessPicList = ArrayList<String>()
            localPicList.forEachIndexed { index, localPic ->
                // The index keeps keys unique when several pictures start in the same millisecond
                val key = "after_" + SignUtils.mUid + "_" + System.currentTimeMillis() + "_" + index + ".png"

                DDLog.e("AfterSalesOpeViewModel uploadPic-->>key:$key:localPicList:$localPicList")
                // put returns at once and its callback runs later for each picture, so this
                // coroutine finishes before any upload result is known.
                uploadManager.put(localPic, key, token, { k, info, response ->
                    DDLog.i("uploadPic success-->>key:$k,info:$info response:$response")
                    if (info?.statusCode == 200) {
                        // The public URL is built from the key on a fixed host.
                        val url = "http://afters.shop.example/$k"
                        uploadSuccessPicList.add(url)
                        // Publish only once every picture has been uploaded
                        if (uploadSuccessPicList.size == localPicList.size) {
                            // With three pictures the list is posted after the third success, in
                            // completion order rather than input order.
                            mUploadPicResult.postValue(uploadSuccessPicList)
                        }
                    } else {
                        // Once any picture fails, null is posted and the list can no longer reach
                        // full size, so no URL list follows.
                        mUploadPicResult.postValue(null)
                    }
                }, null)
            }
        }
    }

    fun createAfterSalesItem(req: AfterSalesOpeReq) {
        viewModelScope.launch {
            asyncCreateAfterSalesItem(req)
        }
    }

    fun updateAfterSalesItem(req: AfterSalesOpeReq) {
        viewModelScope.launch {
            asyncUpdateAfterSalesItem(req)
        }
    }

    private suspend fun asyncGetQiNiuToken(): String = withContext(Dispatchers.IO) {
        val result = NetRepository.getQiNiuToken(6)
        if (result is Result.Success) {
            result.data.token
        } else ""
    }

    /**
     * postValue is used because this runs on an IO thread, where setValue is not allowed. On Error
     * the message is posted before false; a Result that is neither Error nor Success posts
     * nothing.
     */
    private suspend fun asyncUpdateAfterSalesItem(req: AfterSalesOpeReq) = withContext(Dispatchers.IO) {
        val result = NetRepository.updateAfterSalesItem(req)
        if (result is Result.Error) {
            mTipValue.postValue(result.exception.message)
            mOpeAfterSalesItemResultValue.postValue(false)
        } else if (result is Result.Success) {
            mOpeAfterSalesItemResultValue.postValue(true)
        }
    }

    /**
     * Shares its reporting with update, so observers cannot tell from the Boolean which operation
     * finished.
     */
    private suspend fun asyncCreateAfterSalesItem(req: AfterSalesOpeReq) = withContext(Dispatchers.IO) {
        val result = NetRepository.createAfterSalesItem(req)
        if (result is Result.Error) {
            mTipValue.postValue(result.exception.message)
            mOpeAfterSalesItemResultValue.postValue(false)
        } else if (result is Result.Success) {
            mOpeAfterSalesItemResultValue.postValue(true)
        }
    }

    private suspend fun asyncGetAfterSalesItemDetails(afterSalesId: Long) = withContext(Dispatchers.IO) {
        val result = NetRepository.getAfterSalesItemDetails(afterSalesId)
        if (result is Result.Error) {
            mTipValue.postValue(result.exception.message)
            // Posting null lets observers tell a failed load apart from one still in progress.
            mAfterSalesItemDetailsResultValue.postValue(null)
        } else if (result is Result.Success) {
            mAfterSalesItemDetailsResultValue.postValue(result.data)
        }
    }
}
