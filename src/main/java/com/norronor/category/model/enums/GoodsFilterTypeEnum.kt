/*
 * Pairs each goods list filter with its lowercase code string.
 */
package com.norronor.category.model.enums

/** The goods list filter, by its type code. */
enum class GoodsFilterTypeEnum(val type: String) {
    All("all"), Sales("sales"), Price("price")
}
