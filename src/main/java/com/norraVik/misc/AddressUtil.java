/*
 * Loads the bundled province.json asset once through Gson and flattens it into three parallel
 * nested lists of province, city and area names, held by one shared instance. Entry i of the
 * province list lines up with entry i of the city and area lists, and within those city j lines up
 * with area list j, so one index triple names one address. initAsync queues the same parse that
 * parseData runs directly, and the parsed flag stops either path from filling the lists twice.
 * getAddressPos turns names into that triple and getAddress turns a triple back into names.
 */
package com.norraVik.misc;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.norraVik.bean.ProvinceBean;
import com.norraVik.core.MainApp;
import com.norraVik.task.taskMgr.BaseTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址数据工具
 * （只适用于中国）
 */
public class AddressUtil {

    private static AddressUtil instance = null;

    private List<ProvinceBean> provinces;
    /**
     * Set only after all three lists are filled; until then the getters return empty lists.
     */
    private boolean parsed;
    // 【省】列表
    private List<String> provinceNames = new ArrayList<String>();
    // 【市】列表
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<ArrayList<String>>();
    // 【区】列表
    private ArrayList<ArrayList<ArrayList<String>>> areaNames = new ArrayList<ArrayList<ArrayList<String>>>();

    /**
     * The inner null check under the lock stops two threads that both saw null from each creating
     * an instance; the outer check skips locking once one exists.
     */
    public static AddressUtil getInstance() {
        if (instance == null) {
            synchronized (AddressUtil.class) {
                if (instance == null) {
                    instance = new AddressUtil();
                }
            }
        }

        return instance;
    }

    /**
     * 异步初始化数据
     *
     * @param app
     */
    public void initAsync(final MainApp app) {
        // 还没有初始化
        if (!parsed) {
            // The parse runs in the task's reset() override, and onFinish only logs whether it
            // succeeded.
            app.getTaskManager().addTask(new BaseTask("parseAddressDataTask") {
                @Override
                public void reset() {
                    parseData(app);
                }

                @Override
                public void onFinish(Context context) {
                    Logger2.info("debugTest", "AddressUtil,onTaskFinishNotify, " + parsed);
                }
            });
        }
    }

    // 解析数据
    public void parseData(Context appContext) {
        // Without this early return a second call would append another full copy of every province
        // to each list.
        if (parsed) {
            Logger2.info("debugTest", "AddressUtil,parseData, is parsed no need again");
            return;
        }

        // 读取数据
        AssetTextReader assetTextReader = new AssetTextReader();
        String json = assetTextReader.readAssetText(appContext, "province.json");

        // 检查数据
        if (TextUtils.isEmpty(json)) {
            // Parsed stays false here, so a later call can try the asset again.
            Logger2.error("debugTest", "AddressUtil,parseData, error");
            return;
        }

        // 解析
        Gson gson = new Gson();
        List<ProvinceBean> list = gson.fromJson(json, new TypeToken<List<ProvinceBean>>() {
        }.getType());
        provinces = list;

        final int P = list.size();
        ProvinceBean pb;
        ProvinceBean.City city;
        ArrayList<String> cityList;
        ArrayList<ArrayList<String>> areaList;
        ArrayList<String> areaItemList;
        for (int i = 0; i < P; i++) {
            // 省
            pb = list.get(i);
            // 省列表
            provinceNames.add(pb.name);
            // Each province gets its own city and area lists even when it has no cities, so the
            // three lists stay aligned by index.
            cityList = new ArrayList<String>();
            areaList = new ArrayList<ArrayList<String>>();
            // 有市
            if (pb.city != null) {
                // 市
                for (int j = 0; j < pb.city.size(); j++) {
                    city = pb.city.get(j);
                    // 市列表
                    cityList.add(city.name);
                    areaItemList = new ArrayList<String>();
                    // 区
                    if (city.area == null || city.area.size() == 0) {
                        areaItemList.add("");
                    } else {
                        areaItemList.addAll(city.area);
                    }
                    areaList.add(areaItemList);
                }
            }

            cityNames.add(cityList);
            areaNames.add(areaList);
        }

        parsed = true;
        new SparseArray<String>();
    }

    public List<String> getProvinceNames() {
        return provinceNames;
    }

    public ArrayList<ArrayList<String>> getCityNames() {
        return cityNames;
    }

    public ArrayList<ArrayList<ArrayList<String>>> getAreaNames() {
        return areaNames;
    }

    // 取得地址的数据在三个集合中的位置
    public int[] getAddressPos(String province, String city, String area) {
        int[] result = new int[3];

        if (provinceNames != null) {
            try {
                // An unknown province gives -1 here and cityNames.get(-1) throws; the catch keeps
                // the indices found so far.
                result[0] = provinceNames.indexOf(province);
                result[1] = cityNames.get(result[0]).indexOf(city);
                result[2] = areaNames.get(result[0]).get(result[1]).indexOf(area);
            } catch (Exception e) {
                Logger2.error("debugTest", "AddressUtil,getAddressPos, " + e.getMessage());
            }

            // Negative or unreached indices fall back to 0, e.g. a known province and city with an
            // unknown area gives {p, c, -1}, which becomes {p, c, 0}.
            for (int i = 0; i < result.length; ++i) {
                if (result[i] < 0) {
                    result[i] = 0;
                }
            }
        }

        return result;
    }


    /**
     * 根据地址的位置 获取地址内容
     *
     * @param provincePos 省份位置
     * @param cityPos     市位置
     * @param areaPos     区域位置
     * @return
     */
    public String[] getAddress(int provincePos, int cityPos, int areaPos) {
        String[] result = new String[3];
        if (provinceNames != null) {

            try {
                // An out-of-range index throws and the catch keeps the names filled so far, e.g. a
                // cityPos past the province's cities gives {province, "", ""}.
                result[0] = provinceNames.get(provincePos);
                result[1] = cityNames.get(provincePos).get(cityPos);
                result[2] = areaNames.get(provincePos).get(cityPos).get(areaPos);
            } catch (Exception e) {
                Logger2.error("debugTest", "AddressUtil,getAddress, " + e.getMessage());
            }

            for (int i = 0; i < result.length; ++i) {
                if (result[i] == null) {
                    result[i] = "";
                }
            }
        }

        return result;
    }
}
