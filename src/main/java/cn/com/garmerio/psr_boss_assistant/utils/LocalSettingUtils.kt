/*
 * Keeps login, staff, merchant, settings, language and first-run state in SharedPreferences
 * through SPStaticUtils, storing objects as JSON strings and flags as primitives, and holds the
 * application Context for asset access. init must run before getAppContext or assetManager, or the
 * check fails. Readers handle missing data differently: the merchant and staff readers return
 * empty objects, while the setting readers decode with no empty check and so expect their key to
 * have been written first. logoutAll clears session data but keeps the language, the local printer
 * setting and the first-run flag.
 */
package cn.com.garmerio.psr_boss_assistant.utils

import android.content.Context
import android.content.res.AssetManager
import cn.com.garmerio.psr_boss_assistant.data.LocalPrinterSetting
import cn.com.garmerio.psr_boss_assistant.data.Merchant
import cn.com.garmerio.psr_boss_assistant.data.MerchantSetting
import cn.com.garmerio.psr_boss_assistant.data.ReceiptSetting
import cn.com.garmerio.psr_boss_assistant.data.Staff
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.SPStaticUtils
import java.util.Locale
import kotlinx.serialization.json.Json

object LocalSettingUtils {
    // ===== 应用内全局 Context =====
    private lateinit var storedContext: Context

    fun init(context: Context) {
        // Stores the application context rather than the one passed in, so this singleton never
        // keeps an Activity alive.
        storedContext = context.applicationContext
    }

    fun getAppContext(): Context {
        check(::storedContext.isInitialized) {
            "LocalSettingUtils 未初始化，请先调用 init(context)"
        }
        return storedContext
    }

    val assetManager: AssetManager get() = getAppContext().assets

    private const val KEY_MERCHANT_INFO = "merchant_info"
    private const val KEY_LOGIN_STATUS = "login_status"
    private const val KEY_STAFF_INFO = "staff_info"
    private const val KEY_MERCHANT_ID = "merchant_id"
    private const val KEY_MERCHANT_SETTING = "merchant_setting"
    private const val KEY_RECEIPT_SETTING = "receipt_setting"
    private const val KEY_LOCAL_PRINTER_SETTING = "local_printer_setting"
    private const val KEY_IS_FIRST_RUN = "is_first_run"

    // ==================== 商家信息 ====================
    val merchantInfo: Merchant get() {
        val json = SPStaticUtils.getString(KEY_MERCHANT_INFO)
        // A missing key gives an empty Merchant, and runCatching below turns malformed JSON into
        // the same fallback.
        if (json.isEmpty()) return Merchant()
        return runCatching {
            // The stored form is the MerchantInfo wrapper written by setMerchantInfo, and only its
            // merchant field is returned.
            Json.decodeFromString(Merchant.MerchantInfo.serializer(), json).merchant
        }.getOrElse { Merchant() }
    }

    fun setMerchantInfo(merchant: Merchant.MerchantInfo) {
        SPStaticUtils.put(KEY_MERCHANT_INFO, Json.encodeToString(Merchant.MerchantInfo.serializer(), merchant))
    }

    // ==================== 登录状态 ====================
    var loginStatus: Boolean
        get() = SPStaticUtils.getBoolean(KEY_LOGIN_STATUS, false)
        set(value) = SPStaticUtils.put(KEY_LOGIN_STATUS, value)

    // ==================== 员工信息 ====================
    fun hasStaffInfo(): Boolean {
        if (!SPStaticUtils.contains(KEY_STAFF_INFO)) return false
        val staff = staffInfo
        // Staff counts as present only if it was stored, its id is non-null and its merchant_id is
        // above zero. For example, a null merchant_id becomes 0 and fails the test.
        return staff.id != null && (staff.merchant_id ?: 0L) > 0
    }

    var staffInfo: Staff get() {
        val json = SPStaticUtils.getString(KEY_STAFF_INFO)
        if (json.isEmpty()) return Staff()
        // Unlike getMerchantInfo, a decode failure here is not caught and reaches the caller.
        return Json.decodeFromString(Staff.serializer(), json)
    }

    set(staff) {
        SPStaticUtils.put(KEY_STAFF_INFO, Json.encodeToString(Staff.serializer(), staff))
    }

    fun clearStaffInfo() {
        SPStaticUtils.remove(KEY_STAFF_INFO)
    }

    fun logoutAll() {
        // The true argument makes each removal commit synchronously, so the keys are gone before
        // logoutAll returns.
        SPStaticUtils.remove(KEY_LOGIN_STATUS, true)
        SPStaticUtils.remove(KEY_STAFF_INFO, true)
        SPStaticUtils.remove(KEY_MERCHANT_INFO, true)
        SPStaticUtils.remove(KEY_MERCHANT_SETTING, true)
        SPStaticUtils.remove(KEY_RECEIPT_SETTING, true)
        SPStaticUtils.remove(KEY_MERCHANT_ID, true)
    }

    // ==================== 语言 ====================
    private const val KEY_CURRENT_LANGUAGE_TAG = "current_language_tag"

    /**
     * Falls back to "zh" when no tag has been saved.
     */
    var currentLanguageTag: String
        get() = SPStaticUtils.getString(KEY_CURRENT_LANGUAGE_TAG, "zh")
        set(value) = SPStaticUtils.put(KEY_CURRENT_LANGUAGE_TAG, value)

    /**
     * Saves the tag and applies it to the app's locale at once, as PhoneApp does at start.
     */
    fun applyCurrentLanguageTag(tag: String) {
        currentLanguageTag = tag
        LanguageUtils.applyLanguage(Locale.forLanguageTag(tag))
    }

    // ==================== 服务器地址 ====================
    private const val KEY_BASE_URL = "base_url"

    /**
     * The server address: the stored setting, else the given default.
     */
    fun getBaseUrl(default: String): String = SPStaticUtils.getString(KEY_BASE_URL, default)
    fun setBaseUrl(url: String) = SPStaticUtils.put(KEY_BASE_URL, url)

    // ==================== 商家设置 ====================
    fun getMerchantSetting(): MerchantSetting {
        val json = SPStaticUtils.getString(KEY_MERCHANT_SETTING)
        return Json.decodeFromString(MerchantSetting.serializer(), json)
    }

    fun setMerchantSetting(setting: MerchantSetting) {
        SPStaticUtils.put(KEY_MERCHANT_SETTING, Json.encodeToString(MerchantSetting.serializer(), setting))
    }

    fun getReceiptSetting(): ReceiptSetting {
        val json = SPStaticUtils.getString(KEY_RECEIPT_SETTING)
        return Json.decodeFromString(ReceiptSetting.serializer(), json)
    }

    fun setReceiptSetting(setting: ReceiptSetting) {
        SPStaticUtils.put(KEY_RECEIPT_SETTING, Json.encodeToString(ReceiptSetting.serializer(), setting))
    }

    fun getLocalPrinterSetting(): LocalPrinterSetting {
        val json = SPStaticUtils.getString(KEY_LOCAL_PRINTER_SETTING)
        return Json.decodeFromString(LocalPrinterSetting.serializer(), json)
    }

    fun setLocalPrinterSetting(setting: LocalPrinterSetting) {
        SPStaticUtils.put(KEY_LOCAL_PRINTER_SETTING, Json.encodeToString(LocalPrinterSetting.serializer(), setting))
    }

    /**
     * An absent flag means a first run. setIsFirstRun only ever writes false, and logoutAll does
     * not remove this key, so the flag stays false once it is set.
     */
    fun getIsFirstRun(): Boolean = SPStaticUtils.getBoolean(KEY_IS_FIRST_RUN, true)
    fun setIsFirstRun() = SPStaticUtils.put(KEY_IS_FIRST_RUN, false)
}
