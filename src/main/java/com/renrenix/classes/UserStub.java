/*
 * A User with an empty id that carries only an integer stub value.
 */
package com.renrenix.classes;

public class UserStub extends User {

	private static final long serialVersionUID = -2234241497762175073L;

	private int stub;
	
	public UserStub(int stub) {
		super("");
		this.stub = stub;
	}

	public int getStub() {
		return stub;
	}

	
	
}
