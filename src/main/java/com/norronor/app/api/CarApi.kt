/*
 * Declares Retrofit suspend endpoints for the user's vehicles: a paged list, adding a vehicle, a
 * multipart file upload, OCR of licence and invoice images, and a dealer search. Each endpoint
 * answers with the server's InfoResult. The OCR calls name their image by a url query parameter.
 */
package com.norronor.app.api

import com.norronor.app.api.responses.Distributor
import com.norronor.app.api.responses.OcrInvoice
import com.norronor.app.api.responses.VehicleLicenseBack
import com.norronor.app.api.responses.VehicleLicenseFace
import com.norronor.app.api.responses.VehicleRecord
import com.norronor.app.base.api.PageResponse
import com.norronor.app.base.framework.InfoResult
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/** The user's vehicles: the list, adding one, and the photos (upload, licence and invoice OCR) adding takes; the dealers. */
interface CarApi {
    /**
     * current is the page number and size the page length; the answer wraps one page in
     * PageResponse.
     */
    @GET("api/vehicle/page")
    suspend fun vehicleMoreList(@Query("current") current: Int, @Query("size") size: Int): InfoResult<PageResponse<VehicleRecord>>

    /**
     * Sent as a flat JSON object of string fields; Gson's default leaves out entries whose value
     * is null.
     */
    @POST("api/vehicle/add")
    suspend fun vehicleAdd(@Body body: Map<String, String?>): InfoResult<Any>

    /**
     * A multipart POST whose single part, file, carries the upload.
     */
    @Multipart
    @POST("api/file/upload")
    suspend fun upload(@Part file: MultipartBody.Part): InfoResult<String>

    @GET("api/ocr/vehicle-license-face")
    suspend fun ocrVehicleLicenseFace(@Query("url") url: String): InfoResult<VehicleLicenseFace>

    @GET("api/ocr/vehicle-license-back")
    suspend fun ocrVehicleLicenseBack(@Query("url") url: String): InfoResult<VehicleLicenseBack>

    @GET("api/ocr/invoice")
    suspend fun ocrInvoice(@Query("url") url: String): InfoResult<OcrInvoice>

    /**
     * type and keyword are non-null, so both are always sent.
     */
    @GET("api/distributor/list")
    suspend fun distributorList(@Query("type") type: String, @Query("keyword") keyword: String): InfoResult<List<Distributor>>
}
