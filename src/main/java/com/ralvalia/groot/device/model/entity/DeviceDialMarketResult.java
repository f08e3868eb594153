/*
 * Holds a paged dial-market response that Gson parses: a PaginateBean with page counters and a
 * list of Res categories, each carrying a list of DialInfo entries, which can in turn hold a
 * LanguageConfig and a DialTemplateConfig. Gson fills the fields directly, using the
 * @SerializedName keys where they are given, so an absent key leaves an object null and a number
 * 0. Res and DialInfo implement Parcelable so they can be flattened into an Android Parcel. Their
 * Parcel constructor, readFromParcel and writeToParcel must read and write the same fields in the
 * same order, and the nested LanguageConfig and DialTemplateConfig go through their own CREATORs.
 */
package com.ralvalia.groot.device.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Outer response wrapper with no constructor logic; its fields change only through Gson or the
 * setters.
 */
public class DeviceDialMarketResult implements Serializable {

    private PaginateBean paginate;
    /**
     * Category list, null after parsing when the JSON has no res key; getRes hides that null.
     */
    private List<Res> res;

    public PaginateBean getPaginate() {
        return paginate;
    }

    /**
     * Returns a new empty list when res is null. That list is not stored, so items added to it are
     * lost; call setRes to attach a list.
     */
    public List<Res> getRes() {
        return res == null ? new ArrayList<>() : res;
    }

    public void setPaginate(PaginateBean paginate) {
        this.paginate = paginate;
    }

    public void setRes(List<Res> res) {
        this.res = res;
    }

    /**
     * Page counters from the response, each left at 0 when its key is missing; nothing here checks
     * that page stays within pages.
     */
    public static class PaginateBean implements Serializable {

        private int page;
        private int pages;
        private int size;

        public int getPage() {
            return page;
        }

        public int getPages() {
            return pages;
        }

        public int getSize() {
            return size;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }

    public static class Res implements Parcelable {

        @SerializedName("category_info")
        private String categoryInfo;
        @SerializedName("is_show_info")
        private int isShowInfo;
        @SerializedName("language_config")
        private LanguageConfig languageConfig;
        private int id;
        private String name;
        @SerializedName("dial_info")
        private ArrayList<DialInfo> dialInfo;

        public Res() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: id, name, isShowInfo, categoryInfo,
         * languageConfig, dialInfo. A Parcel carries no field names, so swapping any two reads
         * would shift every later value. LanguageConfig's class loader is passed so readParcelable
         * can resolve the nested class.
         */
        public Res(Parcel in) {
            id = in.readInt();
            name = in.readString();
            isShowInfo = in.readInt();
            categoryInfo = in.readString();
            languageConfig = in.readParcelable(LanguageConfig.class.getClassLoader());
            // A list that writeTypedList wrote as null comes back as null here, not as an empty
            // list, so getDialInfo can return null.
            dialInfo = in.createTypedArrayList(DialInfo.CREATOR);
        }

        /**
         * The Android framework uses this to rebuild a Res from a Parcel and to allocate arrays of
         * Res.
         */
        public static final Creator<Res> CREATOR = new Creator<Res>() {
            @Override
            public Res createFromParcel(Parcel in) {
                return new Res(in);
            }

            @Override
            public Res[] newArray(int size) {
                return new Res[size];
            }
        };

        /**
         * In Res only categoryInfo falls back to an empty string; getName, getDialInfo and
         * getLanguageConfig return null when unset.
         */
        public String getCategoryInfo() {
            return categoryInfo == null ? "" : categoryInfo;
        }

        public ArrayList<DialInfo> getDialInfo() {
            return dialInfo;
        }

        public int getId() {
            return id;
        }

        public int getIsShowInfo() {
            return isShowInfo;
        }

        public LanguageConfig getLanguageConfig() {
            return languageConfig;
        }

        public String getName() {
            return name;
        }

        /**
         * Refills an existing instance using the same field order as the Parcel constructor and
         * writeToParcel; a change to any one of these three must be made in all of them.
         */
        public void readFromParcel(Parcel source) {
            this.id = source.readInt();
            this.name = source.readString();
            this.isShowInfo = source.readInt();
            this.categoryInfo = source.readString();
            this.languageConfig = source.readParcelable(LanguageConfig.class.getClassLoader());
            this.dialInfo = source.createTypedArrayList(DialInfo.CREATOR);
        }

        public void setCategoryInfo(String categoryInfo) {
            this.categoryInfo = categoryInfo;
        }

        public void setDialInfo(ArrayList<DialInfo> dialInfo) {
            this.dialInfo = dialInfo;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsShowInfo(int isShowInfo) {
            this.isShowInfo = isShowInfo;
        }

        public void setLanguageConfig(LanguageConfig languageConfig) {
            this.languageConfig = languageConfig;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "Res{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", isShowInfo=" + isShowInfo +
                    ", categoryInfo='" + categoryInfo + '\'' +
                    ", languageConfig=" + languageConfig +
                    ", dialInfo=" + dialInfo +
                    '}';
        }

        /**
         * 0 means no file descriptors are among the flattened contents.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.isShowInfo);
            dest.writeString(this.categoryInfo);
            dest.writeParcelable(this.languageConfig, flags);
            // writeTypedList writes each DialInfo through its own writeToParcel and writes a
            // length of -1 for a null list.
            dest.writeTypedList(this.dialInfo);
        }

        public static class DialInfo implements Parcelable {
            /**
             * Named int codes. Nothing in this class compares dialModel or dialType with them, so
             * any int from the JSON is kept unchanged.
             */
            public static final int DIAL_MODEL_BASIC = 1;
            public static final int DIAL_MODEL_MODULE = 2;
            public static final int DIAL_MODEL_STATUS = 3;
            public static final int DIAL_MODEL_MOOD = 4;
            public static final int DIAL_MODEL_PHOTO = 5;
            public static final int DIAL_MODEL_VIDEO = 6;
            public static final int DIAL_MODEL_STYLE = 7;
            public static final int DIAL_MODEL_GALLERY = 8;
            public static final int TYPE_STATIC = 1;
            public static final int TYPE_DYNAMIC = 2;

            private int id;
            @SerializedName("dial_type")
            private int dialType;
            @SerializedName("is_show_info")
            private int isShowInfo;
            @SerializedName("dial_title")
            private String dialTitle;
            @SerializedName("dial_info")
            private String dialInfo;
            @SerializedName("language_config")
            private LanguageConfig languageConfig;
            @SerializedName("app_exhibit")
            private String appExhibit;
            /**
             * The JSON key dial_bg is stored in dialGg, and getDialGg and setDialGg use that same
             * spelling.
             */
            @SerializedName("dial_bg")
            private String dialGg;
            @SerializedName("dial_resource")
            private String dialResource;
            private int sort;
            @SerializedName("dial_name")
            private String dialName;

            /**
             * Stored exactly as received; nothing here computes it or checks it against
             * dialResource.
             */
            private String md5;

            @SerializedName("is_default")
            private int isDefault;

            @SerializedName("dial_model")
            private int dialModel;

            /**
             * Nested template config, null when the JSON has no dial_template_config key;
             * writeParcelable writes it along with its class name.
             */
            @SerializedName("dial_template_config")
            private DialTemplateConfig dialTemplateConfig;

            public DialInfo() {
            }

            /**
             * Reads all fifteen fields in the order writeToParcel writes them. A Parcel has no
             * field names, so one out-of-order read silently shifts every value that follows.
             */
            public DialInfo(Parcel in) {
                id = in.readInt();
                dialType = in.readInt();
                isShowInfo = in.readInt();
                dialTitle = in.readString();
                dialInfo = in.readString();
                languageConfig = in.readParcelable(LanguageConfig.class.getClassLoader());
                appExhibit = in.readString();
                dialGg = in.readString();
                dialResource = in.readString();
                sort = in.readInt();
                dialName = in.readString();
                md5 = in.readString();
                isDefault = in.readInt();
                dialModel = in.readInt();
                // DialTemplateConfig's class loader lets readParcelable resolve the nested class,
                // and a null written by writeParcelable reads back as null.
                dialTemplateConfig = in.readParcelable(DialTemplateConfig.class.getClassLoader());
            }

            public static final Creator<DialInfo> CREATOR = new Creator<DialInfo>() {
                @Override
                public DialInfo createFromParcel(Parcel in) {
                    return new DialInfo(in);
                }

                @Override
                public DialInfo[] newArray(int size) {
                    return new DialInfo[size];
                }
            };

            public String getAppExhibit() {
                return appExhibit;
            }

            /**
             * Only dialGg, dialInfo and dialTitle fall back to an empty string; getAppExhibit,
             * getDialName, getDialResource and getMd5 can return null.
             */
            public String getDialGg() {
                return dialGg == null ? "" : dialGg;
            }

            public String getDialInfo() {
                return dialInfo == null ? "" : dialInfo;
            }

            public int getDialModel() {
                return dialModel;
            }

            public String getDialName() {
                return dialName;
            }

            public String getDialResource() {
                return dialResource;
            }

            public DialTemplateConfig getDialTemplateConfig() {
                return dialTemplateConfig;
            }

            public String getDialTitle() {
                return dialTitle == null ? "" : dialTitle;
            }

            public int getDialType() {
                return dialType;
            }

            public int getId() {
                return id;
            }

            public int getIsDefault() {
                return isDefault;
            }

            public int getIsShowInfo() {
                return isShowInfo;
            }

            public LanguageConfig getLanguageConfig() {
                return languageConfig;
            }

            public String getMd5() {
                return md5;
            }

            public int getSort() {
                return sort;
            }

            /**
             * Uses the same field order as the Parcel constructor. A field added to the
             * constructor, this method or writeToParcel must be added at the same position in the
             * other two.
             */
            public void readFromParcel(Parcel source) {
                this.id = source.readInt();
                this.dialType = source.readInt();
                this.isShowInfo = source.readInt();
                this.dialTitle = source.readString();
                this.dialInfo = source.readString();
                this.languageConfig = source.readParcelable(LanguageConfig.class.getClassLoader());
                this.appExhibit = source.readString();
                this.dialGg = source.readString();
                this.dialResource = source.readString();
                this.sort = source.readInt();
                this.dialName = source.readString();
                this.md5 = source.readString();
                this.isDefault = source.readInt();
                this.dialModel = source.readInt();
                this.dialTemplateConfig = source.readParcelable(DialTemplateConfig.class.getClassLoader());
            }

            public void setAppExhibit(String appExhibit) {
                this.appExhibit = appExhibit;
            }

            /**
             * Unlike the other setters here, it returns this so calls can be chained.
             */
            public DialInfo setDialGg(String dialGg) {
                this.dialGg = dialGg;
                return this;
            }

            public void setDialInfo(String dialInfo) {
                this.dialInfo = dialInfo;
            }

            public void setDialModel(int dialModel) {
                this.dialModel = dialModel;
            }

            public void setDialName(String dialName) {
                this.dialName = dialName;
            }

            public void setDialResource(String dialResource) {
                this.dialResource = dialResource;
            }

            public void setDialTemplateConfig(DialTemplateConfig dialTemplateConfig) {
                this.dialTemplateConfig = dialTemplateConfig;
            }

            public void setDialTitle(String dialTitle) {
                this.dialTitle = dialTitle;
            }

            public void setDialType(int dialType) {
                this.dialType = dialType;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setIsDefault(int isDefault) {
                this.isDefault = isDefault;
            }

            public void setIsShowInfo(int isShowInfo) {
                this.isShowInfo = isShowInfo;
            }

            public void setLanguageConfig(LanguageConfig languageConfig) {
                this.languageConfig = languageConfig;
            }

            public void setMd5(String md5) {
                this.md5 = md5;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }

            @Override
            public String toString() {
                return "DialInfo{" +
                        "id=" + id +
                        ", dialType=" + dialType +
                        ", isShowInfo=" + isShowInfo +
                        ", dialTitle='" + dialTitle + '\'' +
                        ", dialInfo='" + dialInfo + '\'' +
                        ", languageConfig=" + languageConfig +
                        ", appExhibit='" + appExhibit + '\'' +
                        ", dialGg='" + dialGg + '\'' +
                        ", dialResource='" + dialResource + '\'' +
                        ", sort=" + sort +
                        ", dialName='" + dialName + '\'' +
                        ", md5='" + md5 + '\'' +
                        ", isDefault=" + isDefault +
                        ", dialModel=" + dialModel +
                        ", dialTemplateConfig=" + dialTemplateConfig +
                        '}';
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.id);
                dest.writeInt(this.dialType);
                dest.writeInt(this.isShowInfo);
                dest.writeString(this.dialTitle);
                dest.writeString(this.dialInfo);
                dest.writeParcelable(this.languageConfig, flags);
                dest.writeString(this.appExhibit);
                dest.writeString(this.dialGg);
                dest.writeString(this.dialResource);
                dest.writeInt(this.sort);
                dest.writeString(this.dialName);
                dest.writeString(this.md5);
                dest.writeInt(this.isDefault);
                dest.writeInt(this.dialModel);
                dest.writeParcelable(this.dialTemplateConfig, flags);
            }
        }
    }
}
