/*
 * Holds one listed goods item, keeping only its nullable type.
 */
package com.norronor.category.api.responses

/**
 * A goods item in a list.
 */
class Goods {
    var type: String? = null
}
