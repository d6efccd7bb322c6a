/*
 * Hub for syncing one memo: reads the memo and flags from the launching intent, then offers read,
 * write and copy actions that route to a Bluetooth LE screen or to ComunicazioneMemoNFC depending
 * on memo.getTipoDispositivo(). Every action forwards the memo's name, address, the memo object
 * and the PROGRAMMI value; the NFC route tells actions apart with AZIONE 1, 2 or 3. A
 * SINCROSUBITOSCRITTURA flag of 1 jumps straight to the write screen. Leaving with back returns
 * the memo to the caller under "MEMO".
 */
package jalrorio.memoble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jalrorio.memoble.Model.ModelMemo;

public class Sincronizza extends AppCompatActivity {

    ImageView ivBack;
    View appBarLayout;
    TextView tvAppBar, tvleggi, tvscrivi, tvcopia;
    LinearLayout llleggiDaMemo, llscriviSuMemo, llcopiasumemo;

    ModelMemo memo;
    /**
     * The default is replaced in onCreate by the DEVICE extra, which is null if the launcher did
     * not send one.
     */
    String deviceName = "memo";

    /**
     * 1 means skip the menu and open the write screen at once; any other value shows the menu.
     */
    int sincro_subito_scrittura = 0;
    /**
     * 1 hides the copy action, switches labels to the generic texts and is forwarded as VIRTUALE.
     */
    int virtuale = 0;
    /**
     * Taken from PROGRAMMI (0 if absent) and passed on unchanged to every target screen.
     */
    private int programmi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sincronizza);

        // Required: later code calls memo.getTipoDispositivo() without a null check, so a missing
        // MEMO extra throws a NullPointerException.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO"); //ricevo i dati del memo
        programmi = getIntent().getIntExtra("PROGRAMMI", 0);
        sincro_subito_scrittura = getIntent().getIntExtra("SINCROSUBITOSCRITTURA", 0);
        virtuale = getIntent().getIntExtra("VIRTUALE", 0);
        deviceName = getIntent().getStringExtra("DEVICE");

        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.sincronizza);


        // finish() only marks this activity to close; onCreate keeps running below, so the views
        // and listeners are still set up before it goes away.
        if (sincro_subito_scrittura == 1) {

            // Opens the Bluetooth LE write screen whatever the device type, passing name, address
            // and memo only.
            Intent intent = new Intent(this, DeviceControlActivityWriteNewSincro.class);
            intent.putExtra("DEVICE_NAME", memo.getNomeMemo());
            intent.putExtra("DEVICE_ADDRESS", memo.getAddressMemo());
            intent.putExtra("MEMO", memo);
            startActivity(intent);
            finish();
        }


        ivBack = appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llleggiDaMemo = findViewById(R.id.llleggidamemo);
        llscriviSuMemo = findViewById(R.id.llscrivi);
        llcopiasumemo = findViewById(R.id.llcopiasumemo);

        tvleggi = findViewById(R.id.tvleggi);
        tvscrivi = findViewById(R.id.tvscrivi);
        tvcopia = findViewById(R.id.tvcopia);

        ImageView ivlogo = findViewById(R.id.ivlogo);
        ivlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FLAG_ACTIVITY_CLEAR_TOP means that if a DettaglioMemo is already in the task,
                // the activities above it, this one included, are removed and it receives the
                // current memo.
                Intent intent = new Intent(getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO", memo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        // Copy is hidden for NFC devices and for virtual memos, so it shows only for non-virtual,
        // non-NFC types.
        if (memo.getTipoDispositivo().isNFC()) llcopiasumemo.setVisibility(View.GONE);

        if (virtuale == 1) {
            llcopiasumemo.setVisibility(View.GONE);
        }


        llleggiDaMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any type that is not BLE takes the NFC branch.
                if (memo.getTipoDispositivo().isBLE()) {
                    Intent intent = new Intent(Sincronizza.this, DeviceControlActivityNewSincro.class);
                    intent.putExtra("DEVICE_NAME", memo.getNomeMemo());
                    intent.putExtra("DEVICE_ADDRESS", memo.getAddressMemo());
                    intent.putExtra("MEMO", memo);
                    intent.putExtra("PROGRAMMI", programmi);

                    startActivity(intent);
                } else {

                    Intent intent = new Intent(Sincronizza.this, ComunicazioneMemoNFC.class);
                    intent.putExtra("DEVICE_NAME", memo.getNomeMemo());
                    intent.putExtra("DEVICE_ADDRESS", memo.getAddressMemo());
                    intent.putExtra("MEMO", memo);
                    // AZIONE codes used by this screen: 1 read, 2 write, 3 copy.
                    intent.putExtra("AZIONE", 1); //leggi da memo
                    intent.putExtra("PROGRAMMI", programmi);
                    intent.putExtra("VIRTUALE", virtuale);

                    startActivity(intent);
                }

            }
        });


        llscriviSuMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memo.getTipoDispositivo().isBLE()) {
                    Intent intent = new Intent(Sincronizza.this, DeviceControlActivityWriteNewSincro.class);
                    intent.putExtra("DEVICE_NAME", memo.getNomeMemo());
                    intent.putExtra("DEVICE_ADDRESS", memo.getAddressMemo());
                    intent.putExtra("MEMO", memo);
                    intent.putExtra("VIRTUALE", virtuale);

                    intent.putExtra("PROGRAMMI", programmi);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Sincronizza.this, ComunicazioneMemoNFC.class);
                    intent.putExtra("DEVICE_NAME", memo.getNomeMemo());
                    intent.putExtra("DEVICE_ADDRESS", memo.getAddressMemo());
                    intent.putExtra("MEMO", memo);
                    intent.putExtra("VIRTUALE", virtuale);
                    intent.putExtra("PROGRAMMI", programmi);

                    intent.putExtra("AZIONE", 2); //scrivi su memo.
                    intent.putExtra("VIRTUALE", virtuale);

                    startActivity(intent);
                }
            }
        });

        llcopiasumemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (memo.getTipoDispositivo().isBLE()) {
                    // For BLE, copy opens the virtual Bluetooth list with CALLING 1 instead of a
                    // connection screen.
                    Intent intent = new Intent(Sincronizza.this, ElencoMemoBluetoothVirtuali.class);
                    intent.putExtra("DEVICE_NAME", memo.getNomeMemo());
                    intent.putExtra("DEVICE_ADDRESS", memo.getAddressMemo());
                    intent.putExtra("MEMO", memo); //passo il memo scelto
                    intent.putExtra("CALLING", 1);
                    intent.putExtra("PROGRAMMI", programmi);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Sincronizza.this, ComunicazioneMemoNFC.class);
                    intent.putExtra("DEVICE_NAME", memo.getNomeMemo());
                    intent.putExtra("DEVICE_ADDRESS", memo.getAddressMemo());
                    intent.putExtra("MEMO", memo);
                    intent.putExtra("CALLING", 1);
                    intent.putExtra("AZIONE", 3);
                    intent.putExtra("PROGRAMMI", programmi);
                    intent.putExtra("VIRTUALE", virtuale);

                    startActivity(intent);
                }
            }
        });


        // Labels are leggi_da or scrivi_su plus an optional type string plus the memo name; e.g. a
        // two-channel DW with isY() true reads leggi_da + " " + y2 + " " + name. A type matching
        // no branch, such as BLE with three channels, keeps the layout's own text.
        if (virtuale == 1) {
            tvleggi.setText(getString(R.string.leggi_da_memo));
            tvscrivi.setText(getString(R.string.scrivi_su_memo));
        } else {

            if (memo.getTipoDispositivo().isBLE()) {
                if (memo.getTipoDispositivo().getNumCanali() == 1) { // bt 1 canale
                    tvleggi.setText(getString(R.string.leggi_da) + " " + memo.getNomeMemo());
                    tvscrivi.setText(getString(R.string.scrivi_su) + " " + memo.getNomeMemo());
                } else if (memo.getTipoDispositivo().getNumCanali() == 2) { // bt 2 canali
                    tvleggi.setText(getString(R.string.leggi_da) + "  " + memo.getNomeMemo());
                    tvscrivi.setText(getString(R.string.scrivi_su) + " " + memo.getNomeMemo());

                }
            } else if (memo.getTipoDispositivo().isAST()) {

                if (memo.getTipoDispositivo().getNumCanali() == 1) { // 1 canale

                    tvleggi.setText(getString(R.string.leggi_da) + " " + getString(R.string.ast) + " " + memo.getNomeMemo());
                    tvscrivi.setText(getString(R.string.scrivi_su) + " " + getString(R.string.ast) + " " + memo.getNomeMemo());
                } else { //2 canali
                    tvleggi.setText(getString(R.string.leggi_da) + " " + memo.getNomeMemo());
                    tvscrivi.setText(getString(R.string.scrivi_su) + " " + memo.getNomeMemo());
                }
            } else if (memo.getTipoDispositivo().isDW() && !memo.getTipoDispositivo().isY()) {
                if (memo.getTipoDispositivo().getNumCanali() == 1) { // 1 canale
                    tvleggi.setText(getString(R.string.leggi_da) + " " + memo.getNomeMemo());
                    tvscrivi.setText(getString(R.string.scrivi_su) + " " + memo.getNomeMemo());
                } else { //2 canali
                    tvleggi.setText(getString(R.string.leggi_da) + " " + memo.getNomeMemo());
                    tvscrivi.setText(getString(R.string.scrivi_su) + " " + memo.getNomeMemo());
                }

            } else if (memo.getTipoDispositivo().isY() && memo.getTipoDispositivo().isDW()) {
                if (memo.getTipoDispositivo().getNumCanali() == 1) { // 1 canale
                    tvleggi.setText(getString(R.string.leggi_da) + " " + getString(R.string.y) + " " + memo.getNomeMemo());
                    tvscrivi.setText(getString(R.string.scrivi_su) + " " + getString(R.string.y) + " " + memo.getNomeMemo());
                } else { //2 canali
                    tvleggi.setText(getString(R.string.leggi_da) + " " + getString(R.string.y2) + " " + memo.getNomeMemo());
                    tvscrivi.setText(getString(R.string.scrivi_su) + " " + getString(R.string.y2) + " " + memo.getNomeMemo());
                }

            }
        }

    }

    /**
     * The result is set before super.onBackPressed(), which finishes the activity, so the memo
     * reaches the caller.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("MEMO", memo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
