/*
 * Fetches the staff list from StaffRepo and folds each emitted Result into the staff-management
 * state through the Orbit syntax, posting ShowError side effects when something fails. onStart
 * sets isLoading before the first emission, and every collected result clears it. An exception
 * thrown by the flow is caught, which clears the busy and loading flags, drops the selection and
 * marks the list empty. A successful non-empty list keeps the current selection only when a staff
 * member with the same id is still present.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.network.repo.StaffRepo
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun loadStaffs(
    syntax: Syntax<StaffManagementContract.State, StaffManagementContract.SideEffect>
) {
    val languageTag = LocalSettingUtils.currentLanguageTag

    StaffRepo.getStaffs()
        .onStart {
            syntax.reduce {
                state.copy(isLoading = true)
            }
        }
        .catch {
            // Once the flow throws, nothing more is collected, so this branch must clear loading
            // and busy itself or the screen would stay loading.
            syntax.reduce {
                state.copy(
                    isBusy = false,
                    isLoading = false,
                    isEmpty = true,
                    selectedStaff = null,
                )
            }
            syntax.postSideEffect(StaffManagementContract.SideEffect.ShowError(it))
        }
        .collect { result ->
            syntax.reduce {
                state.copy(isLoading = false)
            }

            // A failed Result clears only loading and shows the error, leaving isEmpty, isBusy and
            // selectedStaff as they were.
            if (result.isFailure) {
                result.exceptionOrNull()?.let {
                    syntax.postSideEffect(StaffManagementContract.SideEffect.ShowError(it))
                }
            } else {
                // A null body or a null list falls through to the run block below and is handled
                // exactly like an empty list.
                result.getOrNull()?.let { list ->
                    if (list.isEmpty()) {
                        syntax.reduce {
                            state.copy(
                                isEmpty = true,
                                isBusy = false,
                                selectedStaff = null,
                            )
                        }
                    } else {
                        syntax.reduce {
                            // Re-selects by id against the fresh list: if the selected id 7 is
                            // still present, its new object replaces the old one, and if it was
                            // removed, the selection becomes null.
                            state.copy(
                                isEmpty = false,
                                isBusy = false,
                                selectedStaff = list.firstOrNull { it.id == state.selectedStaff?.id },
                            )
                        }
                    }
                } ?: run {
                    syntax.reduce {
                        state.copy(
                            isEmpty = true,
                            isBusy = false,
                            selectedStaff = null,
                        )
                    }
                }
            }
        }
}
