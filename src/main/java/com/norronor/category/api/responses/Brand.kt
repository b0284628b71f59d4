package com.norronor.category.api.responses

/** A goods brand. */
data class Brand(val brandCode: String?, val brandName: String?)
