/*
 * Drives an add-vehicle form: it binds the car_add_activity layout, launches a photo picker for
 * three document slots (licence face, licence back, invoice), and writes picked photos, uploaded
 * URLs and OCR results back into the form. Integer request codes tie the flow together, because
 * the code given to startCamera also selects the slot that setPhotoUriByRequestCode,
 * setPhotoUrlByRequestCode and previewPhoto act on. Uploaded URLs and OCR objects are kept in
 * public fields for the host to read. Every view access goes through the lazy viewBinding, so the
 * content layout must be inflated before any method here runs.
 */
package com.norronor.app.ui.serve.device.add

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.motuofans.app.R
import com.yummo.app.databinding.CarAddActivityBinding
import com.norronor.app.api.responses.OcrInvoice
import com.norronor.app.api.responses.VehicleLicenseBack
import com.norronor.app.api.responses.VehicleLicenseFace
import com.norronor.app.base.framework.CommonTitleBarDelegate
import com.norronor.app.base.util.ImageUtils
import com.norronor.app.base.util.StringUtil
import com.norronor.app.glide.GlideEngine

import com.bumptech.glide.Glide
import lib.album.core.setting.AlbumSettings
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.Builder.AlbumBuilder
import lib.preview.viewer.ImagePreviewer

import library.common.framework.ui.widget.RoundImageView

class CarAddDelegate : CommonTitleBarDelegate() {
    // 首次访问时通过反射绑定内容视图，并缓存到 viewBindingObj
    val viewBinding: CarAddActivityBinding by lazy {
        // A binding already cached in viewBindingObj is reused, so bind is called reflectively at
        // most once.
        var binding = viewBindingObj as CarAddActivityBinding?
        if (binding == null) {
            // Binds the first child of content, so the layout from getContentLayoutId must already
            // be in content when viewBinding is first read.
            binding = CarAddActivityBinding::class.java.getMethod("bind", View::class.java)
                .invoke(null, content.getChildAt(0)) as CarAddActivityBinding
            viewBindingObj = binding
        }
        binding
    }
    override fun getContentLayoutId(): Int {
        return R.layout.car_add_activity
    }

    override fun initWidget(intent: Intent) {
        super.initWidget(intent)
        setTitle(R.string.serve_car_add)
        // VIN and engine number are read-only here and get their text only from
        // setVehicleLicenseFaceInfo.
        viewBinding.etVinCode.isEnabled = false
        viewBinding.etEngineNumber.isEnabled = false
        // The device-code row is shown only when the productCode extra is present and non-empty,
        // because TextUtils.isEmpty is true for both null and an empty string.
        setDeviceCodeViewVisible(!TextUtils.isEmpty(intent.getStringExtra("productCode")))
    }

    // 行驶证正面相机
    val VEHICLE_LICENCE_FACE_REQUEST_CODE = 1
    // 行驶证反面相机
    val VEHICLE_LICENCE_BACK_REQUEST_CODE = 2
    // 发票相机
    val INVOICE_REQUEST_CODE = 3
    // 扫描设备二维码
    val SCAN_DEVICE_CODE_REQUEST_CODE = 4

    /**
     * The picker result comes back with this requestCode, and the same codes pick the slot in the
     * set and preview methods below.
     */
    fun startCamera(requestCode: Int) {
        val builder: AlbumBuilder = EasyPhotos.createAlbum(activity, true, false, GlideEngine.getInstance())
        // The authority resolves to "com.motuofans.app.android7.fileprovider". These static
        // options are assigned before builder.start starts, so they apply to this launch.
        AlbumSettings.fileProviderAuthority = String.format("%s.android7.fileprovider", "com.motuofans.app")
        // 相册选项
        AlbumSettings.isCompress= false
        AlbumSettings.isGif= false
        AlbumSettings.timeStamp= 0
        builder.start(requestCode)
    }

    /**
     * Upload URL per slot; null or empty means that slot has nothing uploaded.
     */
    var vehicleLicenceFaceUrl: String? = null
    var vehicleLicenceBackUrl: String? = null
    var invoiceUrl: String? = null

    /**
     * Last non-null OCR results, kept for the host to read; the form fields show only part of
     * them.
     */
    var ocrInvoice: OcrInvoice? = null
    var vehicleLicenseBack: VehicleLicenseBack? = null
    var vehicleLicenseFace: VehicleLicenseFace? = null


    /**
     * Shows the picked local image in the matching slot at once; any other code, including
     * SCAN_DEVICE_CODE_REQUEST_CODE, is ignored.
     */
    fun setPhotoUriByRequestCode(requestCode: Int, uri: Uri) {
        if (requestCode == VEHICLE_LICENCE_FACE_REQUEST_CODE) {
            ImageUtils.displayUri(activity, uri, viewBinding.ivDriverFront)
        } else if (requestCode == VEHICLE_LICENCE_BACK_REQUEST_CODE) {
            ImageUtils.displayUri(activity, uri, viewBinding.ivDriverOther)
        } else if (requestCode == INVOICE_REQUEST_CODE) {
            ImageUtils.displayUri(activity, uri, viewBinding.ivInvoice)
        }
    }

    /**
     * A non-empty URL shows the slot's uploaded marker and leaves its image as it is. A null or
     * empty URL puts the upload placeholder back and hides the marker: for example, (2, null)
     * clears vehicleLicenceBackUrl, resets ivDriverOther and hides llDriverOtherUploaded.
     */
    fun setPhotoUrlByRequestCode(requestCode: Int, url: String?) {
        if (requestCode == VEHICLE_LICENCE_FACE_REQUEST_CODE) {
            vehicleLicenceFaceUrl = url
            if (TextUtils.isEmpty(vehicleLicenceFaceUrl)) {
                viewBinding.ivDriverFront.setImageResource(R.drawable.icon_photo_upload)
            }
            viewBinding.llDriverFrontUploaded.visibility = if (TextUtils.isEmpty(url)) View.GONE else View.VISIBLE
        } else if (requestCode == VEHICLE_LICENCE_BACK_REQUEST_CODE) {
            vehicleLicenceBackUrl = url
            if (TextUtils.isEmpty(vehicleLicenceBackUrl)) {
                viewBinding.ivDriverOther.setImageResource(R.drawable.icon_photo_upload)
            }
            viewBinding.llDriverOtherUploaded.visibility = if (TextUtils.isEmpty(url)) View.GONE else View.VISIBLE
        } else if (requestCode == INVOICE_REQUEST_CODE) {
            invoiceUrl = url
            if (TextUtils.isEmpty(invoiceUrl)) {
                viewBinding.ivInvoice.setImageResource(R.drawable.icon_photo_upload)
            }
            viewBinding.llInvoiceUploaded.visibility = if (TextUtils.isEmpty(url)) View.GONE else View.VISIBLE
        }
    }

    /**
     * An unknown code returns without opening the viewer. A slot with a null URL still opens the
     * viewer, with previewUrl left at its initial value.
     */
    fun previewPhoto(requestCode: Int) {
        var previewUrl = ""
        var previewImageView: RoundImageView? = null
        if (requestCode == VEHICLE_LICENCE_FACE_REQUEST_CODE) {
            if (vehicleLicenceFaceUrl != null) {
                previewUrl = vehicleLicenceFaceUrl!!
            }
            previewImageView = viewBinding.ivDriverFront
        } else if (requestCode == VEHICLE_LICENCE_BACK_REQUEST_CODE) {
            if (vehicleLicenceBackUrl != null) {
                previewUrl = vehicleLicenceBackUrl!!
            }
            previewImageView = viewBinding.ivDriverOther
        } else if (requestCode == INVOICE_REQUEST_CODE) {
            if (invoiceUrl != null) {
                previewUrl = invoiceUrl!!
            }
            previewImageView = viewBinding.ivInvoice
        } else {
            return
        }
        previewPhoto(previewUrl, previewImageView)
    }

    /**
     * ImagePreviewer.INSTANCE is shared, so the image, source view and loader set here replace
     * those of any earlier call. The cast requires the host activity to be an AppCompatActivity.
     */
    private fun previewPhoto(previewUrl: String, previewImageView: ImageView?) {
        val imageViewer = ImagePreviewer.INSTANCE
        imageViewer.setImage(previewUrl, previewImageView)
        imageViewer.setImageLoader(object : ImagePreviewer.ImageLoader {
            override fun load(iv: ImageView, url: String) {
                Glide.with(iv.context).asBitmap().load(url).into(iv)
            }
        })
        imageViewer.start(activity as AppCompatActivity)
    }

    /**
     * A null invoice is ignored, so the earlier ocrInvoice and the field text are kept.
     */
    fun setInvoiceInfo(invoice: OcrInvoice?) {
        if (invoice != null) {
            ocrInvoice = invoice
            viewBinding.etPreTaxAmount.setText(StringUtil.emptyOrDefault(invoice.preTaxAmount))
            viewBinding.etPurchaserName.setText(StringUtil.emptyOrDefault(invoice.purchaserName))
            viewBinding.etInvoiceDate.setText(StringUtil.emptyOrDefault(invoice.invoiceDate))
        }
    }

    /**
     * Unlike the face and invoice setters, this stores null too and fills no fields.
     */
    fun setVehicleLicenseBackInfo(license: VehicleLicenseBack?) {
        vehicleLicenseBack = license
    }

    fun setVehicleLicenseFaceInfo(license: VehicleLicenseFace?) {
        if (license != null) {
            vehicleLicenseFace = license
            // Brand and owner are cleared rather than filled from the licence, so values from an
            // earlier scan don't remain.
            viewBinding.etBrand.setText("")
            viewBinding.etModel.setText(StringUtil.emptyOrDefault(license.model))
            viewBinding.etCarOwner.setText("")
            viewBinding.etVinCode.setText(StringUtil.emptyOrDefault(license.vinCode))
            viewBinding.etEngineNumber.setText(StringUtil.emptyOrDefault(license.engineNumber))
        }
    }

    private fun setDeviceCodeViewVisible(visible: Boolean) {
        viewBinding.deviceCodeLayout.visibility = if (visible) View.VISIBLE else View.GONE
        viewBinding.deviceCodeLabel.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setDeviceCode(sn: String?) {
        viewBinding.etDeviceCode.setText(sn)
    }

    /**
     * Returns whatever the field holds at the moment of the call, including any user edits,
     * without trimming.
     */
    fun getDeviceCode(): String {
        return viewBinding.etDeviceCode.text.toString()
    }
}
