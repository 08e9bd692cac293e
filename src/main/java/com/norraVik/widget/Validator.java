package com.norraVik.widget;

/**
 * 校验器接口
 * 校验对象可以拥有自主判定自身合法性的能力
 */
public interface Validator {

    /**
     * 校验自身合法性
     *
     * @return boolean 是否合法
     */
    boolean isValid();
}
