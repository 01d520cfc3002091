/*
 * Photo with no parsed data that carries one int, set in the constructor.
 */
package com.renrenix.classes;

public class PhotoStub extends Photo {

	private static final long serialVersionUID = 8669362769250407424L;
	private int stub = 0;

	public PhotoStub(int stub) {
		super();
		this.stub = stub;
	}

	public int getStub() {
		return stub;
	}
}
