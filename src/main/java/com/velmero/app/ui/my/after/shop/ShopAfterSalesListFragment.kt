/*
 * Lists after-sales records for one status and loads them in pages of 10. The search button,
 * pull-to-refresh, load-more and empty-view retry all share one request map. Each sets the start
 * offset and calls the view model. A single result observer uses mNeedClearData to decide whether
 * to replace or append rows, then sets the next offset to the row count. A cancel result removes
 * the row with the matching id, and item buttons open the operation screen or the order details.
 */
package com.velmero.app.ui.my.after.shop

import android.content.Intent
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.velmero.app.R
import com.velmero.app.ui.my.after.adapter.ShopAfterSalesAdapter
import com.velmero.app.ui.my.after.ope.ShopAfterSalesOpeActivity
import com.velmero.app.ui.my.order.OrderDetailsActivity
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.entity.net.res.AfterSalesRes
import kotlinx.android.synthetic.main.fragment_shop_after_sales_list.*

class ShopAfterSalesListFragment : BaseFragment(), OnItemChildClickListener {
    companion object {
        const val INTENT_KEY = "status_key"
    }

    // This is the offset for the next page. It is reset to the adapter's row count after each
    // result, so after a first full page it is 10 and load-more asks from row 10.
    private var mCurrentStartNum = 0
    private val mGetOrderReq = HashMap<String, String>()
    // True when the next result must replace the list, as on the first load, a refresh or a
    // search. It is cleared after every result so that later pages append.
    private var mNeedClearData = true
    private val mAfterSalesListViewModel: ShopAfterSalesListViewModel by viewModels()
    // Kept only when the fragment has no arguments at all. If arguments exist but lack the key,
    // getInt yields 0.
    private var mStatus = 1000

    override fun initView() {
        arguments?.getInt(INTENT_KEY)?.let { mStatus = it }
        mGetOrderReq["status"] = mStatus.toString()
        mGetOrderReq["order_id"] = ""
        mGetOrderReq["start"] = mCurrentStartNum.toString()
        mGetOrderReq["num"] = 10.toString()
        tv_search.setOnClickListener {
            val searchKey = et_user_key.text.toString()
            // Keys of 1 to 11 characters are rejected; an empty key searches without a filter
            if(1 <= searchKey.length && 11 >= searchKey.length){
                onTip("请输入正确订单号")
                return@setOnClickListener
            }
            // An empty key clears the order filter. Either way the search restarts from offset 0
            // and replaces the list.
            mGetOrderReq["order_id"] = searchKey
            mCurrentStartNum = 0
            mNeedClearData = true
            mGetOrderReq["start"] = mCurrentStartNum.toString()
            mAfterSalesListViewModel.getShopAfterSalesList(mGetOrderReq)
        }
        refresh_layout.setOnRefreshListener {
            mCurrentStartNum = 0
            mNeedClearData = true
            mGetOrderReq["start"] = mCurrentStartNum.toString()
            mAfterSalesListViewModel.getShopAfterSalesList(mGetOrderReq)
        }
        refresh_layout.setOnLoadMoreListener {
            // mNeedClearData is left false here, so the result is appended to the current rows.
            mGetOrderReq["start"] = mCurrentStartNum.toString()
            mAfterSalesListViewModel.getShopAfterSalesList(mGetOrderReq)
        }

        rcv_after_sales_list.layoutManager = LinearLayoutManager(mContext)
        val afterSalesAdapter = ShopAfterSalesAdapter(mContext!!)
        afterSalesAdapter.setOnItemChildClickListener(this)
        rcv_after_sales_list.adapter = afterSalesAdapter
        afterSalesAdapter.setEmptyView(R.layout.layout_empty)
        afterSalesAdapter.emptyLayout?.setOnClickListener {
            showLoading()
            // The retry resends the map as it stands, with its current start and filter.
            mAfterSalesListViewModel.getShopAfterSalesList(mGetOrderReq)
        }

        mAfterSalesListViewModel.tipValue.observe(this, Observer {
            onTip(it)
        })
        mAfterSalesListViewModel.afterSalesResultValue.observe(this, Observer {
            dismissLoading()
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
            if(mNeedClearData){
                afterSalesAdapter.setList(it)
            } else {
                // When appending, a null or empty page leaves the rows unchanged, so the offset
                // below stays the same and the next load-more asks for the same start again.
                if(!it.isNullOrEmpty()){
                    afterSalesAdapter.addData(it)
                }
            }
            // After a replace with 10 rows this becomes 10, and after appending 3 more it becomes
            // 13.
            mCurrentStartNum = afterSalesAdapter.data.size
            mNeedClearData = false
        })

        mAfterSalesListViewModel.cancelAfterSalesResultValue.observe(this, Observer {
            dismissLoading()
            // Only positive ids are looked up. The first row with that id is removed, and nothing
            // happens if no row matches.
            if(it > 0){
                afterSalesAdapter.data.firstOrNull{afterSales ->
                    afterSales.id == it
                }?.let { afterSales ->
                    afterSalesAdapter.remove(afterSales)
                }
            }
        })

        showLoading()
        mAfterSalesListViewModel.getShopAfterSalesList(mGetOrderReq)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast relies on every row of this adapter being an AfterSalesRes.
        val item = adapter.data[position] as AfterSalesRes
        when(view.id){
            R.id.tv_ope_right -> {
                val intent = Intent(getContext(), ShopAfterSalesOpeActivity::class.java)
                intent.putExtra("after_sales_id_key", item.item_id)
                // The tab's status is passed on to the operation screen under the same key.
                intent.putExtra(INTENT_KEY, mStatus)
                startActivity(intent)
            }
            R.id.tv_order_details -> {
                val intent = Intent(getContext(), OrderDetailsActivity::class.java)
                intent.putExtra("from_seller_key", true)
                intent.putExtra("order_id_key", item.order_id)
                startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_shop_after_sales_list
}
