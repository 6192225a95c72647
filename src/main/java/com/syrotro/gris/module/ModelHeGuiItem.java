/*
 * One selectable item of a compliance check: a text, an int type, a list of ModelHeGuiItemBox
 * entries and an unbounded generic bean. It is Parcelable so ModelHeGui can parcel lists of it;
 * the parcel holds text, itemType and the box list, in that order.
 */
package com.syrotro.gris.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 描述：合规选项数据结构
 */

public class ModelHeGuiItem<T> implements Parcelable {

    /**
     * 选项
     */
    private String text;
    /**
     * Item类型
     */
    private int itemType;


    /**
     * 可选框
     */
    private List<ModelHeGuiItemBox> modelHeGuiItemBoxList;

    /**
     * Held only in memory; the parcel format carries text, itemType and the box list but not this
     * field.
     */
    private T bean;


    public void setBean(T bean) {
        this.bean = bean;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setModelHeGuiItemBoxList(List<ModelHeGuiItemBox> modelHeGuiItemBoxList) {
        this.modelHeGuiItemBoxList = modelHeGuiItemBoxList;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {

        return text;
    }

    public int getItemType() {
        return itemType;
    }

    public List<ModelHeGuiItemBox> getModelHeGuiItemBoxList() {
        return modelHeGuiItemBoxList;
    }

    public T getBean() {
        return bean;
    }

    public ModelHeGuiItem() {
    }

    /**
     * Reads in the same order writeToParcel writes; changing one order without the other misaligns
     * every later field.
     */
    protected ModelHeGuiItem(Parcel in) {
        text = in.readString();
        itemType = in.readInt();
        modelHeGuiItemBoxList = in.createTypedArrayList(ModelHeGuiItemBox.CREATOR);
    }

    /**
     * Raw type, so instances it builds carry no type argument; ModelHeGui relies on it to rebuild
     * its item list.
     */
    public static final Creator<ModelHeGuiItem> CREATOR = new Creator<ModelHeGuiItem>() {
        @Override
        public ModelHeGuiItem createFromParcel(Parcel in) {
            return new ModelHeGuiItem(in);
        }

        @Override
        public ModelHeGuiItem[] newArray(int size) {
            return new ModelHeGuiItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(itemType);
        dest.writeTypedList(modelHeGuiItemBoxList);
    }
}
