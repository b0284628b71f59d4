package com.norronor.app.api.responses

/**
 * An activity's detail.
 */
class ActionDetailResponse
