/*
 * Carries one merchant's checkout, cash and payment-channel settings, plus optional passwords for
 * member creation and recharge.
 */
package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.Serializable

/**
 * When decoding, every property without a default is required, while id, the Alipay token and the
 * password settings may be absent and take their defaults.
 */
@Serializable
data class MerchantSetting(
    var id: Long = 0,
    var merchant_id: Long,
    var is_fast_food: Boolean,
    var checkout_mode: Int,
    var can_receive_cash: Int,
    var wechat_payment_mode: Int,
    var alipay_payment_mode: Int,
    var wechat_payment_qr: String,
    var alipay_payment_qr: String,
    var wechat_sub_merchant_id: String,
    var alipay_app_auth_token: String = "",
    var enable_create_member_password: Boolean = false,
    var create_member_password: String = "",
    var enable_recharge_password: Boolean = false,
    var recharge_password: String = ""
)
