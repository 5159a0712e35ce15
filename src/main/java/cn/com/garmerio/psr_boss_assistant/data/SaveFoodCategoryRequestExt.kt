/*
 * Copies a FoodCategory field-for-field into a SaveFoodCategoryRequest.
 */
package cn.com.garmerio.psr_boss_assistant.data

fun FoodCategory.toSaveRequest(): SaveFoodCategoryRequest {
    return SaveFoodCategoryRequest(
        id = this.id,
        name_zh = this.name_zh,
        name_ug = this.name_ug,
        sort = this.sort
    )
}
