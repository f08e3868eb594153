/*
 * Converts a JSON string into R; MijiaRequestClient hands it the re-serialised result field.
 */
package com.ralvalia.groot.lib.component.network;

public interface JsonParser<R> {
    R parse(String json);
}
