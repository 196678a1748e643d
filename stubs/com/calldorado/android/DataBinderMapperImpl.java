// Stand-in for the Calldorado SDK's generated data-binding mapper: binds the reminder page layout.
package com.calldorado.android;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.databinding.CdoViewpageReminderBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return layoutId == R.layout.cdo_viewpage_reminder ? new CdoViewpageReminderBinding(view) : null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }
}
