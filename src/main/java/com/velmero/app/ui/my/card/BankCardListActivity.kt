/*
 * Lists the user's bank cards and lets them add, edit, delete and switch the default card.
 * initView registers observers on the BankCardListViewModel LiveData before asking for the list,
 * and each observer refreshes the adapter or shows a tip. Add and edit both open
 * BankCardOpeActivity for a result. On return, the code either passes the current default cards to
 * fixUpdateBankCard or reloads the list. Toggling a row's switch flips its local state and then
 * calls updateBankCard, or fixUpdateBankCard together with the cards already marked default.
 */
package com.velmero.app.ui.my.card

import android.content.Intent
import android.view.View
import android.widget.Switch
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.net.req.BankCardOpeReq
import com.dalsazo.entity.net.res.BankCardRes
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener

/**
 * 银行卡管理
 */
class BankCardListActivity : BaseActivity(), OnItemClickListener,
    OnItemChildClickListener {
    companion object {
        /**
         * Both the add and the edit launches use this code, and onActivityResult reacts only when
         * it matches and the result code is 123.
         */
        const val REQUEST_CODE = 89
    }

    private lateinit var mAdapter: CardAdapter
    private val mCardListViewModel: BankCardListViewModel by viewModels()

    override fun getLayoutId(): Int = R.layout.activity_common_recycler_view

    override fun initView() {
        mActionbar?.setCenterText("银行卡管理")
        mActionbar?.setRightIcon(R.mipmap.input_add_default) {
            startActivityForResult(Intent(mContext, BankCardOpeActivity::class.java), REQUEST_CODE)
        }

        findViewById<RecyclerView>(R.id.rcv_address).layoutManager = LinearLayoutManager(mContext)
        mAdapter = CardAdapter()
        mAdapter.setOnItemClickListener(this@BankCardListActivity)
        mAdapter.setOnItemChildClickListener(this@BankCardListActivity)
        findViewById<RecyclerView>(R.id.rcv_address).adapter = mAdapter

        //观察者
        mCardListViewModel.tipValue.observe(this, Observer { onTip(it) })
        mCardListViewModel.bankCardListValue.observe(this, Observer {
            dismissLoading()
            // A null or empty list shows the empty view and returns before the adapter is changed.
            if (it.isNullOrEmpty()) {
                showEmptyView()
                return@Observer
            }
            // The whole list is replaced: the old rows are cleared, then the new ones are added
            // and redrawn.
            mAdapter.data.clear()
            mAdapter.addData(it.toMutableList())
            mAdapter.notifyDataSetChanged()
        })
        mCardListViewModel.deleteBankCardValue.observe(this, Observer {
            dismissLoading()
            // The value is the adapter position given to deleteBankCard, and a negative value
            // removes nothing.
            if (it >= 0) {
                onTip("删除成功")
                mAdapter.remove(it)
            }
        })
        mCardListViewModel.updateBankCardValue.observe(this, Observer {
            if (it) onTip("设置成功")
            // The list reloads even when the update failed, so each switch is redrawn from the
            // fetched is_default values.
            mCardListViewModel.getBankCardList()
        })

        //加载银行卡列表
        showLoading()
        mCardListViewModel.getBankCardList()
    }

    /**
     * 从编辑页返回后刷新银行卡信息
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == 123) {
            showLoading()
            // This is null when no Intent came back, and then the condition below falls through to
            // a plain reload.
            val isNewDefault = data?.getBooleanExtra("intent_key", false)
            val adapterList = mAdapter.data
            val defaultCards = adapterList.filter { it.is_default == 1 }
            // A card returned as the new default, with defaults already in the list, sends those
            // defaults with a null request; every other case reloads.
            if (defaultCards.isNotEmpty() && isNewDefault != null && isNewDefault) mCardListViewModel.fixUpdateBankCard(
                defaultCards,
                null
            )
            else mCardListViewModel.getBankCardList()
        }
    }

    /**
     * 点击银行卡->带上数据进入编辑页面
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Both click handlers map the tapped card into a BankCardOpeReq in the same way.
        val item = adapter.data[position] as BankCardRes
        val req = BankCardOpeReq(
            item.id,
            item.account_no,
            item.account_type,
            item.account_org_name,
            item.account_name,
            item.is_default
        )
        val intent = Intent(mContext, BankCardOpeActivity::class.java)
        intent.putExtra("intent_key", req)
        startActivityForResult(
            intent,
            REQUEST_CODE
        )
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.data[position] as BankCardRes
        val req = BankCardOpeReq(
            item.id,
            item.account_no,
            item.account_type,
            item.account_org_name,
            item.account_name,
            item.is_default
        )
        // These two ids are the only child views registered in CardAdapter's init.
        when (view.id) {
            R.id.tv_delete_address -> {
                XPopup.Builder(context).asConfirm(
                    "删除银行卡号",
                    "确定要删除此银行卡信息吗？",
                    OnConfirmListener {
                        showLoading()
                        mCardListViewModel.deleteBankCard(req, position)
                    }).show()
            }
            R.id.switch_default_address -> {
                showLoading()
                val switchView = view as Switch
                // isSelected mirrors is_default == 1 as set in convert, so it is read as the
                // switch's current state before both flags are inverted.
                val selected = switchView.isSelected
                DDLog.e("onItemChildClick -->> selected:$selected")
                switchView.isSelected = !selected
                switchView.isChecked = !selected
                // For example, a card with is_default 1 reads as selected, flips to unselected,
                // gets -1 and goes to updateBankCard. A card with is_default 0 becomes 1 and goes
                // to fixUpdateBankCard.
                req.is_default = (if (switchView.isSelected) 1 else -1)
                DDLog.e("onItemChildClick -->> switchView.isChecked:${switchView.isChecked}")
                if (req.is_default != 1) {
                    mCardListViewModel.updateBankCard(req)
                } else {
                    val adapterList = mAdapter.data
                    // The cards still marked default in the adapter's data are collected before
                    // the ViewModel call.
                    val defaultCards =
                        adapterList.filter { card -> card.is_default == 1 }.toMutableList()
                    mCardListViewModel.fixUpdateBankCard(defaultCards, req)
                }
            }
        }
    }

    inner class CardAdapter :
        BaseQuickAdapter<BankCardRes, BaseViewHolder>(R.layout.address_or_card_list_item) {
        init {
            // Registering these ids routes their clicks to onItemChildClick instead of
            // onItemClick.
            addChildClickViewIds(R.id.tv_delete_address, R.id.switch_default_address)
        }

        override fun convert(helper: BaseViewHolder, item: BankCardRes) {
            helper.setText(R.id.tv_user_name, item.account_org_name)
                .setVisible(R.id.tv_user_mobile, false)
                .setText(R.id.tv_user_address, item.account_no)
                .setText(R.id.tv_user_default_address, "默认银行卡")
            // isChecked and isSelected are both set from is_default so that onItemChildClick can
            // read the state back from isSelected.
            helper.getView<Switch>(R.id.switch_default_address).isChecked =
                item.is_default == 1
            helper.getView<Switch>(R.id.switch_default_address).isSelected =
                item.is_default == 1
        }
    }
}
