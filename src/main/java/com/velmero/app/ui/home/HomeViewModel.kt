/*
 * Backs the home screen by loading ads, goods lists, a single goods item, the user account id and
 * add-to-cart results, and publishing them through LiveData. Each public method launches a
 * coroutine in viewModelScope, which is cancelled when the ViewModel is cleared, and delegates to
 * a private suspend function. That function switches to Dispatchers.IO, calls NetRepository and
 * maps its Result to a posted value, usually null or an empty list on error. Goods loading also
 * fills platform attach params and category tree, colors and attributes from the local FlowerDB,
 * and skips each when its LiveData already holds data.
 */
package com.velmero.app.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.api.Result
import com.dalsazo.data.adapter.dao.CategoryAttrsRepository
import com.dalsazo.data.adapter.dao.CategoryTreeRepository
import com.dalsazo.data.adapter.dao.FlowerDB
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.data.adapter.utils.SignUtils
import com.dalsazo.entity.dao.CategoryAttrs
import com.dalsazo.entity.dao.CategoryTree
import com.dalsazo.entity.net.req.ShoppingCartOpeReq
import com.dalsazo.entity.net.res.AdRes
import com.dalsazo.entity.net.res.AttachParamsRes
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.net.res.UpdateGoodsWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Desc: 首页
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val mCategoryTreeRepository: CategoryTreeRepository

    private val mCategoryAttrsRepository: CategoryAttrsRepository

    /**
     * Both repositories wrap DAOs from FlowerDB.getInstance called with the same application and
     * viewModelScope, and they are read only during goods loading.
     */
    init {
        val categoryTreeDao =
            FlowerDB.getInstance(application, viewModelScope).categoryTreeDao()
        mCategoryTreeRepository = CategoryTreeRepository(categoryTreeDao)

        val categoryAttrsDao =
            FlowerDB.getInstance(application, viewModelScope).categoryAttrsDao()
        mCategoryAttrsRepository = CategoryAttrsRepository(categoryAttrsDao)
    }

    // 广告数据,默认空
    private val mAdResValue = MutableLiveData<List<AdRes>>()
    /**
     * Each public getter returns the same mutable instance as its private backing field, so
     * observers see every value posted here.
     */
    val adListValue: MutableLiveData<List<AdRes>>
        get() = mAdResValue

    private val mAttachParamsResValue = MutableLiveData<List<AttachParamsRes>>()
    val attachParamsResValue: MutableLiveData<List<AttachParamsRes>>
        get() = mAttachParamsResValue

    private val mCategoryTreeValue = MutableLiveData<List<CategoryTree>>()
    val categoryTreeValue: MutableLiveData<List<CategoryTree>>
        get() = mCategoryTreeValue

    private val mCategoryAttrsValue = MutableLiveData<ArrayList<CategoryAttrs>>()
    val categoryAttrsValue: MutableLiveData<ArrayList<CategoryAttrs>>
        get() = mCategoryAttrsValue

    private val mCategoryColorsValue = MutableLiveData<List<String>>()
    val categoryColorsValue: MutableLiveData<List<String>>
        get() = mCategoryColorsValue

    private val mAddShoppingCartValue = MutableLiveData<Boolean>()
    val addShoppingCartValue: MutableLiveData<Boolean>
        get() = mAddShoppingCartValue

    // 首页商品数据,默认空
    private val mGoodResValue = MutableLiveData<List<GoodsRes>>()
    val goodsResValue: MutableLiveData<List<GoodsRes>>
        get() = mGoodResValue

    private val mShopGoodResValue = MutableLiveData<UpdateGoodsWrapper>()
    val shopGoodResValue: MutableLiveData<UpdateGoodsWrapper>
        get() = mShopGoodResValue

    /**
     * 获取用户信息
     */
    fun getUserAccountInfo() {
        viewModelScope.launch {
            asyncGetUserAccountInfo()
        }
    }

    /**
     * 获取广告
     */
    fun getAdList() {
        viewModelScope.launch {
            asyncGetAdList()
        }
    }

    /**
     * 获取商品列表
     */
    fun getGoodsList(req: Map<String, String>) {
        viewModelScope.launch {
            asyncGetGoodsList(req)
        }
    }

    /**
     * 获取指定位置的商品
     */
    fun getShopGoods(position: Int, req: HashMap<String, String>) {
        viewModelScope.launch {
            asyncGetShopGoods(position, req)
        }
    }

    /**
     * 加入购物车
     */
    fun addShoppingCart(req: ShoppingCartOpeReq) {
        viewModelScope.launch {
            asyncAddShoppingCart(req)
        }
    }

    /**
     * Posts a wrapper pairing the caller's position with the first returned item, so an observer
     * can tell which list slot to refresh. For example, position 5 with three returned items posts
     * (5, item 0). It posts null on error or an empty result.
     */
    private suspend fun asyncGetShopGoods(position: Int, req: Map<String, String>) {
        withContext(Dispatchers.IO) {
            when (val result = NetRepository.getBuyerGoodsList(req)) {
                is Result.Error -> {
                    mShopGoodResValue.postValue(null)
                }
                is Result.Success -> {
                    mShopGoodResValue.postValue(
                        if (result.data.isNullOrEmpty()) {
                            null
                        } else {
                            UpdateGoodsWrapper(position, result.data[0])
                        })
                }
            }
        }
    }

    private suspend fun asyncGetGoodsList(req: Map<String, String>) {
        withContext(Dispatchers.IO) {
            // Attach params are requested only while the current value is null or empty. Because
            // an error posts an empty list, a failed fetch is retried on the next goods request.
            if (mAttachParamsResValue.value.isNullOrEmpty()) {
                when (val result = NetRepository.getPltAttachParams()) {
                    is Result.Error -> {
                        mAttachParamsResValue.postValue(arrayListOf())
                    }
                    is Result.Success -> {
                        mAttachParamsResValue.postValue(result.data)
                    }
                }
            }

            // 类目数据为空时从本地数据库加载
            if (mCategoryAttrsValue.value.isNullOrEmpty()) {
                val categoryColors = mutableListOf<String>()
                val categoryTree = mutableListOf<CategoryTree>()
                mCategoryTreeRepository.getAll()?.forEach {
                    // Only level-3 tree nodes contribute their names to the colors list, while
                    // every node goes into the tree list. For example, nodes at levels 1, 2, 3 and
                    // 3 give two color names and four tree entries.
                    if (it.level == 3) {
                        categoryColors.add(it.name)
                    }
                    categoryTree.add(it)
                }
                mCategoryColorsValue.postValue(categoryColors)
                mCategoryTreeValue.postValue(categoryTree)

                val categoryAttrs = arrayListOf<CategoryAttrs>()
                mCategoryAttrsRepository.getAll()?.forEach {
                    categoryAttrs.add(it)
                }
                mCategoryAttrsValue.postValue(categoryAttrs)
            }
            // The goods list is fetched on every call, after the cache checks above. An error
            // posts an empty list rather than null, so observers can render an empty grid.
            when (val result = NetRepository.getBuyerGoodsList(req)) {
                is Result.Error -> {
                    mGoodResValue.postValue(arrayListOf())
                }
                is Result.Success -> {
                    mGoodResValue.postValue(result.data)
                }
            }
        }
    }

    /**
     * 获取用户信息
     */
    private suspend fun asyncGetUserAccountInfo() {
        withContext(Dispatchers.IO) {
            // Only a successful result is handled. On error SignUtils.mUid keeps whatever value it
            // already had.
            when (val result = NetRepository.getUserAccountInfo()) {
                is Result.Success -> {
                    // The numeric user_id is stored as a string in shared SignUtils state rather
                    // than in LiveData.
                    SignUtils.mUid = result.data.user_id.toString()
                }
            }
        }
    }

    /**
     * 获取广告
     */
    private suspend fun asyncGetAdList() {
        withContext(Dispatchers.IO) {
            when (val result = NetRepository.getAdList()) {
                is Result.Error -> {
                    // On error null is posted, so observers of adListValue must handle a null
                    // list.
                    mAdResValue.postValue(null)
                }
                is Result.Success -> {
                    mAdResValue.postValue(result.data)
                }
            }
        }
    }

    /**
     * 加入购物车
     */
    private suspend fun asyncAddShoppingCart(req: ShoppingCartOpeReq) {
        withContext(Dispatchers.IO) {
            // The outcome is reduced to a boolean: true on success and false on any error, with no
            // error detail kept.
            when (val result = NetRepository.addShoppingCart(req)) {
                is Result.Error -> {
                    mAddShoppingCartValue.postValue(false)
                }
                is Result.Success -> {
                    mAddShoppingCartValue.postValue(true)
                }
            }
        }
    }
}
