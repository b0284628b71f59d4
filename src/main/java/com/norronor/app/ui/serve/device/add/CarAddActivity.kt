/*
 * Drives the add-vehicle form. A request code ties each photo slot to its camera launch, its
 * activity result, its upload and the OCR call that follows. Control runs from a tap to the camera
 * or scanner, then onActivityResult, the upload, the upload observer and finally the matching OCR
 * observer, which fills the form. CarModel's LiveData streams carry every server reply back, and
 * submit sends the whole form as one map. Only one upload is followed at a time, through
 * uploadingRequestCode.
 */
package com.norronor.app.ui.serve.device.add

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.motuofans.app.R
import com.norronor.app.base.framework.BaseActivity
import com.norronor.app.model.CarModel
import com.norronor.app.model.enums.ScanTypeEnum
import com.norronor.app.ui.serve.scan.QrCodeActivity
import library.common.framework.logic.ViewModelProviders
import java.io.File

/**
 * Adding a vehicle: a photo (tap a slot; a long tap previews it) of the driving licence's front and
 * back and of the invoice is uploaded and read by OCR into the form; a device code is scanned
 * (shown when started with a product code); submit adds the vehicle (VehicleAddLiveData) and
 * closes.
 */
class CarAddActivity : BaseActivity<CarAddDelegate>() {
    /**
     * Scoped to this activity, so every observer below watches the same model.
     */
    private val carModel: CarModel by lazy { ViewModelProviders.of(this, CarModel::class.java) }

    /** The slot (its request code) whose photo is being uploaded. */
    private var uploadingRequestCode = 0

    override fun getDelegateClass() = CarAddDelegate::class.java

    override fun onCreate() {
        // Each slot's request code is the key that comes back in onActivityResult and picks which
        // image and OCR call the photo belongs to.
        mapOf(viewDelegate.VEHICLE_LICENCE_FACE_REQUEST_CODE to R.id.ivDriverFront,
            viewDelegate.VEHICLE_LICENCE_BACK_REQUEST_CODE to R.id.ivDriverOther,
            viewDelegate.INVOICE_REQUEST_CODE to R.id.ivInvoice).forEach { (code, id) ->
            viewDelegate.setOnClickListener({ viewDelegate.startCamera(code) }, id)
            // Returning true consumes the long press, so the tap's camera launch does not fire as
            // well.
            findViewById<View>(id).setOnLongClickListener { viewDelegate.previewPhoto(code); true }
        }
        viewDelegate.setOnClickListener({
            // The scanner's reply comes back under this request code with the value in the "code"
            // extra.
            QrCodeActivity.start(this, viewDelegate.SCAN_DEVICE_CODE_REQUEST_CODE, ScanTypeEnum.ScanDeviceCode)
        }, R.id.ivScan)
        viewDelegate.setOnClickListener({ submit() }, R.id.btnSubmit)
        observe(carModel.uploadLiveData) {
            // The progress indicator is hidden before anything else, so it closes on failure as
            // well.
            viewDelegate.hideProgress()
            viewDelegate.setPhotoUrlByRequestCode(uploadingRequestCode, it.data)
            val url = it.data
            if (!it.isSuccess || url == null) {
                viewDelegate.showToast(it.msg)
                return@observe
            }
            // The slot recorded at upload time picks the OCR call. A licence-face upload goes to
            // ocrVehicleLicenseFace, and any code other than the two licence codes goes to the
            // invoice.
            when (uploadingRequestCode) {
                viewDelegate.VEHICLE_LICENCE_FACE_REQUEST_CODE -> carModel.ocrVehicleLicenseFace(url)
                viewDelegate.VEHICLE_LICENCE_BACK_REQUEST_CODE -> carModel.ocrVehicleLicenseBack(url)
                else -> carModel.ocrInvoice(url)
            }
        }
        observe(carModel.licenseFaceLiveData) {
            if (it.isSuccess) viewDelegate.setVehicleLicenseFaceInfo(it.data) else viewDelegate.showToast(it.msg)
        }
        observe(carModel.licenseBackLiveData) {
            if (it.isSuccess) viewDelegate.setVehicleLicenseBackInfo(it.data) else viewDelegate.showToast(it.msg)
        }
        observe(carModel.invoiceLiveData) {
            if (it.isSuccess) viewDelegate.setInvoiceInfo(it.data) else viewDelegate.showToast(it.msg)
        }
        // On success the screen shows a toast and closes itself; on failure it stays open with the
        // form intact.
        observe(carModel.vehicleAddLiveData) {
            if (it.isSuccess) {
                viewDelegate.showToast(getString(R.string.serve_car_add_success))
                finish()
            } else {
                viewDelegate.showToast(it.msg)
            }
        }
    }

    private fun submit() {
        val binding = viewDelegate.viewBinding
        // Fields are sent exactly as typed, so an empty field becomes an empty string. The product
        // code, the device code and the photo URLs go as they are held, which can be null.
        carModel.vehicleAdd(mapOf(
            "productCode" to intent.getStringExtra("productCode"),
            "deviceCode" to viewDelegate.getDeviceCode(),
            "brand" to binding.etBrand.text.toString(),
            "model" to binding.etModel.text.toString(),
            "owner" to binding.etCarOwner.text.toString(),
            "vinCode" to binding.etVinCode.text.toString(),
            "engineNumber" to binding.etEngineNumber.text.toString(),
            "preTaxAmount" to binding.etPreTaxAmount.text.toString(),
            "purchaserName" to binding.etPurchaserName.text.toString(),
            "invoiceDate" to binding.etInvoiceDate.text.toString(),
            "licenseFaceUrl" to viewDelegate.vehicleLicenceFaceUrl,
            "licenseBackUrl" to viewDelegate.vehicleLicenceBackUrl,
            "invoiceUrl" to viewDelegate.invoiceUrl
        ))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or one without data is ignored.
        if (resultCode != Activity.RESULT_OK || data == null) return
        // The scan result is handled and returned before the photo path, since it carries no URI.
        if (requestCode == viewDelegate.SCAN_DEVICE_CODE_REQUEST_CODE) {
            viewDelegate.setDeviceCode(data.getStringExtra("code"))
            return
        }
        // Without a URI the result is dropped.
        val uri = data.data ?: return
        viewDelegate.setPhotoUriByRequestCode(requestCode, uri)
        // the picked photo, copied to a file to upload
        val file = File(cacheDir, "car_add_$requestCode.jpg")
        // Both streams are closed through use even if the copy throws. Each slot writes to its own
        // file name, so a new pick overwrites only that slot's file.
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        // The code must be set before the upload starts, because the upload observer reads it to
        // route the reply. A newer pick replaces it.
        uploadingRequestCode = requestCode
        viewDelegate.showProgress(null)
        carModel.upload(file)
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, productCode: String? = null) {
            context.startActivity(Intent(context, CarAddActivity::class.java).putExtra("productCode", productCode))
        }
    }
}
