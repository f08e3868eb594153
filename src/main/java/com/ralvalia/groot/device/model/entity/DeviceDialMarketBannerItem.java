/*
 * Models one dial-market banner: id, banner name and type, banner and video URLs, a jump path, two
 * long time values, and nested font and language settings. Field and accessor names keep the
 * snake_case form of the data they hold. The class and both nested config classes implement
 * Serializable, so a banner can be serialized whole. Any field type added here must also be
 * Serializable, or writing the object will fail.
 */
package com.ralvalia.groot.device.model.entity;

import java.io.Serializable;

public class DeviceDialMarketBannerItem implements Serializable {

    /**
     * etime and stime are stored as plain longs, and nothing in this class checks their order or
     * range.
     */
    private long etime;
    private int id;
    private String banner_name;
    private int banner_type;
    private String jump_path;
    private String banner_url;
    /**
     * Both config objects stay null unless set, and the getters return them as they are, so
     * callers must check them before reading nested values.
     */
    private FontConfigBean font_config;
    private String video_url;
    private long stime;
    private LanguageConfigBean language_config;

    public String getBanner_name() {
        return banner_name;
    }

    public int getBanner_type() {
        return banner_type;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public long getEtime() {
        return etime;
    }

    public FontConfigBean getFont_config() {
        return font_config;
    }

    public int getId() {
        return id;
    }

    public String getJump_path() {
        return jump_path;
    }

    public LanguageConfigBean getLanguage_config() {
        return language_config;
    }

    public long getStime() {
        return stime;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setBanner_name(String banner_name) {
        this.banner_name = banner_name;
    }

    public void setBanner_type(int banner_type) {
        this.banner_type = banner_type;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public void setEtime(long etime) {
        this.etime = etime;
    }

    public void setFont_config(FontConfigBean font_config) {
        this.font_config = font_config;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJump_path(String jump_path) {
        this.jump_path = jump_path;
    }

    public void setLanguage_config(LanguageConfigBean language_config) {
        this.language_config = language_config;
    }

    public void setStime(long stime) {
        this.stime = stime;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    /**
     * Groups font settings per platform, and only an android entry is modelled.
     */
    public static class FontConfigBean implements Serializable {
        private AndroidBean android;

        public AndroidBean getAndroid() {
            return android;
        }

        public void setAndroid(AndroidBean android) {
            this.android = android;
        }

        /**
         * font_size is an int, while font_color stays text rather than a parsed colour int, so
         * callers must convert it before drawing.
         */
        public static class AndroidBean implements Serializable {

            private int font_size;
            private String font_color;

            public String getFont_color() {
                return font_color;
            }

            public int getFont_size() {
                return font_size;
            }

            public void setFont_color(String font_color) {
                this.font_color = font_color;
            }

            public void setFont_size(int font_size) {
                this.font_size = font_size;
            }
        }
    }

    /**
     * Holds the language-dependent banner text as area_code, area, name and info strings, each
     * returned as stored, null included.
     */
    public static class LanguageConfigBean implements Serializable {
        private String area_code;
        private String area;
        private String name;
        private String info;

        public String getArea() {
            return area;
        }

        public String getArea_code() {
            return area_code;
        }

        public String getInfo() {
            return info;
        }

        public String getName() {
            return name;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setArea_code(String area_code) {
            this.area_code = area_code;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
