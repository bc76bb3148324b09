package com.dalsazo.entity.normal

/**
 * 省市区数据 (asset chinaCityCode.json): [{name, code, cityList: [{name, code, areaList: [{name, code}]}]}].
 * The option picker shows each entry through toString(), so it returns the name.
 */
data class LocationProvince(
    val name: String,
    val code: Int,
    val cityList: List<CityBean>?
) {

    override fun toString(): String {
        return name
    }

    class CityBean {
        var name: String = ""
        var code: Int = 0
        var areaList: List<AreaBean> = emptyList()

        override fun toString(): String {
            return name
        }

        class AreaBean {
            var name: String = ""
            var code: Int = 0

            override fun toString(): String {
                return name
            }
        }
    }
}
