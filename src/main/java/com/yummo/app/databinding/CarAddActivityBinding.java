/*
 * Holds direct references to the seventeen views of the vehicle form layout: text inputs, three
 * image slots with a marker view each, and the device-code row. bind is the only factory here. It
 * takes an already inflated root, finds each view by id and fails on the first one missing, so
 * every field is non-null once an instance exists. Callers then read fields instead of calling
 * findViewById again.
 */
package com.yummo.app.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.motuofans.app.R;
import library.common.framework.ui.widget.RoundImageView;

/** Binding for car_add_activity.xml (CarAddDelegate). */
public final class CarAddActivityBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final EditText etVinCode;

  @NonNull
  public final EditText etEngineNumber;

  /**
   * The three image slots are typed RoundImageView. A view of another class at these ids makes
   * bind throw ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final RoundImageView ivDriverFront;

  @NonNull
  public final RoundImageView ivDriverOther;

  @NonNull
  public final RoundImageView ivInvoice;

  /**
   * The three marker views are plain Views, so only View members such as visibility are available
   * without a cast.
   */
  @NonNull
  public final View llDriverFrontUploaded;

  @NonNull
  public final View llDriverOtherUploaded;

  @NonNull
  public final View llInvoiceUploaded;

  @NonNull
  public final EditText etPreTaxAmount;

  @NonNull
  public final EditText etPurchaserName;

  @NonNull
  public final EditText etInvoiceDate;

  @NonNull
  public final EditText etBrand;

  @NonNull
  public final EditText etModel;

  @NonNull
  public final EditText etCarOwner;

  /**
   * Both device-code views are plain Views as well. etDeviceCode below is the only one of the
   * three that takes text input.
   */
  @NonNull
  public final View deviceCodeLayout;

  @NonNull
  public final View deviceCodeLabel;

  @NonNull
  public final EditText etDeviceCode;

  /**
   * The public constructor checks nothing. Code that builds an instance without bind must supply
   * every view itself, in field order.
   */
  public CarAddActivityBinding(@NonNull View rootView, @NonNull EditText etVinCode, @NonNull EditText etEngineNumber, @NonNull RoundImageView ivDriverFront, @NonNull RoundImageView ivDriverOther, @NonNull RoundImageView ivInvoice, @NonNull View llDriverFrontUploaded, @NonNull View llDriverOtherUploaded, @NonNull View llInvoiceUploaded, @NonNull EditText etPreTaxAmount, @NonNull EditText etPurchaserName, @NonNull EditText etInvoiceDate, @NonNull EditText etBrand, @NonNull EditText etModel, @NonNull EditText etCarOwner, @NonNull View deviceCodeLayout, @NonNull View deviceCodeLabel, @NonNull EditText etDeviceCode) {
    this.rootView = rootView;
    this.etVinCode = etVinCode;
    this.etEngineNumber = etEngineNumber;
    this.ivDriverFront = ivDriverFront;
    this.ivDriverOther = ivDriverOther;
    this.ivInvoice = ivInvoice;
    this.llDriverFrontUploaded = llDriverFrontUploaded;
    this.llDriverOtherUploaded = llDriverOtherUploaded;
    this.llInvoiceUploaded = llInvoiceUploaded;
    this.etPreTaxAmount = etPreTaxAmount;
    this.etPurchaserName = etPurchaserName;
    this.etInvoiceDate = etInvoiceDate;
    this.etBrand = etBrand;
    this.etModel = etModel;
    this.etCarOwner = etCarOwner;
    this.deviceCodeLayout = deviceCodeLayout;
    this.deviceCodeLabel = deviceCodeLabel;
    this.etDeviceCode = etDeviceCode;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the root exactly as passed to bind, still typed as View.
    return rootView;
  }

  @NonNull
  public static CarAddActivityBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so after a break it names the view that
    // was missing.
    int id;
    // The labeled block lets every failed lookup jump with one break to the shared error below.
    // Only the success path returns from inside it.
    missingId: {
      // Lookups run in field order and stop at the first absent id. The error therefore names only
      // that view, even when later ones are missing too.
      id = R.id.etVinCode;
      EditText etVinCode = rootView.findViewById(id);
      if (etVinCode == null) {
        break missingId;
      }

      id = R.id.etEngineNumber;
      EditText etEngineNumber = rootView.findViewById(id);
      if (etEngineNumber == null) {
        break missingId;
      }

      id = R.id.ivDriverFront;
      // The result is cast to RoundImageView on assignment, which is where a view of the wrong
      // class would fail.
      RoundImageView ivDriverFront = rootView.findViewById(id);
      if (ivDriverFront == null) {
        break missingId;
      }

      id = R.id.ivDriverOther;
      RoundImageView ivDriverOther = rootView.findViewById(id);
      if (ivDriverOther == null) {
        break missingId;
      }

      id = R.id.ivInvoice;
      RoundImageView ivInvoice = rootView.findViewById(id);
      if (ivInvoice == null) {
        break missingId;
      }

      id = R.id.llDriverFrontUploaded;
      View llDriverFrontUploaded = rootView.findViewById(id);
      if (llDriverFrontUploaded == null) {
        break missingId;
      }

      id = R.id.llDriverOtherUploaded;
      View llDriverOtherUploaded = rootView.findViewById(id);
      if (llDriverOtherUploaded == null) {
        break missingId;
      }

      id = R.id.llInvoiceUploaded;
      View llInvoiceUploaded = rootView.findViewById(id);
      if (llInvoiceUploaded == null) {
        break missingId;
      }

      id = R.id.etPreTaxAmount;
      EditText etPreTaxAmount = rootView.findViewById(id);
      if (etPreTaxAmount == null) {
        break missingId;
      }

      id = R.id.etPurchaserName;
      EditText etPurchaserName = rootView.findViewById(id);
      if (etPurchaserName == null) {
        break missingId;
      }

      id = R.id.etInvoiceDate;
      EditText etInvoiceDate = rootView.findViewById(id);
      if (etInvoiceDate == null) {
        break missingId;
      }

      id = R.id.etBrand;
      EditText etBrand = rootView.findViewById(id);
      if (etBrand == null) {
        break missingId;
      }

      id = R.id.etModel;
      EditText etModel = rootView.findViewById(id);
      if (etModel == null) {
        break missingId;
      }

      id = R.id.etCarOwner;
      EditText etCarOwner = rootView.findViewById(id);
      if (etCarOwner == null) {
        break missingId;
      }

      id = R.id.deviceCodeLayout;
      View deviceCodeLayout = rootView.findViewById(id);
      if (deviceCodeLayout == null) {
        break missingId;
      }

      id = R.id.deviceCodeLabel;
      View deviceCodeLabel = rootView.findViewById(id);
      if (deviceCodeLabel == null) {
        break missingId;
      }

      id = R.id.etDeviceCode;
      EditText etDeviceCode = rootView.findViewById(id);
      if (etDeviceCode == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups found a view.
      return new CarAddActivityBinding(rootView, etVinCode, etEngineNumber, ivDriverFront, ivDriverOther, ivInvoice, llDriverFrontUploaded, llDriverOtherUploaded, llInvoiceUploaded, etPreTaxAmount, etPurchaserName, etInvoiceDate, etBrand, etModel, etCarOwner, deviceCodeLayout, deviceCodeLabel, etDeviceCode);
    }
    // getResourceName returns the full "package:type/entry" form, so the message shows exactly
    // which layout id was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here reports a layout and binding mismatch when bind is called, instead of later
    // when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
