/*
 * Builds a ten-step level ladder for a sport and marks which steps a total distance reaches.
 * getSportLevel picks one of four builders by Type. Each builder makes a fresh SportLevel, adds
 * ten Level thresholds in ascending order, presets currentLevel to 10 and nextGap to 0, then scans
 * for the first unreached threshold and attaches the list. The class keeps no state, so every call
 * returns new objects and calls may come in any order.
 */
package com.ralvalia.groot.sport.model;

import com.ralvalia.groot.sport.model.entity.SportLevel;
import com.ralvalia.groot.sport.model.entity.SportLevel.Level;

import java.util.ArrayList;
import java.util.List;

public class SportLevelManager {

    /**
     * Ladder for all sports combined, with thresholds 5 to 400. Unlike the other builders it
     * stores the input without dividing by 1000, so buildAllLevel(0) stops at the 5 threshold,
     * giving currentLevel 0 and nextGap 5.
     */
    public final SportLevel buildAllLevel(int totalMileage) {
        SportLevel sportLevel = new SportLevel();
        sportLevel.setTotalMileage(totalMileage);
        List<Level> levels = new ArrayList<>();
        Level level1 = new Level();
        level1.setLevel(1);
        level1.setMileage(5);
        levels.add(level1);

        Level level2 = new Level();
        level2.setLevel(2);
        level2.setMileage(10);
        levels.add(level2);

        Level level3 = new Level();
        level3.setLevel(3);
        level3.setMileage(20);
        levels.add(level3);

        Level level4 = new Level();
        level4.setLevel(4);
        level4.setMileage(40);
        levels.add(level4);

        Level level5 = new Level();
        level5.setLevel(5);
        level5.setMileage(60);
        levels.add(level5);

        Level level6 = new Level();
        level6.setLevel(6);
        level6.setMileage(80);
        levels.add(level6);

        Level level7 = new Level();
        level7.setLevel(7);
        level7.setMileage(100);
        levels.add(level7);

        Level level8 = new Level();
        level8.setLevel(8);
        level8.setMileage(200);
        levels.add(level8);

        Level level9 = new Level();
        level9.setLevel(9);
        level9.setMileage(300);
        levels.add(level9);

        Level level10 = new Level();
        level10.setLevel(10);
        level10.setMileage(400);
        levels.add(level10);
        sportLevel.setCurrentLevel(level10.getLevel());
        sportLevel.setNextGap(0);
        // Levels must stay in ascending mileage order, because the first unreached level ends the
        // scan. currentLevel becomes that level minus one, and nextGap is the distance left to it.
        // Levels after it keep their default reach flag. If every level is reached, currentLevel
        // stays the top level and nextGap 0.
        for (Level level : levels) {
            level.setReach(sportLevel.getTotalMileage() >= level.getMileage());
            if(!level.isReach()) {
                sportLevel.setCurrentLevel(level.getLevel() - 1);
                sportLevel.setNextGap(level.getMileage() - sportLevel.getTotalMileage());
                break;
            }
        }
        // The list is attached only after the scan, so every Level up to the first miss already
        // carries its reach flag when callers read it.
        sportLevel.setLevelList(levels);
        return sportLevel;
    }

    /**
     * Selects which ladder getSportLevel builds.
     */
    public enum Type {
        ALL,RUN, WALK, RIDE, SWIMMING
    }

    /**
     * Dispatches to a builder by type. A null type makes the enum switch throw
     * NullPointerException before any case runs.
     */
    public SportLevel getSportLevel(Type type, int totalMileage) {
        switch (type) {
            case ALL:
                return buildAllLevel(totalMileage);
            case RUN:
                return buildRunLevel(totalMileage);
            case WALK:
                return buildWalkLevel(totalMileage);
            case RIDE:
                return buildRideLevel(totalMileage);
            case SWIMMING:
                // Swimming shares the running ladder, thresholds 5 to 5000.
                return buildRunLevel(totalMileage);
        }
        // Any Type without a case above falls back to the running ladder.
        return buildRunLevel(totalMileage);
    }

    /**
     * Running ladder with thresholds 5 to 5000. It uses the same first-miss scan as buildAllLevel,
     * so the adds below must stay in ascending mileage order.
     */
    public final SportLevel buildRunLevel(int totalMileage) {
        SportLevel sportLevel = new SportLevel();
        // Dividing by 1000f keeps fractions. For example, 12000 becomes 12.0, which reaches 5 and
        // 10 but not 20, so currentLevel is 2 and nextGap 8. Integer division would drop the .5 of
        // 12500.
        sportLevel.setTotalMileage(totalMileage/1000f);
        List<Level> levels = new ArrayList<>();
        Level level1 = new Level();
        level1.setLevel(1);
        level1.setMileage(5);
        levels.add(level1);

        Level level2 = new Level();
        level2.setLevel(2);
        level2.setMileage(10);
        levels.add(level2);

        Level level3 = new Level();
        level3.setLevel(3);
        level3.setMileage(20);
        levels.add(level3);

        Level level4 = new Level();
        level4.setLevel(4);
        level4.setMileage(50);
        levels.add(level4);

        Level level5 = new Level();
        level5.setLevel(5);
        level5.setMileage(100);
        levels.add(level5);

        Level level6 = new Level();
        level6.setLevel(6);
        level6.setMileage(200);
        levels.add(level6);

        Level level7 = new Level();
        level7.setLevel(7);
        level7.setMileage(500);
        levels.add(level7);

        Level level8 = new Level();
        level8.setLevel(8);
        level8.setMileage(1000);
        levels.add(level8);

        Level level9 = new Level();
        level9.setLevel(9);
        level9.setMileage(2000);
        levels.add(level9);

        Level level10 = new Level();
        level10.setLevel(10);
        level10.setMileage(5000);
        levels.add(level10);
        sportLevel.setCurrentLevel(level10.getLevel());
        sportLevel.setNextGap(0);

        // Reach is a >= test, so a total exactly on a threshold counts: 20000 gives 20.0, reaches
        // level 3 and stops at 50 with a gap of 30.
        for (Level level : levels) {
            level.setReach(sportLevel.getTotalMileage() >= level.getMileage());
            if(!level.isReach()) {
                sportLevel.setCurrentLevel(level.getLevel() - 1);
                sportLevel.setNextGap(level.getMileage() - sportLevel.getTotalMileage());
                break;
            }
        }
        sportLevel.setLevelList(levels);
        return sportLevel;
    }

    /**
     * Walking ladder with closely spaced thresholds 5 to 100, stepping by 10 from level 3 to level
     * 9. Inputs of 100000 or more reach all ten levels and keep currentLevel 10 and nextGap 0.
     */
    public final SportLevel buildWalkLevel(int totalMileage) {
        SportLevel sportLevel = new SportLevel();
        // Negative inputs are not rejected: -1000 becomes -1.0 and misses level 1, so currentLevel
        // is 0 and nextGap 6.
        sportLevel.setTotalMileage(totalMileage/1000f);
        List<Level> levels = new ArrayList<>();
        Level level1 = new Level();
        level1.setLevel(1);
        level1.setMileage(5);
        levels.add(level1);

        Level level2 = new Level();
        level2.setLevel(2);
        level2.setMileage(10);
        levels.add(level2);

        Level level3 = new Level();
        level3.setLevel(3);
        level3.setMileage(20);
        levels.add(level3);

        Level level4 = new Level();
        level4.setLevel(4);
        level4.setMileage(30);
        levels.add(level4);

        Level level5 = new Level();
        level5.setLevel(5);
        level5.setMileage(40);
        levels.add(level5);

        Level level6 = new Level();
        level6.setLevel(6);
        level6.setMileage(50);
        levels.add(level6);

        Level level7 = new Level();
        level7.setLevel(7);
        level7.setMileage(60);
        levels.add(level7);

        Level level8 = new Level();
        level8.setLevel(8);
        level8.setMileage(70);
        levels.add(level8);

        Level level9 = new Level();
        level9.setLevel(9);
        level9.setMileage(80);
        levels.add(level9);

        Level level10 = new Level();
        level10.setLevel(10);
        level10.setMileage(100);
        levels.add(level10);
        sportLevel.setCurrentLevel(level10.getLevel());
        sportLevel.setNextGap(0);

        for (Level level : levels) {
            level.setReach(sportLevel.getTotalMileage() >= level.getMileage());
            if(!level.isReach()) {
                sportLevel.setCurrentLevel(level.getLevel() - 1);
                sportLevel.setNextGap(level.getMileage() - sportLevel.getTotalMileage());
                break;
            }
        }
        sportLevel.setLevelList(levels);
        return sportLevel;
    }

    /**
     * Riding ladder with the widest first step, 30, rising to 5000.
     */
    public final SportLevel buildRideLevel(int totalMileage) {
        SportLevel sportLevel = new SportLevel();
        // Example: 45000 becomes 45.0, reaches 30 and misses 60, giving currentLevel 1 and nextGap
        // 15.
        sportLevel.setTotalMileage(totalMileage/1000f);
        List<Level> levels = new ArrayList<>();
        Level level1 = new Level();
        level1.setLevel(1);
        level1.setMileage(30);
        levels.add(level1);

        Level level2 = new Level();
        level2.setLevel(2);
        level2.setMileage(60);
        levels.add(level2);

        Level level3 = new Level();
        level3.setLevel(3);
        level3.setMileage(100);
        levels.add(level3);

        Level level4 = new Level();
        level4.setLevel(4);
        level4.setMileage(200);
        levels.add(level4);

        Level level5 = new Level();
        level5.setLevel(5);
        level5.setMileage(500);
        levels.add(level5);

        Level level6 = new Level();
        level6.setLevel(6);
        level6.setMileage(1000);
        levels.add(level6);

        Level level7 = new Level();
        level7.setLevel(7);
        level7.setMileage(2000);
        levels.add(level7);

        Level level8 = new Level();
        level8.setLevel(8);
        level8.setMileage(3000);
        levels.add(level8);

        Level level9 = new Level();
        level9.setLevel(9);
        level9.setMileage(4000);
        levels.add(level9);

        Level level10 = new Level();
        level10.setLevel(10);
        level10.setMileage(5000);
        levels.add(level10);
        sportLevel.setCurrentLevel(level10.getLevel());
        sportLevel.setNextGap(0);

        // A miss at level 1 yields currentLevel 0, so callers must handle 0 when even the first
        // threshold is not reached.
        for (Level level : levels) {
            level.setReach(sportLevel.getTotalMileage() >= level.getMileage());
            if(!level.isReach()) {
                sportLevel.setCurrentLevel(level.getLevel() - 1);
                sportLevel.setNextGap(level.getMileage() - sportLevel.getTotalMileage());
                break;
            }
        }
        sportLevel.setLevelList(levels);
        return sportLevel;
    }

}
