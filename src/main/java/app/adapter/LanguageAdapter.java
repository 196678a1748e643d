/*
 * Shows language names as tappable rows. The row whose index matches the position saved in
 * AppPreferences gets the active background and white text, and every other row gets the inactive
 * style. Taps go to the ItemListener with the row index. The stored choice is read again on each
 * bind, so after it changes the list must be rebound before the highlight moves.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemListener;

import com.quasavel.utils.AppPreferences;
import com.obvorio.apps.R;

public final class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    private Context context;
    private String[] languages;
    private ItemListener clickListener;

    public LanguageAdapter(Context context, String[] list, ItemListener recyclerViewClickListener) {
        this.context = context;
        this.languages = list;
        this.clickListener = recyclerViewClickListener;
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        Log.d("TAG", "onBindViewHolder: " + position);
        holder.getNameView().setText(this.languages[position]);
        // A new AppPreferences is made for each bound row to read the saved index.
        if (new AppPreferences(this.context).getPosition() == position) {
            holder.getNameView().setBackground(this.context.getResources().getDrawable(R.drawable.ic_lang_active));
            holder.getNameView().setTextColor(this.context.getResources().getColor(R.color.white_condensed));
        } else {
            holder.getNameView().setBackground(this.context.getResources().getDrawable(R.drawable.ic_lang_inactive));
            holder.getNameView().setTextColor(this.context.getResources().getColor(R.color.theme_text));
        }
        // The listener is set on the name view rather than the whole row, and it captures the
        // position as it was at bind time.
        holder.getNameView().setOnClickListener((View it) -> {
            onItemClick(this, position, it);
        });
    }

    private static final void onItemClick(LanguageAdapter adapter, int position, View it) {
        adapter.clickListener.onItemClick(it, position);
    }

    @Override
    public int getItemCount() {
        return this.languages.length;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_language, null);
        return new LanguageViewHolder(view);
    }

    public static final class LanguageViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public LanguageViewHolder(View view) {
            super(view);
            TextView nameText = view.findViewById(R.id.name);
            ImageView iconView = view.findViewById(R.id.iv);
            RelativeLayout languageLayout = view.findViewById(R.id.rel_lang);
            // Only the language text view is kept, because binding and clicks use it alone.
            this.nameView = view.findViewById(R.id.txt_language);
        }

        public final TextView getNameView() {
            return this.nameView;
        }
    }
}
