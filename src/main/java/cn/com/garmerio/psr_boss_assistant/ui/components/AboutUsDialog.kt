/*
 * Shows the "about us" dialog: the company logo and name, then the version, contact phone and
 * website or address as labelled lines, the description, and one button that closes it. Like
 * SimpleDialog it keeps the caller's layout direction, and it stays on screen for as long as the
 * caller composes it, so onDismiss must stop showing it.
 */
package cn.com.garmerio.psr_boss_assistant.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor

/**
 * 关于我们对话框
 * @param companyName 公司名称
 * @param versionName 版本号
 * @param contactPhone 联系电话
 * @param websiteOrAddress 网址或地址
 * @param description 公司介绍
 * @param onDismiss 关闭对话框（【知道了】键与点击外部）
 */
@Composable
fun AboutUsDialog(
    companyName: String,
    versionName: String,
    contactPhone: String,
    websiteOrAddress: String,
    description: String,
    onDismiss: () -> Unit
) {
    BasicAlertDialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .width(400.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(OkColor.white)
                .padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = stringResource(R.string.about_us), color = OkColor.carrot, fontSize = 22.sp)
            Image(
                painterResource(R.drawable.big_logo),
                contentDescription = stringResource(R.string.company_logo),
                modifier = Modifier
                    .padding(top = 16.dp)
                    .size(72.dp)
            )
            Text(
                text = companyName,
                modifier = Modifier.padding(top = 10.dp),
                color = OkColor.black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )
            AboutUsLine(stringResource(R.string.version_number), versionName)
            AboutUsLine(stringResource(R.string.contact_phone), contactPhone)
            AboutUsLine(stringResource(R.string.website_or_address), websiteOrAddress)
            Text(
                text = description,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 14.dp),
                color = OkColor.grayDark3,
                fontSize = 14.sp
            )
            Text(
                text = stringResource(R.string.got_it),
                modifier = Modifier
                    .padding(top = 20.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(OkColor.gradientPrimary)
                    .clickable { onDismiss() }
                    .padding(horizontal = 24.dp, vertical = 8.dp),
                color = OkColor.white,
                fontSize = 16.sp
            )
        }
    }
}

/**
 * One "label  value" line; the value takes the rest of the width and wraps when long.
 */
@Composable
private fun AboutUsLine(label: String, value: String) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(text = label, color = OkColor.grayNatural, fontSize = 14.sp)
        Text(text = value, modifier = Modifier.weight(1f), color = OkColor.grayDark3, fontSize = 14.sp)
    }
}
