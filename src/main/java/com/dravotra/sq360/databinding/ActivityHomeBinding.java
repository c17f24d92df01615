/*
 * Binds the activity_home layout: a swipe-refresh view, a grid, three containers and six included
 * child bindings (two number items, three grid items and a progress overlay). The layout declares
 * no variables, so this class mainly passes invalidation, pending checks and execution down to its
 * children. Dirty bits 0x1 to 0x20 record a whole-object change in one child each, and 0x40 marks
 * a full invalidation. Instances come from inflate or bind, and bind first checks the root view's
 * tag.
 */
package com.dravotra.sq360.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravotra.sq360.BR;
import com.dravotra.sq360.R;

public class ActivityHomeBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // There are 11 binding slots. Slots 0 to 2 are the root and two LinearLayouts, 3 to 8 are
        // included layouts, and 9 and 10 are views found by id. Each setIncludes call names its
        // parent slot: the root holds the progress overlay at slot 8, container 1 holds the two
        // number items at 3 and 4, and container 2 holds the three grid items at 5, 6 and 7.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(0, new String[] {"custom_progressbar"}, new int[] {8}, new int[] {R.layout.custom_progressbar});
        sIncludes.setIncludes(1, new String[] {"item_home_top_number", "item_home_top_number"}, new int[] {3, 4}, new int[] {R.layout.item_home_top_number, R.layout.item_home_top_number});
        sIncludes.setIncludes(2, new String[] {"item_home_top_grid", "item_home_top_grid", "item_home_top_grid"}, new int[] {5, 6, 7}, new int[] {R.layout.item_home_top_grid, R.layout.item_home_top_grid, R.layout.item_home_top_grid});
        // These two views are found by resource id rather than by tag, and are placed at slots 9
        // and 10 of the bindings array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.swiperefresh, 9);
        sViewsWithIds.put(R.id.mainGrid, 10);
    }

    // views
    public final ItemHomeTopNumberBinding layoutIncome;
    public final ItemHomeTopGridBinding layoutMyInfo;
    public final ItemHomeTopGridBinding layoutMyShop;
    public final ItemHomeTopGridBinding layoutMyVisitor;
    public final ItemHomeTopNumberBinding layoutSales;
    public final GridView mainGrid;
    private final RelativeLayout mboundView0;
    private final LinearLayout mboundView1;
    private final LinearLayout mboundView2;
    public final CustomProgressbarBinding progressLayout;
    public final SwipeRefreshLayout swiperefresh;

    public ActivityHomeBinding(DataBindingComponent bindingComponent, View root) {
        // The 6 is the count of observed local fields. It matches localFieldId cases 0 to 5 in
        // onFieldChange.
        super(bindingComponent, root, 6);
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        // Slot-to-field pairing: layoutSales is slot 3 (the first include in container 1) and
        // layoutIncome is slot 4. Among the grid items, layoutMyShop is 5, layoutMyInfo is 6 and
        // layoutMyVisitor is 7. Each setContainedBinding call attaches the child to this binding
        // as its parent.
        this.layoutIncome = (ItemHomeTopNumberBinding) bindings[4];
        setContainedBinding(this.layoutIncome);
        this.layoutMyInfo = (ItemHomeTopGridBinding) bindings[6];
        setContainedBinding(this.layoutMyInfo);
        this.layoutMyShop = (ItemHomeTopGridBinding) bindings[5];
        setContainedBinding(this.layoutMyShop);
        this.layoutMyVisitor = (ItemHomeTopGridBinding) bindings[7];
        setContainedBinding(this.layoutMyVisitor);
        this.layoutSales = (ItemHomeTopNumberBinding) bindings[3];
        setContainedBinding(this.layoutSales);
        this.mainGrid = (GridView) bindings[10];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // These containers are located by tag during mapBindings. Clearing the tags afterwards
        // leaves the views without that marker.
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.progressLayout = (CustomProgressbarBinding) bindings[8];
        setContainedBinding(this.progressLayout);
        this.swiperefresh = (SwipeRefreshLayout) bindings[9];
        // Records this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Marks everything dirty so the first binding pass runs even though nothing has changed
        // yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the only bit that no onChange handler sets. Assigning it replaces any
                // pending child bits, and each child is then invalidated in turn, so a full rebind
                // reaches all six included layouts.
                mDirtyFlags = 0x40L;
        }
        layoutSales.invalidateAll();
        layoutIncome.invalidateAll();
        layoutMyShop.invalidateAll();
        layoutMyInfo.invalidateAll();
        layoutMyVisitor.invalidateAll();
        progressLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work if this binding's own flags are nonzero or if any child has
            // pending work. The checks stop at the first child that answers true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutSales.hasPendingBindings()) {
            return true;
        }
        if (layoutIncome.hasPendingBindings()) {
            return true;
        }
        if (layoutMyShop.hasPendingBindings()) {
            return true;
        }
        if (layoutMyInfo.hasPendingBindings()) {
            return true;
        }
        if (layoutMyVisitor.hasPendingBindings()) {
            return true;
        }
        if (progressLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * The layout has no variables, so every id is rejected and the method always returns false.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Maps localFieldId to a child and a dirty bit: 0 myShop 0x1, 1 myVisitor 0x2, 2 myInfo
        // 0x4, 3 sales 0x8, 4 income 0x10, 5 progress 0x20. This order differs from the slot
        // order. Any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeLayoutMyShop((ItemHomeTopGridBinding) object, fieldId);
            case 1 :
                return onChangeLayoutMyVisitor((ItemHomeTopGridBinding) object, fieldId);
            case 2 :
                return onChangeLayoutMyInfo((ItemHomeTopGridBinding) object, fieldId);
            case 3 :
                return onChangeLayoutSales((ItemHomeTopNumberBinding) object, fieldId);
            case 4 :
                return onChangeLayoutIncome((ItemHomeTopNumberBinding) object, fieldId);
            case 5 :
                return onChangeProgressLayout((CustomProgressbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLayoutMyShop(ItemHomeTopGridBinding LayoutMyShop, int fieldId) {
        switch (fieldId) {
            // Only BR._all, meaning a whole-object change, sets the bit. Any other field id
            // returns false and leaves the flags unchanged.
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeLayoutMyVisitor(ItemHomeTopGridBinding LayoutMyVisitor, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeLayoutMyInfo(ItemHomeTopGridBinding LayoutMyInfo, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeLayoutSales(ItemHomeTopNumberBinding LayoutSales, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeLayoutIncome(ItemHomeTopNumberBinding LayoutIncome, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeProgressLayout(CustomProgressbarBinding ProgressLayout, int fieldId) {
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are read and cleared under the lock, so a change that arrives during this pass
        // sets fresh bits for the next pass. No view here reads the flags, so every pass executes
        // all six children.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        executeBindingsOn(layoutSales);
        executeBindingsOn(layoutIncome);
        executeBindingsOn(layoutMyShop);
        executeBindingsOn(layoutMyInfo);
        executeBindingsOn(layoutMyVisitor);
        executeBindingsOn(progressLayout);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Overloads that take a parent ViewGroup go through DataBindingUtil, which can attach the view
     * to that parent. The parentless overloads inflate a detached view and pass it to bind.
     */
    public static ActivityHomeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityHomeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityHomeBinding)DataBindingUtil.<ActivityHomeBinding>inflate(inflater, R.layout.activity_home, root, attachToRoot, bindingComponent);
    }
    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityHomeBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_home, null, false), bindingComponent);
    }
    public static ActivityHomeBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityHomeBinding bind(View view, DataBindingComponent bindingComponent) {
        // Any root view whose tag is not exactly this layout marker, including a null tag or a
        // view from another layout, causes a RuntimeException that reports the tag it found.
        if (!"layout/activity_home_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityHomeBinding(bindingComponent, view);
    }
}
