package com.norronor.app.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * Body of a comment posted on an activity.
 */
class CommentRequestBody : BaseRequest()
