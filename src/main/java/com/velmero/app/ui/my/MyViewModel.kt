/*
 * Backs a user profile screen. Each public method launches a coroutine in viewModelScope, does its
 * work on the IO dispatcher and reports through one of four LiveData fields using postValue. User
 * and account details come from NetRepository, and stored User rows go through a UserRepository
 * built in init from the FlowerDB user DAO. Logout and the profile refresh share those rows:
 * logout blanks the tokens, and the refresh only accepts a user whose token is non-empty.
 */
package com.velmero.app.ui.my

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.dao.FlowerDB
import com.dalsazo.data.adapter.dao.UserRepository
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.dao.User
import com.dalsazo.entity.net.res.AccountInfoRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyViewModel(application: Application) : AndroidViewModel(application) {
    private val mRepository: UserRepository

    /**
     * Observers get null here when the server call fails or when no stored user has a token.
     */
    val userInfoValue: MutableLiveData<User> = MutableLiveData()
    val userAccountInfoValue: MutableLiveData<AccountInfoRes> = MutableLiveData()
    val clearCacheValue: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * This is set to true whether or not any local users existed.
     */
    val logoutValue: MutableLiveData<Boolean> = MutableLiveData()

    init {
        val userDao = FlowerDB.getInstance(application, viewModelScope).userDao()
        mRepository = UserRepository(userDao)
    }

    /**
     * 获取用户信息--服务器
    */
    fun getUserInfo() {
        viewModelScope.launch {
            asyncGetUserInfo()
        }
    }

    fun getUserAccountInfo(){
        viewModelScope.launch {
            asyncGetUserAccountInfo()
        }
    }

    fun clearCache() {
        viewModelScope.launch {
            asyncClearCache()
        }
    }

    fun logout() {
        viewModelScope.launch {
            asyncLogout()
        }
    }

    private suspend fun asyncClearCache(){
        withContext(Dispatchers.IO) {
            Thread.sleep(1000)
            clearCacheValue.postValue(true)
        }
    }

    private suspend fun asyncLogout() {
        withContext(Dispatchers.IO) {
            val all = mRepository.getAll()
            if (all == null){
                logoutValue.postValue(true)
                return@withContext
            }
            //清除本地用户信息
            for (user in all) {
                user.password = null
                user.token = null
                mRepository.update(user)
            }
            logoutValue.postValue(true)
        }
    }

    /**
     * 异步:获取用户信息--服务器
     */
    private suspend fun asyncGetUserInfo() {
        withContext(Dispatchers.IO) {
            val result = NetRepository.getUserInfo()
            when (result) {
                is Result.Error -> {
                    userInfoValue.postValue(null)
                }
                is Result.Success -> {
                    val userList = mRepository.getAll()
                    val user: User? = if (userList.isNullOrEmpty()) {
                        null
                    } else {
                        // The logged-in user is the first stored row with a non-empty token, and
                        // its id is reused so the update overwrites that row.
                        userList.firstOrNull { !it.token.isNullOrEmpty() }
                    }
                    if (user == null) {
                        userInfoValue.postValue(null)
                    } else {
                        //更新用户信息到本地
                        mRepository.update(result.data.copy(id = user.id))
                        // The copy stored on the previous line is taken before this assignment, so
                        // the database keeps the server's user_type while observers see the local
                        // one.
                        result.data.user_type = user.user_type
                        userInfoValue.postValue(result.data)
                    }
                }
            }
        }
    }

    private suspend fun asyncGetUserAccountInfo(){
        withContext(Dispatchers.IO) {
            when (val result = NetRepository.getUserAccountInfo()) {
                is Result.Error -> {
                    // Errors post null, so observers must handle a missing value.
                    userAccountInfoValue.postValue(null);
                }
                is Result.Success -> {
                    userAccountInfoValue.postValue(result.data)
                }
            }
        }
    }


}
