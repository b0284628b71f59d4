package com.norronor.app.api.responses

/**
 * An activity in a list.
 */
class ActionItemResponse
