package com.norronor.app.api.responses

/** What OCR read from a driving licence's back. */
data class VehicleLicenseBack(val plateNumber: String?)
