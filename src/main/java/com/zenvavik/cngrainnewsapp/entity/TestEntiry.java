/*
 * Three-field bean whose boolean getter is named isC, so JSON.toObject writes that field under the
 * key c; b is a primitive int and starts at 0.
 */
package com.zenvavik.cngrainnewsapp.entity;

/**
 * JSONTest 使用的测试实体类。
 */
public class TestEntiry {
	private String a;
	private int b;
	private boolean c;

	public TestEntiry() {
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public int getB() {
		return b;
	}

	public void setB(int b) {
		this.b = b;
	}

	public boolean isC() {
		return c;
	}

	public void setC(boolean c) {
		this.c = c;
	}

}
