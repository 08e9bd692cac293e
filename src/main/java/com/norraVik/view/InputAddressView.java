/*
 * Lets the user pick a province, city and district and type a detail line, then writes both back
 * into the address object held by the CRM manager. onCreateView fills a separate working object
 * from that shared one, and when it is empty it starts a high-accuracy location fix so the area
 * row can be prefilled. Tapping the area row opens a three-level options picker fed by
 * AddressUtil. The menu's first item checks both fields and copies the working data back, while
 * the home item leaves without saving. The location client is torn down on pause and on state
 * destruction, and it is never restarted afterwards.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.AddressUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.SimpleAddressData;
import com.norraVik.widget.CommonEditView;
import com.norraVik.widget.CommonViewRL;
import com.view.pickerview.builder.OptionsPickerBuilder;
import com.view.pickerview.listener.OnOptionsSelectListener;
import com.view.pickerview.view.OptionsPickerView;

public class InputAddressView extends BaseView {
    private CommonViewRL areaView;
    private CommonEditView detailView;
    /**
     * Working object that the picker, the location listener and the detail field all write into;
     * the shared model only sees it in saveAddress.
     */
    private SimpleAddressData addressData;

    /**
     * Built lazily by startLocation and set back to null by stopLocation, so null means no fix is
     * pending.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    public static InputAddressView create(BaseActivity activity) {
        InputAddressView view = new InputAddressView();
        view.attachActivity(activity);
        return view;
    }

    public InputAddressView() {
        setLayoutResId(R.layout.act_input_address);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        areaView = (CommonViewRL) rootView.findViewById(R.id.cvAreaAddress);
        detailView = (CommonEditView) rootView.findViewById(R.id.cvDetailAddress);

        // A separate object is filled from the model so that edits made here reach the model only
        // through saveAddress; leaving by the home item keeps the model unchanged.
        addressData = new SimpleAddressData();
        SimpleAddressData dataFromModel = activity.getMainApp().getCrmManager().getAddressData();

        if (dataFromModel != null) {
            addressData.setAddressData(dataFromModel);
        } else {
            // With no model data the working object stays as constructed, and isDataEmpty below
            // then decides whether a location fix is started.
            Logger2.error("debugTest", "InputAddressView, address data is null, init fail");
        }

        // A fix is only requested when nothing is stored, so a saved area is not replaced by the
        // device position.
        if (addressData.isDataEmpty()) {
            Logger2.info("debugTest", "InputAddressView,onCreateView, start location");
            startLocation();
        }

        areaView.setRightContentText(addressData.getAddressDataString());
        detailView.setEditText(addressData.getDetailAddress());
        detailView.setMaxTextNum(50);

        setupAreaClick();

        return rootView;
    }

    private void setupAreaClick() {
        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is closed first so the picker is not covered by it.
                detailView.hideKeyboard();
                showCityPicker();
            }
        });
    }

    private void showCityPicker() {
        AddressUtil util = AddressUtil.getInstance();
        // The city data is parsed each time the picker opens; getAddressPos turns the current
        // three names into indices that become the picker's starting selection.
        util.parseData(activity.getApplicationContext());
        int[] pos = util.getAddressPos(addressData.getProvince(), addressData.getCity(), addressData.getLocality());

        OptionsPickerView<String> build = new OptionsPickerBuilder(activity, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // getAddress maps the three wheel indices back to names: element 0 is the
                // province, 1 the city and 2 the locality.
                String[] address = AddressUtil.getInstance().getAddress(options1, options2, options3);
                addressData.setProvince(address[0]);
                addressData.setCity(address[1]);
                addressData.setLocality(address[2]);
                areaView.setRightContentText(addressData.getAddressDataString());
            }
        }).setTitleText(activity.getString(R.string.city_select)).setSubmitColor(0xFF000000).setCancelColor(0xFF000000).setContentTextSize(20).setSelectOptions(pos[0], pos[1], pos[2]).build();

        build.setPicker(util.getProvinceNames(), util.getCityNames(), util.getAreaNames());
        build.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backAndRelease();
                break;

            case R.id.item_first:
                saveAddress();
                break;

            default:
                break;
        }

        // Every item is reported as handled, including ids that fall into the default branch.
        return true;
    }

    private void saveAddress() {
        // The area check reads the text shown in the row, not the working object, and the detail
        // check only runs when it passes, so at most one toast is shown.
        if (TextUtils.isEmpty(areaView.getRightContent())) {
            activity.showToastRes(R.string.select_area_address_please);
        } else {
            String detail = detailView.getEditContent();
            if (TextUtils.isEmpty(detail)) {
                activity.showToastRes(R.string.input_detail_address_please);
            } else {
                addressData.setDetailAddress(detail);
                // The model object is read again at save time; if it is null nothing is stored,
                // but the view still closes.
                SimpleAddressData dataToModel = activity.getMainApp().getCrmManager().getAddressData();
                if (dataToModel != null) {
                    dataToModel.setAddressData(addressData);
                } else {
                    Logger2.error("debugTest", "InputAddressView,clickDone, address data is null save fail");
                }

                activity.backAndRelease();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocation();
    }

    /**
     * A second call finds no client and only clears the option and logs, so pause followed by
     * state destruction does no double teardown.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        locationOption = null;

        Logger2.info("debugTest", "InputAddressView,stopLocation");
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        stopLocation();
    }

    private void startLocation() {
        // The client and its listener are built once; later calls reuse them and only start the
        // client when it is not already running.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(activity.getApplicationContext());
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(new AMapLocationListener() {

                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    Logger2.info("debugTest", "InputAddressView,onLocationChanged");

                    if (aMapLocation != null) {
                        // Error code 0 is a successful fix; any other code leaves the client
                        // running until pause or state destruction.
                        if (aMapLocation.getErrorCode() == 0) {
                            Logger2.info("debugTest", "InputAddressView,onLocationChanged, " + aMapLocation.getProvince() + " , " + aMapLocation.getCity() + " , " +
                                    aMapLocation.getDistrict());
                            // Checked again because the user may have chosen an area in the picker
                            // while the fix was pending, and that choice must win.
                            if (addressData.isDataEmpty()) {
                                addressData.setProvince(aMapLocation.getProvince());
                                addressData.setCity(aMapLocation.getCity());
                                addressData.setLocality(aMapLocation.getDistrict());
                                areaView.setRightContentText(addressData.getAddressDataString());
                            }
                            // The client is stopped after the first successful fix, which makes
                            // location a one-shot lookup.
                            stopLocation();
                        }
                    }
                }
            });
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
        }
        Logger2.info("debugTest", "InputAddressView(startLocation) : " + locationClient.isStarted());
        if (!locationClient.isStarted()) {
            locationClient.startLocation();
        }
    }
}
