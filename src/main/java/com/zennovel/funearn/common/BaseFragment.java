/*
 * Base fragment that inflates its layout once and keeps it across view recreation. The first
 * onCreateView inflates attachLayoutRes, binds ButterKnife views, then calls initView and initData
 * in that order. Later calls reuse the cached view and only rebind, so the two init hooks run once
 * per fragment instance.
 */
package com.zennovel.funearn.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zennovel.funearn.util.LogUtil;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    protected View inflate;
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (inflate != null) {
            ViewGroup parent = (ViewGroup) inflate.getParent();
            if (parent != null) {
                // A view may have only one parent, so the cached view is detached from its old
                // container before it is returned again.
                parent.removeView(inflate);
            }
            unbinder = ButterKnife.bind(this, inflate);
        } else {
            LogUtil.e("BaseFragment", "onCreateView:" + this.getClass().getSimpleName());
            inflate = inflater.inflate(attachLayoutRes(), container, false);
            unbinder = ButterKnife.bind(this, inflate);
            initView();
            initData();
        }
        return inflate;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    protected abstract int attachLayoutRes();

    protected abstract void initView();

    protected abstract void initData();
}
