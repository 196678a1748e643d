// Stand-in for the androidx.databinding.DataBinderMapperImpl that the data-binding compiler
// generates in the app module: it hands every lookup to the app's own mapper.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * The generated class instead extends MergedDataBinderMapper and adds the app mapper directly.
 */
class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return Collections.singletonList(new com.obvorio.apps.DataBinderMapperImpl());
    }
}
