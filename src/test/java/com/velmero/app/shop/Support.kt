/*
 * Helpers shared by the shop's Robolectric tests, which drive real app screens against the test
 * server held by ServerTestBase. ShopTestBase reads and edits the server's JSON tables under a
 * lock on the server, calls its HTTP API with the same signed headers the app sends, and seeds
 * paid orders and after-sales requests. It also walks from the start screen to a wallet or manager
 * screen. The top-level functions find views in activities, dialogs and RecyclerViews and tap,
 * type or pick on them. Most of them end by idling the main looper so that the work a click posts
 * has run before the test checks anything.
 */
package com.velmero.app.shop

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.velmero.app.R
import com.velmero.app.ServerTestBase
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

abstract class ShopTestBase : ServerTestBase() {

    /**
     * Reads under the server lock so that no request handler changes the table while it is mapped;
     * each element must be a JSON object.
     */
    fun table(t: String) = synchronized(server) { server.state().getAsJsonArray(t).map { it.asJsonObject } }
    /**
     * Balances are whole cents: a user with 100000 has 1000.00.
     */
    fun balance(user: Long) = table("users").first { it["id"].asLong == user }["balance"].asLong

    /** From the start as [mobile] ("1" florist, "2" buyer), the "Me" tab's entry [id], and the screen it opens. */
    fun <T : Activity> fromMe(mobile: String, id: Int, cls: Class<T>): T {
        // Logs in with the mobile number built from the suffix, so "2" becomes 13800000002, which
        // is also user id 2 in the balance lookup below.
        val main = startAs("1380000000$mobile")
        // The florist's and the buyer's home screens put "Me" at different bottom-tab positions.
        selectTab(main, if (mobile == "1") 4 else 2)
        // Formats the stored cents as the wallet shows them: 100000 gives "1000.00". The format
        // uses the default locale.
        val balance = String.format("%.2f", balance(mobile.toLong()) / 100.0)
        // A match means the account request has come back, so the entries below act on loaded
        // data.
        waitFor("the account") { main.findViewById<TextView>(R.id.tv_wallet_value).text.toString() == balance }
        main.findViewById<View>(id).performClick()
        return next(main, cls)
    }

    /** The florist's manager page's entry [id], and the screen it opens. */
    fun <T : Activity> fromManager(id: Int, cls: Class<T>): T {
        // The florist reaches the manager page from their own "Me" tab.
        val manager = fromMe("1", R.id.tv_sale_manager, com.velmero.app.ui.my.center.SellerManagerActivity::class.java)
        manager.findViewById<View>(id).performClick()
        return next(manager, cls)
    }

        /**
         * Finds the list page whose "status_key" argument equals status, among the fragments of
         * type F in child's manager or else the host's; first throws when none matches.
         */
        inline fun <reified F : Fragment> page(host: Activity, status: Int, child: Fragment? = null): View =
        (child?.childFragmentManager ?: (host as FragmentActivity).supportFragmentManager).fragments.filterIsInstance<F>()
            .first { it.requireArguments().getInt("status_key") == status }.requireView()

    /**
     * Orders are stored with their header under "order" and their lines under "items".
     */
    fun order(id: Long) = table("orders").first { it["order"].asJsonObject["id"].asLong == id }

    /** Calls the stand-in's API as the app's client does (token, uid, timestamp, sign). */
    fun api(mobile: String, path: String, body: String, token: String? = null): JsonObject {
        // With no token, it first logs in through this same function with an empty token. The
        // empty string is not null, so the login call does not recurse again.
        val t = token ?: api(mobile, "users/login", """{"mobile":"$mobile","password":"123456"}""", "")["token"].asString
        val ts = System.currentTimeMillis().toString()
        // Lowercase hex, two digits a byte, giving 32 characters for an MD5 digest.
        fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
        val c = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        c.doOutput = true
        // The sign hashes the body, the empty uid, the timestamp and the token, then hashes again
        // the 24 hex characters at positions 4 to 27 of that first digest.
        mapOf("Content-Type" to "application/json", "token" to t, "uid" to "", "timestamp" to ts,
            "sign" to md5(md5("$body&uid=&timestamp=$ts&token=$t").substring(4, 28))).forEach { (k, v) -> c.setRequestProperty(k, v) }
        // Setting doOutput and writing the body makes this a POST.
        c.outputStream.use { it.write(body.toByteArray()) }
        val answer = JsonParser().parse(c.inputStream.reader().readText()).asJsonObject
        // Any code but 200 fails the test with the path and the whole answer.
        check(answer["code"].asInt == 200) { "$path: $answer" }
        return answer["data"].asJsonObject
    }

    /** The buyer's order by logistics [logistics] (1: pickup), made and paid through the API, then given [status]. */
    fun placeOrder(status: Int, sku: Long = 1001, count: Int = 2, logistics: Int = 1): Long {
        // The buyer creates the order through the API so that the server assigns the id and the
        // item rows as it would for the app.
        val id = api("13800000002", "orders/customer/create", """{"order_items":[{"sku_id":$sku,"quantity":$count,"buyer_charge":100,
            "shoper_charge":100}],"logistics_id":$logistics,"name":"王买家","mobile":"13800000002","address":"花城大道1号"}""")["order_id"].asLong
        api("13800000002", "payment/platpay/pay_order", """{"id":$id,"pay_code":"123456"}""")
        // The status is then written straight into the table, skipping the steps that would lead
        // to it.
        synchronized(server) {
            order(id)["order"].asJsonObject.addProperty("order_status", status)
            // From status 3 up, every item also gets the order's status; below that, the items
            // keep what the server gave them.
            if (status >= 3) order(id)["items"].asJsonArray.forEach { it.asJsonObject.addProperty("status", status) }
        }
        return id
    }

    /** The buyer's after-sales request on the order's first item, through the API. */
    fun applyAfterSales(orderId: Long) {
        // Only the first item of the order is claimed.
        val item = order(orderId)["items"].asJsonArray[0].asJsonObject["id"].asLong
        api("13800000002", "orders/customer/after/create", """{"item_id":$item,"problem_type":3,"problem_name":"损伤",
            "solution_way":0,"solution_name":"退款","count":1,"remark":"花头折断","images":[{"img_url":"http://afters.shop.example/a.png","sort":0}]}""")
    }

    /** The bytes the stand-in stores for an uploaded picture. */
    fun uploaded(url: String) = URL(server.baseUrl().replace("/api/", "/files/") + url.substringAfterLast('/')).readBytes()
}

/**
 * Depth-first, each group before its children, so `last` in the dialog helpers finds the deepest
 * or latest-added match.
 */
fun allViews(root: View): List<View> =
    if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { allViews(root.getChildAt(it)) } else listOf(root)

/**
 * Runs every task queued on the paused main looper, including callbacks that a click or a finished
 * request posted.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Throws if no dialog has been shown yet.
 */
fun dialogViews(): List<View> = allViews(ShadowDialog.getLatestDialog().window!!.decorView)

/** Taps the last view with [text] in the latest dialog: a button rather than a title. */
fun tapInDialog(text: String) {
    // Hidden views are skipped, and the last match is taken because a title and a button can carry
    // the same text.
    dialogViews().last { it is TextView && it.text.toString() == text && it.isShown }.performClick()
    idle()
}

fun inputInDialog(text: String, confirm: String = "确定") {
    // single() fails unless the dialog holds exactly one EditText.
    dialogViews().filterIsInstance<EditText>().single().setText(text)
    tapInDialog(confirm)
}

/** Whether the latest dialog shows [text] (loading dialogs come and go before it). */
fun dialogShows(text: String): Boolean {
    // With no dialog yet this is false rather than an exception.
    val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return false
    return dialog.isShowing && dialogViews().any { it is TextView && it.text.toString() == text }
}

/**
 * True when no dialog exists or the latest one is closed, which the tests take to mean that the
 * loading dialog is gone.
 */
fun loaded() = ShadowDialog.getLatestDialog()?.isShowing != true

fun selectTab(main: Activity, index: Int) {
    // Setting the selected id goes through the same path as a tap on the tab. The pending fragment
    // transactions are then run at once so that the tab's views exist.
    val nav = allViews(main.window.decorView).first { it is BottomNavigationView } as BottomNavigationView
    nav.selectedItemId = nav.menu.getItem(index).itemId
    (main as FragmentActivity).supportFragmentManager.executePendingTransactions()
    idle()
}

/**
 * The action bar comes from a layout in another module's R class.
 */
fun tapRight(activity: Activity) = tapRight(activity.findViewById<ViewGroup>(com.dalsazo.core.R.id.actionbar))

/**
 * Whichever of children 3 and 4 is visible gets the tap; first throws if neither is.
 */
fun tapRight(bar: ViewGroup) = (3..4).map { bar.getChildAt(it) }.first { it.visibility == View.VISIBLE }.performClick()

/**
 * Child 1 of the bar receives the tap.
 */
fun tapLeft(bar: ViewGroup) = bar.getChildAt(1).performClick()

/**
 * Without a measure and layout pass a RecyclerView under Robolectric has no child rows. The list
 * is measured 1080 wide and up to 8000 tall.
 */
fun rows(list: RecyclerView): List<View> {
    // With AT_MOST the height can grow to 8000, so every row that fits is laid out, not only a
    // phone screen's worth.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, 8000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/**
 * Rows without that view are skipped instead of failing.
 */
fun texts(list: RecyclerView, id: Int) = rows(list).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

/**
 * Matches the whole text exactly, not a part of it.
 */
fun rowWith(list: RecyclerView, text: String) = rows(list).first { allViews(it).any { v -> v is TextView && v.text.toString() == text } }

/** Taps the row showing [name] in the list [id] of the latest dialog (a drawer). */
fun tapRowInDialog(id: Int, name: String) {
    // The list is looked up inside the dialog, because the activity's own hierarchy does not
    // contain it.
    rowWith(ShadowDialog.getLatestDialog().window!!.decorView.findViewById(id), name).performClick()
    idle()
}

/** Turns the latest dialog's picker [index] to [value], as a user's scroll would. */
fun pick(index: Int, value: Int) {
    // Pickers are numbered in the order allViews meets them in the dialog.
    val picker = dialogViews().filterIsInstance<NumberPicker>()[index]
    val old = picker.value
    picker.value = value
    // Setting value from code does not fire the change listener, so it is called by hand with the
    // old and new values.
    shadowOf(picker).onValueChangeListener?.onValueChange(picker, old, value)
}

fun typeCode(pay: Activity, code: String) {
    val keyboard = pay.findViewById<View>(R.id.password_input)
    // Each digit is tapped as the first TextView in the keypad with that single character as its
    // text.
    code.forEach { c -> allViews(keyboard).first { it is TextView && it.text.toString() == c.toString() }.performClick() }
    idle()
}

/** A small real PNG in the app's cache dir, as PictureSelector hands back a picked photo. */
fun pickedPhoto(activity: Activity, name: String = "picked.png"): Intent {
    val file = File(activity.cacheDir, name)
    // A 4 by 4 bitmap saved as a lossless PNG gives a small file that is a real image.
    file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The path and MIME type are set on the picked item before it is packed as a picker result.
    return PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = file.absolutePath; mimeType = "image/png" }))
}


/** Hands the result of [from] (or [data], or a picked photo) back to [activity]. */
fun deliver(activity: Activity, resultCode: Int = Activity.RESULT_OK, data: Intent? = null, from: Activity? = null) {
    // Consumes the pending request, so it throws if no activity was started for a result or if it
    // was already delivered.
    val started = checkNotNull(shadowOf(activity).nextStartedActivityForResult?.intent) { "nothing started for a result" }
    // When from is given, its result code and intent are passed on; otherwise resultCode goes back
    // with data, or with a new picked photo when data is null.
    if (from != null) shadowOf(activity).receiveResult(started, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    else shadowOf(activity).receiveResult(started, resultCode, data ?: pickedPhoto(activity))
    // Runs whatever the activity's result handler posted.
    idle()
}

/**
 * These extensions throw if id is missing, or if it belongs to a view of another type.
 */
fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
fun View.tap(id: Int) = findViewById<View>(id).performClick()
fun Activity.type(id: Int, text: CharSequence) = findViewById<EditText>(id).setText(text)
fun View.type(id: Int, text: CharSequence) = findViewById<EditText>(id).setText(text)
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.list(id: Int): RecyclerView = findViewById(id)
fun View.list(id: Int): RecyclerView = findViewById(id)
