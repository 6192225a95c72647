/*
 * Organisation unit holding a parent code, tree code, unit code and name, filled by
 * UnitList.parse; the values are only stored, and the string form uses code and name.
 */
package com.syrotro.gris.module;

import android.text.TextUtils;

public class Unit extends BaseModule {
    private static final long serialVersionUID = -5304367189567988588L;
    /**
     * 功能：上级单位代码
     */
    private String pUnitCode;
    /**
     * 功能：机构树代码
     */
    private String treeCode;
    /**
     * 功能：单位代码
     */
    private String unitCode;
    /**
     * 功能：单位名称
     */
    private String unitName;


    public String getpUnitCode() {
        return pUnitCode;
    }

    public void setpUnitCode(String pUnitCode) {
        this.pUnitCode = pUnitCode;
    }

    public String getTreeCode() {
        return treeCode;
    }

    public void setTreeCode(String treeCode) {
        this.treeCode = treeCode;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    @Override
    public String toString() {
          String data = "";
        if (!TextUtils.isEmpty(this.pUnitCode))
            data += this.pUnitCode;

        if (!TextUtils.isEmpty(this.treeCode))
            data += " " + this.treeCode ;

        if (!TextUtils.isEmpty(this.unitCode))
            data += " " + this.unitCode ;

        if (!TextUtils.isEmpty(this.unitName))
            data += " " + this.unitName ;

        // The result is the unit code and name joined with no separator; for example "1001" and
        // "HQ" give "1001HQ", and a null field appears as "null".
        return this.unitCode + this.unitName;
    }
}
