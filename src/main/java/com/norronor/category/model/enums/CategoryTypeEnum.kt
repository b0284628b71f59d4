/*
 * Pairs each mall kind with its lowercase state code string.
 */
package com.norronor.category.model.enums

/** The mall a goods query is for, by its state code. */
enum class CategoryTypeEnum(val state: String) {
    Mall("mall"), Integral("integral")
}
