/*
 * Three-way setting for mistake highlighting; only the constants are declared here.
 */
package com.mimevel.setting;

public enum MistakeHighlight {
	OFF,
	ILLOGICAL,
	INCORRECT
}
