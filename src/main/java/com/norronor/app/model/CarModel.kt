/*
 * Lists the user's vehicles, adds a vehicle, uploads a photo, reads both licence sides and an
 * invoice by OCR, and lists dealers. Each request is handed to AppModel.launch with a private
 * MutableLiveData, and screens observe the read-only LiveData beside it. The OCR calls take a url,
 * such as the one uploadLiveData carries after an upload.
 */
package com.norronor.app.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norronor.app.api.CarApi
import com.norronor.app.api.responses.Distributor
import com.norronor.app.api.responses.OcrInvoice
import com.norronor.app.api.responses.VehicleLicenseBack
import com.norronor.app.api.responses.VehicleLicenseFace
import com.norronor.app.api.responses.VehicleRecord
import com.norronor.app.base.api.AppModel
import com.norronor.app.base.api.PageResponse
import com.norronor.app.base.framework.InfoResult
import com.norronor.app.model.observable.VehicleAddLiveData
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/** The user's vehicles, and adding one from its photos. */
class CarModel : AppModel() {
    /**
     * Built on first use, so the API object exists only once a request is made.
     */
    private val carApi by lazy { create(CarApi::class.java) }

    private val _vehicleListLiveData = MutableLiveData<InfoResult<PageResponse<VehicleRecord>>>()
    val vehicleListLiveData: LiveData<InfoResult<PageResponse<VehicleRecord>>> = _vehicleListLiveData
    fun vehicleMoreList() {
        // Sends the fixed arguments 1 and 100 on every call.
        launch(_vehicleListLiveData) { carApi.vehicleMoreList(1, 100) }
    }

    private val _vehicleAddLiveData = MutableLiveData<InfoResult<Any>>()
    val vehicleAddLiveData: LiveData<InfoResult<Any>> = _vehicleAddLiveData
    fun vehicleAdd(body: Map<String, String?>) {
        launch(_vehicleAddLiveData) {
            // also returns the response unchanged for launch. The app-wide VehicleAddLiveData gets
            // true only on success, so observers elsewhere learn of the new vehicle.
            carApi.vehicleAdd(body).also { if (it.isSuccess()) VehicleAddLiveData.postValue(true) }
        }
    }

    /** The uploaded photo's url. */
    private val _uploadLiveData = MutableLiveData<InfoResult<String>>()
    val uploadLiveData: LiveData<InfoResult<String>> = _uploadLiveData
    fun upload(file: File) {
        val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/*".toMediaType()))
        launch(_uploadLiveData) { carApi.upload(part) }
    }

    private val _licenseFaceLiveData = MutableLiveData<InfoResult<VehicleLicenseFace>>()
    val licenseFaceLiveData: LiveData<InfoResult<VehicleLicenseFace>> = _licenseFaceLiveData
    fun ocrVehicleLicenseFace(url: String) {
        launch(_licenseFaceLiveData) { carApi.ocrVehicleLicenseFace(url) }
    }

    private val _licenseBackLiveData = MutableLiveData<InfoResult<VehicleLicenseBack>>()
    val licenseBackLiveData: LiveData<InfoResult<VehicleLicenseBack>> = _licenseBackLiveData
    fun ocrVehicleLicenseBack(url: String) {
        launch(_licenseBackLiveData) { carApi.ocrVehicleLicenseBack(url) }
    }

    private val _invoiceLiveData = MutableLiveData<InfoResult<OcrInvoice>>()
    val invoiceLiveData: LiveData<InfoResult<OcrInvoice>> = _invoiceLiveData
    fun ocrInvoice(url: String) {
        launch(_invoiceLiveData) { carApi.ocrInvoice(url) }
    }

    /** The dealers of a kind whose name or address holds the keyword. */
    private val _distributorListLiveData = MutableLiveData<InfoResult<List<Distributor>>>()
    val distributorListLiveData: LiveData<InfoResult<List<Distributor>>> = _distributorListLiveData
    fun distributorList(type: String, keyword: String) {
        // Both arguments reach the server unchanged.
        launch(_distributorListLiveData) { carApi.distributorList(type, keyword) }
    }
}
