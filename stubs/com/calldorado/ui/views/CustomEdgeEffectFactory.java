// Stand-in for the Calldorado SDK's CustomEdgeEffectFactory: RecyclerView's own edge effects.
package com.calldorado.ui.views;

import androidx.recyclerview.widget.RecyclerView;

public class CustomEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {
}
