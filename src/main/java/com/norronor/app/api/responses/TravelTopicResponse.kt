package com.norronor.app.api.responses

/**
 * A travel note topic.
 */
class TravelTopicResponse
