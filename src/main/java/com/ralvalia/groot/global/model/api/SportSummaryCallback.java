package com.ralvalia.groot.global.model.api;

import com.ralvalia.groot.global.model.entity.SportRemoteSummary;
import com.ralvalia.groot.lib.common.error.Error;

/**
 * Answer of GlobalApi.requestSportSummary: the summary, or the error when there is none.
 */
public interface SportSummaryCallback {
    void onGetSportSummary(Error error, SportRemoteSummary sportRemoteSummary);
}
