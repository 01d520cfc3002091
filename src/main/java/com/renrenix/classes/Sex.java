/*
 * Lists the sex values; User falls back to man when the JSON gives none.
 */
package com.renrenix.classes;

public enum Sex {
	undefined, man, woman;
}
