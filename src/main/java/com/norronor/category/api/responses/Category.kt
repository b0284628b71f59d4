package com.norronor.category.api.responses

/** A goods category with its sub-categories. */
data class Category(val id: String?, val name: String?, val children: List<Category>?)
