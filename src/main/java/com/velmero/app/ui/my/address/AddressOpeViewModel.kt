/*
 * Validates and submits an address add or update request, and loads a province, city and district
 * tree from an asset JSON file for a picker. Results reach the UI through three LiveData holders:
 * a tip message, a true/false outcome for the request, and the location lists. addOrUpdateAddress
 * checks the region fields and the mobile number before launching any network call. Network and
 * parsing work runs on Dispatchers.IO, which is why every update uses postValue. mLocationData
 * holds nothing until loadLocationJsonData has finished.
 */
package com.velmero.app.ui.my.address

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.RegexUtils
import com.google.gson.Gson
import com.dalsazo.core.api.Result
import com.dalsazo.core.utils.AssetUtils
import com.dalsazo.data.adapter.net.NetRepository
import com.dalsazo.entity.net.req.AddressOpeReq
import com.dalsazo.entity.normal.LintLocation
import com.dalsazo.entity.normal.LocationProvince
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class AddressOpeViewModel(application:Application): AndroidViewModel(application){

    private val mApp:Application = application
    private val mTipValue = MutableLiveData<String>()
    private val mLocationData = MutableLiveData<LintLocation>()
    private val mAddOrUpdateAddressValue = MutableLiveData<Boolean>()
    /**
     * These getters hand out the mutable holders themselves, so observers can also write to them.
     */
    fun getLocationDataValue():MutableLiveData<LintLocation> = mLocationData
    fun getAddAddressValue():MutableLiveData<Boolean> = mAddOrUpdateAddressValue
    fun getTipValue():MutableLiveData<String> = mTipValue


    fun loadLocationJsonData(fileName:String){
        viewModelScope.launch {
            asyncParseLocationData(fileName)
        }
    }

    fun addOrUpdateAddress(req:AddressOpeReq,update:Boolean){

        // If any one of the six region id or name fields is null, the request stops before any
        // network call. A tip and false are posted so the screen can react.
        if(req.province_id == null || req.province_name == null || req.city_id == null || req.city_name == null
            || req.district_id == null || req.district_name == null){
            mTipValue.postValue("请先选择地区")
            mAddOrUpdateAddressValue.postValue(false)
            return
        }
        // A number that fails the library's simple mobile check ends validation the same way, with
        // a tip and false.
        if(!RegexUtils.isMobileSimple(req.mobile)){
            mTipValue.postValue("手机号码格式不对")
            mAddOrUpdateAddressValue.postValue(false)
            return
        }
        viewModelScope.launch {
            // The flag only chooses between updateAddress and addAddress. Both paths handle their
            // Result identically.
            if(update){
                asyncUpdateAddress(req)
            }else{
                asyncAddAddress(req)
            }
        }
    }

    suspend fun asyncUpdateAddress(req:AddressOpeReq){

        withContext(Dispatchers.IO){
            val response = NetRepository.updateAddress(req)
            // Only Error and Success post anything. Any other Result leaves both holders
            // unchanged.
            if(response is Result.Error){
                mTipValue.postValue(response.exception.message)
                mAddOrUpdateAddressValue.postValue(false)
            }else if(response is Result.Success){
                mAddOrUpdateAddressValue.postValue(true)
            }
        }
    }

    suspend fun asyncAddAddress(req:AddressOpeReq){
        withContext(Dispatchers.IO){
            val response = NetRepository.addAddress(req)
            if(response is Result.Error){
                mTipValue.postValue(response.exception.message)
                mAddOrUpdateAddressValue.postValue(false)
            }else if(response is Result.Success){
                mAddOrUpdateAddressValue.postValue(true)
            }
        }
    }

    // Builds the province / city / area lists for the picker; provinces without cities get one empty city and area
    suspend fun asyncParseLocationData(fileName:String){

        // Parsing the asset and building the nested lists both happen off the main thread. The
        // outcome is posted once, as a single LintLocation.
        withContext(Dispatchers.IO){
            val provinceData = parseData(AssetUtils.getJson(mApp.applicationContext,fileName))
            val cityData:ArrayList<ArrayList<LocationProvince.CityBean>> = ArrayList()
            val areaData:ArrayList<ArrayList<ArrayList<LocationProvince.CityBean.AreaBean>>> = ArrayList()
            for(i in 0 until provinceData.size){
                val province = provinceData[i]
                val cities : ArrayList<LocationProvince.CityBean> = ArrayList()
                val provinceAreas : ArrayList<ArrayList<LocationProvince.CityBean.AreaBean>> = ArrayList()
                // cityData and areaData stay index-aligned with provinceData: entry i belongs to
                // province i, and within it area list j belongs to city j. For example, a province
                // with 3 cities adds a cities list of size 3 and a provinceAreas list of size 3.
                if(province.cityList != null && province.cityList.size > 0) {
                    for (j in 0 until province.cityList.size) {
                        val city = province.cityList[j]
                        cities.add(city)
                        val cityAreas: ArrayList<LocationProvince.CityBean.AreaBean> = ArrayList()
                        cityAreas.addAll(province.cityList[j].areaList)
                        provinceAreas.add(cityAreas)
                    }
                }else{
                    // The blank placeholder gives every province at least one city and one area,
                    // so picker lookups at [i][0] still find an entry.
                    val emptyCity = LocationProvince.CityBean()
                    emptyCity.name = ""
                    cities.add(emptyCity)
                    val cityAreas: ArrayList<LocationProvince.CityBean.AreaBean> = ArrayList()
                    val emptyArea = LocationProvince.CityBean.AreaBean()
                    emptyArea.name = ""
                    cityAreas.add(emptyArea)
                    provinceAreas.add(cityAreas)
                }
                cityData.add(cities)
                areaData.add(provinceAreas)
            }

            mLocationData.postValue(LintLocation(provinceData,cityData,areaData))
        }
    }

    private fun parseData(result:String):ArrayList<LocationProvince>{
        val data = ArrayList<LocationProvince>()
        try{
            // A parse failure is caught rather than thrown. data keeps the provinces added before
            // the failure, or stays empty, and the location lists are then built from whatever
            // remains.
            val jsonArray = JSONArray(result)
            val gson = Gson()
            for(i in 0 until jsonArray.length()){
                // Each array element is turned back into a JSON string and mapped onto
                // LocationProvince by Gson.
                val provinceData = gson.fromJson(jsonArray.optJSONObject(i).toString(),LocationProvince::class.java)
                data.add(provinceData)
            }


        }catch (e:Exception){
            e.printStackTrace()
            mTipValue.postValue("解析地址数据异常!!!")
        }
        return data
    }
}
