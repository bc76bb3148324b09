/*
 * Backs a profile screen with two jobs: uploading a local head-icon image to Qiniu storage and
 * submitting edited user info. Both run in viewModelScope, move network calls onto Dispatchers.IO,
 * and report back only through three LiveData fields exposed by the getters. The upload first
 * fetches an upload token, then hands the file to UploadManager, whose completion callback posts a
 * URL or null. An update posts true or false, plus an error message on failure.
 */
package com.velmero.app.ui.my.profile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.core.utils.DDLog
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.data.adapter.utils.SignUtils
import com.dalsazo.entity.dao.User
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class UserProfileViewModel : ViewModel() {
    /**
     * Receives the exception message when a user-info update returns an error.
     */
    private val mTipValue = MutableLiveData<String>()

    /**
     * Holds the built image URL after a 200 upload, or null otherwise.
     */
    private val mUploadPicResult = MutableLiveData<String>()

    private val mUpdateUserInfoValue = MutableLiveData<Boolean>()

    fun getUploadPicValue() = mUploadPicResult

    fun getUpdateUserInfoValue() = mUpdateUserInfoValue

    fun getTipValue() = mTipValue


    /**
     * The token call suspends first, so the uploader is built only after the token request
     * returns.
     */
    fun uploadUserHeadIcon(localPicFilePath: String) {
        viewModelScope.launch {
            val qiniuToken = asyncGetQiNiuToken()
            val config = Configuration.Builder()
                .connectTimeout(10)           // 链接超时。默认10秒
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时。默认60秒
                .recorder(null)        // recorder分片上传时，已上传片记录器。默认null

                .build()
            // 2.new一个UploadManager对象
            val uploadManager = UploadManager(config, 3)
            // Combines uid and millisecond time: uid 42 at time 1000 gives "user_42_1000.jpg", so
            // repeated uploads get distinct keys.
            val key = "user_" + SignUtils.mUid + "_" + System.currentTimeMillis() + ".jpg"
            DDLog.e("UserProfileViewModel uploadUserHeadIcon-->>key:$key:localPicFilePath:$localPicFilePath")
            uploadManager.put(
                localPicFilePath,
                key,
                qiniuToken,
                object : UpCompletionHandler {
                    /**
                     * key         上传文件名
                     * info        上传状态对象
                     * response    包含key和hash两个key对象
                     */
                    override fun complete(
                        key: String?,
                        info: ResponseInfo?,
                        response: JSONObject?
                    ) {
                        DDLog.i("uploadUserHeadIcon success-->>key:$key,info:$info,response:$response")
                        // A null info also fails this check and takes the null branch.
                        if (info?.statusCode == 200) {
                            val url = "http://uploads.example//" + key
                            // postValue can be called from any thread, unlike setValue.
                            mUploadPicResult.postValue(url)
                        } else {
                            mUploadPicResult.postValue(null)
                        }
                    }
                }, null
            )
        }
    }

    /**
     * 更新用户信息
     */
    fun updateUserInfo(req: User) {
        viewModelScope.launch {
            asyncUpdateUserInfo(req)
        }

    }

    private suspend fun asyncGetQiNiuToken(): String = withContext(Dispatchers.IO) {
        val result = NetRepository.getQiNiuToken(1)
        // Any non-Success result yields an empty token, and the upload still proceeds with it.
        if (result is Result.Success) {
            result.data.token
        } else {
            ""
        }
    }

    private suspend fun asyncUpdateUserInfo(req: User) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.updateUserInfo(req)
            // A result that is neither Error nor Success posts nothing.
            if (result is Result.Error) {
                mTipValue.postValue(result.exception.message)
                mUpdateUserInfoValue.postValue(false)
            } else if (result is Result.Success) {
                mUpdateUserInfoValue.postValue(true)

            }
        }
    }


}
