/*
 * Splash-screen view model that publishes the stored agreement flag and performs a silent re-login
 * for a locally saved user. login() moves to the IO dispatcher and picks the first stored user
 * that has a token. It logs in again with that user's mobile and password. On success it fetches
 * the category tree and attributes in parallel and swaps them into the local database. Each
 * outcome is published as a UserType through LiveData, and mLoginRunFlag stops a second login
 * coroutine from starting while one is running.
 */
package com.velmero.app.ui.splash

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velmero.app.utils.SP_AGREE_KEY
import com.blankj.utilcode.util.SPUtils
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
import com.dalsazo.entity.net.res.UserType
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel(application: Application) : AndroidViewModel(application) {
    private val mAgreeValue = MutableLiveData<Boolean>()
    private val mLoginResult = MutableLiveData<UserType>()
    /**
     * True only while a login coroutine runs; it is set inside the coroutine rather than at call
     * time, and login() returns early while it is set.
     */
    private var mLoginRunFlag = false

    /**
     * The three repositories each wrap a DAO from FlowerDB.getInstance, called with the same
     * application and viewModelScope.
     */
    private val mRepository: UserRepository = UserRepository(
        FlowerDB.getInstance(application, viewModelScope).userDao()
    )
    private val mCategoryTreeRepository: CategoryTreeRepository = CategoryTreeRepository(
        FlowerDB.getInstance(application, viewModelScope).categoryTreeDao()
    )
    private val mCategoryAttrsRepository: CategoryAttrsRepository = CategoryAttrsRepository(
        FlowerDB.getInstance(application, viewModelScope).categoryAttrsDao()
    )

    fun getAgreeValue(): MutableLiveData<Boolean> {
        return mAgreeValue
    }

    fun getLoginResult(): MutableLiveData<UserType> {
        return mLoginResult
    }

    fun checkAuth() {
        viewModelScope.launch {
            // A missing key reads as false, so a first launch reports not agreed.
            val agree = SPUtils.getInstance().getBoolean(SP_AGREE_KEY, false)
            mAgreeValue.postValue(agree)
        }
    }

    fun login() {
        if (mLoginRunFlag) {
            return
        }
        viewModelScope.launch {
            mLoginRunFlag = true
            asyncLogin()
            mLoginRunFlag = false
        }
    }

    private suspend fun asyncLogin() {
        withContext(Dispatchers.IO) {
            val listUser: List<User>? = mRepository.getAll()

            // A null or empty user list, or users whose tokens are all null or empty, give null
            // here and lead to UNKNOWN.
            val existUser: User? = listUser?.firstOrNull { !it.token.isNullOrEmpty() }

            DDLog.i("SplashViewModel asyncLogin existUser:$existUser}")
            if (existUser == null) {
                mLoginResult.postValue(UserType.UNKNOWN)
                return@withContext
            }
            val req = LoginReq(existUser.mobile, null, existUser.password)
            val result = NetRepository.login(req)
            if (result is Result.Success) {
                // The server's token and user type overwrite the stored row, and the token is also
                // kept in SignUtils.
                existUser.token = result.data.token
                existUser.user_type = result.data.user_type
                SignUtils.mToken = result.data.token
                mRepository.update(existUser)

                // Both requests start before either is awaited, so they run concurrently, and
                // withContext does not return until both children finish.
                val treeDeferred: Deferred<Result<List<CategoryTree>>> = async {
                    NetRepository.getCategoryTree()
                }

                val attrsDeferred: Deferred<Result<List<CategoryAttrs>>> = async {
                    NetRepository.getCategoryAttrs()
                }

                val treeResult: Result<List<CategoryTree>> = treeDeferred.await()
                val attrsResult: Result<List<CategoryAttrs>> = attrsDeferred.await()
                // The cache is replaced only when both fetches succeed; otherwise the old rows
                // stay, and the login result is still posted.
                if (treeResult is Result.Success && attrsResult is Result.Success) {
                    updateLocalData(treeResult.data, attrsResult.data)
                }

                mLoginResult.postValue(UserType.getValue(existUser.user_type))
            } else {
                mLoginResult.postValue(UserType.UNKNOWN)
            }
        }
    }

    private suspend fun updateLocalData(
        categoryTree: List<CategoryTree>, categoryAttrs: List<CategoryAttrs>
    ) {
        DDLog.i("updateLocalData categoryTree.size:${categoryTree.size},categoryTree:${categoryTree}")
        DDLog.e("updateLocalData categoryAttrs.size:${categoryAttrs.size},categoryAttrs:${categoryAttrs}")
        val categoryTreeAll = mCategoryTreeRepository.getAll()
        val categoryAttrsAll = mCategoryAttrsRepository.getAll()

        DDLog.i("updateLocalData categoryTreeAll:${categoryTreeAll},categoryAttrsAll:${categoryAttrsAll}")
        // Every old row is deleted before insertion, so the tables end up holding exactly the
        // fetched data.
        categoryTreeAll?.forEach { mCategoryTreeRepository.delete(it) }
        categoryAttrsAll?.forEach { mCategoryAttrsRepository.delete(it) }
        // Each top-level node is inserted and then flattened recursively. For example, root A with
        // child B, which has child C, inserts A, then B with parentId A.id, then C with parentId
        // B.id.
        categoryTree.forEach {
            mCategoryTreeRepository.insert(it)
            reCombination(it)
        }
        categoryAttrs.forEach { mCategoryAttrsRepository.insert(it) }
    }

    // Stores all descendants of the node, linking each child to its parent id
    private suspend fun reCombination(parent: CategoryTree) {
        // A null childList ends the recursion, and top-level nodes keep the parentId they arrived
        // with.
        parent.childList?.forEach {
            it.parentId = parent.id
            mCategoryTreeRepository.insert(it)
            reCombination(it)
        }
    }
}
