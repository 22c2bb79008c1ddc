/*
 * Bmob table object holding one public string field that starts as "1".
 */
package com.zennovel.funearn.bean;

import cn.bmob.v3.BmobObject;

/**
 * 注意:表中字段体建议使用驼峰命名方式,以0-9、a-z、A-Z以及下划线组成且必须以以字母开头
 */
public class Test extends BmobObject {

    public String aaa="1";
}
