/*
 * Declares a fixed table of 156 int constants, arranged as triples: a base name followed by the
 * same name suffixed 0 and 1, or, further down, three names made only of hexadecimal digits.
 * Nothing here runs; other code reads the values by name. Because every field is a static final
 * int with a constant initializer, the Java compiler copies each value into the classes that read
 * it. The three members of a triple come from three separate, non-overlapping runs of numbers, so
 * every value in the class is distinct.
 */
package com.ralvalia.groot.device.ui;

/**
 * The class declares only static constants and no methods. It is final, so it cannot be
 * subclassed, and no instance is needed to read its fields. Since the values are copied into
 * readers at compile time, changing a number here reaches a caller only after that caller is
 * recompiled.
 */
public final class R$layout {
    /**
     * The first member of each triple lies in one run that climbs by one per triple. It goes from
     * 2131492935 here to 2131492987 on the last triple, and 2131492970 is the only number in that
     * range left unused.
     */
    public static final int layout_bio_set_wifi_account = 2131492935;
    /**
     * For every named triple, the 0 variant sits 53 above its base. Here 2131492988 - 2131492935 =
     * 53, and the same gap holds down to layout_week_selected0 at 2131493013.
     */
    public static final int layout_bio_set_wifi_account0 = 2131492988;
    /**
     * The 1 variant sits another 53 higher: 2131493041 = 2131492988 + 53. The third run therefore
     * starts right after the second run ends at 2131493040, which keeps the runs from overlapping.
     */
    public static final int layout_bio_set_wifi_account1 = 2131493041;
    public static final int layout_bio_set_wifi_password = 2131492936;
    public static final int layout_bio_set_wifi_password0 = 2131492989;
    public static final int layout_bio_set_wifi_password1 = 2131493042;
    public static final int layout_bio_wifi_list = 2131492937;
    public static final int layout_bio_wifi_list0 = 2131492990;
    public static final int layout_bio_wifi_list1 = 2131493043;
    public static final int layout_bio_wifi_list_item = 2131492938;
    public static final int layout_bio_wifi_list_item0 = 2131492991;
    public static final int layout_bio_wifi_list_item1 = 2131493044;
    public static final int layout_dfu_connect = 2131492939;
    public static final int layout_dfu_connect0 = 2131492992;
    public static final int layout_dfu_connect1 = 2131493045;
    public static final int layout_dfu_loading = 2131492940;
    public static final int layout_dfu_loading0 = 2131492993;
    public static final int layout_dfu_loading1 = 2131493046;
    public static final int layout_dfu_state = 2131492941;
    public static final int layout_dfu_state0 = 2131492994;
    public static final int layout_dfu_state1 = 2131493047;
    public static final int layout_dfu_war_content = 2131492942;
    public static final int layout_dfu_war_content0 = 2131492995;
    public static final int layout_dfu_war_content1 = 2131493048;
    public static final int layout_dfu_waring = 2131492943;
    public static final int layout_dfu_waring0 = 2131492996;
    public static final int layout_dfu_waring1 = 2131493049;
    /**
     * The trailing 0 or 1 is part of the name only, and each spelling holds its own value.
     * Swapping layout_empty0 for layout_empty1 gives a caller 2131493050 instead of 2131492997.
     */
    public static final int layout_empty = 2131492944;
    public static final int layout_empty0 = 2131492997;
    public static final int layout_empty1 = 2131493050;
    public static final int layout_fragment_info_item = 2131492945;
    public static final int layout_fragment_info_item0 = 2131492998;
    public static final int layout_fragment_info_item1 = 2131493051;
    public static final int layout_header = 2131492946;
    public static final int layout_header0 = 2131492999;
    public static final int layout_header1 = 2131493052;
    public static final int layout_header_tool_bar = 2131492947;
    public static final int layout_header_tool_bar0 = 2131493000;
    public static final int layout_header_tool_bar1 = 2131493053;
    public static final int layout_item = 2131492948;
    public static final int layout_item0 = 2131493001;
    public static final int layout_item1 = 2131493054;
    public static final int layout_item_save = 2131492949;
    public static final int layout_item_save0 = 2131493002;
    public static final int layout_item_save1 = 2131493055;
    public static final int layout_popup_item_lu_level = 2131492950;
    public static final int layout_popup_item_lu_level0 = 2131493003;
    public static final int layout_popup_item_lu_level1 = 2131493056;
    public static final int layout_popup_lu_level = 2131492951;
    public static final int layout_popup_lu_level0 = 2131493004;
    public static final int layout_popup_lu_level1 = 2131493057;
    public static final int layout_popup_main_view = 2131492952;
    public static final int layout_popup_main_view0 = 2131493005;
    public static final int layout_popup_main_view1 = 2131493058;
    public static final int layout_popup_send_msg_input = 2131492953;
    public static final int layout_popup_send_msg_input0 = 2131493006;
    public static final int layout_popup_send_msg_input1 = 2131493059;
    public static final int layout_popup_share = 2131492954;
    public static final int layout_popup_share0 = 2131493007;
    public static final int layout_popup_share1 = 2131493060;
    public static final int layout_popup_weather_level = 2131492955;
    public static final int layout_popup_weather_level0 = 2131493008;
    public static final int layout_popup_weather_level1 = 2131493061;
    public static final int layout_popup_weather_left_city = 2131492956;
    public static final int layout_popup_weather_left_city0 = 2131493009;
    public static final int layout_popup_weather_left_city1 = 2131493062;
    public static final int layout_popup_weather_right_city = 2131492957;
    public static final int layout_popup_weather_right_city0 = 2131493010;
    public static final int layout_popup_weather_right_city1 = 2131493063;
    public static final int layout_position_setting_activity = 2131492958;
    public static final int layout_position_setting_activity0 = 2131493011;
    public static final int layout_position_setting_activity1 = 2131493064;
    public static final int layout_search_header_tool_bar = 2131492959;
    public static final int layout_search_header_tool_bar0 = 2131493012;
    public static final int layout_search_header_tool_bar1 = 2131493065;
    /**
     * This is the last triple with a readable base name. The digit-named triples below continue
     * each run with the next number: 2131492961, 2131493014 and 2131493067.
     */
    public static final int layout_week_selected = 2131492960;
    public static final int layout_week_selected0 = 2131493013;
    public static final int layout_week_selected1 = 2131493066;
    /**
     * These names carry no word, so they can only be told apart by spelling and value. Each row is
     * still a triple whose members are one step further along the three runs.
     */
    public static final int layout_7f0c0061 = 2131492961;
    public static final int layout_7f0c0096 = 2131493014;
    public static final int layout_7f0c00cb = 2131493067;
    public static final int layout_7f0c0062 = 2131492962;
    public static final int layout_7f0c0097 = 2131493015;
    public static final int layout_7f0c00cc = 2131493068;
    public static final int layout_7f0c0063 = 2131492963;
    public static final int layout_7f0c0098 = 2131493016;
    public static final int layout_7f0c00cd = 2131493069;
    public static final int layout_7f0c0064 = 2131492964;
    public static final int layout_7f0c0099 = 2131493017;
    public static final int layout_7f0c00ce = 2131493070;
    public static final int layout_7f0c0065 = 2131492965;
    public static final int layout_7f0c009a = 2131493018;
    public static final int layout_7f0c00cf = 2131493071;
    public static final int layout_7f0c0066 = 2131492966;
    public static final int layout_7f0c009b = 2131493019;
    public static final int layout_7f0c00d0 = 2131493072;
    public static final int layout_7f0c0067 = 2131492967;
    public static final int layout_7f0c009c = 2131493020;
    public static final int layout_7f0c00d1 = 2131493073;
    public static final int layout_7f0c0068 = 2131492968;
    public static final int layout_7f0c009d = 2131493021;
    public static final int layout_7f0c00d2 = 2131493074;
    public static final int layout_7f0c0069 = 2131492969;
    public static final int layout_7f0c009e = 2131493022;
    public static final int layout_7f0c00d3 = 2131493075;
    /**
     * Before this entry the first run skips 2131492970 while the second run does not. From here
     * on, the gap between the first two members is 52 (2131493023 - 2131492971) rather than 53.
     */
    public static final int layout_7f0c006b = 2131492971;
    public static final int layout_7f0c009f = 2131493023;
    public static final int layout_7f0c00d4 = 2131493076;
    public static final int layout_7f0c006c = 2131492972;
    public static final int layout_7f0c00a0 = 2131493024;
    public static final int layout_7f0c00d5 = 2131493077;
    public static final int layout_7f0c006d = 2131492973;
    public static final int layout_7f0c00a1 = 2131493025;
    public static final int layout_7f0c00d6 = 2131493078;
    public static final int layout_7f0c006e = 2131492974;
    public static final int layout_7f0c00a2 = 2131493026;
    public static final int layout_7f0c00d7 = 2131493079;
    public static final int layout_7f0c006f = 2131492975;
    public static final int layout_7f0c00a3 = 2131493027;
    public static final int layout_7f0c00d8 = 2131493080;
    public static final int layout_7f0c0070 = 2131492976;
    public static final int layout_7f0c00a4 = 2131493028;
    public static final int layout_7f0c00d9 = 2131493081;
    public static final int layout_7f0c0071 = 2131492977;
    public static final int layout_7f0c00a5 = 2131493029;
    public static final int layout_7f0c00da = 2131493082;
    public static final int layout_7f0c0072 = 2131492978;
    public static final int layout_7f0c00a6 = 2131493030;
    public static final int layout_7f0c00db = 2131493083;
    public static final int layout_7f0c0073 = 2131492979;
    public static final int layout_7f0c00a7 = 2131493031;
    public static final int layout_7f0c00dc = 2131493084;
    public static final int layout_7f0c0074 = 2131492980;
    public static final int layout_7f0c00a8 = 2131493032;
    public static final int layout_7f0c00dd = 2131493085;
    public static final int layout_7f0c0075 = 2131492981;
    public static final int layout_7f0c00a9 = 2131493033;
    public static final int layout_7f0c00de = 2131493086;
    /**
     * Before this triple, the second and third runs each skip one number, 2131493034 and
     * 2131493087. That restores both gaps to 53: 2131493035 - 2131492982 = 53 and 2131493088 -
     * 2131493035 = 53.
     */
    public static final int layout_7f0c0076 = 2131492982;
    public static final int layout_7f0c00ab = 2131493035;
    public static final int layout_7f0c00e0 = 2131493088;
    public static final int layout_7f0c0077 = 2131492983;
    public static final int layout_7f0c00ac = 2131493036;
    /**
     * The third run skips 2131493089 here, so this third member sits 54 above its second:
     * 2131493090 - 2131493036 = 54.
     */
    public static final int layout_7f0c00e2 = 2131493090;
    public static final int layout_7f0c0078 = 2131492984;
    public static final int layout_7f0c00ad = 2131493037;
    public static final int layout_7f0c00e3 = 2131493091;
    public static final int layout_7f0c0079 = 2131492985;
    public static final int layout_7f0c00ae = 2131493038;
    public static final int layout_7f0c00e4 = 2131493092;
    /**
     * The first two runs end on this triple and the next one, at 2131492987 and 2131493040. Those
     * are one below where the second and third runs begin, so no value from one run can equal one
     * from another.
     */
    public static final int layout_7f0c007a = 2131492986;
    public static final int layout_7f0c00af = 2131493039;
    /**
     * In the last two triples the third run jumps further. 2131493098 is 59 above 2131493039,
     * leaving 2131493093 to 2131493097 unused in this class.
     */
    public static final int layout_7f0c00ea = 2131493098;
    public static final int layout_7f0c007b = 2131492987;
    public static final int layout_7f0c00b0 = 2131493040;
    /**
     * The final third member, 2131493121, is the largest value in the class, 81 above its second
     * member 2131493040. Any new constant that must stay distinct cannot reuse a value already
     * taken in any of the three runs.
     */
    public static final int layout_7f0c0101 = 2131493121;
}
