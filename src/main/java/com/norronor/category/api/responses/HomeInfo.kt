package com.norronor.category.api.responses

/** The mall's home page. */
class HomeInfo
