/*
 * Renders one lazy-list item for editing a combination's picture, names, price, category and
 * status. Every shown value is read from the contract State, and every edit goes back as an Intent
 * through model.setIntent, so a field changes on screen only once the view model sends a new
 * state. The caller owns two mutable states shared with this item: imageState holds a newly picked
 * image, and categoryExpandedState is set when the category selector is tapped. The caller's
 * launcher performs the image pick.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.vm.EditCombinationContract
import cn.com.garmerio.psr_boss_assistant.vm.EditCombinationViewModel
import coil3.compose.AsyncImage

// The form card of the edit-combination screen: picture picker, name, price,
// category and status fields.
@Composable
private fun LazyItemScope.ImageAndFieldsItem(
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    state: EditCombinationContract.State,
    model: EditCombinationViewModel,
    imageState: MutableState<String?>,
    categoryExpandedState: MutableState<Boolean>
) {
    // A white card with rounded corners and 16dp padding, keeping a 16dp gap between the picture
    // box, the two name fields, the price and category row and the status selector.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(OkColor.white)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(OkColor.grayLight5)
                .clickable { launcher.launch("image/*") },
            contentAlignment = Alignment.Center
        ) {
            // A newly picked image takes precedence over the saved one
            val pickedImage = pickedImage(imageState) ?: state.image
            // A blank value, whether a blank pick or an empty saved image, shows the placeholder
            // icon and prompt instead of trying to load an image.
            if (pickedImage.isNotBlank()) {
                // Crop fills the fixed 180dp box and trims the edges of images whose aspect ratio
                // differs from it.
                AsyncImage(
                    model = pickedImage,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(
                        painter = painterResource(R.drawable.ic_picture),
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = OkColor.grayLight2
                    )
                    Text(
                        text = stringResource(R.string.select_image),
                        fontSize = 13.sp,
                        color = OkColor.grayNatural,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
            }
        }
        // Each keystroke becomes an intent. The text shown is always state.nameZh, so it changes
        // only after the view model applies the intent.
        EditDishTextField(
            state.nameZh,
            stringResource(R.string.name_chinese),
            onValueChanged = { model.setIntent(EditCombinationContract.Intent.ChangeNameZh(it)) }
        )
        EditDishTextField(
            state.nameUg,
            stringResource(R.string.name_uyghur),
            onValueChanged = { model.setIntent(EditCombinationContract.Intent.ChangeNameUg(it)) }
        )
        // Both children carry weight 1f, so price and category split the width equally. Top
        // alignment keeps them level when one is taller.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            EditDishTextField(
                state.price,
                stringResource(R.string.combo_price),
                modifier = Modifier.weight(1f),
                keyboardType = KeyboardType.Decimal,
                onValueChanged = { model.setIntent(EditCombinationContract.Intent.ChangePrice(it)) }
            )
            // Tapping only sets categoryExpandedState to true. Choosing a category is left to
            // whatever observes that state.
            CategorySelector(
                state.categories,
                state.categoryId,
                state.languageTag,
                { setCategoryExpanded(categoryExpandedState, true) },
                Modifier.weight(1f)
            )
        }
        // The selector's flag is state.status == 1, so any status other than 1 shows the same as
        // 0. The callbacks send SetStatus(0) for disable and SetStatus(1) for enable.
        TwoOptionSelector(
            stringResource(R.string.disable),
            stringResource(R.string.enable),
            state.status == 1,
            { model.setIntent(EditCombinationContract.Intent.SetStatus(0)) },
            { model.setIntent(EditCombinationContract.Intent.SetStatus(1)) },
        )
    }
}
