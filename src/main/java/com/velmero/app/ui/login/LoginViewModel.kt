/*
 * Drives login for a screen. login launches a coroutine that sends the request on the IO
 * dispatcher and keeps the returned token in SignUtils. It then refreshes the locally stored
 * category tree and attribute tables, and inserts or updates the local user row. Results reach the
 * UI only through two LiveData values, posted from the background thread: a tip message when the
 * request fails, and a user type on each finished attempt. The three repositories are built in
 * init from DAOs obtained through FlowerDB and are used only inside that IO block.
 */
package com.velmero.app.ui.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.core.utils.DDLog
import com.dalsazo.data.adapter.dao.CategoryAttrsRepository
import com.dalsazo.data.adapter.dao.CategoryTreeRepository
import com.dalsazo.data.adapter.dao.FlowerDB
import com.dalsazo.data.adapter.dao.UserRepository
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.data.adapter.utils.SignUtils
import com.dalsazo.entity.dao.CategoryAttrs
import com.dalsazo.entity.dao.CategoryTree
import com.dalsazo.entity.dao.User
import com.dalsazo.entity.net.req.LoginReq
import com.dalsazo.entity.net.res.LoginRes
import com.dalsazo.entity.net.res.UserType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *Description: 登录
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {
    private val mRepository: UserRepository
    private val mCategoryTreeRepository: CategoryTreeRepository
    private val mCategoryAttrsRepository: CategoryAttrsRepository

    // 提示的值
    private val mTipValue = MutableLiveData<String>()
    /**
     * Returns the same MutableLiveData as mTipValue, so observers can also write to it.
     */
    val tipValue: MutableLiveData<String>
        get() = mTipValue

    // 登录结果的用户类型
    private val mUserTypeResult = MutableLiveData<UserType>()
    /**
     * Receives UserType.UNKNOWN when the login request fails; otherwise it receives the value
     * mapped from the response's user_type.
     */
    val loginResult: MutableLiveData<UserType>
        get() = mUserTypeResult

    init {
        val userDao = FlowerDB.getInstance(application, viewModelScope).userDao()
        mRepository = UserRepository(userDao)
        val categoryTreeDao = FlowerDB.getInstance(application, viewModelScope).categoryTreeDao()
        mCategoryTreeRepository = CategoryTreeRepository(categoryTreeDao)
        val categoryAttrsDao = FlowerDB.getInstance(application, viewModelScope).categoryAttrsDao()
        mCategoryAttrsRepository = CategoryAttrsRepository(categoryAttrsDao)
    }

    /**
     * 登录请求入口
     */
    fun login(req: LoginReq) {
        // The coroutine runs in viewModelScope, so the work is cancelled when the ViewModel is
        // cleared.
        viewModelScope.launch {
            asyncLogin(req)
        }
    }

    /**
     * 异步请求
     */
    private suspend fun asyncLogin(req: LoginReq) {
        // 切线程
        withContext(Dispatchers.IO) {
            // 网络请求
            val logResult = NetRepository.login(req)
            DDLog.i("LoginViewModel login thread:${Thread.currentThread()}, logResult:${logResult}")
            // On a failed request both values are posted and the method returns, so no token, user
            // or category data is written.
            if (logResult is Result.Error) {
                // 请求异常，更新ui
                mTipValue.postValue(logResult.exception.message)
                mUserTypeResult.postValue(UserType.UNKNOWN)
                return@withContext
            }

            // Any result that is not an Error is handled as a Success from here on.
            logResult as Result.Success<LoginRes>
            // 请求成功，存储到本地
            val loginRes = logResult.data
            // The token is set before the category requests below are started.
            SignUtils.mToken = loginRes.token
            // 首先从本地查一下有没有之前登录过
            val existUser = mRepository.getUserByAccount(req.mobile)
            DDLog.i("LoginViewModel login existUser:${existUser}")

            // 获取分类树和分类属性
            val categoryTreeDeferred = async {
                NetRepository.getCategoryTree()
            }
            val categoryAttrsDeferred = async {
                NetRepository.getCategoryAttrs()
            }
            val categoryTreeResult = categoryTreeDeferred.await()
            val categoryAttrsResult = categoryAttrsDeferred.await()
            if(categoryTreeResult is Result.Success && categoryAttrsResult is Result.Success){
                val categoryTree = categoryTreeResult.data
                val categoryAttrs = categoryAttrsResult.data
                updateLocalData(categoryTree, categoryAttrs)
            }

            // This is the first login for this mobile number. A new row is built from the
            // request's mobile and password plus the response's token and user_type, with the
            // other fields left null or zero.
            if (existUser == null) { // 本地没有，直接存入
                val user = User(
                    null, req.mobile, req.mobile, req.password,
                    0, null, 0L, 0L, null, 0L, null,
                    null, null, null, null, null, 0, 0L,
                    null, null, null, loginRes.token,
                    loginRes.user_type,
                )
                mRepository.insert(user)
                // 更新ui
                mUserTypeResult.postValue(UserType.getValue(loginRes.user_type))
                return@withContext
            }

            // 本地已有，先清空所有用户的token，再更新该用户
            val userList = mRepository.getAll()
            // Each stored user with a non-empty token has it cleared. existUser is updated after
            // this loop, so its new token overwrites any clearing of its own row, and afterwards
            // only that row holds a token.
            userList?.let {
                for (u in it){
                    if(!u.token.isNullOrEmpty()){
                        // 之前登录过的，清空token
                        u.token = ""
                        mRepository.update(u)
                    }
                }
            }
            existUser.mobile = req.mobile
            existUser.password = req.password
            existUser.nick_name = req.mobile // 设为手机号
            existUser.token = loginRes.token
            existUser.user_type = loginRes.user_type
            // 更新数据库
            mRepository.update(existUser)
            // 更新ui
            mUserTypeResult.postValue(UserType.getValue(loginRes.user_type))
        }
    }

    /**
     * 删除本地的分类数据，再存入新获取的数据
     */
    private suspend fun updateLocalData(
        categoryTree: List<CategoryTree>,
        categoryAttrs: List<CategoryAttrs>
    ) {
        // All existing rows are deleted one by one before any new row is inserted. The tables end
        // up holding only the fetched data, and an empty fetched list leaves them empty.
        DDLog.e("updateLocalData categoryTree.size:${categoryTree.size},categoryAttrs.size:${categoryAttrs.size}")
        val categoryTreeAll = mCategoryTreeRepository.getAll()
        val categoryAttrsAll = mCategoryAttrsRepository.getAll()
        DDLog.i("updateLocalData categoryTreeAll:${categoryTreeAll},categoryAttrsAll:${categoryAttrsAll}")
        categoryTreeAll?.let {
            for (tree in it){
                mCategoryTreeRepository.delete(tree)
            }
        }
        categoryAttrsAll?.let {
            for (value in it){
                mCategoryAttrsRepository.delete(value)
            }
        }
        for (tree in categoryTree){
            mCategoryTreeRepository.insert(tree)
            // Top-level nodes are inserted as received; only their descendants get parentId set.
            reCombination(tree)
        }
        for (attrs in categoryAttrs){
            mCategoryAttrsRepository.insert(attrs)
        }
    }

    /**
     * 递归存入子节点，并设置父节点id
     */
    private suspend fun reCombination(categoryTree: CategoryTree) {
        // This walk is depth-first and ends at a null childList. For example, a root with id 1, a
        // child with id 5 and a grandchild: the child's parentId becomes 1 and the grandchild's
        // becomes 5.
        val childList = categoryTree.childList ?: return
        for (childTree in childList){
            childTree.parentId = categoryTree.id
            mCategoryTreeRepository.insert(childTree)
            reCombination(childTree)
        }
    }

}
