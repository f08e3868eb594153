package com.ralvalia.groot.sport.model.entity;

/**
 * 跑步记录
 */
public class RunRecord {
}
