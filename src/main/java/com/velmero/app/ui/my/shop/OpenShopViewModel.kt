/*
 * Runs a shop-application screen. It loads province, city and area picker data from an asset JSON
 * file. It uploads chosen pictures to Qiniu storage with a freshly fetched token. It also sends
 * the shop application and category-creation requests through NetRepository. Each public method
 * launches a coroutine in viewModelScope and calls an internal suspend helper that does its
 * blocking work on Dispatchers.IO. Results come back only through LiveData via postValue, so views
 * must observe the getters before calling these methods.
 */
package com.velmero.app.ui.my.shop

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
import com.dalsazo.entity.net.req.ApplyOpenShopReq
import com.dalsazo.entity.net.req.OpeCategoryReq
import com.dalsazo.entity.normal.LintLocation
import com.dalsazo.entity.normal.LocationProvince
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class OpenShopViewModel constructor(application: Application) :
  AndroidViewModel(application) {
  /**
   * Kept so asyncParseLocationData can read assets through the application context.
   */
  private val mApp: Application = application
  private val mTipValue = MutableLiveData<String>()
  private val mLocationDataValue = MutableLiveData<LintLocation>()
  private val mSubmitParamsValue = MutableLiveData<Boolean>()
  private val mCreateCategoryValue = MutableLiveData<Boolean>()
  /**
   * The upload backing fields are internal and the getters return these same mutable instances, so
   * outside code can also post to them.
   */
  internal val mUploadHeadPicResult = MutableLiveData<List<String>>()
  internal val mUploadCertPicResult = MutableLiveData<List<String>>()

  val uploadHeadPicValue: MutableLiveData<List<String>>
    get() {
      return mUploadHeadPicResult
    }

  val uploadCertPicResult: MutableLiveData<List<String>>
    get() {
      return mUploadCertPicResult
    }

  val submitParamsValue: MutableLiveData<Boolean>
    get() {
      return mSubmitParamsValue
    }

  val createCategoryValue: MutableLiveData<Boolean>
    get() {
      return mCreateCategoryValue
    }

  val tipValue: MutableLiveData<String>
    get() {
      return mTipValue
    }

  val locationDataValue: MutableLiveData<LintLocation>
    get() {
      return mLocationDataValue
    }

  /**
   * Delivers its result on locationDataValue. If parsing fails, the lists built from whatever was
   * parsed are still posted, along with a tip.
   */
  fun loadLocationJsonData(fileName: String) {
    viewModelScope.launch {
      asyncParseLocationData(fileName)
    }
  }

  /**
   * The token is fetched before any upload starts, and every picture shares it. The full URL list
   * is posted once every picture has succeeded. Any failed picture posts null instead. URLs are
   * added in completion order, which may differ from the order of picPathList. An empty list
   * starts no upload and posts nothing.
   */
  fun uploadUserHeadIcon(picPathList: List<String>) {
    viewModelScope.launch {
      val token = asyncGetQiNiuToken()
      val configuration = Configuration
          .Builder()
          .connectTimeout(10)           // 链接超时
          .useHttps(true)               // 是否使用https上传域名
          .responseTimeout(60)          // 服务器响应超时
          .recorder(null)           // 分片上传时的已上传片记录器
          .build()
      val manager = UploadManager(configuration, 3)
      val picList: ArrayList<String> = arrayListOf()
      for ((index, picPath) in picPathList.withIndex()) {
        // The index keeps names unique when several pictures start in the same millisecond
        val fileName = "apply_shop_" + SignUtils.mUid + "_" + System.currentTimeMillis() + "_" + index + ".jpg"
        DDLog.e("UserProfileViewModel uploadUserHeadIcon-->>key:$fileName:picPathList:$picPathList")
        manager.put(picPath, fileName, token, object : UpCompletionHandler {
          override fun complete(
              key: String?, info: ResponseInfo?,
              response: JSONObject?
          ) {
            DDLog.i("uploadUserHeadIcon success-->>key:$key,info:$info response:$response")
            // Only a 200 status counts as success, and the returned key is used to build the
            // stored URL.
            if (info != null && info.statusCode == 200) {
              val fullUrl = "http://files.example//$key"
              picList.add(fullUrl)
              // Example: with three paths, the third success makes the size 3, which equals 3, so
              // the list is posted once. Earlier successes post nothing.
              if (picList.size == picPathList.size) {
                mUploadHeadPicResult.postValue(picList)
              }
            } else {
              // Observers must read null as upload failure. Each failed picture posts null again.
              mUploadHeadPicResult.postValue(null)
            }
          }
        }, null)
      }
    }
  }

  /**
   * Same flow as uploadUserHeadIcon, including the file-name scheme, but results go to
   * uploadCertPicResult.
   */
  fun uploadCertIcon(picPathList: List<String>) {
    viewModelScope.launch {
      val token = asyncGetQiNiuToken()
      val configuration = Configuration
          .Builder()
          .connectTimeout(10)           // 链接超时
          .useHttps(true)               // 是否使用https上传域名
          .responseTimeout(60)          // 服务器响应超时
          .recorder(null)           // 分片上传时的已上传片记录器
          .build()
      val manager = UploadManager(configuration, 3)
      val picList: ArrayList<String> = arrayListOf()
      for ((index, picPath) in picPathList.withIndex()) {
        val fileName = "apply_shop_" + SignUtils.mUid + "_" + System.currentTimeMillis() + "_" + index + ".jpg"
        DDLog.e("UserProfileViewModel uploadCertIcon-->>key:$fileName:picPathList:$picPathList")
        manager.put(picPath, fileName, token, object : UpCompletionHandler {
          override fun complete(
              key: String?, info: ResponseInfo?,
              response: JSONObject?
          ) {
            DDLog.i("uploadCertIcon success-->>key:$key,info:$info response:$response")
            if (info != null && info.statusCode == 200) {
              val fullUrl = "http://files.example//$key"
              picList.add(fullUrl)
              if (picList.size == picPathList.size) {
                mUploadCertPicResult.postValue(picList)
              }
            } else {
              mUploadCertPicResult.postValue(null)
            }
          }
        }, null)
      }
    }
  }


  /**
   * The outcome arrives as true or false on submitParamsValue, and error text arrives on tipValue.
   */
  fun submitParams(req: ApplyOpenShopReq) {
    viewModelScope.launch {
      asyncSubmitParams(req)
    }

  }

  /**
   * The outcome arrives as true or false on createCategoryValue, and error text arrives on
   * tipValue.
   */
  fun createCategory(req: OpeCategoryReq) {
    viewModelScope.launch {
      asyncCreateCategory(req)
    }

  }

  /**
   * Returns the token from a successful response and falls back to an empty string for any other
   * result. It does not stop the upload in that case.
   */
  internal suspend fun asyncGetQiNiuToken(): String {
    return withContext(Dispatchers.IO) {
      return@withContext when (val result = NetRepository.getQiNiuToken(3)) {
        is Result.Success -> result.data.token
        else -> ""
      }
    }
  }

  internal suspend fun asyncCreateCategory(req: OpeCategoryReq) {
    withContext(Dispatchers.IO) {
      val result = NetRepository.createCategory(req)
      // Only Error and Success are handled; any other Result posts nothing. On Error, the tip is
      // posted before the false flag.
      if (result is Result.Error) {
        mTipValue.postValue(result.exception.message)
        mCreateCategoryValue.postValue(false)
      } else if (result is Result.Success) {
        mCreateCategoryValue.postValue(true)
      }
    }

  }

  internal suspend fun asyncSubmitParams(req: ApplyOpenShopReq) {
    withContext(Dispatchers.IO) {
      val result = NetRepository.applyOpenShop(req)
      // Same handling as asyncCreateCategory: an error posts its message and then false, and
      // success posts true.
      if (result is Result.Error) {
        mTipValue.postValue(result.exception.message)
        mSubmitParamsValue.postValue(false)
      } else if (result is Result.Success) {
        mSubmitParamsValue.postValue(true)
      }
    }

  }

  /**
   * Builds parallel lists for a cascading picker. Index i of options2Items and options3Items
   * belongs to province i, and index j inside them belongs to city j of that province.
   */
  internal suspend fun asyncParseLocationData(fileName: String) {
    withContext(Dispatchers.IO) {
      val result = AssetUtils.getJson(mApp.applicationContext, fileName)  //读取json文件数据
      val locationList = parseData(result)
      val options2Items = ArrayList<ArrayList<LocationProvince.CityBean>>()
      val options3Items =
        ArrayList<ArrayList<ArrayList<LocationProvince.CityBean.AreaBean>>>()
      for (provinceCount in locationList.indices) {//遍历省份
        val cityList = ArrayList<LocationProvince.CityBean>()//该省的城市列表（第二级）
        val provinceAreaList =
            ArrayList<ArrayList<LocationProvince.CityBean.AreaBean>>()//该省的所有地区列表（第三级）
        // A province with a null or empty city list gets one blank city holding one blank area.
        // This keeps the second and third picker columns aligned with the province index.
        if (locationList[provinceCount].cityList != null && locationList[provinceCount].cityList!!.size > 0) {
          for (cityCount in locationList[provinceCount].cityList!!.indices) {//遍历该省份的所有城市
            cityList.add(locationList[provinceCount].cityList!![cityCount])
            val cityAreaList =
                ArrayList<LocationProvince.CityBean.AreaBean>()//该城市的所有地区列表
            // The areas are copied into a new list, so the picker list is separate from the parsed
            // city's own list object.
            cityAreaList.addAll(locationList[provinceCount].cityList!![cityCount].areaList)
            provinceAreaList.add(cityAreaList)//添加该省所有地区数据
          }
        } else {
          val emptyCity = LocationProvince.CityBean()
          emptyCity.name = ""
          cityList.add(emptyCity)
          val emptyCityAreaList =
              ArrayList<LocationProvince.CityBean.AreaBean>()//该城市的所有地区列表
          val emptyArea = LocationProvince.CityBean.AreaBean()
          emptyArea.name = ""
          emptyCityAreaList.add(emptyArea)
          provinceAreaList.add(emptyCityAreaList)
        }
        options2Items.add(cityList)
        options3Items.add(provinceAreaList)
      }
      // Example: provinces A with cities X and Y, and B with none, give options2Items of [[X, Y],
      // [blank]] and options3Items of [[areas of X, areas of Y], [[blank]]].
      mLocationDataValue.postValue(LintLocation(locationList, options2Items, options3Items))
    }

  }


  /**
   * Each array element is turned back into text and mapped by Gson into a LocationProvince. Any
   * exception ends the loop, keeps the provinces already added and posts a tip. A bad file
   * therefore gives a partial or empty list rather than a crash.
   */
  private fun parseData(result: String): ArrayList<LocationProvince> {//Gson 解析
    val dataList = ArrayList<LocationProvince>()
    try {
      val data = JSONArray(result)
      val gson = Gson()
      for (i in 0 until data.length()) {
        val entity =
          gson.fromJson(data.optJSONObject(i).toString(), LocationProvince::class.java)
        dataList.add(entity)
      }
    } catch (e: Exception) {
      e.printStackTrace()
      mTipValue.postValue("解析地址数据异常!!!")
    }
    return dataList
  }


}
