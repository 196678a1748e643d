// Stand-in for AndroidX data binding's DataBinderMapper: maps an inflated layout to its binding;
// a mapper that has none asks the mappers it depends on.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }

    /**
     * The library's DataBinderMapper has no such walk; MergedDataBinderMapper asks each added
     * mapper in turn.
     */
    ViewDataBinding find(View view, int layoutId) {
        ViewDataBinding binding = getDataBinder(null, view, layoutId);
        for (DataBinderMapper dependency : collectDependencies()) {
            if (binding != null) {
                return binding;
            }
            binding = dependency.find(view, layoutId);
        }
        return binding;
    }
}
