package com.norronor.app.api.responses

/** A dealer: its name and address. */
data class Distributor(val id: String, val name: String?, val address: String?)
