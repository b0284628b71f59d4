package com.norronor.app.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * Body of a travel note that is published or edited.
 */
class ShortTextRequest : BaseRequest()
