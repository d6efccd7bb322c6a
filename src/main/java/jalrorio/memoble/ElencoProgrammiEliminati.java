/*
 * Lists the programs marked for deletion, which arrive as a serialized list in the
 * PROGRAMMI_ELIMINATI extra together with the memo, and does not read the database. Tapping an
 * entry opens DettaglioProgramma with ISFROMELIMINATO set to true. Leaving by the arrow or by the
 * back button returns the memo with RESULT_OK.
 */
package jalrorio.memoble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import jalrorio.memoble.Model.AdapterElencoProgrammi;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;

public class ElencoProgrammiEliminati extends AppCompatActivity {
    ListView lista;
    ArrayList<ModelProgramma> elenco_programmi_eliminati;
    ModelMemo memo;
    DataBaseHelper db;
    AdapterElencoProgrammi adapter;
    private ImageView ivBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elenco_programmi_eliminati);
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(v -> {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("MEMO", memo);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();

        });


        lista = findViewById(R.id.lvElencoProgrammiEliminati);
        // The extra must be present, because CaricaProgrammi and the click handler both use this
        // list.
        elenco_programmi_eliminati = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMI_ELIMINATI");

        CaricaProgrammi();

        lista.setOnItemClickListener((parent, view, position, id) -> {
            Intent i = new Intent(ElencoProgrammiEliminati.this, DettaglioProgramma.class);
            i.putExtra("MEMO", memo);
            i.putExtra("PROGRAMMA", elenco_programmi_eliminati.get(position));
            i.putExtra("ISFROMELIMINATO", true);
            // The detail screen starts without a request code, so its return does not trigger
            // onActivityResult here.
            startActivity(i);
        });
    }


    public void CaricaProgrammi() {
        // The true flag puts the adapter in deleted-list mode. The list comes only from the
        // intent, so a reload shows the same entries.
        adapter = new AdapterElencoProgrammi(this, elenco_programmi_eliminati, memo, true);
        lista.setAdapter(adapter);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This only rebuilds the adapter from the list received at start and does not query the
        // deleted rows again.
        CaricaProgrammi();
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MEMO", memo);
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }
}
