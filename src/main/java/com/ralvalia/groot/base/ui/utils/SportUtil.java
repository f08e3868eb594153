/*
 * Maps workout keys to sport numbers, and sport numbers to display names and drawable icons, with
 * a few distance helpers alongside. getSportType turns a string key such as "run" into a number
 * from 1 to 118, or 0 when no key matches. That number drives the name lookup, both icon switches
 * and the run-or-walk check. isOutdoorSport instead matches raw keys itself. The four tables share
 * no state, so they stay consistent only by using the same numbers. Distances are converted from
 * kilometres to miles and rounded to two decimals through BigDecimal, and the members at the end
 * just forward to these.
 */
package com.ralvalia.groot.base.ui.utils;

import android.content.Context;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.lib.log.Logger;

import java.math.BigDecimal;

/**
 * Has only static methods and no fields, so each result depends only on the arguments and, for
 * names, on the app's string resources.
 */
public class SportUtil {

    /**
     * Tests the key against each known key in turn with String.equals and returns the number
     * beside the first match. The literal is the receiver, so a null key matches nothing and
     * yields 0 instead of throwing. Matching is exact and case-sensitive, so "Run" or " run" also
     * give 0. All keys are distinct, so the order of the tests affects only how many comparisons
     * run: up to 118 for "burpees" or an unknown key.
     */
    public static int getSportType(String key) {
        // Type 1 is the only key that both isRunOrWalkSport and isOutdoorSport accept by this
        // exact spelling. Its icons, ic_sport_run and ic_sport_run_small, are also what both icon
        // switches fall back to.
        if ("run".equals(key)) {
            return 1;
        }
        // outdoor_walk gives 2, inside the 1 to 5 range that isRunOrWalkSport accepts.
        // isOutdoorSport also lists this key by string, so it passes both checks.
        if ("outdoor_walk".equals(key)) {
            return 2;
        }
        // outdoor_ride gives 3, which isRunOrWalkSport accepts because its test covers every
        // number from 1 to 5. isOutdoorSport matches this key by its text, not by the number.
        if ("outdoor_ride".equals(key)) {
            return 3;
        }
        // indoor_run gives 4 and indoor_walk gives 5. Both pass isRunOrWalkSport, but
        // isOutdoorSport returns false for them because neither key is in its list.
        if ("indoor_run".equals(key)) {
            return 4;
        }
        if ("indoor_walk".equals(key)) {
            return 5;
        }
        // indoor_ride gives 6, the first number outside the 1 to 5 test, so isRunOrWalkSport and
        // hasDistance return false for it.
        if ("indoor_ride".equals(key)) {
            return 6;
        }
        if ("free".equals(key)) {
            return 7;
        }
        if ("indoor_swim".equals(key)) {
            return 8;
        }
        if ("yoga".equals(key)) {
            return 9;
        }
        // The number is the only link between a key and its name and icons. soccer is 10 here and
        // case 10 in each of the other three switches. Renumbering a key here without changing the
        // switches would show another sport's label and picture.
        if ("soccer".equals(key)) {
            return 10;
        }
        if ("strength_training".equals(key)) {
            return 11;
        }
        if ("basketball".equals(key)) {
            return 12;
        }
        if ("table_tennis".equals(key)) {
            return 13;
        }
        if ("badminton".equals(key)) {
            return 14;
        }
        if ("elliptical".equals(key)) {
            return 15;
        }
        if ("cricket".equals(key)) {
            return 16;
        }
        if ("mountaineering".equals(key)) {
            return 17;
        }
        // trail_running is 18, not 1, so isRunOrWalkSport and isOutdoorSport both return false for
        // it. The same holds for marathon (110) and treadmill (111), which are separate types
        // rather than aliases of run (1) or indoor_run (4).
        if ("trail_running".equals(key)) {
            return 18;
        }
        // skiing is 19, while downhill_skiing is 49, snowboarding 44 and snow_sports 79. The test
        // is whole-string equality, so a key never matches a longer key that contains it, and each
        // keeps its own name and icons.
        if ("skiing".equals(key)) {
            return 19;
        }
        if ("spinning".equals(key)) {
            return 20;
        }
        if ("rower".equals(key)) {
            return 21;
        }
        if ("air_walker".equals(key)) {
            return 22;
        }
        if ("hiking".equals(key)) {
            return 23;
        }
        if ("tennis".equals(key)) {
            return 24;
        }
        if ("folk_dance".equals(key)) {
            return 25;
        }
        // dance gives 26, separate from folk_dance (25), latin_dance (34) and street_dance (35). A
        // caller sending "dance" gets the generic label, not any of the named styles.
        if ("dance".equals(key)) {
            return 26;
        }
        if ("cool_down".equals(key)) {
            return 27;
        }
        if ("cross_training".equals(key)) {
            return 28;
        }
        if ("pilates".equals(key)) {
            return 29;
        }
        // Keys must be sent exactly as written, underscores included: cross_fit gives 30, but
        // "crossfit" or "cross-fit" gives 0 and so an empty name and the run icon.
        if ("cross_fit".equals(key)) {
            return 30;
        }
        if ("functional_training".equals(key)) {
            return 31;
        }
        if ("physical_training".equals(key)) {
            return 32;
        }
        if ("mixed_cardio".equals(key)) {
            return 33;
        }
        if ("latin_dance".equals(key)) {
            return 34;
        }
        if ("street_dance".equals(key)) {
            return 35;
        }
        if ("kickboxing".equals(key)) {
            return 36;
        }
        if ("barre".equals(key)) {
            return 37;
        }
        if ("australian_football".equals(key)) {
            return 38;
        }
        if ("baseball".equals(key)) {
            return 39;
        }
        if ("bowling".equals(key)) {
            return 40;
        }
        if ("racquetball".equals(key)) {
            return 41;
        }
        if ("curling".equals(key)) {
            return 42;
        }
        if ("hunting".equals(key)) {
            return 43;
        }
        if ("snowboarding".equals(key)) {
            return 44;
        }
        if ("fishing".equals(key)) {
            return 45;
        }
        if ("disc_sports".equals(key)) {
            return 46;
        }
        if ("rugby".equals(key)) {
            return 47;
        }
        if ("golf".equals(key)) {
            return 48;
        }
        if ("downhill_skiing".equals(key)) {
            return 49;
        }
        // The *_training keys are separate entries: strength 11, cross 28, functional 31, physical
        // 32, core 50, group 54, step 72 and waist 91. None is derived from another, so each needs
        // its own string and both icon sizes.
        if ("core_training".equals(key)) {
            return 50;
        }
        if ("skating".equals(key)) {
            return 51;
        }
        if ("fitness_gaming".equals(key)) {
            return 52;
        }
        if ("aerobics".equals(key)) {
            return 53;
        }
        if ("group_training".equals(key)) {
            return 54;
        }
        if ("kendo".equals(key)) {
            return 55;
        }
        if ("fencing".equals(key)) {
            return 56;
        }
        if ("softball".equals(key)) {
            return 57;
        }
        if ("stairs".equals(key)) {
            return 58;
        }
        if ("american_football".equals(key)) {
            return 59;
        }
        if ("volleyball".equals(key)) {
            return 60;
        }
        // rolling gives 61 and roller_skating gives 83. These two are distinct types with distinct
        // resources, even though both labels concern wheels.
        if ("rolling".equals(key)) {
            return 61;
        }
        if ("pickleball".equals(key)) {
            return 62;
        }
        // hockey is 63 and ice_hockey is 89. With exact matching, "ice_hockey" never lands on the
        // hockey entry, and the reverse cannot happen either.
        if ("hockey".equals(key)) {
            return 63;
        }
        if ("boxing".equals(key)) {
            return 64;
        }
        if ("taekwondo".equals(key)) {
            return 65;
        }
        if ("karate".equals(key)) {
            return 66;
        }
        if ("flexibility".equals(key)) {
            return 67;
        }
        if ("handball".equals(key)) {
            return 68;
        }
        if ("hand_cycling".equals(key)) {
            return 69;
        }
        if ("mind_body".equals(key)) {
            return 70;
        }
        if ("wrestling".equals(key)) {
            return 71;
        }
        if ("step_training".equals(key)) {
            return 72;
        }
        if ("tai_chi".equals(key)) {
            return 73;
        }
        if ("gymnastics".equals(key)) {
            return 74;
        }
        if ("track_field".equals(key)) {
            return 75;
        }
        if ("jump_rope".equals(key)) {
            return 76;
        }
        if ("martial_arts".equals(key)) {
            return 77;
        }
        if ("play".equals(key)) {
            return 78;
        }
        if ("snow_sports".equals(key)) {
            return 79;
        }
        if ("lacrosse".equals(key)) {
            return 80;
        }
        if ("single_bar".equals(key)) {
            return 81;
        }
        if ("parallel_bars".equals(key)) {
            return 82;
        }
        if ("roller_skating".equals(key)) {
            return 83;
        }
        if ("hula_hoop".equals(key)) {
            return 84;
        }
        if ("darts".equals(key)) {
            return 85;
        }
        if ("archery".equals(key)) {
            return 86;
        }
        if ("horse_riding".equals(key)) {
            return 87;
        }
        if ("shuttlecock".equals(key)) {
            return 88;
        }
        if ("ice_hockey".equals(key)) {
            return 89;
        }
        if ("sit_up".equals(key)) {
            return 90;
        }
        if ("waist_training".equals(key)) {
            return 91;
        }
        if ("parkour".equals(key)) {
            return 92;
        }
        if ("climb".equals(key)) {
            return 93;
        }
        if ("kite".equals(key)) {
            return 94;
        }
        if ("tug_of_war".equals(key)) {
            return 95;
        }
        if ("billiards".equals(key)) {
            return 96;
        }
        if ("drifting".equals(key)) {
            return 97;
        }
        if ("dragon_boat".equals(key)) {
            return 98;
        }
        if ("motorboat".equals(key)) {
            return 99;
        }
        // The numbers rise by one per key with no gaps. racing_car is 100, and the sequence
        // continues to burpees at 118.
        if ("racing_car".equals(key)) {
            return 100;
        }
        if ("judo".equals(key)) {
            return 101;
        }
        // hiit must be lower-case; "HIIT" gives 0 because equals is case-sensitive.
        if ("hiit".equals(key)) {
            return 102;
        }
        if ("plank".equals(key)) {
            return 103;
        }
        if ("pull_up".equals(key)) {
            return 104;
        }
        if ("push_up".equals(key)) {
            return 105;
        }
        if ("shooting".equals(key)) {
            return 106;
        }
        if ("high_jump".equals(key)) {
            return 107;
        }
        if ("balance_car".equals(key)) {
            return 108;
        }
        if ("long_jump".equals(key)) {
            return 109;
        }
        if ("marathon".equals(key)) {
            return 110;
        }
        if ("treadmill".equals(key)) {
            return 111;
        }
        if ("trampoline".equals(key)) {
            return 112;
        }
        if ("bungee_jumping".equals(key)) {
            return 113;
        }
        if ("skateboard".equals(key)) {
            return 114;
        }
        if ("boating".equals(key)) {
            return 115;
        }
        if ("kabaddi".equals(key)) {
            return 116;
        }
        if ("squat".equals(key)) {
            return 117;
        }
        // burpees at 118 is the highest number, and getSportName and both icon switches also stop
        // at 118. A new key would take 119 and need a case in each of the three switches, plus its
        // string and two drawables.
        if ("burpees".equals(key)) {
            return 118;
        }
        // 0 marks any key not listed above, null included. getSportName turns it into an empty
        // string, the icon methods into the run icon, and isRunOrWalkSport into false.
        return 0;
    }

    /**
     * Picks the R.string id matching the sport number and reads it through the context's
     * Resources. The text therefore follows the resources' current configuration, and the context
     * must be non-null for any listed number. Numbers outside 1 to 118, such as 0 from an unknown
     * key, reach the default and return an empty string without touching the context.
     */
    public static String getSportName(Context context, int sportType) {
        switch (sportType) {
            case 1:
                // Each case returns directly, so nothing falls through. For example,
                // getSportName(ctx, getSportType("run")) becomes getSportName(ctx, 1), which reads
                // R.string.sport_run.
                return context.getResources().getString(R.string.sport_run);
            case 2:
                return context.getResources().getString(R.string.sport_outdoor_walk);
            case 3:
                return context.getResources().getString(R.string.sport_outdoor_ride);
            case 4:
                return context.getResources().getString(R.string.sport_indoor_run);
            case 5:
                return context.getResources().getString(R.string.sport_indoor_walk);
            case 6:
                return context.getResources().getString(R.string.sport_indoor_ride);
            case 7:
                return context.getResources().getString(R.string.sport_free);
            case 8:
                return context.getResources().getString(R.string.sport_indoor_swim);
            case 9:
                return context.getResources().getString(R.string.sport_yoga);
            case 10:
                // Case numbers here mirror getSportType: soccer is 10 there, and sport_soccer is
                // read here. If either side were renumbered alone, the key would show another
                // sport's name.
                return context.getResources().getString(R.string.sport_soccer);
            case 11:
                return context.getResources().getString(R.string.sport_strength_training);
            case 12:
                return context.getResources().getString(R.string.sport_basketball);
            case 13:
                return context.getResources().getString(R.string.sport_table_tennis);
            case 14:
                return context.getResources().getString(R.string.sport_badminton);
            case 15:
                return context.getResources().getString(R.string.sport_elliptical);
            case 16:
                return context.getResources().getString(R.string.sport_cricket);
            case 17:
                return context.getResources().getString(R.string.sport_mountaineering);
            case 18:
                return context.getResources().getString(R.string.sport_trail_running);
            case 19:
                return context.getResources().getString(R.string.sport_skiing);
            case 20:
                return context.getResources().getString(R.string.sport_spinning);
            case 21:
                return context.getResources().getString(R.string.sport_rower);
            case 22:
                return context.getResources().getString(R.string.sport_air_walker);
            case 23:
                return context.getResources().getString(R.string.sport_hiking);
            case 24:
                return context.getResources().getString(R.string.sport_tennis);
            case 25:
                return context.getResources().getString(R.string.sport_folk_dance);
            case 26:
                return context.getResources().getString(R.string.sport_dance);
            case 27:
                return context.getResources().getString(R.string.sport_cool_down);
            case 28:
                return context.getResources().getString(R.string.sport_cross_training);
            case 29:
                return context.getResources().getString(R.string.sport_pilates);
            case 30:
                return context.getResources().getString(R.string.sport_cross_fit);
            case 31:
                return context.getResources().getString(R.string.sport_functional_training);
            case 32:
                return context.getResources().getString(R.string.sport_physical_training);
            case 33:
                return context.getResources().getString(R.string.sport_mixed_cardio);
            case 34:
                return context.getResources().getString(R.string.sport_latin_dance);
            case 35:
                return context.getResources().getString(R.string.sport_street_dance);
            case 36:
                return context.getResources().getString(R.string.sport_kickboxing);
            case 37:
                return context.getResources().getString(R.string.sport_barre);
            case 38:
                return context.getResources().getString(R.string.sport_australian_football);
            case 39:
                return context.getResources().getString(R.string.sport_baseball);
            case 40:
                return context.getResources().getString(R.string.sport_bowling);
            case 41:
                return context.getResources().getString(R.string.sport_racquetball);
            case 42:
                return context.getResources().getString(R.string.sport_curling);
            case 43:
                return context.getResources().getString(R.string.sport_hunting);
            case 44:
                return context.getResources().getString(R.string.sport_snowboarding);
            case 45:
                return context.getResources().getString(R.string.sport_fishing);
            case 46:
                return context.getResources().getString(R.string.sport_disc_sports);
            case 47:
                return context.getResources().getString(R.string.sport_rugby);
            case 48:
                return context.getResources().getString(R.string.sport_golf);
            case 49:
                return context.getResources().getString(R.string.sport_downhill_skiing);
            case 50:
                return context.getResources().getString(R.string.sport_core_training);
            case 51:
                return context.getResources().getString(R.string.sport_skating);
            case 52:
                return context.getResources().getString(R.string.sport_fitness_gaming);
            case 53:
                return context.getResources().getString(R.string.sport_aerobics);
            case 54:
                return context.getResources().getString(R.string.sport_group_training);
            case 55:
                return context.getResources().getString(R.string.sport_kendo);
            case 56:
                return context.getResources().getString(R.string.sport_fencing);
            case 57:
                return context.getResources().getString(R.string.sport_softball);
            case 58:
                return context.getResources().getString(R.string.sport_stairs);
            case 59:
                return context.getResources().getString(R.string.sport_american_football);
            case 60:
                return context.getResources().getString(R.string.sport_volleyball);
            case 61:
                return context.getResources().getString(R.string.sport_rolling);
            case 62:
                return context.getResources().getString(R.string.sport_pickleball);
            case 63:
                return context.getResources().getString(R.string.sport_hockey);
            case 64:
                return context.getResources().getString(R.string.sport_boxing);
            case 65:
                return context.getResources().getString(R.string.sport_taekwondo);
            case 66:
                return context.getResources().getString(R.string.sport_karate);
            case 67:
                return context.getResources().getString(R.string.sport_flexibility);
            case 68:
                return context.getResources().getString(R.string.sport_handball);
            case 69:
                return context.getResources().getString(R.string.sport_hand_cycling);
            case 70:
                return context.getResources().getString(R.string.sport_mind_body);
            case 71:
                return context.getResources().getString(R.string.sport_wrestling);
            case 72:
                return context.getResources().getString(R.string.sport_step_training);
            case 73:
                return context.getResources().getString(R.string.sport_tai_chi);
            case 74:
                return context.getResources().getString(R.string.sport_gymnastics);
            case 75:
                return context.getResources().getString(R.string.sport_track_field);
            case 76:
                return context.getResources().getString(R.string.sport_jump_rope);
            case 77:
                return context.getResources().getString(R.string.sport_martial_arts);
            case 78:
                return context.getResources().getString(R.string.sport_play);
            case 79:
                return context.getResources().getString(R.string.sport_snow_sports);
            case 80:
                return context.getResources().getString(R.string.sport_lacrosse);
            case 81:
                return context.getResources().getString(R.string.sport_single_bar);
            case 82:
                return context.getResources().getString(R.string.sport_parallel_bars);
            case 83:
                return context.getResources().getString(R.string.sport_roller_skating);
            case 84:
                return context.getResources().getString(R.string.sport_hula_hoop);
            case 85:
                return context.getResources().getString(R.string.sport_darts);
            case 86:
                return context.getResources().getString(R.string.sport_archery);
            case 87:
                return context.getResources().getString(R.string.sport_horse_riding);
            case 88:
                return context.getResources().getString(R.string.sport_shuttlecock);
            case 89:
                return context.getResources().getString(R.string.sport_ice_hockey);
            case 90:
                return context.getResources().getString(R.string.sport_sit_up);
            case 91:
                return context.getResources().getString(R.string.sport_waist_training);
            case 92:
                return context.getResources().getString(R.string.sport_parkour);
            case 93:
                return context.getResources().getString(R.string.sport_climb);
            case 94:
                return context.getResources().getString(R.string.sport_kite);
            case 95:
                return context.getResources().getString(R.string.sport_tug_of_war);
            case 96:
                return context.getResources().getString(R.string.sport_billiards);
            case 97:
                return context.getResources().getString(R.string.sport_drifting);
            case 98:
                return context.getResources().getString(R.string.sport_dragon_boat);
            case 99:
                return context.getResources().getString(R.string.sport_motorboat);
            case 100:
                return context.getResources().getString(R.string.sport_racing_car);
            case 101:
                return context.getResources().getString(R.string.sport_judo);
            case 102:
                return context.getResources().getString(R.string.sport_hiit);
            case 103:
                return context.getResources().getString(R.string.sport_plank);
            case 104:
                return context.getResources().getString(R.string.sport_pull_up);
            case 105:
                return context.getResources().getString(R.string.sport_push_up);
            case 106:
                return context.getResources().getString(R.string.sport_shooting);
            case 107:
                return context.getResources().getString(R.string.sport_high_jump);
            case 108:
                return context.getResources().getString(R.string.sport_balance_car);
            case 109:
                return context.getResources().getString(R.string.sport_long_jump);
            case 110:
                return context.getResources().getString(R.string.sport_marathon);
            case 111:
                return context.getResources().getString(R.string.sport_treadmill);
            case 112:
                return context.getResources().getString(R.string.sport_trampoline);
            case 113:
                return context.getResources().getString(R.string.sport_bungee_jumping);
            case 114:
                return context.getResources().getString(R.string.sport_skateboard);
            case 115:
                return context.getResources().getString(R.string.sport_boating);
            case 116:
                return context.getResources().getString(R.string.sport_kabaddi);
            case 117:
                return context.getResources().getString(R.string.sport_squat);
            case 118:
                return context.getResources().getString(R.string.sport_burpees);
            // Reached for 0, negatives and any number above 118. A screen showing the result gets
            // blank text rather than an exception.
            default:
                return "";
        }
    }


    /**
     * Chains the two lookups: key to number, then number to label. "yoga" gives 9 and so the
     * sport_yoga string, while an unknown or null key gives 0 and so an empty string.
     */
    public static String getSportNameByKey(Context context, String sportKeyType) {
        return getSportName(context, getSportType(sportKeyType));
    }


    /**
     * Picks the full-size drawable for a sport number. The overload without a context picks the
     * _small variant of the same drawable for the same number. Any number with no case, such as 0
     * from an unknown key, falls to the default and gets ic_sport_run, so the result is a drawable
     * id and never the starting 0.
     */
    public static int getSportIconResId(Context context, int sportType) {
        // Starting value only; every path through the switch, the default included, assigns it
        // before the return.
        int iconResourceId=0;
        // This switch stores the id and returns once at the end. The small-icon overload returns
        // from each case instead.
        switch (sportType) {
            //跑步
            case 1:
                iconResourceId = R.drawable.ic_sport_run;
                // The break stops the case from running into the next assignment. Without it, type
                // 1 would continue into case 2 and end with ic_sport_outdoor_walk.
                break;
            //步行
            case 2:
                iconResourceId = R.drawable.ic_sport_outdoor_walk;
                break;
            //骑行
            case 3:
                iconResourceId = R.drawable.ic_sport_outdoor_ride;
                break;
            //室内跑
            case 4:
                iconResourceId = R.drawable.ic_sport_indoor_run;
                break;
            //室内走
            case 5:
                iconResourceId = R.drawable.ic_sport_indoor_walk;
                break;
            //室内骑行
            case 6:
                iconResourceId = R.drawable.ic_sport_indoor_ride;
                break;
            //自由运动
            case 7:
                iconResourceId = R.drawable.ic_sport_free;
                break;
            //瑜伽
            case 9:
                iconResourceId = R.drawable.ic_sport_yoga;
                break;
            //足球
            case 10:
                iconResourceId = R.drawable.ic_sport_soccer;
                break;
            //力量训练
            case 11:
                iconResourceId = R.drawable.ic_sport_strength_training;
                break;
            //篮球
            case 12:
                iconResourceId = R.drawable.ic_sport_basketball;
                break;
            //乒乓球
            case 13:
                iconResourceId = R.drawable.ic_sport_table_tennis;
                break;
            //羽毛球
            case 14:
                iconResourceId = R.drawable.ic_sport_badminton;
                break;
            //椭圆机
            case 15:
                iconResourceId = R.drawable.ic_sport_elliptical;
                break;
            //板球
            case 16:
                iconResourceId = R.drawable.ic_sport_cricket;
                break;
            //登山
            case 17:
                iconResourceId = R.drawable.ic_sport_mountaineering;
                break;
            //越野跑
            case 18:
                iconResourceId = R.drawable.ic_sport_trail_running;
                break;
            //滑雪
            case 19:
                iconResourceId = R.drawable.ic_sport_skiing;
                break;
            //动感单车
            case 20:
                iconResourceId = R.drawable.ic_sport_spinning;
                break;
            //划船机
            case 21:
                iconResourceId = R.drawable.ic_sport_rower;
                break;
            //漫步机
            case 22:
                iconResourceId = R.drawable.ic_sport_air_walker;
                break;
            //徒步行走
            case 23:
                iconResourceId = R.drawable.ic_sport_hiking;
                break;
            //网球
            case 24:
                iconResourceId = R.drawable.ic_sport_tennis;
                break;
            //民族舞
            case 25:
                iconResourceId = R.drawable.ic_sport_folk_dance;
                break;
            //舞蹈
            case 26:
                iconResourceId = R.drawable.ic_sport_dance;
                break;
            //放松运动
            case 27:
                iconResourceId = R.drawable.ic_sport_cool_down;
                break;
            //交叉训练
            case 28:
                iconResourceId = R.drawable.ic_sport_cross_training;
                break;
            //普拉提
            case 29:
                iconResourceId = R.drawable.ic_sport_pilates;
                break;
            //交叉健身
            case 30:
                iconResourceId = R.drawable.ic_sport_cross_fit;
                break;
            //功能训练
            case 31:
                iconResourceId = R.drawable.ic_sport_functional_training;
                break;
            //身体训练
            case 32:
                iconResourceId = R.drawable.ic_sport_physical_training;
                break;
            //混合有氧
            case 33:
                iconResourceId = R.drawable.ic_sport_mixed_cardio;
                break;
            //拉丁舞
            case 34:
                iconResourceId = R.drawable.ic_sport_latin_dance;
                break;
            //街舞
            case 35:
                iconResourceId = R.drawable.ic_sport_street_dance;
                break;
            //自由搏击
            case 36:
                iconResourceId = R.drawable.ic_sport_kickboxing;
                break;
            //巴雷舞
            case 37:
                iconResourceId = R.drawable.ic_sport_barre;
                break;
            //澳式足球
            case 38:
                iconResourceId = R.drawable.ic_sport_australian_football;
                break;
            //棒球
            case 39:
                iconResourceId = R.drawable.ic_sport_baseball;
                break;
            //保龄球
            case 40:
                iconResourceId = R.drawable.ic_sport_bowling;
                break;
            //壁球
            case 41:
                iconResourceId = R.drawable.ic_sport_racquetball;
                break;
            //冰壶
            case 42:
                iconResourceId = R.drawable.ic_sport_curling;
                break;
            //狩猎
            case 43:
                iconResourceId = R.drawable.ic_sport_hunting;
                break;
            //单板滑雪
            case 44:
                iconResourceId = R.drawable.ic_sport_snowboarding;
                break;
            //钓鱼
            case 45:
                iconResourceId = R.drawable.ic_sport_fishing;
                break;
            //飞盘运动
            case 46:
                iconResourceId = R.drawable.ic_sport_disc_sports;
                break;
            //橄榄球
            case 47:
                iconResourceId = R.drawable.ic_sport_rugby;
                break;
            //高尔夫
            case 48:
                iconResourceId = R.drawable.ic_sport_golf;
                break;
            //双板滑雪
            case 49:
                iconResourceId = R.drawable.ic_sport_downhill_skiing;
                break;
            //核心训练
            case 50:
                iconResourceId = R.drawable.ic_sport_core_training;
                break;
            //滑冰/直排轮
            case 51:
                iconResourceId = R.drawable.ic_sport_skating;
                break;
            //运动游戏
            case 52:
                iconResourceId = R.drawable.ic_sport_fitness_gaming;
                break;
            //有氧运动/健美操
            case 53:
                iconResourceId = R.drawable.ic_sport_aerobics;
                break;
            //团体训练
            case 54:
                iconResourceId = R.drawable.ic_sport_group_training;
                break;
            //竹刀(剑道)
            case 55:
                iconResourceId = R.drawable.ic_sport_kendo;
                break;
            //击剑
            case 56:
                iconResourceId = R.drawable.ic_sport_fencing;
                break;
            //垒球
            case 57:
                iconResourceId = R.drawable.ic_sport_softball;
                break;
            //爬楼梯
            case 58:
                iconResourceId = R.drawable.ic_sport_stairs;
                break;
            //美式足球
            case 59:
                iconResourceId = R.drawable.ic_sport_american_football;
                break;
            //排球
            case 60:
                iconResourceId = R.drawable.ic_sport_volleyball;
                break;
            //轮滑
            case 61:
                iconResourceId = R.drawable.ic_sport_rolling;
                break;
//            椒盐球
            case 62:
                iconResourceId = R.drawable.ic_sport_pickleball;
                break;
            //曲棍球
            case 63:
                iconResourceId = R.drawable.ic_sport_hockey;
                break;
            //拳击
            case 64:
                iconResourceId = R.drawable.ic_sport_boxing;
                break;
            //跆拳道
            case 65:
                iconResourceId = R.drawable.ic_sport_taekwondo;
                break;
            //空手道
            case 66:
                iconResourceId = R.drawable.ic_sport_karate;
                break;
            // From here on the cases carry no labels, but the drawable names follow the keys in
            // getSportType: 67 is flexibility there and ic_sport_flexibility here.
            case 67:
                iconResourceId = R.drawable.ic_sport_flexibility;
                break;
            case 68:
                iconResourceId = R.drawable.ic_sport_handball;
                break;
            case 69:
                iconResourceId = R.drawable.ic_sport_hand_cycling;
                break;
            case 70:
                iconResourceId = R.drawable.ic_sport_mind_body;
                break;
            case 71:
                iconResourceId = R.drawable.ic_sport_wrestling;
                break;
            case 72:
                iconResourceId = R.drawable.ic_sport_step_training;
                break;
            case 73:
                iconResourceId = R.drawable.ic_sport_tai_chi;
                break;
            case 74:
                iconResourceId = R.drawable.ic_sport_gymnastics;
                break;
            case 75:
                iconResourceId = R.drawable.ic_sport_track_field;
                break;
            case 76:
                iconResourceId = R.drawable.ic_sport_jump_rope;
                break;
            case 77:
                iconResourceId = R.drawable.ic_sport_martial_arts;
                break;
            case 78:
                iconResourceId = R.drawable.ic_sport_play;
                break;
            case 79:
                iconResourceId = R.drawable.ic_sport_snow_sports;
                break;
            case 80:
                iconResourceId = R.drawable.ic_sport_lacrosse;
                break;
            case 81:
                iconResourceId = R.drawable.ic_sport_single_bar;
                break;
            case 82:
                iconResourceId = R.drawable.ic_sport_parallel_bars;
                break;
            case 83:
                iconResourceId = R.drawable.ic_sport_roller_skating;
                break;
            case 84:
                iconResourceId = R.drawable.ic_sport_hula_hoop;
                break;
            case 85:
                iconResourceId = R.drawable.ic_sport_darts;
                break;
            case 86:
                iconResourceId = R.drawable.ic_sport_archery;
                break;
            case 87:
                iconResourceId = R.drawable.ic_sport_horse_riding;
                break;
            case 88:
                iconResourceId = R.drawable.ic_sport_shuttlecock;
                break;
            case 89:
                iconResourceId = R.drawable.ic_sport_ice_hockey;
                break;
            case 90:
                iconResourceId = R.drawable.ic_sport_sit_up;
                break;
            case 91:
                iconResourceId = R.drawable.ic_sport_waist_training;
                break;
            case 92:
                iconResourceId = R.drawable.ic_sport_parkour;
                break;
            case 93:
                iconResourceId = R.drawable.ic_sport_climb;
                break;
            case 94:
                iconResourceId = R.drawable.ic_sport_kite;
                break;
            case 95:
                iconResourceId = R.drawable.ic_sport_tug_of_war;
                break;
            case 96:
                iconResourceId = R.drawable.ic_sport_billiards;
                break;
            case 97:
                iconResourceId = R.drawable.ic_sport_drifting;
                break;
            case 98:
                iconResourceId = R.drawable.ic_sport_dragon_boat;
                break;
            case 99:
                iconResourceId = R.drawable.ic_sport_motorboat;
                break;
            case 100:
                iconResourceId = R.drawable.ic_sport_racing_car;
                break;
            case 101:
                iconResourceId = R.drawable.ic_sport_judo;
                break;
            case 102:
                iconResourceId = R.drawable.ic_sport_hiit;
                break;
            case 103:
                iconResourceId = R.drawable.ic_sport_plank;
                break;
            case 104:
                iconResourceId = R.drawable.ic_sport_pull_up;
                break;
            case 105:
                iconResourceId = R.drawable.ic_sport_push_up;
                break;
            case 106:
                iconResourceId = R.drawable.ic_sport_shooting;
                break;
            case 107:
                iconResourceId = R.drawable.ic_sport_high_jump;
                break;
            case 108:
                iconResourceId = R.drawable.ic_sport_balance_car;
                break;
            case 109:
                iconResourceId = R.drawable.ic_sport_long_jump;
                break;
            case 110:
                iconResourceId = R.drawable.ic_sport_marathon;
                break;
            case 111:
                iconResourceId = R.drawable.ic_sport_treadmill;
                break;
            case 112:
                iconResourceId = R.drawable.ic_sport_trampoline;
                break;
            case 113:
                iconResourceId = R.drawable.ic_sport_bungee_jumping;
                break;
            case 114:
                iconResourceId = R.drawable.ic_sport_skateboard;
                break;
            case 115:
                iconResourceId = R.drawable.ic_sport_boating;
                break;
            case 116:
                iconResourceId = R.drawable.ic_sport_kabaddi;
                break;
            case 117:
                iconResourceId = R.drawable.ic_sport_squat;
                break;
            case 118:
                iconResourceId = R.drawable.ic_sport_burpees;
                break;
            // Catches 0, negatives and any number without a case, giving the run icon. It assigns
            // rather than returns, so the value still reaches the return below.
            default:
                iconResourceId = R.drawable.ic_sport_run;
        }
        return iconResourceId;
    }


    /**
     * Small-icon counterpart of the Context overload. The same numbers pick the same drawable name
     * with a _small suffix, and the default is ic_sport_run_small. Each case returns at once, so
     * no break is needed. The two icon switches list the same numbers, so a sport added to one
     * must be added to the other, or its two sizes will disagree.
     */
    public static int getSportIconResId(int sportType) {
        // getSportIconResId(12) returns ic_sport_basketball_small, while getSportIconResId(ctx,
        // 12) returns ic_sport_basketball. Which size a caller gets depends only on whether it
        // passes a Context.
        switch (sportType) {
            case 1:
                return R.drawable.ic_sport_run_small;
            case 2:
                return R.drawable.ic_sport_outdoor_walk_small;
            case 3:
                return R.drawable.ic_sport_outdoor_ride_small;
            case 4:
                return R.drawable.ic_sport_indoor_run_small;
            case 5:
                return R.drawable.ic_sport_indoor_walk_small;
            case 6:
                return R.drawable.ic_sport_indoor_ride_small;
            case 7:
                return R.drawable.ic_sport_free_small;
            // Numbering mirrors the large-icon switch: case 9 is yoga in both. The same number
            // gives the same drawable name with or without _small.
            case 9:
                return R.drawable.ic_sport_yoga_small;
            case 10:
                return R.drawable.ic_sport_soccer_small;
            case 11:
                return R.drawable.ic_sport_strength_training_small;
            case 12:
                return R.drawable.ic_sport_basketball_small;
            case 13:
                return R.drawable.ic_sport_table_tennis_small;
            case 14:
                return R.drawable.ic_sport_badminton_small;
            case 15:
                return R.drawable.ic_sport_elliptical_small;
            case 16:
                return R.drawable.ic_sport_cricket_small;
            case 17:
                return R.drawable.ic_sport_mountaineering_small;
            case 18:
                return R.drawable.ic_sport_trail_running_small;
            case 19:
                return R.drawable.ic_sport_skiing_small;
            case 20:
                return R.drawable.ic_sport_spinning_small;
            case 21:
                return R.drawable.ic_sport_rower_small;
            case 22:
                return R.drawable.ic_sport_air_walker_small;
            case 23:
                return R.drawable.ic_sport_hiking_small;
            case 24:
                return R.drawable.ic_sport_tennis_small;
            case 25:
                return R.drawable.ic_sport_folk_dance_small;
            case 26:
                return R.drawable.ic_sport_dance_small;
            case 27:
                return R.drawable.ic_sport_cool_down_small;
            case 28:
                return R.drawable.ic_sport_cross_training_small;
            case 29:
                return R.drawable.ic_sport_pilates_small;
            case 30:
                return R.drawable.ic_sport_cross_fit_small;
            case 31:
                return R.drawable.ic_sport_functional_training_small;
            case 32:
                return R.drawable.ic_sport_physical_training_small;
            case 33:
                return R.drawable.ic_sport_mixed_cardio_small;
            case 34:
                return R.drawable.ic_sport_latin_dance_small;
            case 35:
                return R.drawable.ic_sport_street_dance_small;
            case 36:
                return R.drawable.ic_sport_kickboxing_small;
            case 37:
                return R.drawable.ic_sport_barre_small;
            case 38:
                return R.drawable.ic_sport_australian_football_small;
            case 39:
                return R.drawable.ic_sport_baseball_small;
            case 40:
                return R.drawable.ic_sport_bowling_small;
            case 41:
                return R.drawable.ic_sport_racquetball_small;
            case 42:
                return R.drawable.ic_sport_curling_small;
            case 43:
                return R.drawable.ic_sport_hunting_small;
            case 44:
                return R.drawable.ic_sport_snowboarding_small;
            case 45:
                return R.drawable.ic_sport_fishing_small;
            case 46:
                return R.drawable.ic_sport_disc_sports_small;
            case 47:
                return R.drawable.ic_sport_rugby_small;
            case 48:
                return R.drawable.ic_sport_golf_small;
            case 49:
                return R.drawable.ic_sport_downhill_skiing_small;
            case 50:
                return R.drawable.ic_sport_core_training_small;
            case 51:
                return R.drawable.ic_sport_skating_small;
            case 52:
                return R.drawable.ic_sport_fitness_gaming_small;
            case 53:
                return R.drawable.ic_sport_aerobics_small;
            case 54:
                return R.drawable.ic_sport_group_training_small;
            case 55:
                return R.drawable.ic_sport_kendo_small;
            case 56:
                return R.drawable.ic_sport_fencing_small;
            case 57:
                return R.drawable.ic_sport_softball_small;
            case 58:
                return R.drawable.ic_sport_stairs_small;
            case 59:
                return R.drawable.ic_sport_american_football_small;
            case 60:
                return R.drawable.ic_sport_volleyball_small;
            case 61:
                return R.drawable.ic_sport_rolling_small;
            case 62:
                return R.drawable.ic_sport_pickleball_small;
            case 63:
                return R.drawable.ic_sport_hockey_small;
            case 64:
                return R.drawable.ic_sport_boxing_small;
            case 65:
                return R.drawable.ic_sport_taekwondo_small;
            case 66:
                return R.drawable.ic_sport_karate_small;
            case 67:
                return R.drawable.ic_sport_flexibility_small;
            case 68:
                return R.drawable.ic_sport_handball_small;
            case 69:
                return R.drawable.ic_sport_hand_cycling_small;
            case 70:
                return R.drawable.ic_sport_mind_body_small;
            case 71:
                return R.drawable.ic_sport_wrestling_small;
            case 72:
                return R.drawable.ic_sport_step_training_small;
            case 73:
                return R.drawable.ic_sport_tai_chi_small;
            case 74:
                return R.drawable.ic_sport_gymnastics_small;
            case 75:
                return R.drawable.ic_sport_track_field_small;
            case 76:
                return R.drawable.ic_sport_jump_rope_small;
            case 77:
                return R.drawable.ic_sport_martial_arts_small;
            case 78:
                return R.drawable.ic_sport_play_small;
            case 79:
                return R.drawable.ic_sport_snow_sports_small;
            case 80:
                return R.drawable.ic_sport_lacrosse_small;
            case 81:
                return R.drawable.ic_sport_single_bar_small;
            case 82:
                return R.drawable.ic_sport_parallel_bars_small;
            case 83:
                return R.drawable.ic_sport_roller_skating_small;
            case 84:
                return R.drawable.ic_sport_hula_hoop_small;
            case 85:
                return R.drawable.ic_sport_darts_small;
            case 86:
                return R.drawable.ic_sport_archery_small;
            case 87:
                return R.drawable.ic_sport_horse_riding_small;
            case 88:
                return R.drawable.ic_sport_shuttlecock_small;
            case 89:
                return R.drawable.ic_sport_ice_hockey_small;
            case 90:
                return R.drawable.ic_sport_sit_up_small;
            case 91:
                return R.drawable.ic_sport_waist_training_small;
            case 92:
                return R.drawable.ic_sport_parkour_small;
            case 93:
                return R.drawable.ic_sport_climb_small;
            case 94:
                return R.drawable.ic_sport_kite_small;
            case 95:
                return R.drawable.ic_sport_tug_of_war_small;
            case 96:
                return R.drawable.ic_sport_billiards_small;
            case 97:
                return R.drawable.ic_sport_drifting_small;
            case 98:
                return R.drawable.ic_sport_dragon_boat_small;
            case 99:
                return R.drawable.ic_sport_motorboat_small;
            case 100:
                return R.drawable.ic_sport_racing_car_small;
            case 101:
                return R.drawable.ic_sport_judo_small;
            case 102:
                return R.drawable.ic_sport_hiit_small;
            case 103:
                return R.drawable.ic_sport_plank_small;
            case 104:
                return R.drawable.ic_sport_pull_up_small;
            case 105:
                return R.drawable.ic_sport_push_up_small;
            case 106:
                return R.drawable.ic_sport_shooting_small;
            case 107:
                return R.drawable.ic_sport_high_jump_small;
            case 108:
                return R.drawable.ic_sport_balance_car_small;
            case 109:
                return R.drawable.ic_sport_long_jump_small;
            case 110:
                return R.drawable.ic_sport_marathon_small;
            case 111:
                return R.drawable.ic_sport_treadmill_small;
            case 112:
                return R.drawable.ic_sport_trampoline_small;
            case 113:
                return R.drawable.ic_sport_bungee_jumping_small;
            case 114:
                return R.drawable.ic_sport_skateboard_small;
            case 115:
                return R.drawable.ic_sport_boating_small;
            case 116:
                return R.drawable.ic_sport_kabaddi_small;
            case 117:
                return R.drawable.ic_sport_squat_small;
            case 118:
                return R.drawable.ic_sport_burpees_small;
            default:
                // Unlisted numbers, 0 included, get the small run icon, matching the large
                // overload's fallback.
                return R.drawable.ic_sport_run_small;
        }
    }

    /**
     * Key form of the large-icon lookup: the key goes through getSportType first. "golf" gives 48
     * and ic_sport_golf, while a null or unknown key gives 0 and the ic_sport_run fallback. This
     * class has no key form for small icons; a caller needing one converts the key with
     * getSportType itself.
     */
    public static int getSportIconResId(Context context, String sportKeyType) {
        return getSportIconResId(context, getSportType(sportKeyType));
    }


    /**
     * Resolves the key to its number and accepts only 1 to 5: run, outdoor_walk, outdoor_ride,
     * indoor_run and indoor_walk. Every other key returns false. That includes trail_running (18),
     * marathon (110), treadmill (111), and unknown or null keys that map to 0.
     */
    public static boolean isRunOrWalkSport(String sportKeyType) {
        int sportType = getSportType(sportKeyType);
        // The five equality tests amount to 1 <= sportType <= 5 for integers. The 0 produced by an
        // unknown key fails every one of them.
        return sportType == 1 || sportType == 2 || sportType == 3 || sportType == 4 || sportType == 5;
    }


    /**
     * Rounds to two places with half-up rounding by passing through BigDecimal and parsing the
     * text back to a float. 3.14159f becomes "3.14159", then "3.14" at scale 2, then 3.14f. The
     * result is the nearest float to that decimal text, so it prints as 3.14 but is not exactly
     * 3.14 in binary.
     */
    public static float roundToTwoDecimals(float num) {
        try {
            // Starting from the float's string form rather than its binary value is what lets
            // halves round up. 2.675f is stored as slightly less than 2.675, so new
            // BigDecimal(2.675f) would round to 2.67, while the text "2.675" rounds to 2.68.
            // Exponent forms such as "1.0E10" are accepted by this constructor.
            BigDecimal decimal = new BigDecimal("" + num);
            // toPlainString writes digits without an exponent; for example, 1.0E10 becomes
            // "10000000000.00" before parsing. HALF_UP moves ties away from zero, so -1.005f gives
            // -1.01.
            return Float.parseFloat(decimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        } catch (Exception e) {
            // NaN and the infinities turn into the text "NaN" or "Infinity", which the BigDecimal
            // constructor rejects with NumberFormatException. The exception text goes to
            // Logger.logError with the SportUtil tag, and the method continues to return 0.
            Logger.logError("SportUtil", e.toString());
        }
        // Reached only after a caught exception. A result of 0 can therefore mean either a zero
        // input or a failed conversion.
        return 0;
    }


    /**
     * Compares the raw key against a fixed list instead of going through getSportType, and accepts
     * four keys: run, outdoor_walk, outdoor_cycle and outdoor_ride. Indoor keys, every other
     * sport, null and any key with different case return false.
     */
    public static boolean isOutdoorSport(String sportKeyType) {
        if ("run".equals(sportKeyType)) {
            return true;
        }
        if ("outdoor_walk".equals(sportKeyType)) {
            return true;
        }
        if ("outdoor_cycle".equals(sportKeyType)) {
            return true;
        }
        if ("outdoor_ride".equals(sportKeyType)) {
            return true;
        }
        // indoor_run and indoor_walk end here, although isRunOrWalkSport accepts them, so the two
        // checks disagree for those keys.
        return false;

    }

    /**
     * Multiplies by 0.6214, the kilometre-to-mile factor to four places: 10 km gives 6.214 miles
     * and 5 km gives 3.107. No rounding happens here; roundToTwoDecimals is the separate step for
     * that. Zero stays zero and negative input gives negative miles.
     */
    public static float kilometersToMiles(float km) {
        return 0.6214f * km;
    }

    // The forms the callers use, each the same job as a member above.

    public static int getSportIconRes(Context context, String sportKeyType) {
        // Same result as getSportIconResId(context, key): the full-size icon, with the run icon
        // for unknown keys.
        return getSportIconResId(context, sportKeyType);
    }

    public static boolean isOutdoor(String sportKeyType) {
        // Uses the four-key list check: "outdoor_walk" gives true and "indoor_walk" gives false.
        return isOutdoorSport(sportKeyType);
    }

    public static boolean hasDistance(String sportKeyType) {
        // True only for sport numbers 1 to 5, so "hiking" (23) and "trail_running" (18) give false
        // here.
        return isRunOrWalkSport(sportKeyType);
    }

    public static float kmToMile(float km) {
        // Same 0.6214 factor with no rounding; 1 km gives 0.6214.
        return kilometersToMiles(km);
    }

    public static float convertDistance(float km) {
        // There is no unit parameter, so every call converts to miles; 2 km gives 1.2428.
        return kilometersToMiles(km);
    }

    public static float convertToImperial(float km) {
        // The conversion covers distance only, kilometres to miles: 100 km gives 62.14.
        return kilometersToMiles(km);
    }

    public static float formatDistance(float num) {
        // Returns a rounded float, not a string: 1.2428f comes back as 1.24f through the half-up
        // rounding, and NaN comes back as 0.
        return roundToTwoDecimals(num);
    }
}
