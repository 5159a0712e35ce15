/*
 * Collects the Result of an image upload. A success writes the URL into the shared uploadedUrl Ref
 * without touching state. A failure clears isSaving and posts ShowError.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import kotlin.Result

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

internal class ImageUrlCollector(
    private val uploadedUrl: Ref.ObjectRef<String>,
    private val syntax: Syntax<EditDishContract.State, EditDishContract.SideEffect>
) : FlowCollector<Result<String>> {

    override suspend fun emit(value: Result<String>) {
        if (value.isSuccess) {
            // isSuccess was just checked, so getOrThrow returns the URL instead of throwing.
            uploadedUrl.element = value.getOrThrow()
        }
        val cause = value.exceptionOrNull() ?: return
        // 发生错误时，将 isSaving 重置为 false
        syntax.reduce { state.copy(isSaving = false) }
        syntax.postSideEffect(EditDishContract.SideEffect.ShowError(cause))
    }
}
