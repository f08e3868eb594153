/*
 * Rebuilds watch-face tar packages for sending to a device and attaches the resulting bytes to the
 * given dial info as a Resource. The custom and module paths follow one flow. Each unpacks the tar
 * beside itself and reads <oldId>.json, then rewrites the id and name to the new dial id and
 * regenerates the preview. It then moves preview and res into a fresh folder named
 * <prefix>_<newId>, writes <newId>.json there, and tars and gzips that folder. The cloud path
 * skips the rebuild and only compresses. generateJieliResource is the blocking image converter
 * used by the custom path for JieLi devices.
 */
package com.ralvalia.device.watch.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jieli.bmp_convert.BmpConvert;
import com.jieli.bmp_convert.OnConvertListener;
import com.ralvalia.ble.common.tar.RalvaliaTar;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.DeviceDialCloudInfo;
import com.ralvalia.groot.global.model.entity.DeviceDialCustomInfo;
import com.ralvalia.groot.global.model.entity.DeviceDialInfo;
import com.ralvalia.groot.global.model.entity.DeviceDialModuleInfo;
import com.ralvalia.groot.lib.common.storage.SDCard;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.common.util.GZipUtil;
import com.ralvalia.groot.lib.common.util.ZipUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.watch.adapter.utils.ImgUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; every method works through files beside the input tar or, for the converter, a
 * fixed temp file in the app cache.
 */
public class DialTarAssemblyUtil {

    /**
     * Compresses the tar at getLocalTarPath to <path>.gz and sends the compressed bytes. A gzip
     * failure is only logged, and the existence check on the .gz then falls back to the
     * uncompressed tar bytes.
     */
    public static void generateCloudDialResource(DeviceDialCloudInfo deviceDialInfo) {
        String targetGzFile = deviceDialInfo.getLocalTarPath() + ".gz";
        try {
            GZipUtil.compressFile(deviceDialInfo.getLocalTarPath(), targetGzFile);
        } catch (Exception e) {
            Logger.logError("DialTarAssemblyUtil", "generateCloudDialResource gzip Exception:" + ExceptionUtils.getStackMessage(e));
        }
        byte[] resourceContent = FileUtil.fileExists(targetGzFile) ? FileUtil.readBytes(targetGzFile) : FileUtil.readBytes(deviceDialInfo.getLocalTarPath());
        DeviceDialInfo.Resource resource = new DeviceDialInfo.Resource();
        // Unlike the rebuilt packages, which are named watchface_<id>, the cloud resource keeps
        // the name supplied by the dial info.
        resource.setName(deviceDialInfo.getResourceName());
        resource.setBytes(resourceContent);
        deviceDialInfo.setResource(resource);
    }

    /**
     * Returns false on a missing tar, bad old or new id, missing or malformed config, missing
     * position.json or failed JieLi conversion, and true once the Resource is set. It also returns
     * true without building anything, and without setting a Resource, when the tar name has no
     * underscore.
     */
    public static boolean pushCustomDialPlate(DeviceDialCustomInfo info) {
        if (!FileUtil.fileExists(info.getTarOutputPath())) {
            Logger.logError("DialTarAssemblyUtil","pushDialPlate getTarOutputPath is null ");
            return false;
        }
        File tarFilePlate = new File(info.getTarOutputPath());
        RalvaliaTar.unTar(tarFilePlate.getAbsolutePath(), tarFilePlate.getParent());
        String name = tarFilePlate.getName();
        // The file name must contain a dot; the tar name is everything before the first one, so
        // "wf_7.tar" gives "wf_7".
        String tarName = name.substring(0, name.indexOf("."));
        // a tar name without "_" is left as it is
        if (!tarName.contains("_")) {
            return true;
        }
        // The second underscore-separated part is the old id that names the config json, and the
        // first part is kept as the prefix of the new name. For example, "wf_7" gives oldId "7",
        // and with new id 42 the package becomes "wf_42". A name like "wf_" splits to one element,
        // so oldId stays null and the call fails.
        String[] strings = tarName.split("_");
        String oldId = null;
        if (strings.length > 1) {
            oldId = strings[1];
        }
        if (TextUtils.isEmpty(oldId)) {
            Logger.logError("DialTarAssemblyUtil","pushDialPlate oldId is null");
            return false;
        }
        long dialId = info.getId();
        // Ids of zero or below are rejected because the id becomes the new json file name, the
        // basic id and part of the package name.
        if (dialId <= 0) {
            Logger.logError("DialTarAssemblyUtil","pushDialPlate dialId invalid");
            return false;
        }
        String previewDirPath;
        String resPath;
        String unzipTarDirPath = tarFilePlate.getParent() + File.separator + tarName + File.separator;
        String folderPath = unzipTarDirPath + "preview" + File.separator;
        String resDirPath = unzipTarDirPath + "res" + File.separator;
        String appDirPath = unzipTarDirPath + "app" + File.separator;
        // The preview and res folders are created up front so the image conversions below have a
        // place to write even if the unpacked tar lacked them.
        FileUtil.createDirIfNotExists(folderPath);
        FileUtil.createDirIfNotExists(resDirPath);
        // The config is read from the unpacked folder under the old id and later written as
        // <newId>.json into the new folder.
        String destJsonPath = unzipTarDirPath + oldId + ".json";
        File file = new File(destJsonPath);
        if (!file.exists()) {
            Logger.logError("DialTarAssemblyUtil","pushDialPlate configFile not exist path = " + destJsonPath);
            return false;
        }
        String configJson = FileUtil.readTxtFromFile(file.getAbsolutePath());
        if (TextUtils.isEmpty(configJson)) {
            Logger.logError("DialTarAssemblyUtil","pushDialPlate json is null ");
            return false;
        }
        JSONObject configJsonObject;
        try {
            configJsonObject = new JSONObject(configJson);
            if (configJsonObject.has("basic")) {
                JSONObject jsonObject = configJsonObject.getJSONObject("basic");
                // Both the id and the name follow the new id, e.g. id 42 gives
                // "ralvalia.watchface.42". Face types other than 1, 2 and 3 keep whatever face_type
                // the file already has.
                jsonObject.put("id", info.getId());
                jsonObject.put("name", "ralvalia.watchface." + info.getId());
                if (1 == info.getFaceType()) {
                    //照片表盘
                    jsonObject.put("face_type", "photo");
                } else if (2 == info.getFaceType()) {
                    //动态专辑
                    jsonObject.put("face_type", "dy_album");
                } else if (3 == info.getFaceType()) {
                    //动态视频
                    jsonObject.put("face_type", "dy_video");
                }
                configJsonObject.put("basic", jsonObject);
            }
            // Layout items are merged with saved values from app/position.json, taken from the
            // entry keyed by String.valueOf(info.getLocal()). A missing position.json fails the
            // whole call. An empty file, or one without that key, puts the layout back unchanged.
            if (configJsonObject.has("layout")) {
                JSONObject jsonObject = configJsonObject.getJSONObject("layout");
                JSONObject savedJsonObject = null;
                String position_Key = "position.json";
                String savedPath = appDirPath + position_Key;
                File positionFile = new File(savedPath);
                if (!positionFile.exists()) {
                    Logger.logError("DialTarAssemblyUtil","pushDialPlate positionFile is not exists!");
                    return false;
                }
                String readTxtFromFile = FileUtil.readTxtFromFile(positionFile.getAbsolutePath());
                if (!TextUtils.isEmpty(readTxtFromFile)) {
                    savedJsonObject = new JSONObject(readTxtFromFile);
                    String code_key = String.valueOf(info.getLocal());
                    String value_key = "items";
                    if (savedJsonObject.has(code_key)) {
                        JSONObject valueJsonObject = savedJsonObject.getJSONObject(code_key);
                        JSONArray savedArray = valueJsonObject.getJSONArray(value_key);
                        //将preview中的item绑定到app中item上
                        JSONArray previewArray = jsonObject.getJSONArray(value_key);
                        // For each saved item with a description, the first layout item with the
                        // same description receives every key of the saved item, overwriting equal
                        // keys. Saved items without a match are dropped. For example, saved
                        // {description:"time", x:10} turns layout {description:"time", x:0,
                        // font:{...}} into x:10 with font kept.
                        for (int i = 0; i < savedArray.length(); i++) {
                            JSONObject savedItem = savedArray.getJSONObject(i);
                            if (savedItem.has("description")) {
                                String description = savedItem.getString("description");
                                for (int j = 0; j < previewArray.length(); j++) {
                                    JSONObject previewItem = previewArray.getJSONObject(j);
                                    if (previewItem.has("description")) {
                                        String previewdesc = previewItem.getString("description");
                                        if (TextUtils.equals(previewdesc, description)) {
                                            Iterator<String> iterator = savedItem.keys();
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                previewItem.put(key, savedItem.get(key));
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        String string_type = "text";
                        // Every text item gets the chosen color. A text item without a font object
                        // throws JSONException, which ends the call with false.
                        for (int i = 0; i < previewArray.length(); i++) {
                            JSONObject obj = previewArray.getJSONObject(i);
                            if (obj.has("item_type")) {
                                String itemType = obj.getString("item_type");
                                if (TextUtils.equals(itemType, string_type)) {
                                    obj.getJSONObject("font").put("color", info.getColor());
                                }
                            }
                        }
                        String string_bg = "background";
                        // For dynamic dials, only the first item described "background" becomes an
                        // animated image that points at robot.anim, which the dynamic branch below
                        // copies into res. Its alpha is removed.
                        if (info.getType() == DeviceDialInfo.Type.DYNAMIC) {
                            for (int i = 0; i < previewArray.length(); i++) {
                                JSONObject obj = previewArray.getJSONObject(i);
                                if (obj.has("description")) {
                                    String itemDescription = obj.getString("description");
                                    if (TextUtils.equals(itemDescription, string_bg)) {
                                        obj.put("item_type", "img_dyn");
                                        obj.put("description", "dynamic_background");
                                        obj.put("img", "robot.anim");
                                        obj.put("interval", 20);
                                        obj.put("loop", 1);
                                        obj.put("duration", 0);
                                        obj.remove("alpha");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                configJsonObject.put("layout", jsonObject);
            }
        } catch (JSONException e) {
            Logger.logError("DialTarAssemblyUtil","pushDialPlate configJson = " + configJson);
            Logger.logError("DialTarAssemblyUtil","pushDialPlate JSONException = " + ExceptionUtils.getStackMessage(e));
            return false;
        }
        previewDirPath = folderPath;
        resPath = resDirPath;

        // The preview is decoded both for the non-JieLi conversion and for its width and height,
        // which the JieLi conversion needs.
        Bitmap  bitmap = BitmapFactory.decodeFile(info.getPreviewPath());
        String previewFile = folderPath + "dev.ryfb";
        // Stray .DS_Store entries and any earlier dev.ryfb, bg_1.ryfb and robot.anim are removed
        // first, so preview and res hold only what this call produces. A dynamic dial, for
        // example, will not carry a leftover bg_1.ryfb.
        FileUtil.deleteFile(unzipTarDirPath + ".DS_Store");
        FileUtil.deleteFile(folderPath + ".DS_Store");
        FileUtil.deleteFile(resDirPath + ".DS_Store");
        FileUtil.deleteFile(previewFile);
        FileUtil.deleteFile(resPath + "bg_1.ryfb");
        FileUtil.deleteFile(resPath + "robot.anim");
        // Static dials get the converted preview plus the thumbnail converted to res/bg_1.ryfb.
        // Dynamic dials get the converted preview plus the GIF output copied to res/robot.anim,
        // the file the rewritten background item names.
        if (DeviceDialInfo.Type.STATIC == info.getType()) {
            Bitmap bg_1_bitmap = BitmapFactory.decodeFile(info.getThumbnail());
            //jieli
            if (info.isJieLi()) {
                int[] previewSize = {bitmap.getWidth(), bitmap.getHeight()};
                if (!generateJieliResource(info.getPreviewPath(), previewFile, previewSize)) {
                    return false;
                }
            } else {
                ImgUtil.convertRyfb(bitmap, previewFile);
            }
            if (info.isJieLi()) {
                int[] bg_1_size = {bg_1_bitmap.getWidth(), bg_1_bitmap.getHeight()};
                if (!generateJieliResource(info.getThumbnail(),resPath + "bg_1.ryfb", bg_1_size)) {
                    return false;
                }
            } else {
                ImgUtil.convertRyfb(bg_1_bitmap, resPath + "bg_1.ryfb");
            }
        } else {
            if (info.isJieLi()) {
                int[] previewSize = {bitmap.getWidth(), bitmap.getHeight()};
                if (!generateJieliResource(info.getPreviewPath(), previewFile, previewSize)) {
                    return false;
                }
            } else {
                ImgUtil.convertRyfb(bitmap, previewFile);
            }
            FileUtil.copyFileToFile(info.getGifOutputPath(), resPath + "robot.anim");
        }
        String newTarName = strings[0] + "_" + info.getId();
        String newTarFilePlate = tarFilePlate.getParent() + File.separator + newTarName;
        // The target folder is deleted first so the appendString below writes a fresh <newId>.json
        // rather than adding to one left from an earlier run.
        FileUtil.deleteDirectory(newTarFilePlate);
        File newTar = new File(newTarFilePlate);
        newTar.mkdirs();
        // Only preview and res are moved into the new folder. With the json written next, these
        // make up the package; other unpacked entries such as app stay behind.
        File oldFile = new File(previewDirPath);
        oldFile.renameTo(new File(newTarFilePlate, "preview"));
        oldFile = new File(resPath);
        oldFile.renameTo(new File(newTarFilePlate, "res"));
        Logger.logInfo("DialTarAssemblyUtil","configJson:" + GSON.toJson(configJsonObject));
        // org.json output can escape "/" as "\/". This regex matches a backslash followed by a
        // slash and restores plain slashes, for example in image names.
        String replace = configJsonObject.toString().replaceAll("\\\\/", "/");
        FileUtil.appendString(newTarFilePlate + File.separator + info.getId() + ".json", replace);
        if (!newTar.exists()) {
            Logger.logError("DialTarAssemblyUtil","pushDialPlate newTar file not exist");
            return false;
        }
        String newTarFilePath = newTar.getParent() + File.separator + newTarName + ".tar";
        Logger.logInfo("DialTarAssemblyUtil","pushDialPlate newTarFilePlate = " + newTarFilePath);
        RalvaliaTar.tar(newTarFilePlate, newTarFilePath, true);

        // Uses the same gzip-with-fallback as the cloud path; the Resource is named
        // watchface_<newId>, e.g. watchface_42.
        String targetGzFile = newTarFilePath + ".gz";
        try {
            GZipUtil.compressFile(newTarFilePath, targetGzFile);
        } catch (Exception e) {
            Logger.logError("DialTarAssemblyUtil", "generateCustomDialResource gzip Exception:" + ExceptionUtils.getStackMessage(e));
        }
        byte[] resourceContent = FileUtil.fileExists(targetGzFile) ? FileUtil.readBytes(targetGzFile) : FileUtil.readBytes(newTarFilePath);
        DeviceDialInfo.Resource resource = new DeviceDialInfo.Resource();
        resource.setName("watchface_" + info.getId());
        resource.setBytes(resourceContent);
        info.setResource(resource);
        return true;
    }

    /**
     * Runs the converter and blocks the calling thread until callback onStop calls notify. It returns
     * true only when the conversion succeeded and the output parsed.
     */
    public static boolean generateJieliResource(String inputPath, String outputPath, int[] wh) {
        Logger.logInfo("DialTarAssemblyUtil","generateJieliResource input=" + inputPath + " output=" + outputPath + " size=" + Arrays.toString(wh));
        // obj is the monitor for the callback handshake. done is set and notified under that lock
        // and the wait loops on done, so a callback that fires before the wait starts is not
        // missed.
        final Object obj = new Object();
        BmpConvert bmpConvert = new BmpConvert();
        String cacheDir = SDCard.getCacheDir(AppRuntime.application);
        String dialPropertyCache = cacheDir + "/" + "dial" + "/";
        // The converter always writes to one fixed temp file, cacheDir/dial/jieli_temp. That file
        // is parsed below and its payload converted into outputPath.
        String previewFile = dialPropertyCache + "jieli_temp";
        // Holders are needed because the anonymous listener can capture only final locals yet must
        // hand its result back to this thread.
        final BooleanWrapper wrapper = new BooleanWrapper();
        wrapper.value = false;
        final BooleanWrapper done = new BooleanWrapper();
        bmpConvert.bitmapConvert(1, inputPath, previewFile, new OnConvertListener() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onStop(boolean result, String output) {
                Logger.logInfo("DialTarAssemblyUtil","generateJieliResource result=" + result + " output=" + output);
                wrapper.value = result;
                synchronized (obj) {
                    done.value = true;
                    obj.notify();
                }
            }
        });
        synchronized (obj) {
            try {
                while (!done.value) {
                    obj.wait();
                }
            } catch (InterruptedException ignore) {
            }
        }
        // The converter is released only after the wait, once onStop has reported.
        bmpConvert.release();
        if (wrapper.value) {
            try {
                byte[] bytesFile = FileUtil.readBytes(previewFile);
                if (bytesFile != null) {
                    Logger.logInfo("DialTarAssemblyUtil","generateJieliResource bytesFile.len=" + bytesFile.length);
                    // The temp file is followed through little-endian 4-byte fields. Bytes 20 to
                    // 23 plus 12 give the position of a second field, and that value plus 12 gives
                    // the position of len, with payloadOffset four bytes later. For example, if
                    // bytes 20 to 23 hold 100, the field at 112 is read; if it holds 200, len is
                    // read at 212 and payloadOffset at 216.
                    byte[] offsetByte = ByteUtil.getBytes(bytesFile, 20, 23);
                    int offset = ByteUtil.bytesToInt(offsetByte, ByteOrder.LITTLE_ENDIAN) + 12;
                    byte[] byteProperty = ByteUtil.getBytes(bytesFile, offset, offset + 3);
                    int offsetProperty = ByteUtil.bytesToInt(byteProperty, ByteOrder.LITTLE_ENDIAN) + 12;
                    byte[] byteLen = ByteUtil.getBytes(bytesFile, offsetProperty, offsetProperty + 3);
                    int len = ByteUtil.bytesToInt(byteLen, ByteOrder.LITTLE_ENDIAN);
                    byte[] byteOffset = ByteUtil.getBytes(bytesFile, offsetProperty + 4, offsetProperty + 4 + 3);
                    int payloadOffset = ByteUtil.bytesToInt(byteOffset, ByteOrder.LITTLE_ENDIAN);
                    Logger.logInfo("DialTarAssemblyUtil","generateJieliResource len=" + len + ", offset=" + payloadOffset);
                    // The payload is exactly len bytes starting at payloadOffset.
                    byte[] payloadBytes = ByteUtil.getBytes(bytesFile, payloadOffset, payloadOffset + len - 1);
                    Logger.logInfo("DialTarAssemblyUtil","generateJieliResource payloadBytes.len=" + payloadBytes.length);
                    // The payload is converted at the caller's width and height into outputPath.
                    // Any exception while parsing or converting is logged and leads to false.
                    ImgUtil.convertRyfb(0x80030002, payloadBytes, wh, outputPath);
                    return true;
                }
            } catch (Exception e) {
                Logger.logError("DialTarAssemblyUtil","convertRyfb Exception:" + ExceptionUtils.getStackMessage(e));
            }
        }
        // Reached when the converter reported failure, the temp file read returned null, or
        // parsing threw.
        return false;
    }
    
    /**
     * Follows the custom flow without layout, color or background edits and without the JieLi
     * branch. Only the basic id and name change, the preview is always converted with ImgUtil, res
     * is carried over as unpacked, and each component archive is added under plugin. It returns
     * nothing; the caller sees success only through the Resource set on info.
     */
    public static void pushModuleDialPlate(DeviceDialModuleInfo info) {
        if (!FileUtil.fileExists(info.getTarPath())) {
            Logger.logInfo("DialTarAssemblyUtil","pushDialPlate getTarOutputPath is null ");
            return;
        }
        File tarFilePlate = new File(info.getTarPath());
        RalvaliaTar.unTar(tarFilePlate.getAbsolutePath(), tarFilePlate.getParent());
        String name = tarFilePlate.getName();
        String tarName = name.substring(0, name.indexOf("."));
        // a tar name without "_" is left as it is
        if (!tarName.contains("_")) {
            return;
        }
        String[] strings = tarName.split("_");
        String oldId = null;
        if (strings.length > 1) {
            oldId = strings[1];
        }
        if (TextUtils.isEmpty(oldId)) {
            Logger.logError("DialTarAssemblyUtil","pushDialPlate oldId is null");
            return;
        }
        long dialId = info.getId();
        if (dialId <= 0) {
            Logger.logError("DialTarAssemblyUtil","pushDialPlate dialId invalid");
            return;
        }
        String unzipTarDirPath = tarFilePlate.getParent() + File.separator + tarName + File.separator;
        String folderPath = unzipTarDirPath + "preview" + File.separator;
        String resPath = unzipTarDirPath + "res" + File.separator;
        String destJsonPath = unzipTarDirPath + oldId + ".json";
        File file = new File(destJsonPath);
        if (!file.exists()) {
            Logger.logError("DialTarAssemblyUtil","pushDialPlate configFile not exist path = " + destJsonPath);
            return;
        }
        String configJson = FileUtil.readTxtFromFile(file.getAbsolutePath());
        if (TextUtils.isEmpty(configJson)) {
            Logger.logError("DialTarAssemblyUtil","pushDialPlate json is null ");
            return;
        }
        JSONObject configJsonObject = null;

        try {
            configJsonObject = new JSONObject(configJson);
            if (configJsonObject.has("basic")) {
                JSONObject jsonObject = configJsonObject.getJSONObject("basic");
                jsonObject.put("id", info.getId());
                jsonObject.put("name", "ralvalia.watchface." + info.getId());
                configJsonObject.put("basic", jsonObject);
            }
        } catch (JSONException e) {
            Logger.logError("DialTarAssemblyUtil","pushDialPlate configJson = " + configJson);
            Logger.logError("DialTarAssemblyUtil","pushDialPlate JSONException = " + ExceptionUtils.getStackMessage(e));
        }
        // A parse failure leaves configJsonObject null and stops here. A JSONException after
        // parsing leaves it set, so packaging continues with whatever edits were applied.
        if (configJsonObject == null) {
            Logger.logError("DialTarAssemblyUtil","pushDialPlate configJson is null");
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(info.getPreviewPath());
        String previewFile = folderPath + "dev.ryfb";
        FileUtil.deleteFile(unzipTarDirPath + ".DS_Store");
        FileUtil.deleteFile(folderPath + ".DS_Store");
        FileUtil.deleteFile(resPath + ".DS_Store");
        FileUtil.deleteFile(previewFile);
        ImgUtil.convertRyfb(bitmap, previewFile);

        String newTarName = strings[0] + "_" + info.getId();
        String newTarFilePlate = tarFilePlate.getParent() + File.separator + newTarName;
        FileUtil.deleteDirectory(newTarFilePlate);
        File newTar = new File(newTarFilePlate);
        newTar.mkdirs();
        File oldFile = new File(folderPath);
        oldFile.renameTo(new File(newTarFilePlate, "preview"));
        oldFile = new File(resPath);
        oldFile.renameTo(new File(newTarFilePlate, "res"));
        // The plugin folder lives in the freshly created package folder and is created when
        // absent.
        File pluginDir = new File(newTarFilePlate, "plugin");
        if (!pluginDir.exists()) {
            pluginDir.mkdirs();
        } else {
            pluginDir.renameTo(new File(newTarFilePlate, "plugin"));
        }
        // Component i is unzipped into plugin/plugin_(i+1), so the first archive lands in
        // plugin_1. An existing folder of that name is removed first, and a failed unzip is only
        // logged, leaving that slot empty or partial.
        for (int i = 0; i < info.getComponentArray().size(); i++) {
            File componentDir = new File(pluginDir.getAbsolutePath(), "plugin_" + (i + 1));
            if (componentDir.exists()) {
                FileUtil.deleteDirectory(componentDir.getAbsolutePath());
            }
            String componentPath = info.getComponentArray().get(i);
            Logger.logError("DialTarAssemblyUtil", "unzip:" + componentPath);
            try {
                ZipUtil.unzip(new File(componentPath), componentDir.getAbsoluteFile());
            } catch (IOException e) {
                Logger.logError("DialTarAssemblyUtil","unzip " + ExceptionUtils.getStackMessage(e));
            }
        }

        Logger.logInfo("DialTarAssemblyUtil","configJson:" + GSON.toJson(configJsonObject));
        String replace = configJsonObject.toString().replaceAll("\\\\/", "/");
        // As in the custom path, the folder was deleted just before, so this append writes a fresh
        // <newId>.json with slashes unescaped.
        FileUtil.appendString(newTarFilePlate + File.separator + info.getId() + ".json", replace);
        if (!newTar.exists()) {
            Logger.logError("DialTarAssemblyUtil","pushDialPlate newTar file not exist");
            return;
        }
        String newTarFilePath = newTar.getParent() + File.separator + newTarName + ".tar";
        Logger.logInfo("DialTarAssemblyUtil","pushDialPlate newTarFilePlate = " + newTarFilePath);
        RalvaliaTar.tar(newTarFilePlate, newTarFilePath, true);

        String targetGzFile = newTarFilePath + ".gz";
        try {
            GZipUtil.compressFile(newTarFilePath, targetGzFile);
        } catch (Exception e) {
            Logger.logError("DialTarAssemblyUtil", "generateModuleDialResource gzip Exception:" + ExceptionUtils.getStackMessage(e));
        }
        // If gzip failed and no .gz exists, the plain tar bytes are sent instead.
        byte[] resourceContent = FileUtil.fileExists(targetGzFile) ? FileUtil.readBytes(targetGzFile) : FileUtil.readBytes(newTarFilePath);

        DeviceDialInfo.Resource resource = new DeviceDialInfo.Resource();
        resource.setName("watchface_" + info.getId());
        resource.setBytes(resourceContent);
        info.setResource(resource);
    }

    /**
     * Mutable flag shared between the converter callback and the waiting thread; the private
     * constructor limits creation to the enclosing class.
     */
    public static class BooleanWrapper {
        public boolean value;

        private BooleanWrapper() {}
    }
}
