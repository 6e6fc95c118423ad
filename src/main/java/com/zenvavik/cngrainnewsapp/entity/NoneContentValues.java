package com.zenvavik.cngrainnewsapp.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义标注用的注解 不需要转换为ContentValues的字段可以使用这个标注功能
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface NoneContentValues {
}
