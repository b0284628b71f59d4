package com.norronor.app.api.responses

/**
 * A reason offered for a tip-off.
 */
class ReportReason
