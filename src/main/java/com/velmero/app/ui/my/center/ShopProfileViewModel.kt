/*
 * Loads and updates a shop's profile over the network, and uploads a shop icon to Qiniu storage.
 * Each outcome is reported through LiveData that a screen can observe. The public methods launch
 * in viewModelScope, so their work is cancelled when the ViewModel is cleared. Repository calls
 * run on Dispatchers.IO and publish with postValue. A repository error posts its exception message
 * to the tip stream, together with a null or false result.
 */
package com.velmero.app.ui.my.center

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dalsazo.core.api.Result
import com.dalsazo.core.utils.DDLog
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.data.adapter.utils.SignUtils
import com.dalsazo.entity.net.req.UpdateShopInfoReq
import com.dalsazo.entity.net.res.ShopInfoRes
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShopProfileViewModel:ViewModel() {
    private val mTipValue:MutableLiveData<String> = MutableLiveData()
    private val mShopInfoValue:MutableLiveData<ShopInfoRes> = MutableLiveData()
    /**
     * Unlike the other backing fields this one is internal, so code in the same module can post to
     * it directly.
     */
    internal val mUploadPicResult:MutableLiveData<String> = MutableLiveData()
    private val mUpdateShopInfoValue:MutableLiveData<Boolean> = MutableLiveData()

    /**
     * These getters return the mutable backing objects themselves, so observers can also set
     * values on them.
     */
    val shopInfoValue:MutableLiveData<ShopInfoRes>
        get() = mShopInfoValue

    val uploadPicValue:MutableLiveData<String>
        get() = mUploadPicResult

    val updateShopInfoValue:MutableLiveData<Boolean>
        get() = mUpdateShopInfoValue

    val tipValue:MutableLiveData<String>
        get() = mTipValue

    fun getShopInfo(){
        viewModelScope.launch {
            asyncGetShopInfo()
        }
    }

    fun uploadIcon(localPicFilePath:String){
        viewModelScope.launch {
            // Suspends until the token request on the IO dispatcher completes, so the upload
            // always starts after it.
            val token:String = asyncGetQiNiuToken()

            val config:Configuration = Configuration.Builder()
                .connectTimeout(10)	// 链接超时
                .useHttps(true)		// 是否使用https上传域名
                .responseTimeout(60)	// 服务器响应超时
                .recorder(null)		// recorder分片上传时，已上传片记录器
                .build()

            val uploadManager = UploadManager(config,3)
            // The object key joins the mUid value and the current milliseconds, e.g. uid 42 at
            // time 1000 gives "shop_42_1000.jpg", so repeated uploads get distinct keys.
            val realPicFileName = "shop_" + SignUtils.mUid + "_" + System.currentTimeMillis() + ".jpg"
            DDLog.e("ShopProfileViewModel uploadUserHeadIcon-->>key:$realPicFileName:localPicFilePath:$localPicFilePath")
            uploadManager.put(localPicFilePath,realPicFileName,token, UpCompletionHandler { key, info, response ->
                DDLog.i("uploadUserHeadIcon success-->>key:$key,info:$info,response:$response")

                // Only status 200 counts as success, and the public URL is the fixed media prefix
                // plus the returned key. A null info or any other status posts null instead.
                if (info != null && info.statusCode == 200){
                    val netUrl = "http://media.example//" + key
                    mUploadPicResult.postValue(netUrl)
                }else {
                    mUploadPicResult.postValue(null)
                }
            },null)
        }
    }

    fun updateShopInfo(req:UpdateShopInfoReq){
        viewModelScope.launch {
            asyncUpdateShopInfo(req)
        }
    }

    private suspend fun asyncGetShopInfo(){
        withContext(Dispatchers.IO){
            val result = NetRepository.getShopInfo()

            // A result that is neither Error nor Success posts nothing, leaving observers
            // unchanged.
            if (result is Result.Error){
                mTipValue.postValue(result.exception.message)
                mShopInfoValue.postValue(null)
            }else if (result is Result.Success){
                mShopInfoValue.postValue(result.data)
            }
        }
    }

    private suspend fun asyncGetQiNiuToken():String = withContext(Dispatchers.IO){
        val result = NetRepository.getQiNiuToken(2)

        if (result is Result.Success){
            result.data.token
        }else {
            ""
        }
    }

    private suspend fun asyncUpdateShopInfo(req:UpdateShopInfoReq){
        withContext(Dispatchers.IO){
            val result = NetRepository.updateShopInfo(req)

            // Failure posts the exception message and false, while success posts true without a
            // tip.
            if (result is Result.Error){
                mTipValue.postValue(result.exception.message)
                mUpdateShopInfoValue.postValue(false)
            }else if (result is Result.Success){
                mUpdateShopInfoValue.postValue(true)
            }
        }
    }
}
