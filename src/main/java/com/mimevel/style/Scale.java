/*
 * Maps one float to another; BoardStyle uses it to turn cell size into stroke width.
 */
package com.mimevel.style;

public interface Scale {
	float scale(float x);
}
