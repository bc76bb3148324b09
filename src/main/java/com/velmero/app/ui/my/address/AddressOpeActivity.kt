/*
 * Screen for adding or editing a delivery address, built around one shared AddressOpeReq held in
 * mReq. When an AddressOpeReq extra arrives, its fields are copied into mReq and shown in the
 * form; otherwise the form starts empty. The area picker and the default switch write into mReq as
 * the user acts, and the three text fields are read into it only when save is tapped, after which
 * the view model is asked to save it. Results come back through three observed view-model values:
 * tips, location data and the save outcome. The area picker needs location data, so the first tap
 * starts a load and the location observer reopens the picker once the data is valid.
 */
package com.velmero.app.ui.my.address

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.activity.viewModels
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.velmero.app.R
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.widget.ObserverButton
import com.dalsazo.entity.net.req.AddressOpeReq
import com.dalsazo.entity.normal.LintLocation

class AddressOpeActivity : BaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    // 表单编辑
    private var mFormEdit: Boolean = false
    private val mAddressOpeViewModel by viewModels<AddressOpeViewModel>()
    /**
     * Null until the first valid location load; kept afterwards so later taps open the picker
     * without reloading.
     */
    private var mLintLocation: LintLocation? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_add_address_or_card
    }

    override fun initView() {

        val addressReq = intent?.getParcelableExtra<AddressOpeReq>(INTENT_KEY)
        if (addressReq != null) {
            mActionbar?.setCenterText("编辑地址")

            this.mFormEdit = true
            // Fields are copied one by one because mReq is a val created with all fields null.
            mReq.id = addressReq.id
            mReq.address = addressReq.address
            mReq.city_id = addressReq.city_id
            mReq.city_name = addressReq.city_name
            mReq.district_id = addressReq.district_id
            mReq.district_name = addressReq.district_name
            mReq.set_default(addressReq.is_default())
            mReq.mobile = addressReq.mobile
            mReq.province_id = addressReq.province_id
            mReq.province_name = addressReq.province_name
            mReq.user_name = addressReq.user_name


            findViewById<EditText>(R.id.et_user_name).setText(mReq.user_name)
            val userAreaView = findViewById<TextView>(R.id.tv_user_area)
            userAreaView.text = mReq.province_name + mReq.city_name + mReq.district_name

            findViewById<EditText>(R.id.et_user_address).setText(mReq.address)
            findViewById<EditText>(R.id.et_user_mobile).setText(mReq.mobile)
            // Only 1 counts as default, so null or -1 leaves the switch off. This runs before the
            // listener is attached below, so prefilling does not fire onCheckedChanged.
            findViewById<Switch>(R.id.switch_default_address).isChecked =
                (mReq.is_default() != null && mReq.is_default() == 1)

        } else {
            mActionbar?.setCenterText("新增地址")
        }
        val userAreaView = findViewById<TextView>(R.id.tv_user_area)
        userAreaView.setOnClickListener(this)

        val switchDefaultAddressView = findViewById<Switch>(R.id.switch_default_address)
        switchDefaultAddressView.setOnCheckedChangeListener(this)

        val observerButton = findViewById<ObserverButton>(R.id.obt_save)
        observerButton.observer(
            findViewById(R.id.et_user_name),
            findViewById(R.id.et_user_address),
            findViewById(R.id.et_user_mobile)
        )
        observerButton.setOnClickListener(this)

        // Deferred to the button's message queue, so checkEditText runs after initView has
        // finished.
        observerButton.post {
            observerButton.checkEditText()
        }
        mAddressOpeViewModel.getTipValue().observe(this) {
            onTip(it)
        }

        mAddressOpeViewModel.getLocationDataValue().observe(this) {
            dismissLoading()
            // Uses the same three checks as showSelectArea, so the call below opens the picker
            // directly instead of starting another load.
            if (it != null
                && !it.province.isNullOrEmpty()
                && !it.cityList.isNullOrEmpty()
                && !it.areaList.isNullOrEmpty()
            ) {
                mLintLocation = it
                showSelectArea()
            } else {
                onTip("获取地区失败，请重试")
            }
        }

        mAddressOpeViewModel.getAddAddressValue().observe(this) {
            dismissLoading()
            // A false result only dismisses loading and leaves the screen open.
            if (it) {
                onTip("保存收获地址成功")
                setResult(123)
                val intent = Intent().also {
                    // True only when the switch is on and the address was not already default on
                    // entry. A new address with the switch on gives true, because addressReq is
                    // null. Editing an address that was already default gives false.
                    it.putExtra(INTENT_KEY, findViewById<Switch>(R.id.switch_default_address).isChecked && addressReq?.is_default() != 1)
                }
                // Replaces the result set just above. The extra tells the caller whether this
                // address has just become the default, so the earlier default must be reset.
                setResult(123, intent)
                finish()
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Maps the switch to 1 or -1, never 0, matching the is_default() == 1 test used when
        // prefilling.
        mReq.set_default(
            if (isChecked) {
                1
            } else {
                -1
            }
        )
    }

    override fun onClick(v: View) {
        when (v) {
            // Each branch compares the clicked view with a fresh lookup of the same view.
            findViewById<TextView>(R.id.tv_user_area) -> {
                showSelectArea()
            }
            findViewById<ObserverButton>(R.id.obt_save) -> {
                showLoading()
                // Area and default flag are already in mReq; only the text fields are read at save
                // time.
                mReq.user_name = findViewById<EditText>(R.id.et_user_name).text.toString()
                mReq.address = findViewById<EditText>(R.id.et_user_address).text.toString()
                mReq.mobile = findViewById<EditText>(R.id.et_user_mobile).text.toString()
                mAddressOpeViewModel.addOrUpdateAddress(mReq, mFormEdit)
            }
        }
    }


    private fun showSelectArea() {
        if (mLintLocation == null || mLintLocation?.province.isNullOrEmpty()
            || mLintLocation?.cityList.isNullOrEmpty()
            || mLintLocation?.areaList.isNullOrEmpty()
        ) {
            showLoading()
            // The result arrives through the getLocationDataValue observer, which calls this
            // method again.
            mAddressOpeViewModel.loadLocationJsonData("chinaCityCode.json")
            return
        }

        //省
        val options1Items = mLintLocation?.province

        //市
        val options2Items = mLintLocation?.cityList

        //区
        val options3Items = mLintLocation?.areaList

        // The callback walks the nested lists by the three indexes. For example, indexes 2, 0, 1
        // mean province[2].cityList[0].areaList[1], and the names are joined with no separator. If
        // a level's list is null, the deeper mReq fields keep their earlier values.
        val pvOptions = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, options2, options3, v ->
                //返回的分别是三个级别的选中位置
                DDLog.i("options1:$options1,options2:${options2},options3:${options3}")
                var areaText = ""
                val province = mLintLocation?.province?.get(options1)

                if (province != null) {
                    areaText = province.name
                    mReq.province_id = province.code
                    mReq.province_name = province.name
                    val city = province.cityList?.get(options2)
                    if (city != null) {
                        areaText += city.name
                        mReq.city_id = city.code
                        mReq.city_name = city.name
                        val area = city.areaList?.get(options3)
                        if (area != null) {
                            areaText += area.name
                            mReq.district_id = area.code
                            mReq.district_name = area.name
                        }
                    }
                }
                val userAreaView = findViewById<TextView>(R.id.tv_user_area)
                userAreaView.text = areaText
            })
            .setTitleText("城市选择")
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setContentTextSize(20)
            .build<Any>()

        // The three wheels are fed from the province list and the cityList and areaList of
        // mLintLocation.
        pvOptions.setPicker(options1Items, options2Items, options3Items)
        pvOptions.show()
    }


    /**
     * A property initializer, so it is already built before initView reads it, even though it is
     * declared last.
     */
    private val mReq: AddressOpeReq = AddressOpeReq(null, null, null, null, null, null, null, null, null, null, null)

    companion object {
        // The same key carries the incoming AddressOpeReq and the outgoing boolean result extra.
        const val INTENT_KEY = "intent_key"
    }
}
