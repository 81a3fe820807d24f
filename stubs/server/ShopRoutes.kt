/*
 * Stand-in server routes for the shop, cart and checkout jobs: categories, shops, brands,
 * items and wishes, carts, pending transactions with delivery and address, checkout, self-pickup
 * locations and item reviews. Part of the stand-in of the app's server (StandInServer.kt).
 * Prices are kept in each shop's currency (HKD in the seed); transaction totals are in HKD.
 * Payment providers (Alipay, PayPal, WeChat Pay) are billing services, not rebuilt: checkout hands out
 * their order data, and "payments/paypal/{}" stands for PayPal's page, which answers unpaid (it sends
 * the WebView to cancel_return_uri). Only paying with points (or a free order) marks an order paid here.
 * Checkout and GET transactions/{id} take hotel bookings (HotelRoutes.kt) too, and a transaction holds
 * hotel-service lines (from the baskets of HotelServiceRoutes.kt) beside the shop lines.
 */
package com.weltario.standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun StandInServer.shopRoutes(): List<Pair<String, (StandInServer.Call) -> JsonElement>> = listOf(
    "GET shops/shop_categories/{}" to { c ->
        val category = category(c.args[0].toIntOrNull())
        obj("cursor" to 0, "num_returned" to 1, "results" to categoryTree(category, c.int("shop_id")))
    },
    "GET city_popular_searches" to { c -> page(rows("city_popular_searches").map { city ->
        obj("id" to city.str("id"), "city" to rows("cities").first { it.str("city_id") == city.str("city_id") })
    }, c) },
    "GET shop_popular_searches" to { c -> page(list("shop_popular_searches").toList(), c) },
    "GET items" to { c ->
        val keyword = c.query["keyword"]?.lowercase()
        var items = rows("items").filter { item ->
            (c.int("shop_category_id")?.let { item.int("shop_category_id") in subtree(it) } ?: true) &&
                (c.int("shop_id")?.let { item.int("shop_id") == it } ?: true) &&
                (c.query["city_id"]?.let { shop(item.int("shop_id")).str("city_id") == it } ?: true) &&
                (keyword == null || item.getAsJsonObject("title").entrySet().any { it.value.asString.lowercase().contains(keyword) })
        }
        if (c.query["order"] == "-wish") items = items.sortedByDescending { wishes(it.int("id")) }
        page(items.map { item(it, c) }, c)
    },
    "GET items/{}" to { c -> item(findItem(c.args[0].toIntOrNull()), c) },
    "GET item_wishes" to { c ->
        val id = me(c).int("id")
        page(rows("item_wishes").filter { it.int("userid") == id }.map { item(findItem(it.int("item_id")), c) }, c)
    },
    "PUT item_wishes/{}" to { c ->
        val wish = obj("userid" to member(c).int("id"), "item_id" to findItem(c.args[0].toIntOrNull()).int("id"))
        if (!list("item_wishes").contains(wish)) list("item_wishes").add(wish)
        obj("wish" to wishes(wish.int("item_id")))
    },
    "DELETE item_wishes/{}" to { c ->
        val wish = obj("userid" to member(c).int("id"), "item_id" to findItem(c.args[0].toIntOrNull()).int("id"))
        if (!list("item_wishes").remove(wish)) throw StandInServer.Failure(404, "not wished")
        obj("wish" to wishes(wish.int("item_id")))
    },
    "GET shops" to { c ->
        val category = c.int("shop_category_id")?.let { subtree(it) }
        page(rows("shops").filter { shop ->
            (c.query["is_recommend"] != "true" || shop["is_recommend"].asBoolean) &&
                (category == null || rows("items").any { it.int("shop_id") == shop.int("id") && it.int("shop_category_id") in category })
        }.map { shopOut(it) }, c)
    },
    "GET shops/{}" to { c -> shopOut(shop(c.args[0].toIntOrNull())) },
    "GET brands" to { c ->
        page(rows("brands").filter { c.query["is_recommend"] != "true" || it["is_recommend"].asBoolean }, c)
    },
    "GET carts" to { c ->
        val id = me(c).int("id")
        val baskets = rows("carts").filter { it.int("user_id") == id }.map { cartOut(it) }
        val shops = JsonArray()
        baskets.groupBy { it.int("shop_id") }.forEach { (shopId, group) ->
            shops.add(obj("shop_id" to shopId, "shop_baskets" to JsonArray().also { a -> group.forEach(a::add) }))
        }
        // hotel-service baskets are kept, already in their answer's shape, by the hotel-service routes
        val hotel = JsonArray().also { a -> rows("hotel_service_carts").filter { it.int("user_id") == id }.forEach(a::add) }
        obj("cart" to shops, "hotel_cart" to obj("hotel_baskets" to hotel))
    },
    "POST carts" to { c ->
        val user = member(c)
        val (item, sku) = findSku(c.body.int("sku_id"))
        val quantity = c.body.int("quantity") ?: 1
        val priceType = c.body.int("price_type") ?: 1
        if (quantity < 1) throw StandInServer.Failure(400, "quantity must be at least 1")
        unitPrice(sku, priceType)
        if (item["has_calendar"].asBoolean && c.body.str("calendar") == null) throw StandInServer.Failure(400, "choose a date")
        // the same SKU, price type and date add up in one basket
        val basket = rows("carts").firstOrNull {
            it.int("user_id") == user.int("id") && it.int("sku_id") == sku.int("id") &&
                it.int("price_type") == priceType && it.str("calendar") == c.body.str("calendar")
        } ?: obj("id" to ++nextId, "user_id" to user.int("id"), "sku_id" to sku.int("id"), "item_id" to item.int("id"),
            "shop_id" to item.int("shop_id"), "price_type" to priceType, "calendar" to c.body.str("calendar"), "quantity" to 0,
            "ctime" to System.currentTimeMillis()).also { list("carts").add(it) }
        if (basket.int("quantity")!! + quantity > sku.int("quota")!!) throw StandInServer.Failure(400, "only ${sku.int("quota")} left")
        basket.addProperty("quantity", basket.int("quantity")!! + quantity)
        basket.addProperty("mtime", System.currentTimeMillis())
        cartOut(basket)
    },
    "PUT carts/{}" to { c ->
        val basket = myCart(c)
        val (_, sku) = findSku(c.body.int("sku_id") ?: basket.int("sku_id"))
        val quantity = c.body.int("quantity") ?: basket.int("quantity")!!
        if (quantity < 1 || quantity > sku.int("quota")!!) throw StandInServer.Failure(400, "quantity must be 1 to ${sku.int("quota")}")
        c.body.int("price_type")?.let { unitPrice(sku, it); basket.addProperty("price_type", it) }
        c.body.str("calendar")?.let { basket.addProperty("calendar", it) }
        basket.addProperty("sku_id", sku.int("id"))
        basket.addProperty("quantity", quantity)
        basket.addProperty("mtime", System.currentTimeMillis())
        cartOut(basket)
    },
    "DELETE carts/{}" to { c ->
        list("carts").remove(myCart(c))
        JsonObject()
    },
    "POST pre_checkout" to { c ->
        val user = member(c)
        val ids = c.body.getAsJsonArray("cart_ids")?.map { it.asJsonObject.int("cart_id") } ?: emptyList()
        val hotelIds = c.body.getAsJsonArray("hotel_service_cart_ids")?.map { it.asJsonObject.str("hotel_service_cart_id") } ?: emptyList()
        if (ids.isEmpty() && hotelIds.isEmpty()) throw StandInServer.Failure(400, "nothing selected")
        val carts = ids.map { id -> rows("carts").firstOrNull { it.int("id") == id && it.int("user_id") == user.int("id") }
            ?: throw StandInServer.Failure(404, "no such cart item") }
        val hotelCarts = hotelIds.map { id -> rows("hotel_service_carts").firstOrNull { it.str("id") == id && it.int("user_id") == user.int("id") }
            ?: throw StandInServer.Failure(404, "no such cart item") }
        val id = ++nextId
        val items = JsonArray()
        carts.forEach { cart ->
            val item = findItem(cart.int("item_id"))
            items.add(obj("id" to (++nextId).toString(), "cart_id" to cart.int("id"), "sku_id" to cart.int("sku_id"),
                "item_id" to cart.int("item_id"), "shop_id" to cart.int("shop_id"), "price_type" to cart.int("price_type"),
                "quantity" to cart.int("quantity"), "calendar" to cart.str("calendar"), "already_review" to false,
                "delivery_method" to listOf("to-door" to "delivery_to_door", "eticket" to "delivery_eticket", "self-pickup" to "delivery_self_pickup")
                    .first { item[it.second].asBoolean }.first))
        }
        // a hotel-service basket becomes an order line as it is, under a line id of its own
        val hotelItems = JsonArray()
        hotelCarts.forEach { cart ->
            val line = (++nextId).toString()
            hotelItems.add(cart.deepCopy().apply { addProperty("hotel_service_cart_id", cart.str("id")); addProperty("id", line)
                addProperty("transaction_hotel_service_item_id", line); addProperty("already_review", false); addProperty("status", "received") })
        }
        val transaction = obj("id" to id, "userid" to user.int("id"), "state" to "pending", "ctime" to System.currentTimeMillis(),
            "items" to items, "hotel_items" to hotelItems, "address" to null)
        list("transactions").add(transaction)
        transactionOut(transaction)
    },
    "GET transactions" to { c ->
        val id = me(c).int("id")
        page(rows("transactions").filter { it.int("userid") == id }.sortedByDescending { it.int("id") }.map { transactionOut(it) }, c)
    },
    "GET transactions/{}" to { c -> myOrder(c, c.args[0].toIntOrNull()).second },
    "PUT transactions/{}" to { c ->
        val transaction = pending(myTransaction(c, c.args[0].toIntOrNull()))
        val given = c.body.getAsJsonObject("delivery")?.getAsJsonObject("address") ?: throw StandInServer.Failure(400, "no address")
        val address = transaction["address"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject().also { transaction.add("address", it) }
        given.entrySet().filter { !it.value.isJsonNull }.forEach { address.add(it.key, it.value) }
        address.str("city_id")?.let { id -> if (rows("cities").none { it.str("city_id") == id }) throw StandInServer.Failure(400, "unknown city") }
        transactionOut(transaction)
    },
    "PUT transactions/items/{}" to { c ->
        val transaction = rows("transactions").firstOrNull { t ->
            t.int("userid") == me(c).int("id") && t.getAsJsonArray("items").any { it.asJsonObject.str("id") == c.args[0] }
        } ?: throw StandInServer.Failure(404, "no such transaction item")
        pending(transaction)
        val basket = transaction.getAsJsonArray("items").map { it.asJsonObject }.first { it.str("id") == c.args[0] }
        val item = findItem(basket.int("item_id"))
        val method = c.body.str("delivery_method")
        val allowed = mapOf("to-door" to "delivery_to_door", "eticket" to "delivery_eticket",
            "self-pickup" to "delivery_self_pickup", "vending-machine" to "delivery_vending_machine")[method]
        if (allowed == null || !item[allowed].asBoolean) throw StandInServer.Failure(400, "this item can't be delivered so")
        val location = c.body.int("self_pickup_location_id")
        if (method == "self-pickup" && rows("self_pickup_locations").none { it.int("id") == location })
            throw StandInServer.Failure(400, "choose a pickup location")
        basket.addProperty("delivery_method", method)
        basket.addProperty("self_pickup_location_id", if (method == "self-pickup") location else null)
        basketOut(basket, transaction)
    },
    "PUT transactions/hotel_services/hotel_service_items/{}" to { c ->
        val transaction = rows("transactions").firstOrNull { t ->
            t.int("userid") == me(c).int("id") && t.getAsJsonArray("hotel_items")?.any { it.asJsonObject.str("id") == c.args[0] } == true
        } ?: throw StandInServer.Failure(404, "no such transaction item")
        val line = pending(transaction).getAsJsonArray("hotel_items").map { it.asJsonObject }.first { it.str("id") == c.args[0] }
        line.addProperty("user_note", c.body.str("user_note"))
        line
    },
    "POST checkout" to { c ->
        val (transaction, out) = myOrder(c, c.body.int("transaction_id"))
        pending(transaction)
        if (out.getAsJsonArray("item_basket").any { shop -> shop.asJsonObject.getAsJsonArray("shop_baskets")
                .any { it.asJsonObject.str("delivery_method") == "to-door" } } && out["delivery"].isJsonNull)
            throw StandInServer.Failure(400, "an address is needed for delivery")
        val price = out["price"].asFloat
        val tid = transaction.int("id")
        val method = c.body.str("pay_opt") ?: c.body.str("payment_method") ?: c.body.str("pay_by")
        if (method in listOf("alipay", "paypal", "wx")) transaction.addProperty("payment_method", method)
        // The provider answers below carry no real signatures. The Alipay order string has no sign
        // field, while Alipay's own app order strings are signed. The WeChat Pay signature is an
        // MD5 of the prepay id alone, while WeChat Pay signs the whole parameter set with the
        // merchant key. The nonce comes from the transaction id, so checking out the same order
        // twice gives the same nonce rather than a random one.
        when (method) {
            "point_or_free" -> {
                if (price > 0) throw StandInServer.Failure(402, "this order must be paid")
                if ((me(c).int("point") ?: 0) < out["point"].asInt) throw StandInServer.Failure(403, "not enough points")
                markPaid(tid!!)
                JsonObject()
            }
            "alipay" -> obj("order_string" to "app_id=standin&out_trade_no=$tid&total_amount=${"%.2f".format(price)}&currency=HKD")
            "paypal" -> {
                val success = c.body.str("checkout_return_uri") ?: throw StandInServer.Failure(400, "no checkout_return_uri")
                val cancel = c.body.str("cancel_return_uri") ?: throw StandInServer.Failure(400, "no cancel_return_uri")
                transaction.addProperty("checkout_return_uri", success)
                transaction.addProperty("cancel_return_uri", cancel)
                obj("checkout_url" to "${url}payments/paypal/$tid")
            }
            "wx" -> obj("appid" to "standin", "partnerid" to "standin", "prepayid" to "wx-prepay-$tid",
                "noncestr" to md5("$tid").take(16), "timestamp" to (System.currentTimeMillis() / 1000).toString(),
                "package" to "Sign=WXPay", "signature" to md5("wx-prepay-$tid"))
            else -> throw StandInServer.Failure(400, "unknown payment method")
        }
    },
    // PayPal's checkout page, a billing service that is not rebuilt: it answers unpaid by sending the
    // WebView back to the order's cancel_return_uri.
    "GET payments/paypal/{}" to { c ->
        val transaction = (rows("transactions") + rows("hotel_bookings")).firstOrNull { it.int("id") == c.args[0].toIntOrNull() }
            ?: throw StandInServer.Failure(404, "no such order")
        obj("state" to "unpaid", "redirect" to transaction.str("cancel_return_uri"))
    },
    "GET self_pickup_locations" to { c ->
        val keyword = c.query["keyword"]?.lowercase()
        page(rows("self_pickup_locations").filter { l ->
            (c.query["city_id"]?.let { l.str("city_id") == it } ?: true) &&
                (keyword == null || l.getAsJsonObject("name")["en"].asString.lowercase().contains(keyword))
        }, c)
    },
    "GET self_pickup_locations/{}" to { c ->
        rows("self_pickup_locations").firstOrNull { it.int("id") == c.args[0].toIntOrNull() } ?: throw StandInServer.Failure(404, "no such location")
    },
    "GET items/review/{}" to { c ->
        val id = findItem(c.args[0].toIntOrNull()).int("id")
        page(rows("item_reviews").filter { r -> r.int("item_id") == id && c.query["language"].let { it == null || r.str("language") == it } }
            .sortedByDescending { it.int("id") }.map { reviewOut(it) }, c)
    },
    "POST items/review/{}" to { c ->
        val user = member(c)
        val item = findItem(c.args[0].toIntOrNull())
        // the reviewed transaction item must be the caller's, paid, of this item, and not reviewed yet
        val basket = paidLines(user, "items")
            .firstOrNull { it.str("id") == c.body.str("transaction_item_id") && it.int("item_id") == item.int("id") }
            ?: throw StandInServer.Failure(403, "only a bought item can be reviewed")
        val point = reviewPoint(c, basket, "item_point")
        val review = obj("id" to ++nextId, "item_id" to item.int("id"), "user_id" to user.int("id"), "title" to c.body.str("title"),
            "description" to c.body.str("description"), "item_point" to point, "language" to (c.body.str("language") ?: "en"),
            "images" to (c.body["images"]?.takeIf { it.isJsonArray } ?: JsonArray()), "transaction_item_id" to basket.str("id"))
        list("item_reviews").add(review)
        reviewOut(review)
    }
)

/** The order lines under [key] of the [user]'s paid transactions. */
fun StandInServer.paidLines(user: JsonObject, key: String) =
    rows("transactions").filter { it.int("userid") == user.int("id") && it.str("state") == "paid" }
        .flatMap { t -> t.getAsJsonArray(key)?.map { it.asJsonObject } ?: emptyList() }

/** The score under [pointKey] of a review of the order [line], which is not reviewed yet and has a title and a text; the line is marked reviewed. */
fun StandInServer.reviewPoint(c: StandInServer.Call, line: JsonObject, pointKey: String): Int {
    if (line["already_review"].asBoolean) throw StandInServer.Failure(409, "already reviewed")
    val point = c.body.int(pointKey) ?: -1
    if (point !in 0..10) throw StandInServer.Failure(400, "the score is 0 to 10")
    if (c.body.str("title").isNullOrBlank() || c.body.str("description").isNullOrBlank())
        throw StandInServer.Failure(400, "a review needs a title and a text")
    line.addProperty("already_review", true)
    return point
}

private fun StandInServer.category(id: Int?) = rows("shop_categories").firstOrNull { it.int("id") == id }
    ?: throw StandInServer.Failure(404, "no such category")

/** The category with its children, down the tree; with a shop, only the children that hold its items. */
private fun StandInServer.categoryTree(category: JsonObject, shopId: Int?): JsonObject = category.deepCopy().apply {
    val children = JsonArray()
    rows("shop_categories").filter { it.int("parent_id") == category.int("id") && it.int("id") != category.int("id") }
        .filter { child -> shopId == null || rows("items").any { it.int("shop_id") == shopId && it.int("shop_category_id") in subtree(child.int("id")!!) } }
        .forEach { children.add(categoryTree(it, shopId)) }
    add("children", children)
}

/** The ids of the category and all its descendants. */
private fun StandInServer.subtree(id: Int): Set<Int> =
    setOf(id) + rows("shop_categories").filter { it.int("parent_id") == id && it.int("id") != id }.flatMap { subtree(it.int("id")!!) }

private fun StandInServer.shop(id: Int?) = rows("shops").firstOrNull { it.int("id") == id } ?: throw StandInServer.Failure(404, "no such shop")

private fun StandInServer.shopOut(shop: JsonObject) = shop.deepCopy().apply {
    add("city", city(shop.str("city_id")))
}

private fun StandInServer.findItem(id: Int?) = rows("items").firstOrNull { it.int("id") == id } ?: throw StandInServer.Failure(404, "no such item")

private fun StandInServer.findSku(id: Int?): Pair<JsonObject, JsonObject> {
    rows("items").forEach { item ->
        item.getAsJsonArray("item_skus").map { it.asJsonObject }.firstOrNull { it.int("id") == id }?.let { return item to it }
    }
    throw StandInServer.Failure(404, "no such sku")
}

private fun StandInServer.wishes(itemId: Int?) = rows("item_wishes").count { it.int("item_id") == itemId }

/** The item with its shop, brand, wish count and the caller's wish, and its review score. */
private fun StandInServer.item(item: JsonObject, c: StandInServer.Call?) = item.deepCopy().apply {
    val id = int("id")
    val reviews = rows("item_reviews").filter { it.int("item_id") == id }
    addProperty("wish", wishes(id))
    add("stats", obj("wish" to wishes(id), "has_wished" to rows("item_wishes").any { it.int("item_id") == id && it.int("userid") == c?.userId }))
    add("shop", shopOut(shop(int("shop_id"))))
    add("brand", rows("brands").firstOrNull { it.int("id") == int("brand_id") })
    addProperty("number_of_review", reviews.size)
    if (reviews.isNotEmpty()) addProperty("review_score", reviews.map { it.int("item_point")!! }.average())
}

private fun StandInServer.myCart(c: StandInServer.Call) =
    rows("carts").firstOrNull { it.int("id") == c.args[0].toIntOrNull() && it.int("user_id") == member(c).int("id") }
        ?: throw StandInServer.Failure(404, "no such cart item")

/** The cash for one unit of the SKU in the shop's currency, by price type 1 cash, 2 cash and points, 3 points. */
private fun unitPrice(sku: JsonObject, priceType: Int): Float = when (priceType) {
    1 -> (sku["price_reduce"]?.takeIf { !it.isJsonNull } ?: sku["price"]).asFloat
    2 -> sku["price_with_point"]?.takeIf { !it.isJsonNull }?.asFloat ?: throw StandInServer.Failure(400, "no cash and points price")
    3 -> if (sku["point_only"]?.isJsonNull == false) 0f else throw StandInServer.Failure(400, "no points price")
    else -> throw StandInServer.Failure(400, "unknown price type")
}

private fun unitPoint(sku: JsonObject, priceType: Int) = when (priceType) {
    2 -> sku["point"].asInt
    3 -> sku["point_only"].asInt
    else -> 0
}

/** A cart basket as CartReturn.Cart.ShopBasket. */
private fun StandInServer.cartOut(basket: JsonObject): JsonObject {
    val (item, sku) = findSku(basket.int("sku_id"))
    return basket.deepCopy().apply {
        add("item", item(item, null))
        add("item_sku", sku)
        add("shop", shopOut(shop(item.int("shop_id"))))
    }
}

/** An amount in the shop's (or hotel's) currency, converted into HKD. */
private fun StandInServer.toHkd(amount: Float, shop: JsonObject) =
    amount / data.getAsJsonObject("rates")[shop.str("currency") ?: "HKD"].asFloat

/** A transaction item as the app's ShopBasket. */
private fun StandInServer.basketOut(basket: JsonObject, transaction: JsonObject): JsonObject {
    val (item, sku) = findSku(basket.int("sku_id"))
    val price = unitPrice(sku, basket.int("price_type")!!)
    return basket.deepCopy().apply {
        if (str("calendar") == null) addProperty("calendar", "")
        add("item", item(item, null))
        add("item_sku", sku)
        addProperty("unit_price", price)
        addProperty("unit_point", unitPoint(sku, basket.int("price_type")!!))
        add("unit_price_currency", currencies(toHkd(price, shop(item.int("shop_id")))))
        addProperty("transaction_shop_id", "${transaction.int("id")}-${basket.int("shop_id")}")
        addProperty("vending_machine_id", null as Number?)
    }
}

/**
 * The transaction as DataTransaction: its baskets grouped by shop with their totals, the delivery fee
 * (for each shop with a basket delivered to the door: its largest item delivery fee, doubled outside the
 * shop's city, free from the shop's free_delivery_min_price), and the total price in HKD and points.
 */
private fun StandInServer.transactionOut(t: JsonObject): JsonObject {
    val address = t["address"]?.takeIf { it.isJsonObject }?.asJsonObject
    val groups = JsonArray()
    var price = 0f
    var point = 0
    var fees = 0f
    t.getAsJsonArray("items").map { it.asJsonObject }.groupBy { it.int("shop_id") }.forEach { (shopId, baskets) ->
        val shop = shop(shopId)
        val out = baskets.map { basketOut(it, t) }
        val total = out.sumOf { (it["unit_price"].asFloat * it.int("quantity")!!).toDouble() }.toFloat()
        val points = out.sumOf { it.int("unit_point")!! * it.int("quantity")!! }
        val doorFees = out.filter { it.str("delivery_method") == "to-door" }.map { it.getAsJsonObject("item").int("delivery_fee")!! }
        var fee = (doorFees.maxOrNull() ?: 0).toFloat()
        if (address?.str("city_id") != null && address.str("city_id") != shop.str("city_id")) fee *= 2
        if (shop.int("free_delivery_min_price")?.let { total >= it } == true) fee = 0f
        price += toHkd(total + fee, shop)
        fees += toHkd(fee, shop)
        point += points
        groups.add(obj("id" to "${t.int("id")}-$shopId", "user_id" to t.int("userid"), "shop_id" to shopId, "transaction_id" to t.int("id"),
            "delivery_fee" to fee, "shop_total_item_price" to total, "shop_total_delivery_fee" to fee, "shop_total_item_point" to points,
            "shop_total_weight" to out.sumOf { it.getAsJsonObject("item_sku").int("weight")!! * it.int("quantity")!! },
            "shop_total_item_price_currency" to currencies(toHkd(total, shop)), "shop_total_delivery_fee_currency" to currencies(toHkd(fee, shop)),
            "shop_baskets" to JsonArray().also { a -> out.forEach(a::add) }))
    }
    // the hotel-service lines, grouped by hotel; those paid now count in the price
    val hotelGroups = JsonArray()
    t.getAsJsonArray("hotel_items")?.map { it.asJsonObject }?.groupBy { it.getAsJsonObject("hotel_service").int("id") }?.forEach { (hsId, lines) ->
        val hotel = lines[0].getAsJsonObject("hotel_service")
        val out = lines.map { line -> line.deepCopy().apply {
            val sku = getAsJsonObject("hotel_service_item_sku")
            val unit = (sku["price_reduce"]?.takeIf { !it.isJsonNull } ?: sku["price"]).asFloat
            addProperty("unit_price", unit)
            add("unit_price_currency", currencies(toHkd(unit, hotel)))
            if (getAsJsonObject("hotel_service_item")["is_pay_now"].asBoolean) price += toHkd(unit * int("quantity")!!, hotel)
        } }
        val total = out.sumOf { (it["unit_price"].asFloat * it.int("quantity")!!).toDouble() }.toFloat()
        val totals = currencies(toHkd(total, hotel))
        hotelGroups.add(obj("id" to "${t.int("id")}-hs$hsId", "hotel_service" to hotel, "hotel_service_id" to hsId, "transaction_id" to t.int("id"),
            "user_id" to t.int("userid"), "user_note" to "", "transaction_hotel_service_items" to JsonArray().also { a -> out.forEach(a::add) },
            "transaction_hotel_service_total_item_price" to total, "transaction_hotel_service_total_item_price_currency" to totals,
            "transaction_hotel_service_total_item_price_bill_currency" to totals))
    }
    val user = user(t.int("userid"))!!
    return obj("id" to t.int("id"), "transaction_id" to t.int("id").toString(), "transaction_type" to "shop", "state" to t.str("state"),
        "ctime" to t["ctime"].asLong, "mtime" to t["ctime"].asDouble, "code" to null, "fail_reason" to null, "hotel" to null,
        "userid" to t.int("userid").toString(), "email" to (address?.str("email") ?: user.str("email") ?: ""),
        "phone" to (address?.str("phone") ?: user.str("phone") ?: ""),
        "item_basket" to groups, "hotel_serviec_item_basket" to hotelGroups, "currency" to "HKD",
        "price" to price, "point" to point, "delivery_fee" to fees,
        "price_currency" to currencies(price), "delivery_fee_currency" to currencies(fees),
        "delivery" to address?.let {
            obj("vending_machine_id" to "", "method" to "to-door", "total_fee" to Math.ceil(fees.toDouble()).toInt(),
                "address" to obj("phone" to (it.str("phone") ?: ""), "address" to (it.str("address") ?: ""),
                    "name" to (it.str("name") ?: ""), "email" to (it.str("email") ?: "")))
        })
}

/** The caller's shop transaction or hotel booking of this id, with its answer as DataTransaction. */
private fun StandInServer.myOrder(c: StandInServer.Call, id: Int?): Pair<JsonObject, JsonObject> {
    rows("hotel_bookings").firstOrNull { it.int("id") == id && it.int("userid") == me(c).int("id") }?.let { return it to bookingOut(it) }
    return myTransaction(c, id).let { it to transactionOut(it) }
}

/**
 * Marks the pending order (a shop transaction or a hotel booking) paid, as paying with points does and as a
 * payment provider's confirmation would: its points are taken, its free night used, its baskets leave the cart.
 */
fun StandInServer.markPaid(id: Int) {
    val booking = rows("hotel_bookings").firstOrNull { it.int("id") == id }
    val order = pending(booking ?: rows("transactions").first { it.int("id") == id })
    val user = user(order.int("userid"))!!
    val points = (booking?.let { bookingOut(it) } ?: transactionOut(order))["point"].asInt
    user.addProperty("point", (user.int("point") ?: 0) - points)
    order.addProperty("state", "paid")
    rows("hotel_free_days").firstOrNull { it.str("id") == order.str("reward_free_day_id") }?.addProperty("used", true)
    val carts = order.getAsJsonArray("items")?.map { it.asJsonObject.int("cart_id") } ?: emptyList()
    rows("carts").filter { it.int("id") in carts }.forEach { list("carts").remove(it) }
    val hotelCarts = order.getAsJsonArray("hotel_items")?.map { it.asJsonObject.str("hotel_service_cart_id") } ?: emptyList()
    rows("hotel_service_carts").filter { it.str("id") in hotelCarts }.forEach { list("hotel_service_carts").remove(it) }
}

private fun StandInServer.myTransaction(c: StandInServer.Call, id: Int?) =
    rows("transactions").firstOrNull { it.int("id") == id && it.int("userid") == me(c).int("id") }
        ?: throw StandInServer.Failure(404, "no such transaction")

private fun pending(t: JsonObject): JsonObject {
    if (t["state"].asString != "pending") throw StandInServer.Failure(409, "this order is ${t["state"].asString}")
    return t
}

private fun StandInServer.reviewOut(review: JsonObject) = review.deepCopy().apply {
    add("user", selfUser(user(int("user_id"))!!))
}
