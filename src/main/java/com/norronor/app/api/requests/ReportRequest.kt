package com.norronor.app.api.requests

import com.norronor.app.base.api.BaseRequest

/**
 * Body of a tip-off (report) on a travel note.
 */
class ReportRequest : BaseRequest()
