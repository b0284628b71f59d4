package com.norronor.app.api.responses

/** What invoice OCR read. */
data class OcrInvoice(val preTaxAmount: String?, val purchaserName: String?, val invoiceDate: String?)
