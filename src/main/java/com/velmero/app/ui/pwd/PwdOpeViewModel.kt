/*
 * Runs account registration, verification code and password reset requests for the UI and reports
 * each outcome through LiveData. Each public action launches in viewModelScope, calls the matching
 * NetRepository function on the IO dispatcher, then posts true on Result.Success or false on
 * Result.Error. Failures also post the exception message to one tip LiveData that every request
 * shares. A separate countdown posts the remaining seconds. Nothing here enforces an order between
 * calls; the observing screen chooses it.
 */
package com.velmero.app.ui.pwd

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.CheckVerifyCodeReq
import com.dalsazo.entity.net.req.RegisterAccountReq
import com.dalsazo.entity.net.req.ResetPwdReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 用户注册，重设密码
 */
class PwdOpeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * All four requests write here, so it holds the message of whichever request failed most
     * recently.
     */
    private val mTipValue = MutableLiveData<String>()
    private val mVerifyCodeValue = MutableLiveData<Boolean>()
    /**
     * Receives the countdown values posted by startTimer.
     */
    val mVerifyCodeCountValue = MutableLiveData<Int>()
    private val mCheckVerifyCodeValue = MutableLiveData<Boolean>()
    private val mRegisterAccountValue = MutableLiveData<Boolean>()
    private val mResetPwdValue = MutableLiveData<Boolean>()

    fun getTipValue(): MutableLiveData<String> {
        return mTipValue
    }

    fun getVerifyCodeValue(): MutableLiveData<Boolean> {
        return mVerifyCodeValue
    }

    fun getResetPwdValue(): MutableLiveData<Boolean> {
        return mResetPwdValue
    }

    fun getVerifyCodeCountValue(): MutableLiveData<Int> {
        return mVerifyCodeCountValue
    }

    fun getCheckVerifyCodeValue(): MutableLiveData<Boolean> {
        return mCheckVerifyCodeValue
    }

    fun getRegisterAccountValue(): MutableLiveData<Boolean> {
        return mRegisterAccountValue
    }

    fun getVerifyCode(account: String, scene: Int) {
        viewModelScope.launch {
            asyncGetVerifyCode(account, scene)
        }
    }

    /**
     * Posts once per second off the main thread: with maxTime 60 it posts 59, 58, down to 0, never
     * 60 itself, so the screen shows the starting value on its own. Zero or negative maxTime posts
     * nothing, because repeat then runs no iterations. Each call starts an independent countdown,
     * so two calls interleave their values in the same LiveData.
     */
    fun startTimer(maxTime: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                var count = maxTime
                repeat(maxTime) {
                    delay(1000)
                    count--
                    mVerifyCodeCountValue.postValue(count)
                }
            }
        }
    }

    fun checkVerifyCode(checkVerifyCodeReq: CheckVerifyCodeReq) {
        viewModelScope.launch {
            asyncCheckVerifyCode(checkVerifyCodeReq)
        }
    }

    fun registerAccount(registerAccountReq: RegisterAccountReq) {
        viewModelScope.launch {
            asyncRegisterAccount(registerAccountReq)
        }
    }

    fun resetPwd(resetPwdReq: ResetPwdReq) {
        viewModelScope.launch {
            asyncResetPwd(resetPwdReq)
        }
    }

    /**
     * Any Result that is neither Success nor Error posts nothing, leaving observers without an
     * outcome.
     */
    private suspend fun asyncResetPwd(resetPwdReq: ResetPwdReq) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.resetPwd(resetPwdReq)
            if (result is Result.Success) {
                // postValue is needed rather than setValue because this code runs on an IO thread,
                // not the main thread.
                mResetPwdValue.postValue(true)
            } else if (result is Result.Error) {
                mResetPwdValue.postValue(false)
                mTipValue.postValue(result.exception.message)
            }
        }
    }

    /**
     * The scene value is passed to the repository unchanged.
     */
    private suspend fun asyncGetVerifyCode(account: String, scene: Int) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.getVerifyCode(account, scene)
            if (result is Result.Success) {
                mVerifyCodeValue.postValue(true)
            } else if (result is Result.Error) {
                mVerifyCodeValue.postValue(false)
                mTipValue.postValue(result.exception.message)
            }
        }
    }

    private suspend fun asyncCheckVerifyCode(checkVerifyCodeReq: CheckVerifyCodeReq) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.checkVerifyCode(checkVerifyCodeReq)
            if (result is Result.Success) {
                mCheckVerifyCodeValue.postValue(true)
            } else if (result is Result.Error) {
                mCheckVerifyCodeValue.postValue(false)
                mTipValue.postValue(result.exception.message)
            }
        }
    }

    private suspend fun asyncRegisterAccount(registerAccountReq: RegisterAccountReq) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.registerAccount(registerAccountReq)
            if (result is Result.Success) {
                mRegisterAccountValue.postValue(true)
            } else if (result is Result.Error) {
                mRegisterAccountValue.postValue(false)
                mTipValue.postValue(result.exception.message)
            }
        }
    }

    fun updatePwd() {

    }
}
