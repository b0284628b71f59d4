/*
 * Shows turn-by-turn navigation on a secondary display through an AMap TextureMapView, driven by
 * navigation events passed in through the presentation interface. onCreate inflates the layout and
 * grabs the map and widget references. drawCarOverlay must run before route drawing, location
 * updates or model crosses take effect, because it creates the car and model-cross overlays that
 * later callbacks use only when non-null. Navigation callbacks refresh turn icons, distances, the
 * traffic bar and route arrows. Show/hide cross callbacks flip two flags that pick which of two
 * next-road panels is visible, and onDestroy releases the map view and the overlays.
 */
package com.norronor.library_amap.ui.map.navi.presentation;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.AMapModeCrossOverlay;
import com.amap.api.navi.view.RouteOverLay;
import com.norronor.app.base.util.ResUtils;
import com.norronor.app.base.util.ViewExtKt;
import com.norronor.common.ParamSettings;
import com.norronor.library_amap.R;
import com.norronor.library_amap.databinding.JianchuangCustomPresentationBinding;
import com.norronor.library_amap.ui.map.widget.AMapCameraOverlay;
import com.norronor.library_amap.ui.map.widget.CarOverlay;
import com.norronor.library_amap.ui.map.widget.DriveWayLinear;
import com.norronor.library_amap.ui.map.widget.ZoomInIntersectionView;
import com.norronor.library_amap.utils.DensityUtils;
import com.norronor.library_amap.utils.map.NaviUtil;
import com.norronor.util.YMLogUtils;

import java.util.List;

/**
 * 车机大屏导航presentation
 */
public final class JianChuangCustomPresentation extends Presentation implements NaviCustomPresentationInterface  {



    public final String TAG = "JianChuangCustomPresentation";
    public JianchuangCustomPresentationBinding viewBinding;

    public TextureMapView mAMapNaviView;
    public AMapNavi mAMapNavi;

    //自车图层
    public CarOverlay carOverlay;
    public RouteOverLay routeOverLay;
    public DriveWayLinear mDriveWayView;
    public DriveWayLinear mDriveWayView2;
    public AMapModeCrossOverlay mModeCrossView;
    public ZoomInIntersectionView mRealCrossView;
    public AMapCameraOverlay cameraOverlay;

    /**
     * Step index whose turn arrow is currently drawn. It starts at 0, so an arrow is drawn only
     * once the current step differs from it.
     */
    public int roadIndex;
    /**
     * Set by showCross/hideCross and showModeCross/hideModeCross. While either flag is true,
     * layoutNextRoad is hidden and layoutNextRoad2 is shown instead.
     */
    public boolean realCrossView;
    public boolean modeCrossVisible;




    //地图视宽高
    public int aMapNaviWidth;
    /**
     * Both sizes are captured in drawCarOverlay and used only there to place the map's center
     * point.
     */
    public int aMapNaviHeight;


    //控制NextRoad只展示一次
    public boolean isFirstLayoutNextRoad;

    public JianChuangCustomPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view reference below and in the callbacks is read through this binding, so it must
        // be inflated before anything else.
        viewBinding = JianchuangCustomPresentationBinding.inflate(getLayoutInflater());
        setContentView(viewBinding.getRoot());
        mAMapNaviView = viewBinding.naviView;
        // The map view's lifecycle is forwarded by hand: it gets onCreate here and onDestroy in
        // onDestroy.
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNavi = AMapNavi.getInstance(getContext());
        mAMapNaviView.getMap().setMapType(AMap.MAP_TYPE_NAVI);
        // 设置logo位置
        mAMapNaviView.getMap().getUiSettings().setLogoPosition(2);
        mDriveWayView = viewBinding.driveWayView;
        mDriveWayView2 = viewBinding.driveWayView2;
        // These lane and intersection views come straight from the layout, so they exist for all
        // callbacks, unlike the overlays created later.
        mRealCrossView = viewBinding.zoomInIntersectionView;
        //初始化相机罩
        drawCameraOverlay();
    }


    /**
     * 绘制拍照图层覆盖物
     */
    private void drawCameraOverlay(){
        // Created up front but drawn only when updateCameraInfo passes camera data.
        cameraOverlay = new AMapCameraOverlay(getContext());
    }

    /**
     * Needs the map, so it is built only from drawCarOverlay; until then showModeCross sets its
     * flag but draws nothing.
     */
    private void drawModelCrossView(){
        mModeCrossView = new AMapModeCrossOverlay(getContext(), mAMapNaviView.getMap());
        // Rect takes left, top, right and bottom, so the cross image occupies a box 300dp wide (20
        // to 320) and 240dp tall (70 to 310), converted to pixels for the screen density.
        mModeCrossView.setCrossOverlayLocation(new Rect(
                DensityUtils.dp2px(getContext(), 20),   //左边距
                DensityUtils.dp2px(getContext(), 70),  //顶部距离
                DensityUtils.dp2px(getContext(), 320), //右边距
                DensityUtils.dp2px(getContext(), 310)));  //底部距离
    }

    /**
     * 在当前路段绘制转向箭头
     */
    private void drawArrow(NaviInfo naviInfo) {
        try {
            // The arrow is redrawn only when navigation moves to a new step, not on every info
            // update.
            if (naviInfo != null && roadIndex != naviInfo.getCurStep()) {
                // Arrow points for the current step; null when no route has been drawn yet.
                List<NaviLatLng> arrowPoints = routeOverLay == null ? null : routeOverLay.getArrowPoints(naviInfo.getCurStep());
                if (routeOverLay != null && arrowPoints != null && arrowPoints.size() > 0) {
                    routeOverLay.drawArrow(arrowPoints);
                    // roadIndex advances only after a successful draw, so a step with no points is
                    // tried again on the next update.
                    roadIndex = naviInfo.getCurStep();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onShow() {
        this.show();
    }

    @Override
    public void onDismiss() {
        this.dismiss();
    }


    @Override
    public void onDestroy() {
        mAMapNaviView.onDestroy();
        if (carOverlay != null){
            carOverlay.destroy();
        }

        // The route is taken off the map before its overlay is destroyed.
        if (routeOverLay != null){
            routeOverLay.removeFromMap();
        }

        if (routeOverLay != null){
            routeOverLay.destroy();
        }

        mDriveWayView.hide();
        // The real-cross view's resources are recycled, while the model cross is only hidden.
        mRealCrossView.recycleResource();
        if(mModeCrossView != null) {
            mModeCrossView.hideCrossOverlay();
        }

        if (cameraOverlay != null){
            cameraOverlay.destroy();
        }
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        if (null != naviInfo){
            // Icon choice: an SDK-supplied bitmap first, then icon types 1 to 20 via setIconType,
            // otherwise a bundled fallback drawable. For example, type 0 or 21 falls through to
            // the fallback.
            if (naviInfo.getIconBitmap() != null) {
                viewBinding.nextTurnTipView.setIconBitmap(naviInfo.getIconBitmap());
                viewBinding.nextTurnTipView2.setIconBitmap(naviInfo.getIconBitmap());
            }else{
                if (naviInfo.getIconType() >= 1 && naviInfo.getIconType() < 21) {
                    viewBinding.nextTurnTipView.setIconType(naviInfo.getIconType());
                    viewBinding.nextTurnTipView2.setIconType(naviInfo.getIconType());
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(ResUtils.getResources(), R.drawable.amap_navi_lbs_sou20);
                    viewBinding.nextTurnTipView.setIconBitmap(bitmap);
                    viewBinding.nextTurnTipView2.setIconBitmap(bitmap);
                }
            }


            //更新下个路口道路名称
            viewBinding.tvNextRoadName.setText(naviInfo.getNextRoadName());
            viewBinding.tvNextRoadName2.setText(naviInfo.getNextRoadName());


            //更新下个路口的距离
            SpannableStringBuilder distanceText = NaviUtil.formatKMStringBuilder(naviInfo.getCurStepRetainDistance());
            // One formatted builder feeds both panels, so the two distance labels always match.
            viewBinding.tvNextRoadDistance.setText(distanceText);
            viewBinding.tvNextRoadDistance2.setText(distanceText);

            //更新路径距离
            viewBinding.tvPathRetainDistance.setText(NaviUtil.formatKM(naviInfo.getPathRetainDistance()));
            //更新路径时间
            viewBinding.tvPathRetainTime.setText(NaviUtil.formatHourMin(naviInfo.getPathRetainTime()));

            //更新路线的路况/总里程
            int allLength = mAMapNavi.getNaviPath().getAllLength();
            List<AMapTrafficStatus> trafficStatuses = mAMapNavi.getTrafficStatuses(0, 0);
            // The traffic bar gets the whole route length, the remaining distance and the traffic
            // segments together.
            viewBinding.trafficBar.update(allLength, naviInfo.getPathRetainDistance(), trafficStatuses);
            drawArrow(naviInfo);

            // The primary next-road panel is made visible once, on the first update with no cross
            // showing. After that, updateLayoutNextRoadVisible alone controls it.
            if (!realCrossView && !modeCrossVisible){
                if (!isFirstLayoutNextRoad){
                    viewBinding.layoutNextRoad.setVisibility(View.VISIBLE);
                    isFirstLayoutNextRoad = true;
                }
            }
        }
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        // Location updates are ignored until drawCarOverlay has created the car overlay.
        if (carOverlay != null){
            if (location != null){
                carOverlay.draw(mAMapNaviView.getMap(), new LatLng(location.getCoord().getLatitude(),location.getCoord().getLongitude()), location.getBearing());
                if (routeOverLay != null) {
                    // The route polyline is refreshed with each new position.
                    routeOverLay.updatePolyline(location);
                }
            }
        }
    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {
        // The flag is set before the panel refresh so that the secondary next-road panel takes
        // over while the cross is shown.
        modeCrossVisible = true;
        updateLayoutNextRoadVisible();
        if (mModeCrossView != null) {
            mModeCrossView.showCrossOverlay(aMapModelCross == null ? null : aMapModelCross.getPicBuf1());
        }
        // Lanes are mirrored into the second lane view only if lane guidance is currently
        // displayed.
        if (ViewExtKt.isVisible(mDriveWayView)){
            mDriveWayView2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideModeCross() {
        modeCrossVisible = false;
        if (mModeCrossView != null) {
            mModeCrossView.hideCrossOverlay();
        }
        updateLayoutNextRoadVisible();
        mDriveWayView2.setVisibility(View.GONE);
    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
        realCrossView = true;
        updateLayoutNextRoadVisible();
        // The intersection bitmap is set before the view is shown.
        mRealCrossView.setIntersectionBitMap(aMapNaviCross);
        mRealCrossView.setVisibility(View.VISIBLE);
        if (ViewExtKt.isVisible(mDriveWayView)){
            mDriveWayView2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideCross() {
        realCrossView = false;
        mRealCrossView.setVisibility(View.GONE);
        updateLayoutNextRoadVisible();
        mDriveWayView2.setVisibility(View.GONE);
    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
        // Both lane views are built from the same data, but only the first is shown here. The
        // second appears only while a cross is displayed.
        mDriveWayView.buildDriveWay(aMapLaneInfo);
        mDriveWayView2.buildDriveWay(aMapLaneInfo);
        mDriveWayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLaneInfo() {
        // Only the primary lane view is hidden here; the second is hidden by hideCross and
        // hideModeCross.
        mDriveWayView.hide();
    }


    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

        if(cameraOverlay != null) {
            cameraOverlay.draw(mAMapNaviView.getMap(), aMapNaviCameraInfos);
        }

    }

    @Override
    public void startDrawNaviPathToMap() {
        // Nothing is drawn if the navigator has no path yet.
        AMapNaviPath path = mAMapNavi.getNaviPath();
        if (path != null) {
            // The route overlay is created once and reused; later calls only swap in the new path
            // and re-add it.
            if (routeOverLay == null) {
                routeOverLay = new RouteOverLay(mAMapNaviView.getMap(), path, getContext());
            }
            if (routeOverLay != null) {
                routeOverLay.setAMapNaviPath(path);
                routeOverLay.addToMap();
            }
            NaviLatLng startPoint = path.getStartPoint();
            if (startPoint != null) {
                if (null != carOverlay) {
                    // The car is reset, then placed at the start point, heading toward the path's
                    // second coordinate. That requires a coordinate list with at least two points.
                    carOverlay.reset();
                }
                if (carOverlay != null){
                    carOverlay.draw(mAMapNaviView.getMap(), new LatLng(startPoint.getLatitude(),startPoint.getLongitude()),
                            NaviUtil.getRotate(startPoint, path.getCoordList().get(1)));
                }

            }

            NaviLatLng endPoint = path.getEndPoint();
            if (endPoint != null) {
                if (carOverlay != null){
                    // The destination is handed to the car overlay.
                    carOverlay.setEndPoi(new LatLng(endPoint.getLatitude(),endPoint.getLongitude()));
                }
            }
        }
    }


    @Override
    public void drawCarOverlay(NaviLatLng naviLatLng) {
        // View sizes are read here, so this must be called after layout; before that getWidth and
        // getHeight return 0.
        aMapNaviWidth = mAMapNaviView.getWidth();
        aMapNaviHeight = mAMapNaviView.getHeight();
        mAMapNaviView.getMap().getUiSettings().setZoomControlsEnabled(false);//隐藏缩放
        // The map centre is anchored at the horizontal middle and two-thirds down. For example, a
        // 1920x720 view gives (960, 480), leaving more map ahead of the car.
        mAMapNaviView.getMap().setPointToCenter(aMapNaviWidth / 2, (aMapNaviHeight - aMapNaviHeight / 3));
        YMLogUtils.writeLog(TAG,  "map width is "+ aMapNaviWidth + ", height is " + aMapNaviHeight);
        //地图放大到合适检视
        CameraPosition cameraPosition = new CameraPosition(
                new LatLng(naviLatLng.getLatitude(),naviLatLng.getLongitude()), ParamSettings.mapZoom, 30, 0);
        // The camera moves to the given point at ParamSettings.mapZoom, tilted 30 degrees, with
        // bearing 0.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        mAMapNaviView.getMap().moveCamera(cameraUpdate);

        // Creating these overlays is what enables drawing in onLocationChange,
        // startDrawNaviPathToMap and showModeCross.
        carOverlay = new CarOverlay(getContext(),mAMapNaviView);
        drawModelCrossView();
    }


    /**
     * The two next-road panels are mutually exclusive. For example, showCross sets realCrossView,
     * so layoutNextRoad becomes GONE and layoutNextRoad2 VISIBLE until both flags are false again.
     */
    private void updateLayoutNextRoadVisible() {
        boolean visible = !realCrossView && !modeCrossVisible;
        viewBinding.layoutNextRoad.setVisibility(visible ? View.VISIBLE : View.GONE);
        viewBinding.layoutNextRoad2.setVisibility(visible ? View.GONE : View.VISIBLE);
    }


}
