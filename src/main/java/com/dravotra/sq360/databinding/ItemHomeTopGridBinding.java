/*
 * Binds item_home_top_grid and exposes its title and number TextViews as fields that HomeActivity
 * fills directly. bind checks the root's layout tag, then the constructor finds the views through
 * mapBindings with the id table, marks the binding dirty and requests a rebind. The layout has no
 * variables, so setVariable accepts nothing and executeBindings only clears the flags.
 */
package com.dravotra.sq360.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravotra.sq360.R;

/**
 * Binding for item_home_top_grid, one tile at the top of home: a title and its number, both
 * found by id.
 */
public class ItemHomeTopGridBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps each view id to its slot in the array mapBindings returns; the root always takes
        // slot 0, so the ids start at 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.grid_title, 1);
        sViewsWithIds.put(R.id.grid_number, 2);
    }

    // views
    private final LinearLayout mboundView0;
    public final TextView gridNumber;
    public final TextView gridTitle;

    public ItemHomeTopGridBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The 3 slots are the root at 0 and the two id views at 1-2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root's plain tag held the layout name; it is cleared here, and setRootTag then keeps
        // the binding under R.id.dataBinding, leaving the plain tag free for HomeActivity's link.
        this.mboundView0.setTag(null);
        this.gridNumber = (TextView) bindings[2];
        this.gridTitle = (TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag, since the layout has no variables or observables.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings runs, because the field starts as all
            // ones.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the flags under the lock makes hasPendingBindings false
            // afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static ItemHomeTopGridBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ItemHomeTopGridBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ItemHomeTopGridBinding)DataBindingUtil.<ItemHomeTopGridBinding>inflate(inflater, R.layout.item_home_top_grid, root, attachToRoot, bindingComponent);
    }
    public static ItemHomeTopGridBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ItemHomeTopGridBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.item_home_top_grid, null, false), bindingComponent);
    }
    public static ItemHomeTopGridBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ItemHomeTopGridBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view from another layout, or one whose tag an earlier bind already cleared, fails this
        // check and throws.
        if (!"layout/item_home_top_grid_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemHomeTopGridBinding(bindingComponent, view);
    }
}
