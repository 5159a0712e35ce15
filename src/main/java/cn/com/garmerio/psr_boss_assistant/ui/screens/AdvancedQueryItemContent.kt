/*
 * Renders one rounded white card per list entry, showing a day's income and refund totals next to
 * their splits by WeChat Pay, cash and Alipay. The class holds the full list of DailySummary
 * values, and its invoke operator is called once per list index to look up that entry and lay it
 * out. The card is a date heading followed by four rows: income labels, income amounts, refund
 * labels and refund amounts. Every row gives its four cells equal weight, so each label sits
 * directly above its amount.
 */
package cn.com.garmerio.psr_boss_assistant.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_boss_assistant.R
import cn.com.garmerio.psr_boss_assistant.data.DailySummary
import cn.com.garmerio.psr_boss_assistant.ui.theme.OkColor
import cn.com.garmerio.psr_boss_assistant.ui.theme.dinFamily

/**
 * The list is fixed when the instance is built, and each call reads one entry of it by position.
 */
class AdvancedQueryItemContent(private val items: List<DailySummary>) {

    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        // The index must lie within items: an index equal to or past the list size, or a negative
        // one, throws IndexOutOfBoundsException here before anything is drawn.
        val dailySummary = items[i]

        // Modifier order matters here. The clip comes before the background, so the white fill
        // takes the 18dp rounded corners. The padding comes after the background, so it insets the
        // content inside the white card instead of adding a transparent margin around it.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(OkColor.white)
                .padding(horizontal = 18.dp, vertical = 16.dp)
        ) {
            // The date string is shown exactly as stored, with no parsing or reformatting.
            Text(
                text = dailySummary.date,
                color = OkColor.black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            // Every cell in this row has weight(1f), so the four columns each take a quarter of
            // the width. That leaves SpaceBetween no spare space to share out. The 12dp top
            // padding separates this block from the date.
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
            ) {
                // The column order here is total, WeChat Pay, cash, Alipay. The amount row below
                // must keep the same order, or figures will appear under the wrong labels.
                Text(
                    text = stringResource(id = R.string.income),
                    modifier = Modifier.weight(1f),
                    color = OkColor.grayLight1,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = stringResource(id = R.string.wechat_pay),
                    modifier = Modifier.weight(1f),
                    color = OkColor.grayLight1,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = stringResource(id = R.string.cash),
                    modifier = Modifier.weight(1f),
                    color = OkColor.grayLight1,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = stringResource(id = R.string.alipay),
                    modifier = Modifier.weight(1f),
                    color = OkColor.grayLight1,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }

            // The 6dp gap, half the 12dp gap above each label row, visually pairs these amounts
            // with the labels just above them.
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp)
            ) {
                // String concatenation turns the field into its string form and puts a yen sign in
                // front, so no grouping or fixed decimals are added here. For example, a value
                // whose string form is 12.5 shows as ¥12.5.
                Text(
                    text = "¥" + dailySummary.income,
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF4CAF50),
                    fontSize = 14.sp,
                    fontFamily = dinFamily,
                    textAlign = TextAlign.Center
                )
                // This cell stays under the WeChat Pay label because both are the second weighted
                // cell of their rows.
                Text(
                    text = "¥" + dailySummary.incomeWechat,
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF4CAF50),
                    fontSize = 14.sp,
                    fontFamily = dinFamily,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "¥" + dailySummary.incomeCash,
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF4CAF50),
                    fontSize = 14.sp,
                    fontFamily = dinFamily,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "¥" + dailySummary.incomeAlipay,
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF4CAF50),
                    fontSize = 14.sp,
                    fontFamily = dinFamily,
                    textAlign = TextAlign.Center
                )
            }

            // The refund section repeats the income layout. It reuses the same three payment
            // labels, and only the first label and the amount colour change.
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp)
            ) {
                Text(
                    text = stringResource(id = R.string.refund),
                    modifier = Modifier.weight(1f),
                    color = OkColor.grayLight1,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = stringResource(id = R.string.wechat_pay),
                    modifier = Modifier.weight(1f),
                    color = OkColor.grayLight1,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = stringResource(id = R.string.cash),
                    modifier = Modifier.weight(1f),
                    color = OkColor.grayLight1,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = stringResource(id = R.string.alipay),
                    modifier = Modifier.weight(1f),
                    color = OkColor.grayLight1,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }

            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp)
            ) {
                // Refunds are drawn in red and get the same yen prefix as income. No minus sign is
                // added, so any sign comes only from the stored value.
                Text(
                    text = "¥" + dailySummary.refund,
                    modifier = Modifier.weight(1f),
                    color = Color(0xFFF44336),
                    fontSize = 14.sp,
                    fontFamily = dinFamily,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "¥" + dailySummary.refundWechat,
                    modifier = Modifier.weight(1f),
                    color = Color(0xFFF44336),
                    fontSize = 14.sp,
                    fontFamily = dinFamily,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "¥" + dailySummary.refundCash,
                    modifier = Modifier.weight(1f),
                    color = Color(0xFFF44336),
                    fontSize = 14.sp,
                    fontFamily = dinFamily,
                    textAlign = TextAlign.Center
                )
                // The fourth column holds the Alipay refund, which lines up with the Alipay label
                // in the row above.
                Text(
                    text = "¥" + dailySummary.refundAlipay,
                    modifier = Modifier.weight(1f),
                    color = Color(0xFFF44336),
                    fontSize = 14.sp,
                    fontFamily = dinFamily,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
