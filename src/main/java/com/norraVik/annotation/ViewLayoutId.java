/*
 * Runtime-retained type annotation whose single int value is the layout id bound to the page.
 */
package com.norraVik.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面添加这个注解，绑定布局id
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ViewLayoutId {
    int value();
}
