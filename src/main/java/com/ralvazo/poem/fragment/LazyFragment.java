package com.ralvazo.poem.fragment;

import com.ralvazo.poem.base.BaseFragment;

/**
 * A pager page that loads its data only when it is shown: isVisible follows the page's
 * visibility, and lazyLoad() is called each time it becomes visible.
 */
public abstract class LazyFragment extends BaseFragment {
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
