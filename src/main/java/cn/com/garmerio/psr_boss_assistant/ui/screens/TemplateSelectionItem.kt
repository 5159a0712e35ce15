/*
 * Draws one row of a lazy list of title and description pairs and reports the tapped row's index
 * through onPick. The lazy list calls invoke with the item scope and the index. The row reads the
 * pair, remembers a click object and draws a rounded card. The click object is rebuilt only when
 * onPick or the index changes, so recompositions reuse the same instance.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor

/**
 * items must hold an entry for every index the list asks for, and onPick receives the row index
 * rather than the pair.
 */
class TemplateSelectionItem(private val items: List<Pair<String, String>>, private val onPick: (Int) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index falls outside items.
        val (title, description) = items[index]
        // The click object captures index, so keeping an old one would report the wrong row;
        // it is rebuilt only when onPick or the index changes.
        val onClick = remember(onPick, index) { TemplateSelectionClick(onPick, index) }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(OkColor.grayLight5)
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            Text(text = title, color = OkColor.black, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            // Whitespace-only descriptions count as blank, so such rows show only the
            // title.
            if (!description.isBlank()) {
                Text(
                    text = description,
                    modifier = Modifier.padding(top = 4.dp),
                    color = OkColor.grayLight2,
                    fontSize = 12.sp
                )
            }
        }
    }
}
