package com.norronor.app.api.responses

/** What OCR read from a driving licence's front. */
data class VehicleLicenseFace(val model: String?, val vinCode: String?, val engineNumber: String?)
