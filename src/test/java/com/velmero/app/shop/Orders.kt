package com.velmero.app.shop

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import server.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/** Calls the stand-in's API as the app's client does (token, uid, timestamp, sign headers). */
class Api(private val server: StubServer, mobile: String) {
    private var token = ""
    init {
        token = post("users/login", """{"mobile":"$mobile","password":"123456"}""")["data"].asJsonObject["token"].asString
    }

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    fun post(path: String, body: String): JsonObject {
        val c = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        val ts = System.currentTimeMillis().toString()
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("token", token)
        c.setRequestProperty("uid", "")
        c.setRequestProperty("timestamp", ts)
        c.setRequestProperty("sign", md5(md5("$body&uid=&timestamp=$ts&token=$token").substring(4, 28)))
        c.outputStream.use { it.write(body.toByteArray()) }
        val answer = JsonParser().parse(c.inputStream.reader().readText()).asJsonObject
        check(answer["code"].asInt == 200) { "$path: $answer" }
        return answer
    }
}

/**
 * The buyer's order of [count] of the goods with sku [sku], by logistics [logistics] (1: self-pickup), paid from the balance;
 * then its status set to [status] (and its items' status with it) in the stand-in's state.
 * Returns the order id.
 */
fun placeOrder(server: StubServer, status: Int, sku: Long = 1001, count: Int = 2, logistics: Int = 1): Long {
    val api = Api(server, "13800000002")
    val id = api.post("orders/customer/create", """{"order_items":[{"sku_id":$sku,"quantity":$count,"buyer_charge":100,
        "shoper_charge":100}],"logistics_id":$logistics,"name":"王买家","mobile":"13800000002","address":"花城大道1号"}""")["data"].asJsonObject["order_id"].asLong
    api.post("payment/platpay/pay_order", """{"id":$id,"pay_code":"123456"}""")
    synchronized(server) {
        val o = server.state().getAsJsonArray("orders").map { it.asJsonObject }.first { it["order"].asJsonObject["id"].asLong == id }
        o["order"].asJsonObject.addProperty("order_status", status)
        o["items"].asJsonArray.forEach { it.asJsonObject.addProperty("status", if (status >= 3) status else it.asJsonObject["status"].asInt) }
    }
    return id
}

/** The buyer's after-sales request on the first item of completed order [orderId], through the API; returns the item id. */
fun applyAfterSales(server: StubServer, orderId: Long, remark: String = "花头折断"): Long {
    val itemId = synchronized(server) {
        server.state().getAsJsonArray("orders").map { it.asJsonObject }.first { it["order"].asJsonObject["id"].asLong == orderId }
            .getAsJsonArray("items")[0].asJsonObject["id"].asLong
    }
    Api(server, "13800000002").post("orders/customer/after/create", """{"item_id":$itemId,"problem_type":3,"problem_name":"损伤",
        "solution_way":0,"solution_name":"退款","count":1,"remark":"$remark","images":[{"img_url":"http://afters.shop.example/a.png","sort":0}]}""")
    return itemId
}
