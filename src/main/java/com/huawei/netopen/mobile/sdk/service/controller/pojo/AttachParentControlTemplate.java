/*
 * Describes a named parental control template: a list of ControlSegment time windows plus URL
 * filtering settings, which are an on/off flag, a policy and a list of URL strings. writeToParcel
 * and the CREATOR share one fixed layout (name, segments, flag, policy, URL list), so they must be
 * changed together.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AttachParentControlTemplate implements Parcelable {
    private String templateName;

    private List<ControlSegment> controlList;

    private boolean urlFilterEnable;

    private UrlFilterPolicy urlFilterPolicy;

    private List<String> urlFilterList;

    public static final Parcelable.Creator<AttachParentControlTemplate> CREATOR = new Creator() {

        @Override
        public AttachParentControlTemplate createFromParcel(Parcel source) {
            AttachParentControlTemplate template = new AttachParentControlTemplate();
            template.setTemplateName(source.readString());
            // writeList sends each element through writeValue, so each ControlSegment is written
            // by its own writeToParcel and rebuilt by its own CREATOR. The class loader lets the
            // reader find that class.
            template.setControlList(source.readArrayList(ControlSegment.class.getClassLoader()));
            // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads
            // back as true.
            template.setUrlFilterEnable(source.readByte() != 0);
            template.setUrlFilterPolicy((UrlFilterPolicy) source.readValue(UrlFilterPolicy.class.getClassLoader()));
            // createStringArrayList pairs with writeStringList and returns a new ArrayList of the
            // strings, or null if null was written.
            template.setUrlFilterList(source.createStringArrayList());
            return template;
        }

        @Override
        public AttachParentControlTemplate[] newArray(int size) {
            return new AttachParentControlTemplate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(templateName);
        dest.writeList(controlList);
        dest.writeByte((byte) (urlFilterEnable ? 1 : 0));
        dest.writeValue(urlFilterPolicy);
        dest.writeStringList(urlFilterList);
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public List<ControlSegment> getControlList() {
        return controlList;
    }

    public void setControlList(List<ControlSegment> controlList) {
        this.controlList = controlList;
    }

    public boolean isUrlFilterEnable() {
        return urlFilterEnable;
    }

    public void setUrlFilterEnable(boolean urlFilterEnable) {
        this.urlFilterEnable = urlFilterEnable;
    }

    public UrlFilterPolicy getUrlFilterPolicy() {
        return urlFilterPolicy;
    }

    public void setUrlFilterPolicy(UrlFilterPolicy urlFilterPolicy) {
        this.urlFilterPolicy = urlFilterPolicy;
    }

    public List<String> getUrlFilterList() {
        return urlFilterList;
    }

    public void setUrlFilterList(List<String> urlFilterList) {
        this.urlFilterList = urlFilterList;
    }
}
