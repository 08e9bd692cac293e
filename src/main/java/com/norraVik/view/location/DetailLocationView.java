/*
 * Shows a single saved location on an AMap 2D map: the place name and address, a pin at its
 * coordinates, the device's own position, and a button that hands the address to an installed map
 * app or a web map. setLocationItem must be called before onCreateView, which reads the item's
 * AddressData in showAddress, setupGoButton and initMap. initMap starts an asynchronous reverse
 * geocode, and onRegeocodeSearched then centres the camera on the pin and fills any empty text.
 * Because the view is the map's LocationSource, the map calls activate to start an
 * AMapLocationClient whose fixes place the own-location marker; deactivate stops and drops that
 * client.
 */
package com.norraVik.view.location;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.location.DetailLocationActivity;
import com.norraVik.misc.MapNavigator;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.AddressData;
import com.norraVik.serialization.location.DetailLocationItemBase;
import com.norraVik.view.BaseView;
import com.norraVik.widget.menu.AddressMapMenu;

/**
 * Acts as the map's LocationSource to supply own-location fixes and as the geocode listener, where
 * only the reverse-geocode callback does work.
 */
public class DetailLocationView extends BaseView implements AMap.CancelableCallback, LocationSource, GeocodeSearch.OnGeocodeSearchListener
{
    private DetailLocationActivity detailActivity = null;

    private MapView mapView;// 地图控件
    private AMap aMap;// 地图对象
    private TextView detailText = null;
    private TextView addressText = null;
    private ImageView goButton = null;
    private RelativeLayout loadingLayout = null;
    private ProgressDialog progressDialog = null;
    /**
     * Created in activate and set to null by deactivate, so a non-null value means location
     * updates are running.
     */
    private AMapLocationClient locationClient;
    /**
     * Also works as a flag: the location callback ignores fixes while it is null, and deactivate
     * sets it to null.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private Marker myLocationMarker = null;
    private Marker addressMarker = null;
    private GeocodeSearch geocodeSearch;// 逆地理编码对象
    private DetailLocationItemBase locationItem;// 详细地址item，包含了将要显示的地址数据

    /**
     * Stays false until the first successful fix; only later fixes hide the loading layout and
     * move the camera.
     */
    private boolean hasLocated = false; // 是否第一次定位

    public DetailLocationView()
    {
        this.setLayoutResId(R.layout.detail_location);
    }

    public static DetailLocationView newInstance(BaseActivity activity)
    {
        DetailLocationView tempAct = new DetailLocationView();
        tempAct.attachActivity(activity);
        return tempAct;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // The activity is cast before super.attachActivity runs, so it must be a
        // DetailLocationActivity.
        this.detailActivity = (DetailLocationActivity)activity;
        super.attachActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.mapView = (MapView)this.rootView.findViewById(R.id.map_view);
        this.detailText = (TextView)this.rootView.findViewById(R.id.tv_detail);
        this.addressText = (TextView)this.rootView.findViewById(R.id.tv_address);
        this.goButton = (ImageView)this.rootView.findViewById(R.id.rl_go_to_here);
        this.loadingLayout = (RelativeLayout)this.rootView.findViewById(R.id.rl_map_loading);

        this.mapView.onCreate(savedInstanceState);// 此方法必须调用

        // All three calls read locationItem, so it must already be set; initMap also relies on
        // mapView.onCreate above having run before getMap.
        this.showAddress();
        this.setupGoButton();
        this.initMap();

        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.detailActivity.backAndRelease();
                break;

            case R.id.item_first:
                // The first menu item is delegated to the location item itself.
                this.locationItem.clickTransLocation(this.detailActivity);
                break;
        }
        return true;
    }

    public DetailLocationItemBase getLocationItem()
    {
        return this.locationItem;
    }

    public void setLocationItem(DetailLocationItemBase locationItem)
    {
        this.locationItem = locationItem;
    }

    private void showAddress()
    {
        // The text views are filled from the saved data first; onRegeocodeSearched later writes
        // only into those left empty.
        AddressData addressData = this.locationItem.getAddressData();
        
        this.detailText.setText(addressData.getPlaceName());
        this.addressText.setText(addressData.getAddress());
    }

    private void setupGoButton()
    {
        // 去这里按钮
        this.goButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AddressData addressData = DetailLocationView.this.locationItem.getAddressData();
                // Two map app package names are checked: if either is installed, an AddressMapMenu
                // offers the installed ones, otherwise a web map opens with the latitude,
                // longitude and address text.
                boolean isBaiduInstalled = MapNavigator.isAppInstalled(detailActivity, "com.baidu.BaiduMap");
                boolean isGaodeInstalled = MapNavigator.isAppInstalled(detailActivity, "com.autonavi.minimap");
                
                if (isBaiduInstalled || isGaodeInstalled) // 安装了百度或高德
                {
                    optionsMenu = AddressMapMenu.create(detailActivity, addressData,isBaiduInstalled, isGaodeInstalled);
                }
                else // 没安装百度，高德，使用高德网页版
                {
                    // 打开高德网页版
                    MapNavigator.openGaodeWeb(detailActivity, addressData.getLatitude(), addressData.getLongitude(), addressData.getAddress());
                }
            }
        });
    }

    private void initMap()
    {
        AddressData addressData = this.locationItem.getAddressData();
        
        // The map, its my-location style and the target pin are set up once per view, but the
        // geocoder and progress dialog below are recreated on every call.
        if (this.aMap == null)
        {
            this.aMap = mapView.getMap();
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.my_location));// 设置小蓝点的图标
            myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
            myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
            myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
            this.aMap.setMyLocationStyle(myLocationStyle);
            // Registering this view as the location source with my-location enabled is what leads
            // the map to call activate.
            this.aMap.setLocationSource(this);// 设置定位监听
            this.aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            this.aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            this.aMap.getUiSettings().setAllGesturesEnabled(true);// 设置地图是否可以手势滑动

            // 目标marker
            MarkerOptions markerOption = new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
            this.addressMarker = this.aMap.addMarker(markerOption);
            // Z-index 2 keeps the target pin above the own-location marker, which
            // updateLocationMarker sets to 1.
            this.addressMarker.setZIndex(2);
        }

        this.geocodeSearch = new GeocodeSearch(this.detailActivity);
        this.geocodeSearch.setOnGeocodeSearchListener(this);

        this.progressDialog = new ProgressDialog(this.detailActivity);

        Logger2.wtf("shareLocation~", "DetailLocationView(initAmap) : detail Location: "
                + addressData.getLongitude() + " , " + addressData.getLatitude());
        // Latitude comes first, the same order used for LatLng in onRegeocodeSearched.
        this.searchAddress(new LatLonPoint(addressData.getLatitude(), addressData.getLongitude()));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.mapView.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        this.mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        this.mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // deactivate can run again: a second call finds locationClient null and only clears
        // fields. onDestroy and onDestroyState both call it.
        this.deactivate();
        this.mapView.onDestroy();
    }

    @Override
    public void onDestroyState()
    {
        super.onDestroyState();
        this.deactivate();
        this.mapView.onDestroy();
    }

    private void showProgressDialog()
    {
        // Needs progressDialog to exist, so it is called only after initMap creates it; because
        // the dialog is cancelable, the user can dismiss it before the geocode answers.
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMessage(this.detailActivity.getStringRes(R.string.getting_location));
        this.progressDialog.show();
    }

    private void dismissProgressDialog()
    {
        if (this.progressDialog != null)
        {
            this.progressDialog.dismiss();
        }
    }

    // 通过坐标查找地址
    private void searchAddress(LatLonPoint latLonPoint)
    {
        this.showProgressDialog();// 显示解析dialog
        // Reverse-geocode query with a radius of 200 around the point; the answer arrives in
        // onRegeocodeSearched, which hides the dialog again.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode)
    {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode)
    {
        this.dismissProgressDialog();// 隐藏对话框
        // Code 1000 is treated as success, codes 27 and 32 get their own toasts, and any other
        // code is put into a formatted toast, so a code of 5 shows the unknown-mistake message
        // filled with 5.
        if (rCode == 1000)
        {
            // A success code without a formatted address still shows the no-data toast and leaves
            // the loading layout visible.
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null)
            {
                // 隐藏加载提示
                this.loadingLayout.setVisibility(View.GONE);
                AddressData addressData = this.locationItem.getAddressData();
                LatLng latLng = new LatLng(addressData.getLatitude(), addressData.getLongitude());
                // Zoom level 15 on the target; the pin gets its position only here, after a
                // successful geocode.
                this.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                this.addressMarker.setPosition(latLng);

                RegeocodeAddress address = result.getRegeocodeAddress();
                if (TextUtils.isEmpty(this.detailText.getText()))
                {
                    StreetNumber streetNumber = address.getStreetNumber();
                    // The parts are joined with no separator, so district "A", street "B" and
                    // number "7" give "AB7"; this is used only when the saved place name was
                    // empty.
                    String detailAddress = address.getDistrict() + streetNumber.getStreet() + streetNumber.getNumber();
                    this.detailText.setText(detailAddress);
                }
                if (TextUtils.isEmpty(this.addressText.getText()))
                {
                    // Province and city are joined the same way, and only when the saved address
                    // was empty.
                    String address1 = address.getProvince() + address.getCity();
                    this.addressText.setText(address1);
                }
            }
            else
            {
                this.detailActivity.showToastRes(R.string.not_searched_data);
            }
        }
        else if (rCode == 27)
        {
            this.detailActivity.showToastRes(R.string.net_error_please_check);
        }
        else if (rCode == 32)
        {
            this.detailActivity.showToastRes(R.string.invalid_verfication);
        }
        else
        {
            this.detailActivity.showFormattedToast(R.string.unknown_mistake_code, new Object[]{rCode});
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener)
    {
        // The listener is stored on every call, but a client is built only when none exists, so a
        // repeated activation does not start a second one.
        this.locationChangedListener = listener;
        if (this.locationClient == null)
        {
            this.locationClient = new AMapLocationClient(this.detailActivity.getApplicationContext());
            this.locationClient.setLocationListener(new AMapLocationListener()
            {
                @Override
                public void onLocationChanged(AMapLocation amapLocation)
                {
                    if (DetailLocationView.this.locationChangedListener != null && amapLocation != null)
                    {
                        // Error code 0 is a successful fix: the marker moves and updates stop at
                        // once, so each activation gives at most one fix; failures are only logged
                        // and updates keep running.
                        if (amapLocation.getErrorCode() == 0)
                        {
                            DetailLocationView.this.updateLocationMarker(amapLocation.getLatitude(), amapLocation.getLongitude());
                            DetailLocationView.this.deactivate();
                        }
                        else
                        {
                            String errText = DetailLocationView.this.detailActivity.getString(R.string.location_fail) + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                            Logger2.error("DetailLocationView, location failed:" + errText);
                        }
                    }
                }
            });
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            this.locationClient.setLocationOption(locationOption);
            this.locationClient.startLocation();
        }
    }

    @Override
    public void deactivate()
    {
        this.locationChangedListener = null;
        if (this.locationClient != null)
        {
            this.locationClient.stopLocation();
            this.locationClient.onDestroy();
        }
        this.locationClient = null;
    }

    @Override
    public void onCancel()
    {
    }

    @Override
    public void onFinish()
    {
    }

    /**
     * The first call creates a marker titled with the current-position string and later calls move
     * it. The first fix only sets hasLocated, and the client is then stopped, so only a fix from a
     * later activate pans the camera and hides the loading layout.
     */
    private void updateLocationMarker(double lat,double lot)
    {
        LatLng latLng = new LatLng(lat,lot);
        // 修改自己的位置
        if (this.myLocationMarker == null)
        {
            this.myLocationMarker = this.aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(this.detailActivity.getStringRes(R.string.current_position))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location))
                    .draggable(true));
        }
        else
        {
            this.myLocationMarker.setPosition(latLng);
        }
        this.myLocationMarker.setZIndex(1);
        if (this.hasLocated)
        {
            this.loadingLayout.setVisibility(View.GONE);
            this.aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
        else
        {
            this.hasLocated = true;
        }
    }
}
