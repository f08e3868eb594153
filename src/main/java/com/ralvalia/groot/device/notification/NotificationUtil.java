/*
 * Static helpers for app notifications sent to a device: which app package names a device accepts,
 * how a package name maps to an app id string and to an icon drawable, and a small JSON codec for
 * an is_open flag. The lookups are chains of string equality checks with a fallback: an empty
 * string for ids and a default icon for drawables, so an unknown package never fails a lookup.
 * getSupportedPackages picks its list from the device pid, and getPackageIconResSmall covers the
 * same ten packages as its pid 14 list. No state is kept between calls.
 */
package com.ralvalia.groot.device.notification;

import android.text.TextUtils;

import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.compat.Compat;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.util.SystemUtil;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

public class NotificationUtil {

    /**
     * Matches by substring, so any model string that contains the fixed text counts. A null or
     * empty model returns false.
     */
    public static boolean isNexus5X() {
        String modelName = SystemUtil.getDeviceModel();

        if (TextUtils.isEmpty(modelName)) {
            return false;
        }

        if (modelName.contains("Nexus 5X")) {
            return true;
        }

        return false;
    }


    /**
     * Returns null for a null flag; otherwise a one-key object, for example true gives
     * {"is_open":true}.
     */
    public static String buildIsOpenJson(Boolean isOpen) {
        if (isOpen == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        // put declares the checked JSONException. If it were thrown, the result would be {}
        // without the key.
        try {
            json.put("is_open", isOpen);
        } catch (Exception e) {
            //ignore
        }
        return json.toString();
    }

    /**
     * Any parse failure, including a null or malformed string, gives false. An object without
     * is_open also gives false, because optBoolean falls back to false.
     */
    public static boolean parseIsOpen(String json) {
        boolean isOpen = false;
        try {
            JSONObject obj = new JSONObject(json);
            isOpen = obj.optBoolean("is_open");
        } catch (Exception e) {
            //ignore
        }
        return isOpen;
    }

    /**
     * packageName must not be null because equals is called on it. commonPackage may be null,
     * since it is only passed to equals. Each branch tests a distinct name, so the order of checks
     * changes only how many comparisons run, not the result.
     */
    public static String mapPackageToAppId(String packageName, String commonPackage) {
        if (packageName.equals("com.tencent.mm")) {
            return "app.wx";
        } else if (packageName.equals("com.tencent.mobileqq")) {
            return "app.qq";
        } else if (packageName.equals("com.eg.android.AlipayGphone")) {
            return "app.alipay";
        } else if (packageName.equals("com.sina.weibo")) {
            return "app.weibo";
        } else if (packageName.equals("com.taobao.taobao")) {
            return "app.taobao";
        } else if (packageName.equals("com.ss.android.article.news")) {
            return "app.toutiao";
        } else if (packageName.equals("com.netease.newsreader.activity")) {
            return "app.netease.news";
        } else if (packageName.equals("com.zhihu.android")) {
            return "app.zhihu";
        } else if (packageName.equals("com.ss.android.ugc.aweme")) {
            return "app.douyin";
        } else if (packageName.equals("com.alibaba.android.rimet")) {
            return "app.dingding";
        } else if (packageName.equals("com.xiaomi.xmsf") && "com.xiaomi.smarthome".equals(commonPackage)) {
            return "app.mijia";
        } else if (packageName.equals("com.immomo.momo")) {
            return "app.momo";
        } else if (packageName.equals("com.tencent.tim")) {
            return "app.tim";
        } else if (packageName.equals("com.facebook.katana")) {
            return "app.facebook";
        } else if (packageName.equals("com.instagram.android")) {
            return "app.instagram";
        } else if (packageName.equals("com.kakao.talk")) {
            return "app.kakao";
        } else if (packageName.equals("jp.naver.line.android")) {
            return "app.line";
        } else if (packageName.equals("com.facebook.orca")) {
            return "app.messenger";
        } else if (packageName.equals("com.twitter.android")) {
            return "app.twitter";
        } else if (packageName.equals("com.whatsapp")) {
            return "app.whatsapp";
        } else if (packageName.equals("com.ss.android.lark")) {
            return "app.lark";
        } else if (packageName.equals("tv.danmaku.bili") || packageName.equals("com.bilibili.app.in")) {
            return "app.bili";
        } else if (packageName.equals("com.qiyi.video")) {
            return "app.qiyi";
        } else if (packageName.equals("com.ralvalia.groot")) {
            return "app.heyplus";
        } else if (packageName.equals("com.google.android.youtube")) {
            return "app.youtube";
        } else if (packageName.equals("com.google.android.apps.youtube.music")) {
            return "app.youtubemusic";
        } else if (packageName.equals("video.like")) {
            return "app.likee";
        } else if (packageName.equals("com.snapchat.android")) {
            return "app.snapchat";
        } else if (packageName.equals("com.microsoft.office.outlook")) {
            return "app.outlook";
        } else if (packageName.equals("com.google.android.calendar")) {
            return "app.calendar";
        } else if (packageName.equals("com.apple.android.music")) {
            return "app.applemusic";
        } else if (packageName.equals("com.google.android.gm")) {
            return "app.gmail";
        } else if (packageName.equals("com.google.android.apps.maps")) {
            return "app.googlemaps";
        } else if (packageName.equals("ru.ok.android")) {
            return "app.odnoklassniki";
        } else if (packageName.equals("ua.privatbank.ap24")) {
            return "app.privat24";
        } else if (packageName.equals("com.skype.raider")) {
            return "app.skype";
        } else if (packageName.equals("org.telegram.messenger")) {
            return "app.telegram";
        } else if (packageName.equals("us.zoom.videomeetings")) {
            return "app.zoom";
        } else if (packageName.equals("com.vkontakte.android")) {
            return "app.vk";
        } else if (packageName.equals("com.momo.mobile.shoppingv2.android")) {
            return "app.mono";
        } else if (packageName.equals("com.zhiliaoapp.musically")) {
            return "app.Tiktok";
        } else if (packageName.equals("com.viber.voip")) {
            return "app.viber";
        }
        // The result is an empty string, never null, for any unlisted package, including the
        // short-message package of the pid 14 list.
        return "";
    }

    /**
     * 获取设备支持的可通知包名
     */
    public static Set<String> getSupportedPackages(Device device) {
        // LinkedHashSet keeps insertion order, so the sequence of add calls below is the order
        // callers iterate, and a repeated add would be dropped.
        Set<String> packages = new LinkedHashSet<>();

        // A null device yields an empty, modifiable set rather than null.
        if (device == null) {
            return packages;
        }

        // Any pid below 12 takes this branch and exactly 14 takes the next. Everything else,
        // including 12, 13 and any pid above 14, falls to the last list.
        if (device.getPid() < 12) {
            packages.add("com.tencent.mm");                 //微信
            packages.add("com.tencent.mobileqq");           //QQ
            packages.add("com.immomo.momo");                //陌陌
            packages.add("com.eg.android.AlipayGphone");    //支付宝
            packages.add("com.sina.weibo");                 //微博
            packages.add("com.taobao.taobao");              //淘宝
            packages.add("com.ss.android.article.news");    //头条新闻
            packages.add("com.netease.newsreader.activity");//网易新闻
            packages.add("com.zhihu.android");              //知乎
            packages.add("com.ss.android.ugc.aweme");       //抖音
            packages.add("com.alibaba.android.rimet");      //钉钉
            packages.add("com.xiaomi.smarthome");           //米家
            // Eight more packages are added to the base twelve only when Compat.isSupported
            // accepts the "common_app" key for this pid and firmware version. The same pid can
            // therefore give 12 or 20 packages depending on firmware.
            if (Compat.isSupported("common_app",
                    device.getPid(), device.getFwVer())) {
                packages.add("com.facebook.katana");            //Facebook
                packages.add("com.tencent.tim");                //TIM
                packages.add("com.instagram.android");          //Instagram
                packages.add("com.kakao.talk");                 //Kakao
                packages.add("jp.naver.line.android");          //Line
                packages.add("com.facebook.orca");              //Messenger
                packages.add("com.twitter.android");            //Twitter
                packages.add("com.whatsapp");                   //WhatsApp
            }
        } else if (device.getPid() == 14) {
            packages.add("com.tencent.mm");                 //微信
            packages.add("com.tencent.mobileqq");           //QQ
            packages.add("com.facebook.katana");            //Facebook
            packages.add("com.android.mms");                //short message
            packages.add("com.whatsapp");                   //WhatsApp
            packages.add("com.twitter.android");            //Twitter
            packages.add("com.kakao.talk");                 //Kakao
            packages.add("jp.naver.line.android");          //Line
            packages.add("com.instagram.android");          //Instagram
            packages.add("com.skype.raider");               //Skype
        } else {
            packages.add("com.tencent.mm");                     //WeChat
            packages.add("com.facebook.katana");                //Facebook
            packages.add("com.google.android.youtube");  //YouTube
            packages.add("com.twitter.android");                //Twitter
            packages.add("video.like");                  //Likee
            packages.add("com.snapchat.android");              //Snapchat
            packages.add("com.kakao.talk");                     //KakaoTalk
            packages.add("com.microsoft.office.outlook"); //Outlook
            packages.add("com.google.android.calendar"); //Google Calendar
            packages.add("com.apple.android.music"); //Apple Music
            packages.add("com.facebook.orca");                  //Messenger
            packages.add("com.google.android.gm"); //Gmail
            packages.add("com.instagram.android");          //Instagram
            packages.add("com.google.android.apps.maps"); //Google Maps
            packages.add("com.whatsapp");                       //WhatsApp
            packages.add("com.momo.mobile.shoppingv2.android"); //mono
            packages.add("ru.ok.android");                      //Odnoklassniki
            packages.add("ua.privatbank.ap24");                 //Privat24
            packages.add("com.skype.raider");                   //Skype
            packages.add("org.telegram.messenger");             //Telegram
            packages.add("com.zhiliaoapp.musically");           //Tiktok
            packages.add("com.viber.voip");                     //Viber
            packages.add("com.vkontakte.android");              //VK
            packages.add("com.google.android.apps.youtube.music");//Youtube Music
            packages.add("us.zoom.videomeetings");              //Zoom

            // Nothing in this second group repeats the first, so the set size equals the number of
            // adds.
            packages.add("com.tencent.mobileqq");           //QQ
            packages.add("jp.naver.line.android");          //Line
            packages.add("com.ss.android.lark");            //Lark
            packages.add("com.alibaba.android.rimet");      //钉钉
            packages.add("com.taobao.taobao");              //淘宝
            packages.add("com.eg.android.AlipayGphone");    //支付宝
            packages.add("com.ss.android.ugc.aweme");       //抖音
            packages.add("tv.danmaku.bili");                //Bilibili
            packages.add("com.bilibili.app.in");             //Bilibili 海外版
            packages.add("com.qiyi.video");                 //爱奇艺
            packages.add("com.sina.weibo");                 //微博
            packages.add("com.ss.android.article.news");    //头条新闻
            packages.add("com.netease.newsreader.activity");//网易新闻
            packages.add("com.zhihu.android");              //知乎
            packages.add("com.xiaomi.smarthome");           //米家
            packages.add("com.tencent.tim");                      //TIM
            // The app's own package is added last, so it comes after every other entry when the
            // set is iterated.
            packages.add("com.ralvalia.groot");                      //自己
        }

        // The set is built fresh on each call, so a caller changing it does not affect later
        // calls.
        return packages;
    }

    /**
     * get application icon by package name
     */
    public static int getPackageIconRes(String packageName) {
        // packageName must not be null because equals is called on it. The result is a drawable
        // resource id from the first matching branch. Any package without a branch, for example
        // the short-message package of the pid 14 list, gets ic_app_default.
        if (packageName.equals("com.tencent.mm")) {
            return R.drawable.ic_app_wechat;
        } else if (packageName.equals("com.tencent.mobileqq")) {
            return R.drawable.ic_app_qq;
        } else if (packageName.equals("com.eg.android.AlipayGphone")) {
            return R.drawable.ic_app_alipay;
        } else if (packageName.equals("com.sina.weibo")) {
            return R.drawable.ic_app_weibo;
        } else if (packageName.equals("com.taobao.taobao")) {
            return R.drawable.ic_app_taobao;
        } else if (packageName.equals("com.ss.android.article.news")) {
            return R.drawable.ic_app_toutiao;
        } else if (packageName.equals("com.netease.newsreader.activity")) {
            return R.drawable.ic_app_netease_news;
        } else if (packageName.equals("com.zhihu.android")) {
            return R.drawable.ic_app_zhihu;
        } else if (packageName.equals("com.ss.android.ugc.aweme")) {
            return R.drawable.ic_app_douyin;
        } else if (packageName.equals("com.alibaba.android.rimet")) {
            return R.drawable.ic_app_dingding;
        } else if (packageName.equals("com.xiaomi.smarthome")) {
            return R.drawable.ic_app_mijia;
        } else if (packageName.equals("com.immomo.momo")) {
            return R.drawable.ic_app_momo;
        } else if (packageName.equals("com.tencent.tim")) {
            return R.drawable.ic_app_tim;
        } else if (packageName.equals("com.facebook.katana")) {
            return R.drawable.ic_app_facebook;
        } else if (packageName.equals("com.instagram.android")) {
            return R.drawable.ic_app_instagram;
        } else if (packageName.equals("com.kakao.talk")) {
            return R.drawable.ic_app_kakao;
        } else if (packageName.equals("jp.naver.line.android")) {
            return R.drawable.ic_app_line;
        } else if (packageName.equals("com.facebook.orca")) {
            return R.drawable.ic_app_messenger;
        } else if (packageName.equals("com.twitter.android")) {
            return R.drawable.ic_app_twitter;
        } else if (packageName.equals("com.whatsapp")) {
            return R.drawable.ic_app_whatsapp;
        } else if (packageName.equals("com.ss.android.lark")) {
            return R.drawable.ic_app_lark;
        } else if (packageName.equals("tv.danmaku.bili") || packageName.equals("com.bilibili.app.in")) {
            return R.drawable.ic_app_bili;
        } else if (packageName.equals("com.qiyi.video")) {
            return R.drawable.ic_app_qiyi;
        } else if (packageName.equals("com.ralvalia.groot")) {
            return R.drawable.ic_app_heyplus;
        } else if (packageName.equals("com.google.android.youtube")) {
            return R.drawable.ic_app_youtube;
        } else if (packageName.equals("com.google.android.apps.youtube.music")) {
            return R.drawable.ic_app_youtube_music;
        } else if (packageName.equals("video.like")) {
            return R.drawable.ic_app_likee;
        } else if (packageName.equals("com.snapchat.android")) {
            return R.drawable.ic_app_snapchat;
        } else if (packageName.equals("com.microsoft.office.outlook")) {
            return R.drawable.ic_app_outlook;
        } else if (packageName.equals("com.google.android.calendar")) {
            return R.drawable.ic_app_calendar;
        } else if (packageName.equals("com.apple.android.music")) {
            return R.drawable.ic_app_apple_music;
        } else if (packageName.equals("com.google.android.gm")) {
            return R.drawable.ic_app_gmail;
        } else if (packageName.equals("com.google.android.apps.maps")) {
            return R.drawable.ic_app_google_maps;
        } else if (packageName.equals("ru.ok.android")) {
            return R.drawable.ic_app_odnoklassniki;
        } else if (packageName.equals("ua.privatbank.ap24")) {
            return R.drawable.ic_app_privat24;
        } else if (packageName.equals("com.skype.raider")) {
            return R.drawable.ic_app_skype;
        } else if (packageName.equals("org.telegram.messenger")) {
            return R.drawable.ic_app_telegram;
        } else if (packageName.equals("us.zoom.videomeetings")) {
            return R.drawable.ic_app_zoom;
        } else if (packageName.equals("com.vkontakte.android")) {
            return R.drawable.ic_app_vk;
        } else if (packageName.equals("com.viber.voip")) {
            return R.drawable.ic_app_viber;
        } else if (packageName.equals("com.momo.mobile.shoppingv2.android")) {
            return R.drawable.ic_app_mono;
        } else {
            // With this fallback every call returns a drawable id, so callers need no missing-icon
            // check.
            return R.drawable.ic_app_default;
        }
    }

    /**
     * get application icon by package name, for the reduced package set
     */
    public static int getPackageIconResSmall(String packageName) {
        // Covers exactly the ten packages that getSupportedPackages returns for pid 14, so a
        // caller showing that list gets a specific icon for each. packageName must not be null.
        // Any other package, even one with an icon in getPackageIconRes, falls back to
        // ic_app_default.
        if (packageName.equals("com.tencent.mm")) {
            return R.drawable.ic_app_wechat;
        } else if (packageName.equals("com.tencent.mobileqq")) {
            return R.drawable.ic_app_qq;
        } else if (packageName.equals("com.facebook.katana")) {
            return R.drawable.ic_app_facebook;
        } else if (packageName.equals("com.android.mms")) {
            return R.drawable.ic_app_messenger;
        } else if (packageName.equals("com.whatsapp")) {
            return R.drawable.ic_app_whatsapp;
        } else if (packageName.equals("com.twitter.android")) {
            return R.drawable.ic_app_twitter;
        } else if (packageName.equals("com.kakao.talk")) {
            return R.drawable.ic_app_kakao;
        } else if (packageName.equals("jp.naver.line.android")) {
            return R.drawable.ic_app_line;
        } else if (packageName.equals("com.instagram.android")) {
            return R.drawable.ic_app_instagram;
        } else if (packageName.equals("com.skype.raider")) {
            return R.drawable.ic_app_skype;
        } else {
            return R.drawable.ic_app_default;
        }
    }
}
