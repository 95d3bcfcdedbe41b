/*
 * Binds a StrategyBean to layout_add_strategy_item. Three text views show its index, its min-max
 * range and its price, while the clear view is exposed with no data. setInfo sets bit 0 of
 * mDirtyFlags and invalidateAll sets bit 1. Either call requests a rebind, and executeBindings
 * then takes and clears the flags under the lock and rewrites the texts. Instances come from
 * inflate or bind, and bind checks the root's layout tag first.
 */
package com.ralvazo.poem.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvazo.poem.BR;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.StrategyBean;

/**
 * Binding of layout_add_strategy_item (variable info: StrategyBean), written in the form a
 * data-binding build generates it.
 */
public class LayoutAddStrategyItemBinding extends ViewDataBinding {

    /**
     * There are no included layouts. sViewsWithIds maps the id of each view that has no
     * expressions to its slot in the bindings array.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // clear gets slot 4 because slots 0 to 3 hold the root and the three bound text views,
        // which mapBindings finds through their tags.
        sViewsWithIds.put(R.id.clear, 4);
    }

    public final TextView clear;
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    private final TextView mboundView3;

    private StrategyBean mInfo;

    // bit 0: info, bit 1: invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutAddStrategyItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 5 is the number of view slots. Each bound view's tag is cleared afterwards, since it
        // only served to locate that view.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.clear = (TextView) bindings[4];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, because bit 1 alone already makes executeBindings
            // rewrite every text.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only BR.info is accepted, and any other id returns false. A value that is not a
        // StrategyBean throws ClassCastException.
        if (BR.info == variableId) {
            setInfo((StrategyBean) variable);
            return true;
        }
        return false;
    }

    public void setInfo(StrategyBean info) {
        // mInfo is stored outside the lock; only the flags are guarded.
        this.mInfo = info;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.info);
        super.requestRebind();
    }

    public StrategyBean getInfo() {
        return mInfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        StrategyBean info = mInfo;
        String infoIndex = null;
        String infoMin = null;
        String infoMax = null;
        String infoPrice = null;

        // 0x3 matches either bit, so this one check covers both setInfo and invalidateAll.
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null info the texts are still set with "null" spliced in, for example 第null档.
            if (info != null) {
                infoIndex = info.getIndex();
                infoMin = info.getMin();
                infoMax = info.getMax();
                infoPrice = info.getPrice();
            }
            // For example, index "2", min "10", max "20" and price "50" show 第2档, 10-20人 and 50元.
            mboundView1.setText("第" + infoIndex + "档");
            mboundView2.setText(infoMin + "-" + infoMax + "人");
            mboundView3.setText(infoPrice + "元");
        }
    }

    public static LayoutAddStrategyItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.layout_add_strategy_item, root, attachToRoot);
    }

    public static LayoutAddStrategyItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutAddStrategyItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // The data-binding build writes this tag on the layout's root, so a view from any other
        // layout fails here.
        if (!"layout/layout_add_strategy_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutAddStrategyItemBinding(bindingComponent, view);
    }
}
