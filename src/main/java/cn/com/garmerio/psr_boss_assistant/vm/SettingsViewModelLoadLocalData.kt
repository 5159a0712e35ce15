/*
 * Reads the stored language tag, staff info and merchant info, and copies the staff name, phone,
 * company name, contact phone and address into state. Each text uses the _ug or _zh field, chosen
 * by the language. The agent phone is also the support phone, and About us shows the installed
 * app's version name.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import com.blankj.utilcode.util.AppUtils
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.loadLocalData() {
    val languageTag = LocalSettingUtils.currentLanguageTag
    // Only the tag "ug" counts as right-to-left; every other tag prefers the _zh fields.
    val isRtl = languageTag == "ug"
    val staff = LocalSettingUtils.staffInfo
    val merchant = LocalSettingUtils.merchantInfo
    // The field for the current language wins and the other is the fallback, e.g. tag "ug" with a
    // blank name_ug uses name_zh.
    val staffName = if (isRtl) {
        staff.name_ug?.takeIf { it.isNotBlank() } ?: staff.name_zh.orEmpty()
    } else {
        staff.name_zh?.takeIf { it.isNotBlank() } ?: staff.name_ug.orEmpty()
    }
    val companyName = if (isRtl) {
        // Unlike the name and address, the company name falls back to the current state value, not
        // the other language's field.
        merchant.agent_name_ug.takeIf { it.isNotBlank() } ?: state.aboutUsCompanyName
    } else {
        merchant.agent_name_zh.takeIf { it.isNotBlank() } ?: state.aboutUsCompanyName
    }
    val address = if (isRtl) {
        merchant.address_ug.takeIf { it.isNotBlank() } ?: merchant.address_zh
    } else {
        merchant.address_zh.takeIf { it.isNotBlank() } ?: merchant.address_ug
    }
    // Blank results keep the values already in state, so an empty stored profile never clears
    // them.
    reduce {
        state.copy(
            staffName = staffName.ifBlank { state.staffName },
            staffPhone = staff.phone?.takeIf { it.isNotBlank() } ?: state.staffPhone,
            currentLanguageTag = languageTag,
            isRtl = isRtl,
            aboutUsCompanyName = companyName,
            aboutUsContactPhone = merchant.agent_phone.takeIf { it.isNotBlank() }
                ?: state.aboutUsContactPhone,
            supportPhone = merchant.agent_phone.ifBlank { state.supportPhone },
            aboutUsVersionName = AppUtils.getAppVersionName().ifBlank { state.aboutUsVersionName },
            aboutUsWebsiteOrAddress = address.ifBlank { state.aboutUsWebsiteOrAddress }
        )
    }
}
