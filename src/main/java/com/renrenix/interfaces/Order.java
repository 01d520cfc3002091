/*
 * Exposes a single integer value through getOrder.
 */
package com.renrenix.interfaces;

public interface Order {

	public int getOrder();

}
