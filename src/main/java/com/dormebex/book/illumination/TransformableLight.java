/*
 * Joins the Light and Transformable contracts into one type, adding no members of its own.
 */
package com.dormebex.book.illumination;

import com.dormebex.book.transformation.Transformable;

public interface TransformableLight extends Light, Transformable {
}
