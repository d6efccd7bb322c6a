package jalrorio.memoble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Position picker: latitude and longitude fields filled from the extras; the save action returns
 * RESULT_OK with the two values as doubles under the same keys. Back returns no result.
 */
public class ActivityMappa extends AppCompatActivity {

    // Il chiamante legge il risultato con le chiavi letterali "latitude" e "longitude"
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";

    //Elemento della toolbar
    View appBarLayout;
    //Botton back in toolbar
    ImageView ivBack;

    TextView tvAppBar, tvSalva;

    EditText etLatitudine, etLongitudine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mappa);

        //Follow da xml
        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.posizione);
        tvSalva = appBarLayout.findViewById(R.id.tvOpzioni);
        tvSalva.setText(R.string.salva);
        tvSalva.setVisibility(View.VISIBLE);
        ivBack = appBarLayout.findViewById(R.id.ivBack);

        //Al tasto back della toolbar
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult here, so the caller receives RESULT_CANCELED and no coordinates.
                finish();
            }
        });

        // Both fields show 0.0 when the caller passes no coordinates, since both extras default to
        // 0.
        etLatitudine = findViewById(R.id.etLatitudine);
        etLongitudine = findViewById(R.id.etLongitudine);

        //Prendo le coordinate da pagina precedente
        etLatitudine.setText(String.valueOf(getIntent().getDoubleExtra(EXTRA_LATITUDE, 0)));
        etLongitudine.setText(String.valueOf(getIntent().getDoubleExtra(EXTRA_LONGITUDE, 0)));

        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double lat, lon;
                // Any text Double.parseDouble accepts is returned as it is, e.g. "45.5" or "-7".
                // Empty or non-numeric text in either field shows a warning and keeps the activity
                // open.
                try {
                    lat = Double.parseDouble(etLatitudine.getText().toString());
                    lon = Double.parseDouble(etLongitudine.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(ActivityMappa.this, R.string.warning_generic, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = new Intent();
                // The same keys as the input extras, so the caller can read the result as it
                // writes the request.
                i.putExtra(EXTRA_LATITUDE, lat);
                i.putExtra(EXTRA_LONGITUDE, lon);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }
}
