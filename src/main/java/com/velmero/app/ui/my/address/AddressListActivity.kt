/*
 * Shows the user's shipping addresses and lets them be edited, deleted, marked as default, or
 * picked and returned to the caller. Each action calls showLoading and then a method on
 * AddressListViewModel, and the activity reacts through four LiveData observers. Loading is
 * dismissed by the list or delete observers. A default-switch change is followed by a full reload,
 * so the list observer is the one that dismisses loading on that path. Adding and editing both
 * open AddressOpeActivity under REQUEST_CODE, and a result of 123 makes onActivityResult reload
 * the list.
 */
package com.velmero.app.ui.my.address

import android.content.Intent
import android.view.View
import android.widget.Switch
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.net.req.AddressOpeReq
import com.dalsazo.entity.net.res.AddressRes
import com.lxj.xpopup.XPopup

/**
 * 1.点击item
 * 2.点击 编辑
 * 3.点击 删除
 * 4.点击 设置默认
 */
class AddressListActivity : BaseActivity(), OnItemClickListener, OnItemChildClickListener {
    companion object {
        /**
         * This one request code covers both the add button and item editing, so onActivityResult
         * cannot tell them apart.
         */
        const val REQUEST_CODE = 0x0101

        /**
         * The same key carries different extras depending on direction: a Boolean select-mode flag
         * on launch, an AddressOpeReq to the editor, the chosen AddressRes back to the caller, and
         * a Boolean "new default" flag read from the editor's result.
         */
        const val INTENT_KEY = "intent_key"
    }

    private val mAddressListViewModel: AddressListViewModel by viewModels()
    private lateinit var mAdapter: AddressAdapter
    /**
     * True only when the launching intent set INTENT_KEY to true. It turns an item click from
     * "open editor" into "return this address and finish".
     */
    private var mFromSelectAddress = false

    override fun initView() {
        mFromSelectAddress = intent?.getBooleanExtra(INTENT_KEY, false) ?: false

        mActionbar?.setCenterText("收货地址")
        mActionbar?.setRightIcon(R.mipmap.input_add_default) {
            startActivityForResult(Intent(mContext, AddressOpeActivity::class.java), REQUEST_CODE)
        }

        findViewById<RecyclerView>(R.id.rcv_address).also {
            it.layoutManager = LinearLayoutManager(mContext)

            mAdapter = AddressAdapter()
            mAdapter.setOnItemClickListener(this)
            mAdapter.setOnItemChildClickListener(this)
            it.adapter = mAdapter
        }

        mAddressListViewModel.tipValue.observe(this) {
            onTip(it)
        }

        mAddressListViewModel.addressListValue.observe(this) {
            dismissLoading()

            // On a null or empty result this returns before touching the adapter, so rows already
            // shown are not cleared here.
            if (it.isNullOrEmpty()) {
                // 显示空布局
                showEmptyView()
                return@observe
            }

            mAdapter.run {
                data.clear()
                addData(it.toMutableList())
                notifyDataSetChanged()
            }
        }

        mAddressListViewModel.deleteAddressValue.observe(this) {
            dismissLoading()
            // The emitted value is used as the adapter position to remove, matching the position
            // passed to deleteAddress. A negative value means nothing is removed and no toast is
            // shown.
            if (it >= 0) {
                onTip("删除成功")
                mAdapter.remove(it)
            }
        }

        // This observer does not dismiss loading itself. The reload below ends in the list
        // observer, which does.
        mAddressListViewModel.updateAddressValue.observe(this) {
            if (it) {
                onTip("设置成功")
            }
            // 设置成功或失败这里均需要进行刷新
            mAddressListViewModel.getUserAddressList()
        }

        showLoading()
        mAddressListViewModel.getUserAddressList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request or result code, including a cancelled editor, leaves the list as it
        // is.
        if (REQUEST_CODE == requestCode && resultCode == 123) {
            showLoading()
            // This is a nullable Boolean, so the comparison with true below treats a missing
            // result intent as "not default".
            val isNewDefault = data?.getBooleanExtra(INTENT_KEY, false)
            val defaultAddressList = mAdapter.data.filter {
                // 先过滤所有被设置为默认的地址
                it.is_default() == 1
            }
            if (defaultAddressList.isNotEmpty() && isNewDefault == true) {
                // 已有默认地址且返回的地址被设为默认时，先修正原有的默认地址
                mAddressListViewModel.fixUpdateAddress(defaultAddressList, null)
            } else {
                // 直接刷新数据
                mAddressListViewModel.getUserAddressList()
            }
        }
    }

    override fun onRefreshClick() {
        super.onRefreshClick()
        showLoading()
        mAddressListViewModel.getUserAddressList()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_common_recycler_view
    }

    /**
     * Taps on the delete text and the default switch go to onItemChildClick. Taps anywhere else on
     * a row go to onItemClick.
     */
    inner class AddressAdapter : BaseQuickAdapter<AddressRes, BaseViewHolder>(R.layout.address_or_card_list_item) {
        init {
            addChildClickViewIds(
                R.id.tv_delete_address,
                R.id.switch_default_address
            )
        }

        override fun convert(helper: BaseViewHolder, item: AddressRes) {
            helper.setText(R.id.tv_user_name, item.user_name)
                .setText(R.id.tv_user_mobile, item.mobile)
                .setText(R.id.tv_user_address, "${item.province_name}${item.city_name}${item.district_name}${item.address}")

            // Both checked and selected mirror is_default() == 1. onItemChildClick reads
            // isSelected as the state before the tap.
            helper.getView<Switch>(R.id.switch_default_address).isChecked = item.is_default() == 1
            helper.getView<Switch>(R.id.switch_default_address).isSelected = item.is_default() == 1
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // 编辑
        val item = adapter.data[position] as AddressRes
        // 转换为请求类，进入时分两种状态：选择和编辑
        val addressOpeReq = AddressOpeReq(
            id = item.id,
            address = item.address,
            city_id = item.city_id,
            city_name = item.city_name,
            district_id = item.district_id,
            district_name = item.district_name,
            is_default = item.is_default(),
            mobile = item.mobile,
            province_id = item.province_id,
            province_name = item.province_name,
            user_name = item.user_name
        )
        // In select mode the raw AddressRes, not the request copy, is returned with result code
        // 123.
        if (mFromSelectAddress) {
            setResult(123)
            val intent = Intent()
            intent.putExtra(INTENT_KEY, item)
            setResult(123, intent)
            finish()
        } else {
            // 进入编辑地址
            val intent = Intent(mContext, AddressOpeActivity::class.java)
            intent.putExtra(INTENT_KEY, addressOpeReq)
            startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.data[position] as AddressRes
        // 转换为请求类
        val addressOpeReq = AddressOpeReq(
            id = item.id,
            address = item.address,
            city_id = item.city_id,
            city_name = item.city_name,
            district_id = item.district_id,
            district_name = item.district_name,
            is_default = item.is_default(),
            mobile = item.mobile,
            province_id = item.province_id,
            province_name = item.province_name,
            user_name = item.user_name
        )
        if (R.id.tv_delete_address == view.id) {
            // Deletion runs only after the dialog is confirmed. The row position is passed along
            // so the delete observer can remove that row.
            XPopup.Builder(context)
                .asConfirm("删除地址信息", "确定要删除此收获地址吗？") {
                    showLoading()
                    mAddressListViewModel.deleteAddress(addressOpeReq, position)
                }.show()
        } else if (R.id.switch_default_address == view.id) {
            showLoading()
            val switchView = view as Switch
            // Example: a non-default row is bound with isSelected false. A tap flips it to true,
            // sets is_default to 1 and takes the first when branch. Turning an existing default
            // off sets -1 and takes the else branch.
            val oldState = switchView.isSelected
            DDLog.e("onItemChildClick -->> selected:${oldState}")
            switchView.isSelected = !oldState
            switchView.isChecked = !oldState
            addressOpeReq.set_default(if (switchView.isSelected) 1 else -1)
            DDLog.e("onItemChildClick -->> switchView.isChecked:${switchView.isChecked}")
            // Branches on the flag just written by set_default, not on the value loaded from the
            // server.
            when (addressOpeReq.is_default()) {
                1 -> {
                    // 选择为 默认地址，先修正原有的默认地址
                    val defaultAddressList = mAdapter.data.filter {
                        // 先过滤所有被设置为默认的地址
                        it.is_default() == 1
                    }
                    // Every address currently flagged default is passed together with the newly
                    // chosen one, so the view model can handle the old defaults in the same call.
                    mAddressListViewModel.fixUpdateAddress(defaultAddressList, addressOpeReq)
                }
                else -> {
                    // 非默认地址
                    mAddressListViewModel.updateAddress(addressOpeReq)
                }
            }
        }
    }
}
