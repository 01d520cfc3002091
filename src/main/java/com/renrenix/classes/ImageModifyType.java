/*
 * Two ways getURL can fit an image to a size: resize or crop.
 */
package com.renrenix.classes;

public enum ImageModifyType {
	resize,
	crop;
}
