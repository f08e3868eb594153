/*
 * Stand-in for JieLi's image converter listener (com.jieli.bmp_convert, a vendor SDK with native
 * code that no registry serves): told when a conversion starts and how it ended.
 */
package com.jieli.bmp_convert;

public interface OnConvertListener {

    void onStart(String inputPath);

    void onStop(boolean result, String outputPath);
}
