package com.norronor.app.api.responses

/**
 * A travel note in a list.
 */
class TravelListResponse
