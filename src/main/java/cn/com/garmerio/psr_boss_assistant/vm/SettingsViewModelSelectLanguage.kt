/*
 * Switches the app language by saving the new tag, updating state and posting an ApplyLanguage
 * side effect for the UI to act on.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.selectLanguage(
    languageTag: String
) {
    // Choosing the current language again only closes the dialog and skips the save and side
    // effect.
    if (state.currentLanguageTag == languageTag) {
        reduce { state.copy(isShowLanguageDialog = false) }
        return
    }
    LocalSettingUtils.currentLanguageTag = languageTag
    reduce {
        state.copy(
            currentLanguageTag = languageTag,
            isRtl = languageTag == "ug",
            isShowLanguageDialog = false
        )
    }
    postSideEffect(SettingsContract.SideEffect.ApplyLanguage(languageTag))
}
