package com.yummo.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.motuofans.app.R;

/** Binding (an include of serve_vehicle_fragment, root field a) for serve_vehicle_card.xml (ServeVehicleDelegate). */
public final class ServeVehicleCardBinding implements ViewBinding {
  @NonNull
  public final View a;

  @NonNull
  public final View c;

  @NonNull
  public final ImageView d;

  @NonNull
  public final ImageView e;

  @NonNull
  public final RecyclerView h;

  @NonNull
  public final TextView i;

  @NonNull
  public final TextView j;

  @NonNull
  public final ViewPager2 l;

  public ServeVehicleCardBinding(@NonNull View rootView, @NonNull View c, @NonNull ImageView d, @NonNull ImageView e, @NonNull RecyclerView h, @NonNull TextView i, @NonNull TextView j, @NonNull ViewPager2 l) {
    this.a = rootView;
    this.c = c;
    this.d = d;
    this.e = e;
    this.h = h;
    this.i = i;
    this.j = j;
    this.l = l;
  }

  @Override
  @NonNull
  public View getRoot() {
    return a;
  }

  @NonNull
  public static ServeVehicleCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.llParam;
      View c = rootView.findViewById(id);
      if (c == null) {
        break missingId;
      }

      id = R.id.iv_next_vehicle;
      ImageView d = rootView.findViewById(id);
      if (d == null) {
        break missingId;
      }

      id = R.id.iv_pre_vehicle;
      ImageView e = rootView.findViewById(id);
      if (e == null) {
        break missingId;
      }

      id = R.id.rvParam;
      RecyclerView h = rootView.findViewById(id);
      if (h == null) {
        break missingId;
      }

      id = R.id.tvVehicleIndex;
      TextView i = rootView.findViewById(id);
      if (i == null) {
        break missingId;
      }

      id = R.id.tvVehicleName;
      TextView j = rootView.findViewById(id);
      if (j == null) {
        break missingId;
      }

      id = R.id.vehicleBanner;
      ViewPager2 l = rootView.findViewById(id);
      if (l == null) {
        break missingId;
      }

      return new ServeVehicleCardBinding(rootView, c, d, e, h, i, j, l);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
