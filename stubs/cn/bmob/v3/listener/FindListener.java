package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

/**
 * Stand-in for the Bmob SDK: gets a query's rows, or its error, on the main thread.
 */
public abstract class FindListener<T> {

    public abstract void done(List<T> list, BmobException e);
}
