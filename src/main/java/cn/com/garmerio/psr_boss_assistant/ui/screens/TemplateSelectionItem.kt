/*
 * Draws one row of a lazy list of title and description pairs and reports the tapped row's index
 * through onPick. The lazy list calls invoke with the item scope, the index, the composer and
 * change flags. The method folds those flags into dirty and then either skips the row's group or
 * does the row's work inside a replace group. That work reads the pair, remembers a click lambda
 * and draws a rounded card. The click lambda is rebuilt only when onPick or the index changes, so
 * recompositions reuse the same instance.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor

import kotlin.jvm.functions.Function4

/**
 * items must hold an entry for every index the list asks for, and onPick receives the row index
 * rather than the pair.
 */
class TemplateSelectionItem(private val items: List<Pair<String, String>>, private val onPick: (Int) -> Unit) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var dirty = changed
        // Scope flags sit under mask 6, where 4 means changed and 2 means same; a 0 there makes
        // the composer compare the scope itself.
        if (changed and 6 == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        // Index flags sit under mask 0x30 the same way, with 32 for changed and 16 for same.
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The row is skipped only when the masked flags equal 146 (0x92) and force bit 1 is clear;
        // with changed = 0 and nothing different, dirty is 18, and 18 and 0x93 is 18, so the body
        // still runs.
        if (composer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2039820996, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            // Throws if index falls outside items.
            val (title, description) = items[index]
            // Must be matched by endReplaceGroup before returning, or the composer's group nesting
            // goes out of balance.
            composer.startReplaceGroup(-1113476787)
            sourceInformation(composer, "CN(index)*702@31794L17,699@31596L650:EditDishScreen.kt#pi99bs")
            sourceInformationMarkerStart(composer, 102634429, "CC(remember):EditDishScreen.kt#9igjgp")
            // The index counts as changed when the flags say so, or when they are uncertain and the composer reports a change
            val invalid = composer.changed(onPick) or
                ((dirty and 0x70 xor 0x30) > 32 && composer.changed(index) || dirty and 0x30 == 32)
            // With index flags 16, 16 xor 48 gives 32, which is not above 32, so only a different
            // onPick rebuilds the lambda; with flags 32 it is always rebuilt.
            var remembered = composer.rememberedValue()
            // Composer.Empty means nothing has been stored in this slot yet, as on first
            // composition.
            if (invalid || remembered === Composer.Empty) {
                // The lambda captures index, so keeping an old one would report the wrong row;
                // otherwise reuse keeps the clickable argument stable.
                remembered = { onPick(index) }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            val content: @Composable () -> Unit = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(OkColor.GrayLight5)
                        .clickable(onClick = onClick)
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    Text(text = title, color = OkColor.Black, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                    // Whitespace-only descriptions count as blank, so such rows show only the
                    // title.
                    if (!description.isBlank()) {
                        Text(
                            text = description,
                            modifier = Modifier.padding(top = 4.dp),
                            color = OkColor.GrayLight2,
                            fontSize = 12.sp
                        )
                    }
                }
            }
            // Runs the composable content with the composer handed in by the lazy list
            @Suppress("UNCHECKED_CAST")
            val renderContent = content as (Composer, Int) -> Unit
            // Passing 0 sets no force bit and no known-same flags for the content.
            renderContent(composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // When skipped, the composer keeps the row drawn earlier and moves past its group.
        composer.skipToGroupEnd()
    }

}
