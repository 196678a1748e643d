// Stand-in for the Calldorado SDK's after-call screen: shows the after-call view the application
// registered, for the number in the extra "phone_number".
package com.calldorado.ui.aftercall;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calldorado.Calldorado;
import com.calldorado.ui.views.custom.CalldoradoCustomView;

public class CallerIdActivity extends AppCompatActivity {
    public static final String EXTRA_PHONE_NUMBER = "phone_number";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalldoradoCustomView view = Calldorado.createAftercallCustomView(this, getIntent().getStringExtra(EXTRA_PHONE_NUMBER));
        if (view != null) {
            setContentView(view.getRootView());
        }
    }
}
