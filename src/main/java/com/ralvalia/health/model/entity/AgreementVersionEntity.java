/*
 * Holds a single long version value, read through getVersion.
 */
package com.ralvalia.health.model.entity;

public class AgreementVersionEntity {
    public long version;//条款的版本号

    public long getVersion() {
        return version;
    }
}
