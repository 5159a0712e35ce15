/*
 * Stand-in backend server (test class path only): the endpoints of the app's network/api
 * interfaces, paths relative to /api/v1/. Each one reads or changes the Store; answers carry only
 * the keys the app's data classes declare.
 */
package stubserver

import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

private val STAFF_KEYS = arrayOf("id", "merchant_id", "name_zh", "name_ug", "phone", "avatar", "can_return_food", "can_gift_food")
private val PRINTER_KEYS = arrayOf("name_zh", "name_ug", "ip", "port", "printer_type", "language_type", "is_net_printer", "serial_number", "printer_size")
private val SETTING_KEYS = arrayOf(
    "id", "merchant_id", "is_fast_food", "checkout_mode", "can_receive_cash", "wechat_payment_mode", "alipay_payment_mode",
    "wechat_payment_qr", "alipay_payment_qr", "wechat_sub_merchant_id", "alipay_app_auth_token",
    "enable_create_member_password", "create_member_password", "enable_recharge_password", "recharge_password",
)
/** MerchantSetting's optional keys: the app leaves them out of a PUT while they hold these defaults. */
private val SETTING_DEFAULTS = obj(
    "alipay_app_auth_token" to "", "enable_create_member_password" to false, "create_member_password" to "",
    "enable_recharge_password" to false, "recharge_password" to "",
)

private fun ApiCall.names(): JsonObject {
    val zh = body.str("name_zh").trim()
    val ug = body.str("name_ug").trim()
    if (zh.isEmpty() && ug.isEmpty()) throw ApiError(BAD_REQUEST, "名称不能为空")
    return obj("name_zh" to zh, "name_ug" to ug)
}

private fun ApiCall.password(): String =
    body.str("password").also { if (it.length < 6) throw ApiError(BAD_REQUEST, "密码不能少于6位字符") }

private fun Store.checkPhone(phone: String, exceptId: Long) {
    if (phone.isBlank()) throw ApiError(BAD_REQUEST, "手机号不能为空")
    if (staff.any { it.str("phone") == phone && it.long("id") != exceptId }) throw ApiError(PHONE_TAKEN, "手机号已存在")
}

private fun ApiCall.ownStaff(id: Long) =
    store.staff.need(id, "员工").also { if (it.long("merchant_id") != staff.long("merchant_id")) throw ApiError(NOT_FOUND, "员工不存在") }

/** A food as the app reads it; a combo's items get their food's names, image and price. */
private fun Store.foodOut(f: JsonObject): JsonObject {
    val items = f.rows("combo_items").map { c ->
        val item = foods.find(c.long("item_food_id")) ?: JsonObject(emptyMap())
        val quantity = c.money("quantity")
        obj(
            "id" to c.long("id"), "item_food_id" to c.long("item_food_id"), "item_name_zh" to item.str("name_zh"),
            "item_name_ug" to item.str("name_ug"), "item_image" to item.str("image"), "quantity" to c.str("quantity"),
            "item_price" to item.str("price").ifEmpty { "0" }, "subtotal" to money(item.money("price") * quantity),
        )
    }
    return f.pick(
        "id", "name_zh", "name_ug", "image", "category_id", "price", "original_price", "food_type", "is_particlable",
        "specs", "options", "status", "sort",
    ).with("combo_items" to items)
}

/** A food from a SaveFoodRequest body: the body is the whole food, so absent specs/options/combo items clear them. */
private fun ApiCall.foodIn(id: Long, old: JsonObject?): JsonObject {
    val categoryId = body.long("category_id")
    store.categories.need(categoryId, "分类")
    val price = body.str("price").toBigDecimalOrNull() ?: throw ApiError(BAD_REQUEST, "价格无效")
    val type = if (body.int("food_type") == 2) 2 else 1
    val items = body.rows("combo_items").map {
        val itemId = it.long("item_food_id")
        if (itemId == id || store.foods.find(itemId) == null) throw ApiError(BAD_REQUEST, "套餐菜品不存在")
        obj("id" to store.nextId(), "item_food_id" to itemId, "quantity" to it.str("quantity").ifEmpty { "1" })
    }
    if (type == 2 && items.isEmpty()) throw ApiError(BAD_REQUEST, "套餐至少包含一个菜品")
    return names().with(
        "id" to j(id), "category_id" to j(categoryId), "image" to j(body.str("image")), "price" to j(money(price)),
        "original_price" to j(old?.str("original_price") ?: "0"), "food_type" to j(type),
        "is_particlable" to j(body.int("is_particlable")), "specs" to (body["specs"] ?: JsonNull),
        "options" to (body["options"] ?: JsonNull), "status" to j(body.int("status")), "sort" to j(body.int("sort")),
        "combo_items" to JsonArray(items),
    )
}

/** The image part named `img` of a multipart/form-data body: (file name, content type, bytes). */
private fun ApiCall.imagePart(): Triple<String, String, ByteArray> {
    val boundary = exchange.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
    if (boundary.isEmpty()) throw ApiError(BAD_REQUEST, "请上传图片")
    val text = String(bytes, Charsets.ISO_8859_1)
    for (part in text.split("--$boundary")) {
        val head = part.substringBefore("\r\n\r\n")
        if (!head.contains("name=\"img\"")) continue
        val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
        val type = Regex("Content-Type: *(\\S+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1) ?: "application/octet-stream"
        if (data.isNotEmpty()) return Triple(name, type, data.toByteArray(Charsets.ISO_8859_1))
    }
    throw ApiError(BAD_REQUEST, "请上传图片")
}

private fun ApiCall.printerIn(id: Long): JsonObject {
    val p = body.pick(*PRINTER_KEYS)
    names()
    if (p.bool("is_net_printer") && p.str("serial_number").isBlank()) throw ApiError(BAD_REQUEST, "请填写打印机编号")
    if (!p.bool("is_net_printer") && p.str("ip").isBlank()) throw ApiError(BAD_REQUEST, "请填写打印机IP")
    if (p.int("printer_size") !in listOf(58, 80)) throw ApiError(BAD_REQUEST, "纸宽无效")
    return p.with("id" to id)
}

private fun ApiCall.templateIn(id: Long) = names().with(
    "id" to j(id), "merchant_id" to j(staff.long("merchant_id")),
    "values_zh" to j(body.list("values_zh")), "values_ug" to j(body.list("values_ug")),
)

/** A remark kind's five endpoints (merchant-food-description, merchant-order-description). */
private fun StubServer.remarkRoutes(path: String, listKey: String, rows: MutableList<JsonObject>) {
    route("GET", "$path/list") {
        val limit = query["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
        obj(listKey to rows.bySort().take(limit).map { it.pick("id", "name_zh", "name_ug", "sort") })
    }
    route("POST", path) {
        rows += names().with("id" to j(store.nextId()), "sort" to j(body.long("sort").takeIf { it > 0 } ?: rows.nextSort()))
        null
    }
    route("PUT", "$path/{}") {
        val old = rows.need(params[0], "备注")
        rows.put(old.with(names()).with("sort" to (body.long("sort").takeIf { it > 0 } ?: old.long("sort"))))
        null
    }
    route("DELETE", "$path/{}") { rows.need(params[0], "备注"); rows.delete(params[0]); null }
    route("POST", "$path/sort") { sortBy(rows, "备注"); null }
}

/** Puts the body's `ids` in the given order into the places they held among all rows, then numbers `sort` 1, 2, 3… */
private fun ApiCall.sortBy(rows: MutableList<JsonObject>, what: String) {
    val ids = body.list("ids").map { it.toLong() }.distinct()
    val moved = ArrayDeque(ids.map { rows.need(it, what) })
    rows.bySort().map { if (it.long("id") in ids) moved.removeFirst() else it }
        .forEachIndexed { i, row -> rows.put(row.with("sort" to i + 1)) }
}

private fun StubServer.templateRoutes(path: String, listKey: String, rows: MutableList<JsonObject>) {
    route("POST", "$path/list") { obj(listKey to rows.sortedBy { it.long("id") }, "total" to rows.size) }
    route("POST", path) { rows += templateIn(store.nextId()); null }
    route("PUT", "$path/{}") { rows.need(params[0], "模板"); rows.put(templateIn(params[0])); null }
    route("DELETE", "$path/{}") { rows.need(params[0], "模板"); rows.delete(params[0]); null }
}

fun StubServer.registerRoutes() {
    // ---- staff ----
    route("POST", "merchant-staff/login", open = true) {
        val s = store.staff.firstOrNull { it.str("phone") == body.str("phone") }
        if (s == null || s.str("password") != body.str("password")) throw ApiError(WRONG_LOGIN, "手机号或密码错误")
        s.pick(*STAFF_KEYS).with("token" to store.issueToken(s.long("id")))
    }
    route("GET", "merchant-staff/list-by-merchant") {
        j(store.staff.filter { it.long("merchant_id") == staff.long("merchant_id") }.map { it.pick(*STAFF_KEYS) })
    }
    route("POST", "merchant-staff/create") {
        store.checkPhone(body.str("phone"), 0)
        val s = names().with(
            "id" to j(store.nextId()), "merchant_id" to staff["merchant_id"]!!, "phone" to j(body.str("phone")),
            "password" to j(password()), "avatar" to j(""),
            "can_return_food" to j(body.int("can_return_food")), "can_gift_food" to j(body.int("can_gift_food")),
        )
        store.staff += s
        s.pick(*STAFF_KEYS)
    }
    route("POST", "merchant-staff/update") {
        val old = ownStaff(body.long("id"))
        store.checkPhone(body.str("phone"), old.long("id"))
        store.staff.put(old.with(names()).with(body.pick("phone", "can_return_food", "can_gift_food")))
        null
    }
    route("POST", "merchant-staff/delete") {
        val id = ownStaff(body.long("id")).long("id")
        store.staff.delete(id)
        store.staffAreas.remove(id)
        store.tokens.values.removeAll { it == id }
        null
    }
    route("POST", "merchant-staff/reset-password") {
        val s = ownStaff(body.long("id"))
        store.staff.put(s.with("password" to password()))
        null
    }
    route("POST", "merchant-staff/change-password") {
        store.staff.put(store.staff.find(staff.long("id"))!!.with("password" to password()))
        null
    }
    route("POST", "merchant-staff/check-password") {
        val s = store.staff.firstOrNull { it.str("phone") == body.str("phone") && it.long("merchant_id") == staff.long("merchant_id") }
        obj("check" to (s != null && s.str("password") == body.str("password")))
    }

    // ---- areas and staff areas ----
    route("GET", "merchant-area/list") {
        val limit = query["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
        obj("merchant_areas" to store.areas.bySort().take(limit).map { it.pick("id", "name_zh", "name_ug", "floor_zh", "floor_ug") })
    }
    route("POST", "merchant-area") {
        store.areas += names().with(
            "id" to j(store.nextId()), "floor_zh" to j(""), "floor_ug" to j(""),
            "sort" to j(body.long("sort").takeIf { it > 0 } ?: store.areas.nextSort()),
        )
        null
    }
    route("PUT", "merchant-area/{}") {
        val old = store.areas.need(params[0], "区域")
        store.areas.put(old.with(names()).with("sort" to (body.long("sort").takeIf { it > 0 } ?: old.long("sort"))))
        null
    }
    route("DELETE", "merchant-area/{}") {
        store.areas.need(params[0], "区域")
        if (store.tables.any { it.long("area_id") == params[0] }) throw ApiError(IN_USE, "该区域下还有餐台，无法删除")
        store.areas.delete(params[0])
        store.staffAreas.replaceAll { _, ids -> ids - params[0] }
        null
    }
    route("GET", "staff-area/{}") { ownStaff(params[0]); obj("area_ids" to store.staffAreas[params[0]].orEmpty()) }
    route("PUT", "staff-area/{}") {
        ownStaff(params[0])
        val ids = body.list("area_ids").map { it.toLong() }
        ids.forEach { store.areas.need(it, "区域") }
        store.staffAreas[params[0]] = ids.distinct()
        null
    }

    // ---- bill ----
    route("GET", "bill/today-trading") { obj("today_trading" to store.todayTrading()) }

    // ---- food categories, foods, images ----
    route("GET", "merchant-food-category/list-with-foods") {
        j(store.categories.bySort().map { c ->
            c.pick("id", "name_zh", "name_ug", "sort") +
                ("foods" to store.foods.filter { it.long("category_id") == c.long("id") }.bySort().map { store.foodOut(it) })
        })
    }
    route("POST", "merchant-food-category") {
        store.categories += names().with("id" to j(store.nextId()), "sort" to j(body.int("sort")))
        null
    }
    route("PUT", "merchant-food-category/{}") {
        store.categories.put(store.categories.need(params[0], "分类").with(names()).with("sort" to body.int("sort")))
        null
    }
    route("DELETE", "merchant-food-category/{}") {
        store.categories.need(params[0], "分类")
        if (store.foods.any { it.long("category_id") == params[0] }) throw ApiError(IN_USE, "该分类下还有菜品，无法删除")
        store.categories.delete(params[0])
        null
    }
    route("POST", "merchant-food") { store.foods += foodIn(store.nextId(), null); null }
    route("PUT", "merchant-food/{}") { store.foods.put(foodIn(params[0], store.foods.need(params[0], "菜品"))); null }
    route("DELETE", "merchant-food/{}") {
        store.foods.need(params[0], "菜品")
        if (store.foods.any { f -> f.rows("combo_items").any { it.long("item_food_id") == params[0] } }) {
            throw ApiError(IN_USE, "该菜品已在套餐中，无法删除")
        }
        store.foods.delete(params[0])
        store.printerFoods.values.forEach { it.remove(params[0]) }
        null
    }
    route("POST", "upload-food-image") {
        val (fileName, type, data) = imagePart()
        val name = UUID.randomUUID().toString().replace("-", "") + "." + fileName.substringAfterLast('.', "jpg")
        store.uploads[name] = type to data
        obj("url" to url("/uploads/$name"))
    }

    // ---- merchant and app version ----
    route("GET", "merchant/by-merchant-id") { obj("merchant" to store.merchant.without("id")) }
    route("POST", "appVersion/update-info", open = true) {
        val v = store.appVersions.filter { it.long("terminal_type") == body.long("terminal_type") }.maxByOrNull { it.long("version_code") }
            ?: throw ApiError(NOT_FOUND, "没有版本信息")
        val url = v.str("download_url").let { if (it.startsWith("/")) url(it) else it }
        v.with("download_url" to j(url), "should_update" to j(v.long("version_code") > body.long("version_code")))
    }

    // ---- printers and their foods ----
    route("POST", "merchant-printer/list") {
        val key = body.str("sort").ifEmpty { "id" }
        val sorted = store.printers.sortedBy { it.long(key.removePrefix("-")) }.let { if (key.startsWith("-")) it.reversed() else it }
        val limit = body.int("limit").takeIf { it > 0 } ?: 200
        val page = sorted.drop(maxOf(body.int("page") - 1, 0) * limit).take(limit)
        obj("merchant_printers" to page, "total" to store.printers.size)
    }
    route("GET", "merchant-printer/food-counts") { j(store.printers.associate { it.str("id") to store.printerFoods[it.long("id")].orEmpty().size }) }
    route("GET", "merchant-printer/{}") { obj("merchant_printer" to store.printers.need(params[0], "打印机")) }
    route("POST", "merchant-printer/") {
        val id = store.nextId()
        store.printers += printerIn(id)
        store.printerFoods[id] = mutableSetOf()
        obj("id" to id)
    }
    route("PUT", "merchant-printer/{}") { store.printers.need(params[0], "打印机"); store.printers.put(printerIn(params[0])); null }
    route("DELETE", "merchant-printer/{}") {
        store.printers.need(params[0], "打印机")
        if (store.printerFoods[params[0]].orEmpty().isNotEmpty() && query["force_unbind"] != "true") {
            throw ApiError(IN_USE, "该打印机已绑定菜品，请先解绑")
        }
        store.printers.delete(params[0])
        store.printerFoods.remove(params[0])
        null
    }
    route("GET", "merchant-printer-food/by-printer/{}") {
        store.printers.need(params[0], "打印机")
        obj("food_ids" to store.printerFoods[params[0]].orEmpty().sorted())
    }
    route("POST", "merchant-printer-food/batch") {
        val id = store.printers.need(body.long("id"), "打印机").long("id")
        val ids = body.list("ids").map { it.toLong() }
        ids.forEach { store.foods.need(it, "菜品") }
        store.printerFoods[id] = ids.toMutableSet()
        null
    }

    // ---- remarks ----
    remarkRoutes("merchant-food-description", "merchant_food_descriptions", store.foodRemarks)
    remarkRoutes("merchant-order-description", "merchant_order_descriptions", store.orderRemarks)

    // ---- merchant settings ----
    route("GET", "merchant-setting/by-merchant") { obj("merchant_setting" to store.setting.pick(*SETTING_KEYS)) }
    route("PUT", "merchant-setting/{}") {
        if (params[0] != store.setting.long("id")) throw ApiError(NOT_FOUND, "设置不存在")
        // The app sends the whole setting minus the optional keys still at their defaults.
        val changed = body.pick(*SETTING_KEYS).without("id", "merchant_id")
        store.setting = store.setting.with(SETTING_DEFAULTS).with(changed)
        null
    }
    route("GET", "merchant-setting/business-day-cut-hour") { obj("cut_hour" to store.cutHour) }
    route("PUT", "merchant-setting/business-day-cut-hour") {
        val hour = body.int("cut_hour")
        if (!body.has("cut_hour") || hour !in 0..23) throw ApiError(BAD_REQUEST, "切日时刻无效")
        store.cutHour = hour
        null
    }

    // ---- statistics ----
    route("GET", "statistic/dashboard") { store.dashboard(query["mode"].orEmpty(), query["start"].orEmpty(), query["end"].orEmpty(), query["sort"].orEmpty()) }
    route("GET", "statistic/daily_summary") { store.dailySummary(query["mode"].orEmpty(), query["start"].orEmpty(), query["end"].orEmpty()) }
    route("GET", "statistic/ranking") {
        store.ranking(query["type"].orEmpty(), query["scope"].orEmpty(), query["sort"].orEmpty(), query["date"].orEmpty())
    }

    // ---- tables ----
    route("GET", "merchant-table/list") {
        val limit = query["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
        obj("merchant_tables" to store.tables.bySort().take(limit).map { it.pick("id", "name_zh", "name_ug", "status", "area_id") })
    }
    route("POST", "merchant-table") {
        store.areas.need(body.long("area_id"), "区域")
        store.tables += names().with(
            "id" to j(store.nextId()), "area_id" to j(body.long("area_id")), "status" to j(2), "sort" to j(store.tables.nextSort()),
        )
        null
    }
    route("PUT", "merchant-table/{}") {
        val old = store.tables.need(params[0], "餐台")
        store.areas.need(body.long("area_id"), "区域")
        store.tables.put(old.with(names()).with("area_id" to body.long("area_id")))
        null
    }
    route("DELETE", "merchant-table/{}") { store.tables.need(params[0], "餐台"); store.tables.delete(params[0]); null }
    route("POST", "merchant-table/sort") { sortBy(store.tables, "餐台"); null }

    // ---- spec and flavour templates ----
    templateRoutes("merchant-flavor-template", "merchant_flavor_templates", store.flavorTemplates)
    templateRoutes("merchant-spec-template", "merchant_spec_templates", store.specTemplates)
}
