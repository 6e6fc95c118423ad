/*
 * Round-trips a TestEntiry through JSON: it fills three fields, turns the object into a string
 * with JSON.toObject, parses that string into a fresh instance with JSON.toModel, and prints the
 * fields back.
 */
package com.zenvavik.cngrainnewsapp.myjson;

import com.zenvavik.cngrainnewsapp.entity.TestEntiry;

public class JSONTest {
	void test() throws Exception {
		TestEntiry te = new TestEntiry();
		te.setA("a");
		te.setB(1);
		te.setC(true);
		String js = JSON.toObject(te).toString();
		TestEntiry t = new TestEntiry();
		JSON.toModel(js, t);
		System.out.println(t.getA());
		System.out.println(t.getB());
		System.out.println(t.isC());
	}
}
