/*
 * Three-level setting for value marking; only the constants are declared here.
 */
package com.mimevel.setting;

public enum ValueMarkingPolicy {
    NEVER,
    VALUES_ONLY,
    VALUES_AND_PENCIL
}
