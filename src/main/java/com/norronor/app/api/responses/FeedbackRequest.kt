package com.norronor.app.api.responses

import com.norronor.app.base.api.BaseRequest

/**
 * Feedback text sent by the user.
 */
data class FeedbackRequest(
    val content: String
) : BaseRequest()
