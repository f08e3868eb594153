/*
 * Stand-in for the maker's watch-face service (not the real service): the dial market (pages of
 * categories, banners, ranking, a dial's details), the band's server backgrounds and dial names,
 * the watch-face components, the aesthetic styles, and the custom dials an account uploads and
 * deletes. Everything is kept in memory (stores "dial.market", "dial.backgrounds",
 * "dial.aesthetics", "dial.custom"). Every dial, template, component and image is a real file
 * served by the device service's file server on 127.0.0.1: a dial is a ustar archive "face_<id>/"
 * with its "<id>.json" config, "app/position.json", "preview/dev.ryfb" and "res/bg_1.ryfb", served
 * as "face_<id>.tar" (the app unpacks it into the folder of its name); images are PNGs (the video
 * dial's a GIF).
 */
package com.ralvalia.stub.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class DialEndpoints implements StubServer.Endpoints {

    /** dial_type of the market: 1 static, 2 dynamic; dial_model 1 basic, 2 module, 5 photo. */
    static final int STATIC = 1;
    static final int DYNAMIC = 2;
    static final int PAGE_SIZE = 10;

    private static final AtomicInteger CUSTOM_IDS = new AtomicInteger(9000);
    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        seed();
        server.route("device/dial_market", c -> {
            List<Map<String, Object>> categories = categories();
            int page = Math.max(1, c.intParam("page", 1));
            int pages = Math.max(1, (categories.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int from = Math.min(categories.size(), (page - 1) * PAGE_SIZE);
            Map<String, Object> paginate = new LinkedHashMap<>();
            paginate.put("page", page);
            paginate.put("pages", pages);
            paginate.put("size", PAGE_SIZE);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("paginate", paginate);
            r.put("res", new ArrayList<>(categories.subList(from, Math.min(categories.size(), from + PAGE_SIZE))));
            return r;
        });
        server.route("device/dial_banner", c -> {
            List<Map<String, Object>> banners = new ArrayList<>();
            for (Map<String, Object> dial : allDials()) {
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("id", dial.get("id"));
                b.put("banner_name", dial.get("dial_name"));
                b.put("banner_type", 1);
                b.put("jump_path", "ralvalia://dial_detail?dial_id=" + dial.get("id"));
                b.put("banner_url", dial.get("app_exhibit"));
                banners.add(b);
                if (banners.size() == 2) {
                    break;
                }
            }
            return banners;
        });
        server.route("device/dial_rank", c -> allDials());
        server.route("device/dial_detail_by_id", c -> {
            int id = c.intParam("id", 0);
            for (Map<String, Object> dial : allDials()) {
                if (((Number) dial.get("id")).intValue() == id) {
                    return dial;
                }
            }
            throw new StubServer.Fail(404, "no dial " + id);
        });
        server.route("device/get_dial_list", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            // The app sends the watch's ids as a JSON array, "[12,34]".
            String ids = c.param("ids") == null ? "" : c.param("ids").replace("[", "").replace("]", "").trim();
            for (String id : ids.isEmpty() ? new String[0] : ids.split(",")) {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("id", Integer.parseInt(id.trim()));
                s.put("dial_name", "Dial " + id.trim());
                s.put("app_exhibit", image("band_dial_" + id.trim() + ".png", 120, 240, new Color(0x3949ab)));
                s.put("type", STATIC);
                list.add(s);
            }
            return list;
        });
        server.route("device/get_dial_bg", c -> server.<List<Map<String, Object>>>store("dial.backgrounds").get("classes"));
        server.route("device/get_component_info", c -> {
            List<Map<String, Object>> components = new ArrayList<>();
            // The app sends the template's type ids as a JSON array, "[31, 32]".
            String ids = c.param("available_type_ids") == null ? "" : c.param("available_type_ids").replace("[", "").replace("]", "").trim();
            for (String type : ids.isEmpty() ? new String[0] : ids.split(",")) {
                components.add(component(Integer.parseInt(type.trim())));
            }
            return components;
        });
        server.route("device/computing_aesthetics", c -> server.<List<Map<String, Object>>>store("dial.aesthetics").get("styles"));
        server.route("device/upload_custom_dial", c -> {
            int id = CUSTOM_IDS.incrementAndGet();
            Map<String, Object> dial = new LinkedHashMap<>();
            dial.put("id", id);
            dial.put("pid", c.intParam("pid", 0));
            dial.put("app_exhibit", c.require("app_exhibit"));
            dial.put("dial_type", c.intParam("dial_type", STATIC));
            dial.put("name_code", c.intParam("name_code", 0));
            dial.put("dial_model", c.intParam("dial_model", 1));
            customs().put(String.valueOf(id), dial);
            return id;
        });
        server.route("device/delete_dial", c -> {
            if (customs().remove(c.require("id")) == null) {
                throw new StubServer.Fail(404, "no custom dial " + c.param("id"));
            }
            return 1;
        });
    }

    // ---------------------------------------------------------------- for tests

    /** The custom dials uploaded so far (id to the fields the app sent). */
    public static Map<String, Map<String, Object>> customDials(StubServer server) {
        return server.store("dial.custom");
    }

    /** The market's dials, in category order (each a DialInfo as the app reads it). */
    public static List<Map<String, Object>> marketDials(StubServer server) {
        List<Map<String, Object>> dials = new ArrayList<>();
        for (Map<String, Object> category : server.<List<Map<String, Object>>>store("dial.market").get("categories")) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> info = (List<Map<String, Object>>) category.get("dial_info");
            dials.addAll(info);
        }
        return dials;
    }

    /** The archive of a dial (face_<id>.tar) as the server hands it out. */
    public static byte[] dialArchive(int id) {
        return archive(id, id % 2 == 0 ? DYNAMIC : STATIC);
    }

    // ---------------------------------------------------------------- state

    private Map<String, Map<String, Object>> customs() {
        return server.store("dial.custom");
    }

    private List<Map<String, Object>> categories() {
        return server.<List<Map<String, Object>>>store("dial.market").get("categories");
    }

    private List<Map<String, Object>> allDials() {
        return marketDials(server);
    }

    private void seed() {
        List<Map<String, Object>> categories = new ArrayList<>();
        String[] names = {"Classic", "Sport", "Photo", "Custom"};
        // the custom dials, in a row of their own: module, video, aesthetic and gallery
        int[] customModels = {2, 6, 7, 8};
        int id = 100;
        for (int k = 0; k < names.length; k++) {
            List<Map<String, Object>> dials = new ArrayList<>();
            for (int i = 0; i < (k == 3 ? customModels.length : 3); i++, id++) {
                int model = k == 3 ? customModels[i] : (k == 2 ? 5 : 1);
                int type = model == 6 || (k < 2 && i == 2) ? DYNAMIC : STATIC;
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("id", id);
                d.put("dial_type", type);
                d.put("is_show_info", 1);
                d.put("dial_title", names[k]);
                d.put("dial_info", names[k] + " dial " + id);
                d.put("dial_name", names[k] + " " + (i + 1));
                Color color = Color.getHSBColor(id % 9 / 9f, 0.7f, 0.7f);
                d.put("app_exhibit", image("dial_" + id + ".png", 96, 96, color));
                d.put("dial_bg", image("dial_bg_" + id + (model == 6 ? ".gif" : ".png"), 368, 448, color.darker()));
                byte[] tar = archive(id, type);
                d.put("dial_resource", DeviceEndpoints.FileServer.get().put("face_" + id + ".tar", tar));
                d.put("md5", DeviceEndpoints.md5(tar));
                d.put("sort", i);
                d.put("is_default", 0);
                d.put("dial_model", model);
                if (model == 2) {
                    d.put("dial_template_config", template());
                }
                dials.add(d);
            }
            Map<String, Object> category = new LinkedHashMap<>();
            category.put("id", k + 1);
            category.put("name", names[k]);
            category.put("category_info", names[k] + " dials");
            category.put("is_show_info", k == 3 ? 0 : 1);
            category.put("dial_info", dials);
            categories.add(category);
        }
        server.<List<Map<String, Object>>>store("dial.market").put("categories", categories);

        List<Map<String, Object>> classes = new ArrayList<>();
        String[] bgNames = {"Landscape", "Abstract"};
        Color[] colors = {new Color(0x2e7d32), new Color(0x6a1b9a)};
        for (int k = 0; k < bgNames.length; k++) {
            List<Map<String, Object>> bgs = new ArrayList<>();
            for (int i = 1; i <= 2; i++) {
                Map<String, Object> bg = new LinkedHashMap<>();
                int bgId = (k + 1) * 10 + i;
                bg.put("id", bgId);
                bg.put("name", bgNames[k] + " " + i);
                bg.put("url", image("band_bg_" + bgId + ".png", 120, 240, colors[k].brighter()));
                bgs.add(bg);
            }
            Map<String, Object> cls = new LinkedHashMap<>();
            cls.put("classid", k + 1);
            cls.put("name", bgNames[k]);
            cls.put("bgs", bgs);
            classes.add(cls);
        }
        server.<List<Map<String, Object>>>store("dial.backgrounds").put("classes", classes);

        List<Map<String, Object>> styles = new ArrayList<>();
        String[] styleNames = {"Ink", "Mosaic", "Sketch"};
        for (int i = 0; i < styleNames.length; i++) {
            Map<String, Object> style = new LinkedHashMap<>();
            style.put("id", i + 1);
            style.put("img_name", styleNames[i]);
            style.put("img_type", 1);
            style.put("img_url", image("style_" + (i + 1) + ".png", 64, 64, Color.getHSBColor(i / 3f, 0.6f, 0.8f)));
            styles.add(style);
        }
        server.<List<Map<String, Object>>>store("dial.aesthetics").put("styles", styles);
    }

    /** The module dial's template: a large slot of types 31 and 32, three shortcut slots of 41 and 42. */
    private static Map<String, Object> template() {
        List<Map<String, Object>> slots = new ArrayList<>();
        for (int slot = 0; slot < 4; slot++) {
            int first = slot == 0 ? 31 : 41;
            Map<String, Object> component = component(first + (slot == 2 ? 1 : 0));
            component.put("available_type_ids", Arrays.asList(first, first + 1));
            slots.add(component);
        }
        Map<String, Object> template = new LinkedHashMap<>();
        template.put("id", 1);
        template.put("template_name", "Modules");
        template.put("template_field", "module");
        template.put("component_type", slots);
        return template;
    }

    // ---------------------------------------------------------------- files

    private static String image(String name, int w, int h, Color color) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, (x + y) % 16 < 8 ? color.getRGB() : color.brighter().getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, name.substring(name.lastIndexOf('.') + 1), out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return DeviceEndpoints.FileServer.get().put(name, out.toByteArray());
    }

    private static String zip(String name, String entry, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return DeviceEndpoints.FileServer.get().put(name, out.toByteArray());
    }

    /** The component of a type (id 500 + type), with its preview and resource on the file server. */
    private static Map<String, Object> component(int typeId) {
        Map<String, Object> comp = new LinkedHashMap<>();
        comp.put("id", 500 + typeId);
        comp.put("available_type_ids", java.util.Collections.singletonList(typeId));
        comp.put("type_id", typeId);
        comp.put("type_field", "plugin_" + typeId);
        comp.put("component_name", "Component " + typeId);
        comp.put("preview_picture", image("component_" + typeId + ".png", 48, 48, Color.getHSBColor(typeId % 7 / 7f, 0.8f, 0.9f)));
        comp.put("component_resource", zip("component_" + typeId + ".zip", "component.json",
                ("{\"type\":" + typeId + "}").getBytes(StandardCharsets.UTF_8)));
        return comp;
    }

    /** A dial archive: "face_<id>/" with its config, the app's positions, preview and background. */
    static byte[] archive(int id, int type) {
        String root = "face_" + id + "/";
        String config = "{\"basic\":{\"id\":" + id + ",\"name\":\"ralvalia.watchface." + id + "\",\"face_type\":\""
                + (type == DYNAMIC ? "dy_album" : "normal") + "\"},\"layout\":{\"items\":["
                + "{\"description\":\"background\",\"item_type\":\"img\",\"img\":\"bg_1.ryfb\",\"alpha\":255},"
                + "{\"description\":\"time\",\"item_type\":\"text\",\"x\":10,\"y\":10,\"font\":{\"color\":\"#FFFFFF\",\"size\":48}},"
                + "{\"description\":\"date\",\"item_type\":\"text\",\"x\":10,\"y\":100,\"font\":{\"color\":\"#FFFFFF\",\"size\":24}}]}}";
        StringBuilder positions = new StringBuilder("{");
        for (int local = 1; local <= 6; local++) {
            positions.append(local > 1 ? "," : "").append('"').append(local).append("\":{\"items\":[")
                    .append("{\"description\":\"time\",\"x\":").append(20 * local).append(",\"y\":").append(30 * local).append("},")
                    .append("{\"description\":\"date\",\"x\":").append(20 * local).append(",\"y\":").append(30 * local + 50).append("}]}");
        }
        positions.append('}');
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tarEntry(out, root + id + ".json", config.getBytes(StandardCharsets.UTF_8));
        tarEntry(out, root + "app/position.json", positions.toString().getBytes(StandardCharsets.UTF_8));
        tarEntry(out, root + "preview/dev.ryfb", ryfb(id, 60, 72));
        tarEntry(out, root + "res/bg_1.ryfb", ryfb(id, 120, 144));
        out.write(new byte[1024], 0, 1024);
        return out.toByteArray();
    }

    /** An RGB565 image in the watch's "RYFB" form, filled with a colour of the dial's own. */
    private static byte[] ryfb(int id, int w, int h) {
        byte[] data = new byte[20 + w * h * 2];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{'R', 'Y', 'F', 'B'}).putInt(0x00010565).putInt(w).putInt(h).putInt(w * h * 2);
        short pixel = (short) (id * 2654435761L >>> 16);
        while (b.hasRemaining()) {
            b.putShort(pixel);
        }
        return data;
    }

    private static void tarEntry(ByteArrayOutputStream out, String name, byte[] content) {
        byte[] header = new byte[512];
        put(header, 0, name);
        put(header, 100, "0000644");
        put(header, 108, "0000000");
        put(header, 116, "0000000");
        put(header, 124, String.format("%011o", content.length));
        put(header, 136, String.format("%011o", 0L));
        Arrays.fill(header, 148, 156, (byte) ' ');
        header[156] = '0';
        put(header, 257, "ustar");
        put(header, 263, "00");
        int sum = 0;
        for (byte x : header) {
            sum += x & 0xff;
        }
        put(header, 148, String.format("%06o", sum));
        header[154] = 0;
        out.write(header, 0, 512);
        out.write(content, 0, content.length);
        int pad = (512 - content.length % 512) % 512;
        out.write(new byte[pad], 0, pad);
    }

    private static void put(byte[] into, int at, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, into, at, b.length);
    }
}
