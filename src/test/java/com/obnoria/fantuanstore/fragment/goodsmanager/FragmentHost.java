package com.obnoria.fantuanstore.fragment.goodsmanager;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A screen that hosts one fragment named by the "fragment" extra, for the fragments no screen of the
 * app hosts (SingleGoodsFragment), so they can be started directly.
 */
public class FragmentHost extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // The tests add, replace and look up the fragment in this container by this id, so the id
        // must not change.
        root.setId(android.R.id.custom);
        setContentView(root);
        try {
            Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra("fragment")).newInstance();
            // commitNow attaches the fragment before onCreate returns, and the tests find it by
            // the "hosted" tag.
            getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment, "hosted").commitNow();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
