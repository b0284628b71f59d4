package com.norronor.app.base.util

import android.view.View

/** True while the view is VISIBLE (its own flag, whatever its parents show). */
fun View.isVisible(): Boolean = visibility == View.VISIBLE
