package com.velmero.app.buy

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonArray
import com.dalsazo.entity.net.res.GoodsRes
import com.google.gson.JsonObject
import com.velmero.app.R
import com.velmero.app.ServerTestBase
import com.velmero.app.ui.shopping.ShoppingCartListFragment
import com.velmero.app.ui.order.ConfirmOrderActivity
import android.view.View
import android.app.Activity
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.velmero.app.ui.order.PayOrderActivity
import com.velmero.app.ui.pay.PayActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.widget.TextView

/** The buyer's start, with the cart steps the order jobs begin from. */
abstract class BuyerTestBase : ServerTestBase() {

    protected fun seedCart(vararg lines: Pair<Long, Int>) = synchronized(server) {
        val carts = server.state().getAsJsonArray("carts") ?: JsonArray().also { server.state().add("carts", it) }
        lines.forEachIndexed { i, (sku, count) ->
            carts.add(JsonObject().apply {
                addProperty("id", 50 + i); addProperty("user_id", 2); addProperty("sku_id", sku); addProperty("count", count)
            })
        }
    }

    protected fun buyer() = startAs("13800000002") as FragmentActivity

    /** Cart tab → its list, once the cart has loaded. */
    protected fun openCart(main: FragmentActivity): ShoppingCartListFragment {
        selectTab(main, 1)
        var cartList: ShoppingCartListFragment? = null
        waitFor("the cart") {
            layOut(main)
            cartList = fragment(main)
            val list = cartList?.view?.findViewById<RecyclerView>(R.id.rcv_shopping_cart_list)
            ((list?.adapter as? BaseQuickAdapter<*, *>)?.data?.size ?: 0) > 0
        }
        return cartList!!
    }

    /** The confirm-order screen [checkOut] opened last. */
    protected var confirmScreen: ConfirmOrderActivity? = null

    /** Cart → select all → check out: the confirm-order screen, once it has loaded. */
    protected fun checkOut(main: FragmentActivity): ConfirmOrderActivity {
        val view = openCart(main).requireView()
        view.findViewById<View>(R.id.cb_select_all).performClick()
        view.findViewById<View>(R.id.tv_check_out).performClick()
        val confirm = opened(ConfirmOrderActivity::class.java)
        waitFor("the fees") { confirm.findViewById<TextView>(R.id.tv_select_value).text.startsWith("选择了") }
        confirmScreen = confirm
        return confirm
    }

    /** The order rows of the stand-in's state. */
    protected fun orders(): List<JsonObject> = synchronized(server) {
        server.state().rows("orders").map { it.getAsJsonObject("order") }
    }

    /** Checks out the cart for self-pickup and submits: the pay screen of the new order. */
    protected fun payScreen(main: FragmentActivity): PayOrderActivity {
        val confirm = checkOut(main)
        waitFor("the default address") { confirm.findViewById<TextView>(R.id.tv_address).text.isNotEmpty() }
        confirm.findViewById<View>(R.id.check_box_diy).performClick()
        confirm.findViewById<View>(R.id.tv_submit).performClick()
        waitFor("the order") { orders().isNotEmpty() }
        return opened(PayOrderActivity::class.java)
    }

    /**
     * Types [code] on the six-digit keypad that [from] (or one of its fragments) opened for a
     * result, and hands the keypad's result back.
     */
    protected fun enterPassword(from: Activity, code: String) {
        val request = requestOf(PayActivity::class.java)
        val keypad = Robolectric.buildActivity(PayActivity::class.java, request).setup().get()
        val keys = keypad.findViewById<View>(R.id.password_input)
        code.forEach { text(keys, it.toString()).performClick() }
        assertTrue(keypad.isFinishing)
        shadowOf(from).receiveResult(request, shadowOf(keypad).resultCode, shadowOf(keypad).resultIntent)
    }

    protected fun balance(): Long = synchronized(server) {
        server.state().rows("users").first { it["id"].asLong == 2L }["balance"].asLong
    }

    /**
     * The intent of the last activity of class [cls] started for a result; Robolectric keeps one
     * queue of started activities for the whole app, so older entries are passed over.
     */
    protected fun requestOf(cls: Class<*>): Intent {
        var intent: Intent? = null
        waitFor(cls.simpleName) {
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivityForResult?.intent }
                .lastOrNull { it.component?.className == cls.name }?.also { intent = it } != null
        }
        return intent!!
    }

    /** The activity of class [cls] started last, once started; older entries are passed over. */
    protected fun <T : Activity> opened(cls: Class<T>): T {
        var intent: Intent? = null
        waitFor(cls.simpleName) {
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .lastOrNull { it.component?.className == cls.name }?.also { intent = it } != null
        }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    protected fun data(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data
    protected fun goodsIds(list: RecyclerView) = data(list).map { (it as GoodsRes).id }

    /** Home's goods list, once the seeded goods (at least 4) are in. */
    protected fun homeList(main: Activity): RecyclerView {
        val list = main.findViewById<RecyclerView>(R.id.rcv_flower_list)
        waitFor("the goods") { data(list).size >= 4 }
        return list
    }

    /** Eight more plain red roses (cheapest first) on shelf, so the goods fill more than a page of 10. */
    protected fun addRoses() = synchronized(server) {
        val goods = server.state().getAsJsonArray("goods")
        for (i in 0 until 8) goods.add(goods[0].asJsonObject.deepCopy().apply {
            addProperty("id", 100 + i); addProperty("sku_id", 2100 + i); addProperty("price", 100 + i)
            addProperty("labels", ""); addProperty("recommend", 0)
        })
    }
}
