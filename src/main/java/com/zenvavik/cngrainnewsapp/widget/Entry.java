/*
 * Mutable pair with public fields. toString joins them with "=", so ("platform", "android") prints
 * platform=android, and a null part prints as null.
 */
package com.zenvavik.cngrainnewsapp.widget;

/**
 * 键值对，请求参数与请求结果都用它传递。字段公开且可改。
 */
public class Entry<K, V> {

	public K key;
	public V value;

	public Entry() {
	}

	public Entry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public void setValue(V value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
