/*
 * Holds three picker levels: a province list, city lists nested once, and area lists nested twice.
 */
package com.dalsazo.entity.normal

data class LintLocation(
    var province: ArrayList<LocationProvince>,
    var cityList: ArrayList<ArrayList<LocationProvince.CityBean>>,
    var areaList: ArrayList<ArrayList<ArrayList<LocationProvince.CityBean.AreaBean>>>
)
