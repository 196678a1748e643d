// Stand-in for the ad engine's engine.app.inapp.BillingListActivity: lists the catalog's plans
// through the engine's BillingAdapter. Buying answers that purchases are unavailable and sets
// nothing; "Continue" closes the page with RESULT_OK.
package engine.app.inapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import engine.app.billing.BillingAdapter;
import engine.app.config.model.ProductCatalog;
import engine.app.listener.ItemClickListener;

public class BillingListActivity extends Activity implements ItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        RecyclerView plans = new RecyclerView(this);
        plans.setLayoutManager(new LinearLayoutManager(this));
        plans.setAdapter(new BillingAdapter(this, ProductCatalog.getInstance().getProducts(), this));
        root.addView(plans, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button next = new Button(this);
        next.setText("Continue");
        next.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        root.addView(next, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    public void onItemClick(View view, int position) {
        Toast.makeText(this, "Purchases are not available", Toast.LENGTH_SHORT).show();
    }
}
