/*
 * Pairs ascending and descending price order with their lowercase codes.
 */
package com.norronor.category.model.enums

/** The price order of a goods list. */
enum class GoodsPriceSortEnum(val type: String) {
    Asc("asc"), Desc("desc")
}
