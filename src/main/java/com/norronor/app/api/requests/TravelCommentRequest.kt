package com.norronor.app.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * Body of a comment on a travel note.
 */
class TravelCommentRequest : BaseRequest()
