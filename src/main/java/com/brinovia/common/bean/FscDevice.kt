package com.brinovia.common.bean

/**
 * A device seen by a scan.
 */
class FscDevice(val address: String, val name: String?)
