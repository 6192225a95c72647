/*
 * Holds an ordered list of Unit objects. parse builds it from a JSON array, one Unit per element,
 * keeping the array's order.
 */
package com.syrotro.gris.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UnitList extends BaseListModule {
    private static final long serialVersionUID = -1158633723801632854L;

    private List<Unit> units = new ArrayList<Unit>();

    /**
     * getAllUnit and getUnits return the same live list. setUnits swaps it out, after which
     * addUnit appends to the new list.
     */
    public List<Unit> getAllUnit() {
        return units;
    }

    public void addUnit(Unit unit) {
        units.add(unit);
    }

    public void addAllUnit(List<Unit> vals) {
        units.addAll(vals);
    }

    public List<Unit> getUnits() {
        return units;
    }

    public void setUnits(List<Unit> units) {
        this.units = units;
    }


    /**
     * 解析单位列表数据
     *
     * @param data
     *            待解析的单位数据
     * @return 解析后的单位列表数据
     */
    public static UnitList parse(String data) throws Exception {
        UnitList unitlist = new UnitList();

        try {
            // The input must be a top-level JSON array. Each element's four keys are copied, and a
            // missing key leaves that Unit field null. Any failure is rethrown with a fixed
            // message and the caught exception's cause.
            JSONArray array = JSONArray.parseArray(data);
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                Unit unit = new Unit();
                unit.setpUnitCode(object.getString("pUnitCode"));
                unit.setTreeCode(object.getString("treeCode"));
                unit.setUnitCode(object.getString("unitCode"));
                unit.setUnitName(object.getString("unitName"));
                unitlist.addUnit(unit);
            }

        } catch (Exception e) {
            throw new Exception("解析单位数据出错", e.getCause());
        }

        return unitlist;
    }
}
