/*
 * Serializable, mutable description of one permission row; every property has a default, so it can
 * be built with no arguments.
 */
package com.ralvalia.groot.user.model.entity

import java.io.Serializable

data class PermissionsEntity(
    var title: String? = null,
    var content: String? = null,
    var permissionsList: MutableList<String>? = null,
    var customPerContent: String? = null,
    var perIsOpen: Boolean = false,
    var action: String? = null,
    var manualOpen: Boolean = false,
) : Serializable
