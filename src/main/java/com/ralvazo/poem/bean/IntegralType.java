package com.ralvazo.poem.bean;

/**
 * 积分类型: the dictionary entry that names what a points record was for (cnText).
 */
public class IntegralType extends DictionaryBean {
}
