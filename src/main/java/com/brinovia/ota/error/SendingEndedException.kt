package com.brinovia.ota.error

/**
 * The receiver acknowledged the end of the XMODEM transfer.
 */
class SendingEndedException : Exception()
