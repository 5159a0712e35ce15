/*
 * Base of every screen view model: an Orbit container host whose container starts from the
 * subclass's initialState(). Screens send their intents through setIntent, which hands each one
 * to the subclass's handleIntents.
 */
package cn.com.garmerio.psr_boss_assistant.base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Job
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

abstract class BaseViewModel<S : BaseContract.UiState, I : BaseContract.Intent, E : BaseContract.SideEffect> :
    ViewModel(), ContainerHost<S, E> {

    override val container = container<S, E>(initialState())

    abstract fun initialState(): S

    abstract fun handleIntents(intent: I): Job

    fun setIntent(intent: I) = handleIntents(intent)
}
