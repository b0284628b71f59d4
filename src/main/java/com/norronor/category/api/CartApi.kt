package com.norronor.category.api

/** The mall's cart endpoints (GoodsModel creates it; no calls yet). */
interface CartApi
