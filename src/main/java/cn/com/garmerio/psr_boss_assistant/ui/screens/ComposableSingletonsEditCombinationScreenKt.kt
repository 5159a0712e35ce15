/*
 * Provides a grey 13sp search hint text and an 18dp grey search icon in the same GrayLight2 tint.
 * Both are kept as single shared composable lambdas.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor

object `ComposableSingletons$EditCombinationScreenKt` {
  internal val `lambda$-2071099251`: @Composable () -> Unit = {
    Text(text = stringResource(R.string.search_food_hint), color = OkColor.GrayLight2,
        fontSize = 13.sp)
  }

  /**
   * A null contentDescription marks the icon as decorative, so accessibility services skip it.
   */
  internal val `lambda$359651214`: @Composable () -> Unit = {
    val searchIcon = painterResource(R.drawable.ic_search)
    Icon(painter = searchIcon, contentDescription = null, modifier = Modifier.size(18.dp),
        tint = OkColor.GrayLight2)
  }
}
