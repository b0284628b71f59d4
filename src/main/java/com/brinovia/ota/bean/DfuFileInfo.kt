package com.brinovia.ota.bean

/**
 * What a firmware file says about itself: the module type it is for, and the lowest module version
 * it upgrades.
 */
class DfuFileInfo(val type_model: Int, val versionStart: Int)
