/*
 * Reads the typeCode field of whatever an Area's type() returns, giving that area's numeric type.
 */
package com.ralvalia.groot.user.model.entity;

public final class AreaTypeUtil {

    public static int getTypeCode(Area area) {
        return area.type().typeCode;
    }
}
