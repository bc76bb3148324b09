/*
 * Backs a goods create-or-edit screen. Public methods launch coroutines in viewModelScope, and
 * private suspend helpers do the network or asset work on the IO dispatcher. Results reach the
 * screen through LiveData via postValue, which works from background threads. Image upload first
 * fetches an upload token for the goods scene, then hands each local path to a Qiniu UploadManager
 * and gathers the resulting addresses. Location loading parses a JSON asset into provinces and
 * builds city and area lists aligned by index, while create and update report their outcome as a
 * Boolean plus a tip message.
 */
package com.velmero.app.seller.goods.ope

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.dalsazo.core.api.Result
import com.dalsazo.core.utils.AssetUtils
import com.dalsazo.core.utils.DDLog
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.data.adapter.utils.SignUtils
import com.dalsazo.entity.dao.CategoryTree
import com.dalsazo.entity.net.req.OpeGoodsReq
import com.dalsazo.entity.normal.LintLocation
import com.dalsazo.entity.normal.LocationProvince
import com.dalsazo.entity.normal.LocationProvince.CityBean
import com.dalsazo.entity.normal.QiNiuSceneType
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

class OpeGoodsViewModel(application: Application) : AndroidViewModel(application) {

    private val mApp = application

    /**
     * Carries error text from a failed create or update and the message posted when location
     * parsing throws.
     */
    private val mTipValue = MutableLiveData<String>()
    private val mShopCategoryTreeValue = MutableLiveData<List<CategoryTree>>()
    private val mLocationData = MutableLiveData<LintLocation>()
    private val mOpeGoodsValue = MutableLiveData<Boolean>()
    private val mUploadPicResult = MutableLiveData<List<String>>()

    /**
     * These public properties are the same MutableLiveData objects as the private fields, so
     * observers receive every value posted to those fields.
     */
    val shopCategoryTreeValue = mShopCategoryTreeValue
    val uploadPicValue = mUploadPicResult
    val opeGoodsValue = mOpeGoodsValue
    val locationDataValue = mLocationData
    val tipValue = mTipValue

    fun getShopCategoryTree() {
        viewModelScope.launch {
            asyncGetShopCategoryTree()
        }
    }

    fun loadLocationJsonData(fileName: String) {
        viewModelScope.launch {
            asyncParseLocationData(fileName)
        }
    }

    fun uploadPic(localPicList: List<String>) {
        viewModelScope.launch {
            // The token request suspends until it returns, so no upload starts before the token is
            // known.
            val token = asyncGetQiNiuToken()
            val config = Configuration.Builder()
                .connectTimeout(10)   //链接超时
                .useHttps(true)       //是否使用https上传域名
                .responseTimeout(60)  //服务器响应超时
                .recorder(null)       //recorder分片上传时，已上传片记录器
                .build()
            val uploadManager = UploadManager(config, 3)
            // Filled from the upload callbacks; its size, compared with the input list, is how the
            // code tells that all uploads have succeeded.
            val uploadedUrlList = ArrayList<String>()
            localPicList.forEachIndexed { index, it ->
                val postfix = ".png"
                // Each key is made from the uid, the current time in milliseconds and the file's
                // place in the list, with a fixed .png ending.
                val key = "goods_${SignUtils.mUid}_${System.currentTimeMillis()}_$index$postfix"
                DDLog.e("AddGoodsViewModel uploadUserHeadIcon-->>key:$key:localPicList:$localPicList")
                // put starts an asynchronous upload and returns at once, so the loop does not
                // wait, and URLs are appended in the order uploads finish rather than list order.
                uploadManager.put(it, key, token, object : UpCompletionHandler {
                    override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
                        DDLog.i("uploadUserHeadIcon success-->>key:$key,info:$info response:$response")
                        if (info != null && info.statusCode == 200) {
                            val showImageUrl = "http://goods.seller.example/$key"
                            uploadedUrlList.add(showImageUrl)
                            // With three pictures, for example, the list is posted only when the
                            // third successful callback brings the count to three.
                            if (uploadedUrlList.size == localPicList.size) {
                                mUploadPicResult.postValue(uploadedUrlList)
                            }
                        } else {
                            // A missing info or a status other than 200 posts null at once for
                            // that picture, while the other uploads keep running.
                            mUploadPicResult.postValue(null)
                        }
                    }
                }, null)
            }
        }
    }

    fun createGoods(req: OpeGoodsReq) {
        viewModelScope.launch {
            asyncCreateGoods(req)
        }
    }

    fun updateGoods(req: OpeGoodsReq) {
        viewModelScope.launch {
            asyncUpdateGoods(req)
        }
    }

    /**
     * A Success posts the category tree; any other result posts null, so the observer can tell a
     * failed load from an empty tree.
     */
    private suspend fun asyncGetShopCategoryTree() {
        withContext(Dispatchers.IO) {
            val result = NetRepository.getShopCategoryTree()
            if (result is Result.Success) {
                mShopCategoryTreeValue.postValue(result.data)
            } else {
                mShopCategoryTreeValue.postValue(null)
            }
        }
    }

    /**
     * Returns the token from a successful response; on any other result it returns the string the
     * variable started with.
     */
    private suspend fun asyncGetQiNiuToken(): String {
        return withContext(Dispatchers.IO) {
            var token = ""
            val result = NetRepository.getQiNiuToken(QiNiuSceneType.QINIU_SCENE_TYPE_OF_GOODS)
            if (result is Result.Success) {
                token = result.data.token
            }
            return@withContext token
        }
    }

    /**
     * An Error posts its exception message to the tip channel and then false; a Success posts
     * true; a result that is neither posts nothing.
     */
    private suspend fun asyncUpdateGoods(req: OpeGoodsReq) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.updateGoodsItem(req)
            if (result is Result.Error) {
                mTipValue.postValue(result.exception.message)
                mOpeGoodsValue.postValue(false)
            } else if (result is Result.Success) {
                mOpeGoodsValue.postValue(true)
            }
        }
    }

    /**
     * Follows the same outcome handling as the update path, but calls the create endpoint.
     */
    private suspend fun asyncCreateGoods(req: OpeGoodsReq) {
        withContext(Dispatchers.IO) {
            val result = NetRepository.createGoods(req)
            if (result is Result.Error) {
                mTipValue.postValue(result.exception.message)
                mOpeGoodsValue.postValue(false)
            } else if (result is Result.Success) {
                mOpeGoodsValue.postValue(true)
            }
        }
    }

    private suspend fun asyncParseLocationData(fileName: String) {
        withContext(Dispatchers.IO) {
            val jsonData = AssetUtils.getJson(mApp.applicationContext, fileName)
            val provinceList = parseData(jsonData)
            val cityList = ArrayList<ArrayList<CityBean>>()
            val areaList = ArrayList<ArrayList<ArrayList<CityBean.AreaBean>>>()
            // Builds lists parallel to provinceList: cityList[i] holds the cities of province i,
            // and areaList[i][j] holds the areas of city j in that province, so a picker can index
            // all three with the same positions.
            provinceList.indices.forEach { provinceIndex ->
                val provinceCityList = ArrayList<CityBean>()
                val provinceAreaList = ArrayList<ArrayList<CityBean.AreaBean>>()
                //地区管辖的县级地区
                val cList = provinceList[provinceIndex].cityList
                if (cList != null && cList.isNotEmpty()) {
                    for (c in cList.indices) {
                        provinceCityList.add(cList[c])
                        val cityAreaList = ArrayList<CityBean.AreaBean>()
                        cityAreaList.addAll(cList[c].areaList)//添加该城市所有地区数据
                        provinceAreaList.add(cityAreaList)//添加该省所有地区数据
                    }
                } else {
                    // A province with a null or empty city list gets one placeholder city and one
                    // placeholder area, both named with an empty string, so its inner lists are
                    // never empty and its index still lines up.
                    val cityBean = CityBean()
                    cityBean.name = ""
                    provinceCityList.add(cityBean)
                    val cityAreaList = ArrayList<CityBean.AreaBean>()
                    val areaBean = CityBean.AreaBean()
                    areaBean.name = ""
                    cityAreaList.add(areaBean)
                    provinceAreaList.add(cityAreaList)
                }
                cityList.add(provinceCityList)
                areaList.add(provinceAreaList)
            }
            // All three lists are posted together in one LintLocation, so observers never see them
            // out of step.
            mLocationData.postValue(LintLocation(provinceList, cityList, areaList))
        }
    }

    /**
     * Turns each element of the JSON array into a LocationProvince by passing its string form to
     * Gson. If any step throws, it posts a tip and returns the provinces parsed before the
     * failure, which may be none.
     */
    private fun parseData(result: String): ArrayList<LocationProvince> {
        val provinceList = ArrayList<LocationProvince>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), LocationProvince::class.java)
                provinceList.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mTipValue.postValue("解析地址数据异常!!!")
        }
        return provinceList
    }
}
