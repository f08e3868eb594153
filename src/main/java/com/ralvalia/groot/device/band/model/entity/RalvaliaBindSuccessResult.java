package com.ralvalia.groot.device.band.model.entity;

/**
 * ralvaliaModel may be null if the response lacks it.
 */
public class RalvaliaBindSuccessResult {

    public String ralvaliaModel; // 绑定完成后获取ryeex_model
}
