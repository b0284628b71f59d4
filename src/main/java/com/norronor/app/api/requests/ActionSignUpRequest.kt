package com.norronor.app.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * Body of an activity sign-up.
 */
class ActionSignUpRequest : BaseRequest()
