/*
 * Mutable single-value box: create wraps a value, while the public no-arg constructor leaves it
 * null until setValue is called.
 */
package com.evsara.mdt.system;

public class Output<T> {
	public static <T> Output<T> create(T value) {
		return (new Output<T>(value));
	}

	// -----------------------------
	
	private T value;
	
	public Output() {
	}
	
	private Output(T value) {
		this.value = value;
	}
	
	public T getValue() {
		return value;
	}
	
	public void setValue(T value) {
		this.value = value;
	}
}
