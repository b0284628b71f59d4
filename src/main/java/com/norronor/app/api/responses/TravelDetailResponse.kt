package com.norronor.app.api.responses

/**
 * A travel note's detail.
 */
class TravelDetailResponse
