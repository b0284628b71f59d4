package com.brinovia.ota.error

/**
 * The receiver cancelled the XMODEM transfer.
 */
class SendingCanceledException : Exception()
