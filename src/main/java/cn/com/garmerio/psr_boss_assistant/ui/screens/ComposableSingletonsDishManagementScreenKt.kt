/*
 * Holds fixed composable content for dish management: a row of two buttons that open the
 * dish-creation and combination-creation routes, plus two white labels reading disable and enable.
 * Each value is a lambda stored in the singleton object, so it is created once and every caller
 * reuses the same instance.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainDestination
import cn.com.garmerio.psr_boss_assistant.ui.nav.MainNav
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor

object `ComposableSingletons$DishManagementScreenKt` {
  /**
   * The AnimatedVisibilityScope receiver means this can only run as the content of an
   * AnimatedVisibility block. The two buttons sit 12dp apart and are centred vertically.
   */
  internal val `lambda$-907772757`: @Composable AnimatedVisibilityScope.() -> Unit = {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment =
        Alignment.CenterVertically) {
      // Navigation goes through MainNav with the route string of the destination, so no back-stack
      // handling happens here.
      NewDishButton(text = stringResource(R.string.add_dish), onClick = {
        MainNav.navigate(MainDestination.CreateDish.route)
      })
      NewDishButton(text = stringResource(R.string.add_combination), onClick = {
        MainNav.navigate(MainDestination.CreateCombination.route)
      })
    }
  }

  /**
   * Styled exactly like the enable label below, with the same font, colour and 20dp side padding.
   * Only the string resource differs.
   */
  internal val `lambda$-182329069`: @Composable () -> Unit = {
    Text(text = stringResource(R.string.disable),
        modifier = Modifier.padding(horizontal = 20.dp), color = OkColor.White, fontSize =
        15.sp, fontWeight = FontWeight.Medium)
  }

  internal val `lambda$-278932598`: @Composable () -> Unit = {
    Text(text = stringResource(R.string.enable), modifier = Modifier.padding(horizontal =
        20.dp), color = OkColor.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
  }
}
