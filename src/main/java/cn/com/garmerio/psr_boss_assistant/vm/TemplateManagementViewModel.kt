/*
 * Turns template-management intents into state updates and repository calls for spec and flavor
 * templates. Simple intents only reduce state: the selected kind, the template being edited, and
 * the id awaiting deletion. Save and delete intents call the repository, post a success or error
 * side effect, start a full reload through loadTemplates, and then clear the related editing or
 * pending-delete field. loadTemplates fetches spec templates first and then flavor templates, and
 * replaces both lists only when both fetches succeed.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.base.BaseViewModel
import cn.com.garmerio.psr_boss_assistant.data.FlavorTemplate
import cn.com.garmerio.psr_boss_assistant.data.SpecTemplate
import cn.com.garmerio.psr_boss_assistant.network.repo.TemplateRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import cn.com.garmerio.psr_boss_assistant.vm.TemplateManagementContract.Intent
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch

/**
 * 模板管理 ViewModel。
 *
 * 编辑中的模板存进 State 的 editingSpec / editingFlavor；「确认删除」按 State.kind
 * 分发给规格或口味模板的删除接口。
 */
class TemplateManagementViewModel : BaseViewModel<
        TemplateManagementContract.State,
        TemplateManagementContract.Intent,
        TemplateManagementContract.SideEffect>() {

    /**
     * Starting values come from the contract's State.initial().
     */
    override fun initialState() = TemplateManagementContract.State.initial()

    /**
     * Every branch yields the Job of the intent it starts, so each intent runs as its own job.
     */
    override fun handleIntents(intent: Intent): Job = when (intent) {
        Intent.LoadTemplates -> loadTemplates()

        is Intent.SelectKind -> intent { reduce { state.copy(kind = intent.kind) } }

        is Intent.ShowEditSpec -> intent {
            reduce {
                state.copy(editingSpec = intent.template)
            }
        }

        is Intent.ShowEditFlavor -> intent {
            reduce {
                state.copy(editingFlavor = intent.template)
            }
        }

        Intent.DismissEdit -> intent {
            // Clearing both fields closes whichever editor is open, whether it is the spec editor
            // or the flavor editor.
            reduce {
                state.copy(
                    editingSpec = null, editingFlavor = null
                )
            }
        }

        is Intent.SaveSpec -> saveSpec(intent.template)

        is Intent.SaveFlavor -> saveFlavor(intent.template)

        is Intent.AskDelete -> intent {
            reduce {
                state.copy(pendingDeleteId = intent.id)
            }
        }

        Intent.DismissDelete -> intent {
            reduce {
                // 0L is the value meaning no delete is pending, as confirmDelete also resets to
                // it.
                state.copy(pendingDeleteId = 0L)
            }
        }

        is Intent.ConfirmDelete -> confirmDelete(intent.id)
    }

    /**
     * 拉取规格与口味两类模板。仅在尚未加载过时才置 [State.isLoading]，之后的刷新静默进行
     * （行内操作完成后的刷新也走这里）；并把 [State.languageTag] 登记为当前语言。
     */
    private fun loadTemplates() = intent {
        val currentLang = LocalSettingUtils.currentLanguageTag
        reduce {
            // On the first call hasLoaded is false, so isLoading becomes true. After a successful
            // load, later calls leave isLoading false.
            state.copy(
                isLoading = !state.hasLoaded,
                languageTag = currentLang
            )
        }
        runCatching {
            val specs = mutableListOf<SpecTemplate>()
            val flavors = mutableListOf<FlavorTemplate>()
            // getOrThrow throws on a failed Result, and runCatching catches it. A spec failure
            // therefore skips the flavor fetch and keeps the old lists.
            TemplateRepo.getSpecTemplates().collect { specs += it.getOrThrow() }
            TemplateRepo.getFlavorTemplates().collect { flavors += it.getOrThrow() }
            specs to flavors
        }.onSuccess { (specs, flavors) ->
            reduce {
                state.copy(
                    isLoading = false,
                    hasLoaded = true,
                    languageTag = currentLang,
                    specTemplates = specs,
                    flavorTemplates = flavors
                )
            }
        }.onFailure { e ->
            reduce { state.copy(isLoading = false) }
            // hasLoaded is left unchanged, so if no load has ever succeeded, the next attempt
            // shows loading again.
            postSideEffect(TemplateManagementContract.SideEffect.ShowError(e))
        }
    }

    /** id == 0 视为新建 → createXTemplate；否则 → saveXTemplate 更新。 */
    private fun saveSpec(template: SpecTemplate) = intent {
        // A template with id 0L goes to the create call; one with id 42 goes to the save call.
        val flow = if (template.id == 0L) TemplateRepo.createSpecTemplate(template)
        else TemplateRepo.saveSpecTemplate(template)
        flow
            .catch { e -> postSideEffect(TemplateManagementContract.SideEffect.ShowError(e)) }
            .collect { r -> postSideEffect(r.exceptionOrNull()?.let { TemplateManagementContract.SideEffect.ShowError(it) } ?: TemplateManagementContract.SideEffect.SaveSuccess) }
        // catch swallows the error after posting it, so the reload and editor close happen on
        // failure as well as on success.
        loadTemplates()
        reduce { state.copy(editingSpec = null) }
    }

    private fun saveFlavor(template: FlavorTemplate) = intent {
        val flow = if (template.id == 0L) TemplateRepo.createFlavorTemplate(template)
        else TemplateRepo.saveFlavorTemplate(template)
        flow
            .catch { e -> postSideEffect(TemplateManagementContract.SideEffect.ShowError(e)) }
            .collect { r -> postSideEffect(r.exceptionOrNull()?.let { TemplateManagementContract.SideEffect.ShowError(it) } ?: TemplateManagementContract.SideEffect.SaveSuccess) }
        loadTemplates()
        reduce { state.copy(editingFlavor = null) }
    }

    private fun confirmDelete(id: Long) = intent {
        // The kind held in state when deletion is confirmed picks the endpoint, because the id
        // alone does not say which kind it is.
        val flow = if (state.kind == TemplateKind.Spec) TemplateRepo.deleteSpecTemplate(id)
        else TemplateRepo.deleteFlavorTemplate(id)
        flow
            .catch { e -> postSideEffect(TemplateManagementContract.SideEffect.ShowError(e)) }
            .collect { r -> postSideEffect(r.exceptionOrNull()?.let { TemplateManagementContract.SideEffect.ShowError(it) } ?: TemplateManagementContract.SideEffect.DeleteSuccess) }
        loadTemplates()
        reduce { state.copy(pendingDeleteId = 0L) }
    }
}
