/*
 * Builds a creation request by copying a FoodCategory's two names and sort value unchanged.
 */
package cn.com.garmerio.psr_boss_assistant.data

fun FoodCategory.toCreateRequest(): CreateFoodCategoryRequest = CreateFoodCategoryRequest(
    name_zh = name_zh,
    name_ug = name_ug,
    sort = sort,
)
