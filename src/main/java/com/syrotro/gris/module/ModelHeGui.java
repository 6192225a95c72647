/*
 * Carries one compliance check record (four strings, an edit date, a list of items and a
 * ModelIncontrolstdInfo) and moves it between Android components as a Parcelable. The Parcel
 * constructor must read fields in the exact order writeToParcel writes them: four strings, one
 * parcelable slot, then the typed item list. The parcelable slot is always written empty, so a
 * copy rebuilt from a parcel has sourseData null and must be refilled by the receiver.
 */
package com.syrotro.gris.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 描述：合规检查数据结构
 */

public class ModelHeGui implements Parcelable{

    /**
     * 合规编号
     */
    private String heguibianhao;
    /**
     * 岗位
     */
    private String heguigangwei;
    /**
     * 合规声明
     */
    private String heguishencha;
    /**
     * 合规等级
     */
    private String heiguijibie;

    /**
     * Held only in memory; the parcel format covers neither this field nor sourseData's contents.
     */
    private String editDate;

    /**
     * Written with writeTypedList and rebuilt through ModelHeGuiItem.CREATOR, so every element
     * must be a ModelHeGuiItem; a null list goes out as a null marker and comes back as null.
     */
    private List<ModelHeGuiItem> modelHeGuiItemList;

    /**
     * 合规所需通用数据结构
     */
    private ModelIncontrolstdInfo sourseData ;










    public void setEditDate(String editDate) {
        this.editDate = editDate;
    }

    public void setHeguibianhao(String heguibianhao) {
        this.heguibianhao = heguibianhao;
    }

    public void setHeguigangwei(String heguigangwei) {
        this.heguigangwei = heguigangwei;
    }

    public void setHeguishencha(String heguishencha) {
        this.heguishencha = heguishencha;
    }

    public void setHeiguijibie(String heiguijibie) {
        this.heiguijibie = heiguijibie;
    }

    public void setModelHeGuiItemList(List<ModelHeGuiItem> modelHeGuiItemList) {
        this.modelHeGuiItemList = modelHeGuiItemList;
    }

    public void setSourseData(ModelIncontrolstdInfo sourseData) {
        this.sourseData = sourseData;
    }

    public String getHeguibianhao() {

        return heguibianhao;
    }

    public String getHeguigangwei() {
        return heguigangwei;
    }

    public String getHeguishencha() {
        return heguishencha;
    }

    public String getHeiguijibie() {
        return heiguijibie;
    }

    public String getEditDate() {
        return editDate;
    }

    public ModelIncontrolstdInfo getSourseData() {
        return sourseData;
    }

    public List<ModelHeGuiItem> getModelHeGuiItemList() {
        return modelHeGuiItemList;
    }

    public ModelHeGui() {
    }

    /**
     * Mirrors the write order; moving or adding a field in one method without the other shifts
     * every later read onto the wrong data.
     */
    protected ModelHeGui(Parcel in) {
        heguibianhao = in.readString();
        heguigangwei = in.readString();
        heguishencha = in.readString();
        heiguijibie = in.readString();
        // writeToParcel always puts a null here, so this read yields null on every unparcelled
        // copy.
        sourseData = in.readParcelable(ModelIncontrolstdInfo.class.getClassLoader());
        modelHeGuiItemList = in.createTypedArrayList(ModelHeGuiItem.CREATOR);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(heguibianhao);
        dest.writeString(heguigangwei);
        dest.writeString(heguishencha);
        dest.writeString(heiguijibie);
        // sourseData is not Parcelable; write a null entry so the reader stays aligned
        dest.writeParcelable(null, flags);
        // Must stay after the parcelable slot, since the reader expects the typed list last.
        dest.writeTypedList(modelHeGuiItemList);
    }

    public static final Creator<ModelHeGui> CREATOR = new Creator<ModelHeGui>() {
        @Override
        public ModelHeGui createFromParcel(Parcel in) {
            return new ModelHeGui(in);
        }

        @Override
        public ModelHeGui[] newArray(int size) {
            return new ModelHeGui[size];
        }
    };
}
