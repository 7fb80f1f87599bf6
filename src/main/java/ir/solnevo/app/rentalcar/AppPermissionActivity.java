/*
 * Shows a read-only list of app permissions: two string arrays from resources are paired by index
 * and each pair is inflated into a row appended to the body layout.
 */
package ir.solnevo.app.rentalcar;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AppPermissionActivity extends AppCompatActivity {


    static final String TAG = "permission";
    LinearLayout body;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_permission);
        setTitle(R.string.app_permissions);
        body = findViewById(R.id.layout_body);


        Resources res = getResources();
        String[] permissions = res.getStringArray(R.array.permission_names);
        String[] descriptions = res.getStringArray(R.array.permission_descriptions);

        // The loop runs over permission names; for example, 3 names with 2 descriptions give "-"
        // for the third, and extra descriptions are ignored.
        for (int i = 0; i < permissions.length; i++) {
            String des = "-";
            if (descriptions.length >= i + 1) {
                des = descriptions[i];
            }
            updateView(permissions[i], des);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void updateView(String permission, String description) {
        // Inflated without a parent, so the row is sized by body rather than by its own root
        // layout parameters.
        View v = getLayoutInflater().inflate(R.layout.inc_permission_item, null);
        TextView permissionTextView = v.findViewById(R.id.permission);
        TextView descriptionTextView = v.findViewById(R.id.description);
        permissionTextView.setText(permission);
        descriptionTextView.setText(description);
        body.addView(v);


    }
}
