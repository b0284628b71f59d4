package com.norronor.app.api.responses

import androidx.annotation.DrawableRes

/** A tile of the home module grid: the HomeModuleEnum key, its label and icon. */
data class HomeModuleInfo(val code: String, val name: String, @DrawableRes val icon: Int)
