/*
 * Robolectric test of BaseFragment's view reuse. A fragment is added to a container, then detached
 * and reattached, which makes the fragment manager call onCreateView twice. TestFragment's
 * counters show that inflation, initView and initData happen only on the first call, while the
 * ButterKnife binding is made on both calls. The last step calls onCreateView directly while the
 * view is still in the container.
 */
package com.zennovel.funearn.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.zennovel.funearn.R;

import butterknife.Unbinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * Counts how often each hook runs, and borrows the main activity's layout.
     */
    public static class TestFragment extends BaseFragment {
        int initViews;
        int initDatas;
        int binds;

        @Override
        protected int attachLayoutRes() {
            return R.layout.activity_main;
        }

        @Override
        protected void initView() {
            initViews++;
        }

        @Override
        protected void initData() {
            initDatas++;
        }
    }

    /** What ButterKnife looks up for TestFragment, written by hand in place of its annotation processor. */
    public static class TestFragment_ViewBinding implements Unbinder {
        /**
         * ButterKnife finds this class by the target's class name plus "_ViewBinding", so each
         * bind increments binds.
         */
        public TestFragment_ViewBinding(TestFragment target, View source) {
            target.binds++;
        }

        @Override
        public void unbind() {
        }
    }

    @Test
    public void viewIsInflatedOnceAndReusedWhenRecreated() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        TestFragment fragment = new TestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        View first = fragment.getView();

        // Detaching destroys the fragment's view and attaching creates it again, which is the
        // second onCreateView call.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();

        // inflate is BaseFragment's field holding the view, and the same object has to come back
        // after reattaching.
        assertSame(first, fragment.inflate);
        assertSame(container, fragment.inflate.getParent());
        assertEquals(1, fragment.initViews);
        assertEquals(1, fragment.initDatas);
        assertEquals(2, fragment.binds);

        // a view that is still in its old parent is taken out of it before it is handed back
        assertSame(first, fragment.onCreateView(activity.getLayoutInflater(), container, null));
        assertNull(first.getParent());
    }
}
