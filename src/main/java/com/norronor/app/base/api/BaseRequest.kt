package com.norronor.app.base.api

/**
 * Base of the request bodies sent to the server.
 */
open class BaseRequest
