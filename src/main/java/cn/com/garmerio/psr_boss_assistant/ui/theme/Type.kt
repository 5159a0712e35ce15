/*
 * Builds two Material Typography sets that differ only in font family: alkatip and puhui share the
 * same sizes, line heights and weights for six roles. PsrBarTheme picks one of them by language
 * tag, so any size change must be made in both sets to keep layouts matching. Each family loads
 * one font resource at normal weight only.
 */
package cn.com.garmerio.psr_boss_assistant.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_boss_assistant.R

val alkatipFamily =
    FontFamily(
        Font(R.font.alkatip, FontWeight.Normal),
    )

val puhuiFamily =
    FontFamily(
        Font(R.font.ali_puhui, FontWeight.Normal),
    )

val dinFamily =
    FontFamily(
        Font(R.font.din, FontWeight.Normal),
    )

/**
 * headlineSmall and titleLarge get the same 20sp size and 28sp line height, so the two roles
 * render alike.
 */
private val alkatipHeadlineSmall =
    TextStyle(
        fontFamily = alkatipFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 20.sp,
        lineHeight = 28.sp,
    )

private val alkatipTitleLarge =
    TextStyle(
        fontFamily = alkatipFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 20.sp,
        lineHeight = 28.sp,
    )

private val alkatipTitleMedium =
    TextStyle(
        fontFamily = alkatipFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
    )

/**
 * bodyLarge is the only role with letter spacing set, adding 0.5sp between characters.
 */
private val alkatipBodyLarge =
    TextStyle(
        fontFamily = alkatipFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.5.sp,
    )

private val alkatipBodyMedium =
    TextStyle(
        fontFamily = alkatipFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        lineHeight = 20.sp,
    )

private val alkatipLabelLarge =
    TextStyle(
        fontFamily = alkatipFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        lineHeight = 20.sp,
    )

/**
 * Roles not passed here, such as displayLarge or labelSmall, keep the Typography defaults and so
 * do not use the alkatip font.
 */
val alkatipTypography =
    Typography(
        headlineSmall = alkatipHeadlineSmall,
        titleLarge = alkatipTitleLarge,
        titleMedium = alkatipTitleMedium,
        bodyLarge = alkatipBodyLarge,
        bodyMedium = alkatipBodyMedium,
        labelLarge = alkatipLabelLarge,
    )

/**
 * Matches alkatipHeadlineSmall except for the font family; each puhui style tracks the alkatip
 * style for the same role.
 */
private val puhuiHeadlineSmall =
    TextStyle(
        fontFamily = puhuiFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 20.sp,
        lineHeight = 28.sp,
    )

private val puhuiTitleLarge =
    TextStyle(
        fontFamily = puhuiFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 20.sp,
        lineHeight = 28.sp,
    )

private val puhuiTitleMedium =
    TextStyle(
        fontFamily = puhuiFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
    )

private val puhuiBodyLarge =
    TextStyle(
        fontFamily = puhuiFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.5.sp,
    )

private val puhuiBodyMedium =
    TextStyle(
        fontFamily = puhuiFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        lineHeight = 20.sp,
    )

private val puhuiLabelLarge =
    TextStyle(
        fontFamily = puhuiFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        lineHeight = 20.sp,
    )

/**
 * Used for every language tag except "ug". Its unset roles also fall back to the Typography
 * defaults.
 */
val puhuiTypography =
    Typography(
        headlineSmall = puhuiHeadlineSmall,
        titleLarge = puhuiTitleLarge,
        titleMedium = puhuiTitleMedium,
        bodyLarge = puhuiBodyLarge,
        bodyMedium = puhuiBodyMedium,
        labelLarge = puhuiLabelLarge,
    )
