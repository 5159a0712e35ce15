/*
 * Serializable wrapper that nests a MerchantSetting under the merchant_setting key.
 */
package cn.com.garmerio.psr_boss_assistant.network.api

import cn.com.garmerio.psr_boss_assistant.data.MerchantSetting
import kotlinx.serialization.Serializable

@Serializable
data class MerchantSettingWrapper(val merchant_setting: MerchantSetting)
