/*
 * Base fragment that turns the visible-to-user hint into `onVisible`/`onInvisible` calls and keeps
 * the result in `isVisible`. Each time the fragment becomes visible, `onVisible` calls `lazyLoad`.
 */
package com.obtetec.gettaxi;

import android.content.DialogInterface;
import android.view.View;

public abstract class LazyFragment extends BaseFragment implements
        View.OnClickListener,
        DialogInterface.OnClickListener {
    public boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    public void onVisible() {
        lazyLoad();
    }

    public abstract void lazyLoad();

    public void onInvisible() {
    }

    /**
     * Empty click handlers let subclasses override only the ones they use.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }


}
