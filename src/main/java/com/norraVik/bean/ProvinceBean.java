/*
 * Holds a province name and its cities, each with area name strings; picker entries show the
 * province name.
 */
package com.norraVik.bean;

import com.view.wheel.model.PickerViewData;

import java.util.List;

public class ProvinceBean implements PickerViewData {
    public String name;
    public List<City> city;

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class City {
        public String name;
        public List<String> area;
    }
}
