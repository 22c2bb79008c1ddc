package cn.bmob.v3;

/**
 * Stand-in for the Bmob SDK (not served by any registry): base class of a cloud table's rows.
 */
public class BmobObject {
}
