/*
 * Describes a dial template parsed by Gson: an id, a template name and field, remarks, and a list
 * of Component entries under the JSON key component_type. Both classes implement Parcelable so a
 * DialTemplateConfig can be nested inside DialInfo's parcel. Each list is written with writeList
 * and read back with readList into a list created just before the read. The String and list
 * getters return empty values for null, so callers need no null checks on them after parsing or
 * unparcelling.
 */
package com.ralvalia.groot.device.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DialTemplateConfig implements Parcelable {

    private int id;
    @SerializedName("template_name")
    private String templateName;
    @SerializedName("template_field")
    private String templateField;
    private String remarks;
    /**
     * The JSON key component_type holds a list of components, not a single type.
     */
    @SerializedName("component_type")
    private List<Component> componentTypeList;

    public DialTemplateConfig() {
    }

    /**
     * Reads id, templateName, templateField, remarks and then the component list, matching
     * writeToParcel. The list is created first because readList only adds into an existing list,
     * so a null list written by writeList comes back empty, not null.
     */
    public DialTemplateConfig(Parcel in) {
        id = in.readInt();
        templateName = in.readString();
        templateField = in.readString();
        remarks = in.readString();
        componentTypeList = new ArrayList<>();
        // Component's class loader lets readList find the class recorded for each Parcelable
        // entry.
        in.readList(componentTypeList, Component.class.getClassLoader());
    }

    public static final Creator<DialTemplateConfig> CREATOR = new Creator<DialTemplateConfig>() {
        @Override
        public DialTemplateConfig createFromParcel(Parcel in) {
            return new DialTemplateConfig(in);
        }

        @Override
        public DialTemplateConfig[] newArray(int size) {
            return new DialTemplateConfig[size];
        }
    };

    /**
     * The empty list returned for null is not stored, so changes made to it are lost.
     */
    public List<Component> getComponentTypeList() {
        return componentTypeList == null ? new ArrayList<>() : componentTypeList;
    }

    public int getId() {
        return id;
    }

    public String getRemarks() {
        return remarks == null ? "" : remarks;
    }

    public String getTemplateField() {
        return templateField == null ? "" : templateField;
    }

    public String getTemplateName() {
        return templateName == null ? "" : templateName;
    }

    /**
     * Refills this instance in the constructor's order and replaces componentTypeList with a new
     * list, so a list reference taken earlier no longer reflects the field.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readInt();
        this.templateName = source.readString();
        this.templateField = source.readString();
        this.remarks = source.readString();
        this.componentTypeList = new ArrayList<>();
        source.readList(componentTypeList, Component.class.getClassLoader());
    }

    public void setComponentTypeList(List<Component> componentTypeList) {
        this.componentTypeList = componentTypeList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setTemplateField(String templateField) {
        this.templateField = templateField;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    @Override
    public String toString() {
        return "DialTemplateConfig{" +
                "id=" + id +
                ", templateName='" + templateName + '\'' +
                ", templateField='" + templateField + '\'' +
                ", remarks='" + remarks + '\'' +
                ", componentTypeList=" + componentTypeList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.templateName);
        dest.writeString(this.templateField);
        dest.writeString(this.remarks);
        // writeList tags each element with its type, and each Component entry is written through
        // Component.writeToParcel.
        dest.writeList(this.componentTypeList);
    }

    /**
     * One component of a template, with its candidate type ids and resource strings. The TYPE_
     * constants are Strings, and nothing in this class compares them with typeField or typeId.
     */
    public static class Component implements Parcelable {

        public static final String TYPE_SHORT_CUT = "ShortCut";
        public static final String TYPE_DATA_CHART = "DataChart";
        public static final String TYPE_GRAPHIC_INFO = "GraphicInfo";

        @SerializedName("id")
        private int id;
        /**
         * Parsed from a JSON array into a list of Integer values.
         */
        @SerializedName("available_type_ids")
        private List<Integer> availableTypeIds;
        @SerializedName("type_id")
        private int typeId;
        @SerializedName("type_field")
        private String typeField;
        @SerializedName("preview_picture")
        private String previewPicture;
        @SerializedName("component_name")
        private String componentName;
        @SerializedName("component_resource")
        private String componentResource;

        public Component() {
        }

        /**
         * Reads id, availableTypeIds, typeId, typeField, previewPicture, componentName and
         * componentResource in writeToParcel's order. availableTypeIds is made a new list before
         * readList fills it, so a null list comes back empty.
         */
        public Component(Parcel in) {
            id = in.readInt();
            availableTypeIds = new ArrayList<>();
            in.readList(availableTypeIds, Integer.class.getClassLoader());
            typeId = in.readInt();
            typeField = in.readString();
            previewPicture = in.readString();
            componentName = in.readString();
            componentResource = in.readString();
        }

        public static final Creator<Component> CREATOR = new Creator<Component>() {
            @Override
            public Component createFromParcel(Parcel in) {
                return new Component(in);
            }

            @Override
            public Component[] newArray(int size) {
                return new Component[size];
            }
        };

        /**
         * The empty list returned for null is not stored.
         */
        public List<Integer> getAvailableTypeIds() {
            return availableTypeIds == null ? new ArrayList<>() : availableTypeIds;
        }

        public String getComponentName() {
            return componentName == null ? "" : componentName;
        }

        public String getComponentResource() {
            return componentResource == null ? "" : componentResource;
        }

        public int getId() {
            return id;
        }

        public String getPreviewPicture() {
            return previewPicture == null ? "" : previewPicture;
        }

        public String getTypeField() {
            return typeField == null ? "" : typeField;
        }

        public int getTypeId() {
            return typeId;
        }

        /**
         * Uses the same read order as the Parcel constructor and replaces the list field with a
         * new instance on each call.
         */
        public void readFromParcel(Parcel source) {
            this.id = source.readInt();
            this.availableTypeIds = new ArrayList<>();
            source.readList(availableTypeIds, Integer.class.getClassLoader());
            this.typeId = source.readInt();
            this.typeField = source.readString();
            this.previewPicture = source.readString();
            this.componentName = source.readString();
            this.componentResource = source.readString();
        }

        public void setAvailableTypeIds(List<Integer> availableTypeIds) {
            this.availableTypeIds = availableTypeIds;
        }

        /**
         * Returns this so calls can be chained, while the other setters here return void.
         */
        public Component setComponentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public void setComponentResource(String componentResource) {
            this.componentResource = componentResource;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPreviewPicture(String previewPicture) {
            this.previewPicture = previewPicture;
        }

        public void setTypeField(String typeField) {
            this.typeField = typeField;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }

        @Override
        public String toString() {
            return "Component{" +
                    "id=" + id +
                    ", availableTypeIds=" + availableTypeIds +
                    ", typeId=" + typeId +
                    ", typeField='" + typeField + '\'' +
                    ", previewPicture='" + previewPicture + '\'' +
                    ", componentName='" + componentName + '\'' +
                    ", componentResource='" + componentResource + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            // writeList writes each Integer with a type tag, and readList uses that tag with the
            // Integer class loader to restore it.
            dest.writeList(this.availableTypeIds);
            dest.writeInt(this.typeId);
            dest.writeString(this.typeField);
            dest.writeString(this.previewPicture);
            dest.writeString(this.componentName);
            dest.writeString(this.componentResource);
        }
    }
}
