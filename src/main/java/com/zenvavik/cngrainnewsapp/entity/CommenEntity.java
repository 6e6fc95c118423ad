/*
 * Base type for the server's data entities. It carries paging and flag values shared by every
 * subclass, and it can copy a subclass's own fields into a ContentValues by reflection.
 * toContentValues reads only the fields declared on the runtime class and skips those marked
 * NoneContentValues or named serialVersionUID. For each remaining field it finds the getter
 * through getMethod and calls the matching ContentValues.put overload.
 */
package com.zenvavik.cngrainnewsapp.entity;

import android.content.ContentValues;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 定义数据实体父类 webservice返回的数据实体对象子类，必须继承CommenEntity
 * 
 */
public abstract class CommenEntity implements Serializable {
	@NoneContentValues
	public static final long serialVersionUID = 1L;

	/**
	 * 返回数据的当前页
	 */
	@NoneContentValues
	private int currentPageSize = 0;

	/**
	 * 返回数据的总页大小
	 */
	@NoneContentValues
	private int totlePageSize = 0;

	/**
	 * 返回数据的总页数
	 */
	@NoneContentValues
	private int totlePageNo = 0;

	/**
	 * 是否是扩展对象之一
	 */
	@NoneContentValues
	private boolean isParamOne = false;

	/**
	 * Builds the accessor name from the field name: a boolean field x gets isX and any other type
	 * gets getX, so field telId maps to getTelId. getMethod on the declaring class finds public
	 * methods only, so a missing or non-public getter throws NoSuchMethodException.
	 */
	private Method getMethod(Field field) throws SecurityException,
			NoSuchMethodException {
		String methodName;
		Class<?> fieldType = field.getType();
		String fieldName = field.getName();
		if (fieldType == boolean.class || fieldType == null) {
			methodName = "is" + fieldName.substring(0, 1).toUpperCase()
					+ fieldName.substring(1);
		} else {
			methodName = "get" + fieldName.substring(0, 1).toUpperCase()
					+ fieldName.substring(1);
		}
		return field.getDeclaringClass().getMethod(methodName);
	}

	/**
	 * 将当前对象转换为ContentValues 对象。
	 * 
	 * @return
	 * @throws Exception
	 */
	public ContentValues toContentValues() throws Exception {
		ContentValues sv = new ContentValues();
		Field fs[] = getClass().getDeclaredFields();
		for (Field field : fs) {
			if (field.isAnnotationPresent(NoneContentValues.class)
					|| field.getName().toString().equals("serialVersionUID")) {
				continue;
			}
			Method m;
			try {
				m = getMethod(field);
				// The put overload must take exactly the field's declared type; a String field,
				// for example, matches put(String, String). Any lookup or call failure is printed
				// and rethrown, which ends the copy.
				Method mp = sv.getClass().getMethod("put", String.class,
						field.getType());
				mp.invoke(sv, field.getName(), m.invoke(this));
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		return sv;
	}

	/**
	 * 上下午信息bean如果该属性值为true，则ws采取了特殊做法
	 * 
	 * @return
	 */
	public boolean getExtentIsParamOne() {
		return isParamOne;
	}

	/**
	 * 上下午新信息bean如果该属性值为true，则ws采取了特殊做法
	 */
	public void setExtentIsParamOne(boolean isParamOne) {
		this.isParamOne = isParamOne;
	}

	/**
	 * 返回数据的当前页
	 * 
	 * @return
	 */
	public int getExtentPageSize() {
		return currentPageSize;
	}

	/**
	 * 返回数据的当前页
	 */
	public void setExtentPageSize(int pageSize) {
		this.currentPageSize = pageSize;
	}

	/**
	 * 返回数据的总页大小
	 * 
	 * @return
	 */
	public int getExtentTotlePageSize() {
		return totlePageSize;
	}

	/**
	 * 返回数据的总页大小
	 */
	public void setExtentTotlePageSize(int totlePageSize) {
		this.totlePageSize = totlePageSize;
	}

	/**
	 * 返回数据的总页数
	 * 
	 * @return
	 */
	public int getExtentTotlePageNo() {
		return totlePageNo;
	}

	/**
	 * 返回数据的总页数
	 */
	public void setExtentTotlePageNo(int totlePageNo) {
		this.totlePageNo = totlePageNo;
	}
}
