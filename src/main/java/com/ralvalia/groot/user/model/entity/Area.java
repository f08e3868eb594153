/*
 * Contract for entries in a multi-type adapter list: each entry reports its kind (region or
 * country), a name, and an int item type for the adapter.
 */
package com.ralvalia.groot.user.model.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public interface Area extends MultiItemEntity {

    Type type();

    /**
     * 获取Item类型
     *
     * @return 类型
     */
    @Override
    int getItemType();

    enum Type {
        /**
         * 地区
         */
        REGION(0),
        /**
         * 国家
         */
        COUNTRY(1);
        /**
         * Int form of each kind: REGION is 0 and COUNTRY is 1.
         */
        public int typeCode;

        Type(int typeCode) {
            this.typeCode = typeCode;
        }
    }

    /**
     * 名称
     *
     * @return 名称
     */
    String name();
}
