/*
 * Lets a signed-in user change their login password or their pay password, and request a
 * verification code with a countdown. Each public action launches a coroutine on viewModelScope,
 * which calls the matching async method. That method finds the signed-in user among the locally
 * stored users, checks the input and calls NetRepository. Results come back through LiveData
 * fields, using postValue because the work runs off the main thread. All three operations share
 * the tip field for failure messages.
 */
package com.velmero.app.ui.my.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.core.utils.DDLog
import com.dalsazo.data.adapter.dao.FlowerDB
import com.dalsazo.data.adapter.dao.UserRepository
import com.dalsazo.data.adapter.net.NetRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResetPwdViewModel(application: Application) :
    AndroidViewModel(application) {
    /**
     * Set in init from the database singleton, which is given viewModelScope. Every async method
     * looks up the current user through it.
     */
    private val mRepository: UserRepository

    init {
        val flowerDB = FlowerDB.getInstance(application, viewModelScope)
        mRepository = UserRepository(flowerDB.userDao())
    }

    /**
     * Shared by all three operations for their failure messages: either a fixed local message or
     * the exception message from the network result.
     */
    private val mTipValue = MutableLiveData<String>()
    private val mResetLoginPwdValue = MutableLiveData<Boolean>()
    private val mResetPayPwdValue = MutableLiveData<Boolean>()

    private val mVerifyCodeValue = MutableLiveData<Boolean>()
    /**
     * Receives the countdown values posted by startTimer.
     */
    private val mVerifyCodeCountValue = MutableLiveData<Int>()
    private val mCheckVerifyCodeValue = MutableLiveData<Boolean>()

    /**
     * Each getter hands out the MutableLiveData itself, so an observer could also write to it.
     */
    fun getVerifyCodeValue(): MutableLiveData<Boolean> {
        return mVerifyCodeValue
    }

    fun getVerifyCodeCountValue(): MutableLiveData<Int> {
        return mVerifyCodeCountValue
    }

    fun getCheckVerifyCodeValue(): MutableLiveData<Boolean> {
        return mCheckVerifyCodeValue
    }

    fun getTipValue(): MutableLiveData<String> {
        return mTipValue
    }

    fun getResetPayPwdValue(): MutableLiveData<Boolean> {
        return mResetPayPwdValue
    }

    fun getResetLoginPwdValue(): MutableLiveData<Boolean> {
        return mResetLoginPwdValue
    }

    /**
     * The coroutine runs on viewModelScope, so it is cancelled when the ViewModel is cleared. The
     * outcome arrives only through mResetLoginPwdValue and mTipValue.
     */
    fun resetLoginPwd(oldPwd: String, newPwd: String) {
        viewModelScope.launch {
            asyncResetLoginPwd(oldPwd, newPwd)
        }
    }


    fun resetPayPwd(loginPwd: String, newPayPwd: String) {
        viewModelScope.launch {
            asyncResetPayPwd(loginPwd, newPayPwd)
        }
    }

    fun getVerifyCode() {
        viewModelScope.launch {
            asyncGetVerifyCode()
        }
    }

    /**
     * With maxTime 60, this posts 59, 58 and so on down to 0, one value per second, and ends after
     * 60 seconds. A maxTime of zero or less posts nothing.
     */
    fun startTimer(maxTime: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                var remaining = maxTime
                for (i in 0 until maxTime) {
                    delay(1000L)
                    remaining--
                    mVerifyCodeCountValue.postValue(remaining)
                }
            }
        }
    }

    suspend fun asyncGetVerifyCode() {
        withContext(Dispatchers.IO) {
            // The current user is the first stored user whose token is non-empty. If getAll
            // returns null or no user has a token, localUser is null.
            val localUser = mRepository.getAll()?.firstOrNull {
                !it.token.isNullOrEmpty()
            }
            // With no such user, this posts false and returns before any network call, without
            // setting a tip.
            localUser ?: run {
                mVerifyCodeValue.postValue(false)
                return@withContext
            }
            var mobile = localUser.mobile
            // The stored mobile number of the current user is sent. On Error, it posts false and
            // the exception message. Any result other than Success or Error posts nothing.
            val codeResult = NetRepository.getVerifyCode(mobile, 3)
            when (codeResult) {
                is Result.Success -> {
                    mVerifyCodeValue.postValue(true)
                }
                is Result.Error -> {
                    mVerifyCodeValue.postValue(false)
                    mTipValue.postValue(codeResult.exception.message)
                }
                else -> {
                }
            }
        }
    }

    suspend fun asyncResetPayPwd(loginPwd: String, newPayPwd: String) {
        withContext(Dispatchers.IO) {
            val localUser = mRepository.getAll()?.firstOrNull {
                !it.token.isNullOrEmpty()
            }
            DDLog.i("ResetPwdViewModel asyncResetPayPwd user:$localUser,mRepository.getAll():${mRepository.getAll()}}")
            localUser ?: run {
                mResetPayPwdValue.postValue(false)
                return@withContext
            }
            // The entered login password is compared with the locally stored password before any
            // network request. A mismatch posts a fixed tip and false.
            if (localUser.password != loginPwd) {
                mTipValue.postValue("登录密码输入不对")
                mResetPayPwdValue.postValue(false)
                return@withContext
            }
            // The change is made on the loaded user object before the request is sent. It is not
            // undone if the request returns an Error.
            localUser.pay_code = newPayPwd
            val updateResponse = NetRepository.updateUserInfo(localUser)
            when (updateResponse) {
                is Result.Error -> {
                    mTipValue.postValue(updateResponse.exception.message)
                    mResetPayPwdValue.postValue(false)
                }

                is Result.Success -> {
                    NetRepository.updateUserInfo(localUser)
                    mResetPayPwdValue.postValue(true)
                }
                else -> {
                }
            }
        }
    }

    suspend fun asyncResetLoginPwd(oldPwd: String, newPwd: String) {
        withContext(Dispatchers.IO) {
            val localUser = mRepository.getAll()?.firstOrNull {
                !it.token.isNullOrEmpty()
            }
            DDLog.i("ResetPwdViewModel asyncResetLoginPwd user:$localUser,mRepository.getAll():${mRepository.getAll()}}")
            localUser ?: run {
                mResetLoginPwdValue.postValue(false)
                return@withContext
            }

            // The old password must match the locally stored one. Otherwise a fixed tip and false
            // are posted, and no request is made.
            if (localUser.password != oldPwd) {

                mTipValue.postValue("旧密码输入不对")
                mResetLoginPwdValue.postValue(false)
                return@withContext
            }
            // The new password is set on the loaded user object, which is then sent as a whole. On
            // Success only true is posted, and the tip is left as it was.
            localUser.password = newPwd
            val updateUserResult = NetRepository.updateUserInfo(localUser)
            when (updateUserResult) {
                is Result.Error -> {
                    mTipValue.postValue(updateUserResult.exception.message)
                    mResetLoginPwdValue.postValue(false)
                }

                is Result.Success -> {
                    mResetLoginPwdValue.postValue(true)

                }
                else -> {
                }
            }
        }
    }
}
