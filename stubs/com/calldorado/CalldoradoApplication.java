// Stand-in for the Calldorado SDK's CalldoradoApplication: the instance, its colour customization and configs.
package com.calldorado;

import android.content.Context;

import com.calldorado.configs.Configs;
import com.calldorado.ui.data_models.ColorCustomization;

public final class CalldoradoApplication {
    private static CalldoradoApplication instance;
    private final ColorCustomization colorCustomization;
    private final Configs configs = new Configs();

    private CalldoradoApplication(Context context) {
        colorCustomization = new ColorCustomization(context);
    }

    public static synchronized CalldoradoApplication getInstance(Context context) {
        if (instance == null) {
            instance = new CalldoradoApplication(context.getApplicationContext());
        }
        return instance;
    }

    public ColorCustomization getColorCustomization() {
        return colorCustomization;
    }

    public Configs getConfigs() {
        return configs;
    }
}
