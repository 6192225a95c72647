package com.syrotro.gris.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：合规选项的可选框，text 为选项文字，value 为选项值
 */
public class ModelHeGuiItemBox implements Parcelable {

    private String text;
    private String value;
    private boolean checked;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public ModelHeGuiItemBox() {
    }

    protected ModelHeGuiItemBox(Parcel in) {
        text = in.readString();
        value = in.readString();
        checked = in.readByte() != 0;
    }

    public static final Creator<ModelHeGuiItemBox> CREATOR = new Creator<ModelHeGuiItemBox>() {
        @Override
        public ModelHeGuiItemBox createFromParcel(Parcel in) {
            return new ModelHeGuiItemBox(in);
        }

        @Override
        public ModelHeGuiItemBox[] newArray(int size) {
            return new ModelHeGuiItemBox[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(value);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
