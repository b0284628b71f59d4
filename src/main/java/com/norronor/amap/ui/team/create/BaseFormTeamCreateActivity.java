/*
 * Hosts an AMap map on the team-creation screen and keeps markers for an end point and for each
 * team member. initMap runs from onCreate and takes the MapView from the delegate's binding; the
 * lifecycle overrides then pass each event on to it. Member markers live in memberMarkerMaps,
 * keyed by user id. They are filled from the delegate's member adapter or from a location-change
 * topic, and includePointScaleMap fits the camera to them. getDefaultOption builds location client
 * settings.
 */
package com.norronor.amap.ui.team.create;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.norronor.amap.R;
import com.norronor.amap.api.responses.TeamMember;
import com.norronor.amap.api.responses.TeamTopicLocationChange;
import com.norronor.amap.utils.MapBitmapUtil;
import com.norronor.app.base.framework.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class BaseFormTeamCreateActivity extends BaseActivity<FormTeamCreateDelegate> {

    public AMap aMap;
    public MapView mapView;
    public  final String TAG = BaseFormTeamCreateActivity.class.getName();

    /**
     * Zoom level for moveMapCamera, and so for addEndPoint and for includePointScaleMap when it
     * centers on one point.
     */
    public float zoom = 16;

    /**
     * Maps a user id to that member's marker. addOrUpdateMemberMark uses it to choose between
     * creating and moving a marker, and includePointScaleMap uses its size and positions.
     */
    public HashMap<String, Marker> memberMarkerMaps = new HashMap<>();
    @Override
    public Class<FormTeamCreateDelegate> getDelegateClass() {
        return FormTeamCreateDelegate.class;
    }

    /**
     * Null until the first addEndPoint call creates it; later calls move it.
     */
    public Marker endMarker;

    public AMap getAMap() {

        return aMap;
    }
    public void setAMap(AMap aMap) {
        this.aMap = aMap;
    }

    public MapView getMapView() {
        return mapView;
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public HashMap<String, Marker> getMemberMarkerMaps() {
        return memberMarkerMaps;
    }

    public void setMemberMarkerMaps(HashMap<String, Marker> memberMarkerMaps) {
        this.memberMarkerMaps = memberMarkerMaps;
    }

    public String getTAG() {
        return TAG;
    }

    private void initMap(Bundle savedInstanceState)  {
        // The MapView gets its onCreate, with the saved state, before getMap is read from it.
        mapView = viewDelegate.getBinding().mapView;
        mapView.onCreate(savedInstanceState);
        aMap = viewDelegate.getBinding().mapView.getMap();

        // Hides the zoom, my-location and scale controls and turns off the my-location layer, so
        // the camera moves only through this class's methods or the user's gestures.
        UiSettings uiSettings = aMap.getUiSettings();
        if (uiSettings != null) {
            uiSettings.setZoomControlsEnabled(false);
        }
        if (uiSettings != null) {
            uiSettings.setMyLocationButtonEnabled(false);
        }
        if (uiSettings != null) {
            uiSettings.setScaleControlsEnabled(false);
        }
        aMap.setMyLocationEnabled(false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMap(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // mapView is set only in onCreate, so this and the other lifecycle overrides rely on
        // onCreate having run first.
        mapView.removeAllViews();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 显示范围点
     */
    public void includePointScaleMap(LatLng latLng) {
        // With no member markers the bounds hold only latLng, and the bounds branch is still
        // taken.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(latLng);
        for (Marker marker : memberMarkerMaps.values()) {
            builder.include(marker.getPosition());
        }
        // With exactly one member marker the camera just centers at the fixed zoom. Otherwise it
        // animates to the bounds of the point and every member with 350 px padding over 100 ms.
        if (getMemberMarkerMaps().size() == 1) { // 只让camera往那个点移动
            moveMapCamera(latLng);
        } else {
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 350), 100, null);
        }
    }

    public void moveMapCamera(LatLng latLng) {
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    public void addEndPoint(LatLng latLng) {
        if (endMarker == null) {
            // Anchored at 0.5 across and 0.8 down the icon; the grow animation runs only when the
            // marker is first created.
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.amap_navi_bubble_end))).draggable(true).anchor(0.5f, 0.8f);
            endMarker = aMap.addMarker(markerOptions);
            viewDelegate.startGrowAnimation(endMarker);
        } else {
            endMarker.setPosition(latLng);
        }
        // In both branches the camera centers on the point at zoom.
        moveMapCamera(latLng);
    }

    /**
     * 为所有成员新增或更新标记
     */
    public void addAllMemberMark() {
        // Members pass one by one through addOrUpdateMemberMark, so those without positive
        // coordinates get no marker.
        List<TeamMember> dataSource = viewDelegate.getMemberAdapter().getDataSource();
        for (TeamMember teamMember : dataSource) {
            addOrUpdateMemberMark(teamMember);
        }
    }

/**
     * 新增或更新用户标记
     */
    public void addOrUpdateMemberMark(TeamMember teamMember) {
        // A member with latitude or longitude at zero or below gets no marker, and an existing
        // marker is left where it was. The avatar is drawn at size 100, in captain form when
        // isCaptain() is 1.
        if (teamMember.getAppLatitude() > 0 && teamMember.getAppLongitude() > 0) {
            MapBitmapUtil.drawBitmapToCircleMark(this, teamMember.getTeamAvatar(), 100, (teamMember.isCaptain() == 1), new Function1<Bitmap, Unit>() {
                @Override
                public Unit invoke(Bitmap bitmap) {
                    // The lookup runs inside the callback, so it sees memberMarkerMaps as it is
                    // when the bitmap is delivered. An existing marker gets the new position and
                    // the new icon.
                    Marker marker = memberMarkerMaps.get(teamMember.getUserId());
                    if (marker == null) {
                        LatLng latLng = new LatLng(teamMember.getAppLatitude(), teamMember.getAppLongitude());
                        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).draggable(true).anchor(0.5f, 0.7f);
                        memberMarkerMaps.put(teamMember.getUserId(), getAMap().addMarker(markerOptions));
                    } else {
                        marker.setPosition(new LatLng(teamMember.getAppLatitude(), teamMember.getAppLongitude()));
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    }
                    return Unit.INSTANCE;
                }
            });
        }

    }

    /**
     * 新增或更新用户标记
     * 参数:
     * teamTopic - 成员位置变化的topic
     */
    public void addOrUpdateMemberMarkByTopic(TeamTopicLocationChange teamTopic) {
            List<TeamMember> dataSource = viewDelegate.getMemberAdapter().getDataSource();
        if (dataSource != null) {
            List<TeamMember> matchingMembers = new ArrayList<TeamMember>();
            for (TeamMember member : dataSource) {
                // Objects.equals also matches two null user ids.
                if (Objects.equals(member.getUserId(), teamTopic.getUserId())) {
                    matchingMembers.add(member);
                }
            }
            if (!matchingMembers.isEmpty()) {
                // Only the first matching member is updated. The coordinates are written onto the
                // adapter's own member object, so a later addAllMemberMark draws from them.
                matchingMembers.get(0).setAppLatitude(teamTopic.getAppLatitude());
                matchingMembers.get(0).setAppLongitude(teamTopic.getAppLongitude());
                addOrUpdateMemberMark(matchingMembers.get(0));
            }
        }


    }


    /**
     * Builds a new option on each call, so a change a caller makes to one result does not carry
     * into the next.
     */
    public AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();  /*初始化定位参数 */
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); /*设置定位模式为Hight_Accuracy高精度模式*/
        option.setGpsFirst(false); //设置是否gps优先
        option.setHttpTimeOut(30000); //设置网络请求超时时间为30秒
        option.setInterval(2000); //设置定位间隔为2秒
        option.setNeedAddress(true); //设置是否返回逆地理地址信息
        option.setOnceLocation(false); //设置是否单次定位
        option.setOnceLocationLatest(false); //设置是否等待wifi刷新
        // setLocationProtocol is static, so it sets the protocol for the whole class, not just for
        // this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        option.setSensorEnable(false);//设置是否使用传感器
        option.setWifiScan(true); //设置是否开启wifi扫描
        option.setMockEnable(true); //设置是否允许模拟位置
        return option;
    }
}
