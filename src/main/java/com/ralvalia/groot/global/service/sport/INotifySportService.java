/*
 * Declares a single contract method, dismissAll, with no arguments or result.
 */
package com.ralvalia.groot.global.service.sport;

public interface INotifySportService {

    void dismissAll();
}
