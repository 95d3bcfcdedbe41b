package android.databinding;

import com.ralvazo.poem.R;
import com.ralvazo.poem.databinding.LayoutAddStrategyItemBinding;

/**
 * Maps the app's binding layouts to their binding classes for DataBindingUtil. A data-binding
 * build generates this class; the served com.android.databinding:library does not hold it, so it
 * is written here in the same form.
 */
class DataBinderMapper {
    /** The app's minSdkVersion; ViewDataBinding reads it to keep bindings in view tags. */
    static final int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch (layoutId) {
            case R.layout.layout_add_strategy_item:
                return LayoutAddStrategyItemBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        // no binding layout has a merge root
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/layout_add_strategy_item_0".equals(tag)) {
            return R.layout.layout_add_strategy_item;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static class InnerBrLookup {
        static String[] sKeys = new String[]{"_all", "info"};
    }
}
