// Stand-in for the data-binding runtime (androidx.databinding), not served: DataBinderMapper, the table that
// turns an inflated layout into its binding class. The app supplies its own (top.valvanix.blehelper.DataBinderMapperImpl).
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /**
     * Returns the binding of the layout whose root view is {@code view}, or null when this mapper does
     * not know the layout.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
