/*
 * Fetches spec templates and then flavor templates in sequence, and writes both to state only when
 * both fetches succeed.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import cn.com.garmerio.psr_boss_assistant.data.FlavorTemplate
import cn.com.garmerio.psr_boss_assistant.data.SpecTemplate
import cn.com.garmerio.psr_boss_assistant.network.repo.TemplateRepo
import org.orbitmvi.orbit.syntax.Syntax

/** Load spec and flavor template libraries one after the other. */
suspend fun Syntax<EditDishContract.State, EditDishContract.SideEffect>.loadTemplates() {
    // Any failed result or exception throws out of this block and discards both lists. The state's
    // previous templates are then kept, and no error is posted.
    val results = runCatching {
        val specs = mutableListOf<SpecTemplate>()
        val flavors = mutableListOf<FlavorTemplate>()
        // This loop appends every emission, so the flavor fetch starts only after this flow
        // completes.
        TemplateRepo.getSpecTemplates().collect { result -> specs.addAll(result.getOrThrow()) }
        TemplateRepo.getFlavorTemplates().collect { result -> flavors.addAll(result.getOrThrow()) }
        specs to flavors
    }
    if (results.isSuccess) {
        val (specs, flavors) = results.getOrThrow()
        reduce { state.copy(specTemplates = specs, flavorTemplates = flavors) }
    }
}
