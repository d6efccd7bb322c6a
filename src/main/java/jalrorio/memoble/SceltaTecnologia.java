/*
 * Lets the user choose NFC or Bluetooth for a memo through two icons, each opening a confirm
 * dialog whose positive button starts a connection screen and whose negative button opens a second
 * dialog for picking a virtual type. A virtual pick calls the matching Util method, sets RESULT_OK
 * and finishes this screen. The static BluetoothPoupup shows the same two-step Bluetooth flow on
 * any AppCompatActivity but offers nine types. Dialogs are rebuilt on every tap, so no dialog
 * state outlives a click.
 */
package jalrorio.memoble;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Util.Util;

public class SceltaTecnologia extends AppCompatActivity  {

    TextView tvAppBar, tvAlert;
    ImageView ivBack, ivNfc, ivbluetooth;
    /**
     * Returned to the caller under the "MEMO" extra when the back arrow is tapped.
     */
    ModelMemo memo;
    View appBarLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.scelta_tipo_connessione);

        appBarLayout = findViewById(R.id.appBar_layout);
        // Title and back arrow are looked up through appBarLayout, so they must be children of
        // R.id.appBar_layout in scelta_tipo_connessione.
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.connessione);

        ivNfc = findViewById(R.id.ivnfc);
        ivbluetooth = findViewById(R.id.ivbluetooth);
        ivBack = appBarLayout.findViewById(R.id.ivBack);
        tvAlert = findViewById(R.id.tvAlert);


        // A caller that started this screen for a result gets RESULT_OK with the memo field under
        // "MEMO".
        ivBack.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("MEMO", memo);
            setResult(RESULT_OK,intent);
            finish();
        });


        ivNfc.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(SceltaTecnologia.this);
            builder.setTitle("");
            builder.setMessage(R.string.vuoi_creare_un_nuovo_memo);
            // Starts ComunicazioneMemoNFC with no extras and without finishing, so this screen
            // stays on the back stack beneath it.
            builder.setPositiveButton(R.string.connetti, (dialog, id) -> {
                Intent i = new Intent(SceltaTecnologia.this, ComunicazioneMemoNFC.class);
                startActivity(i);

            });

            // Cancels the confirm dialog first so only the type list is left on screen.
            builder.setNegativeButton(R.string.memo_virtuale, (dialog, id) -> {
                dialog.cancel();

                // The order of these strings fixes the index branches below: tapping the second
                // entry gives which == 1.
                String[] listItems = {getString(R.string.dw), getString(R.string.dw2),getString(R.string.ast2)};

                AlertDialog.Builder builder5 = new AlertDialog.Builder(SceltaTecnologia.this);
                builder5.setTitle(R.string.scegli_tipo_memo);
                // For example, picking the dw2 entry runs Util.CreaMemoVirtualeDW2 and stores
                // "DW2".
                builder5.setItems(listItems, (dialog1, which) -> {
                    if (which == 0) { //click su DW1
                        dialog1.cancel();
                            Util.CreaMemoVirtualeDW(SceltaTecnologia.this);
                            // Set before finish(), so the static value is already in place when
                            // the previous activity comes back.
                            MainActivity.ultimoMemoAggiunto = "DW";
                            setResult(RESULT_OK);
                            finish();

                    } else if (which == 1) { //click su DW2
                        dialog1.cancel();
                            Util.CreaMemoVirtualeDW2(SceltaTecnologia.this);
                            MainActivity.ultimoMemoAggiunto = "DW2";
                            setResult(RESULT_OK);
                            finish();


                    }else if (which == 2) { //click su AST2
                        dialog.cancel();
                            Util.CreaMemoVirtualeAST2(SceltaTecnologia.this);
                            setResult(RESULT_OK);
                            finish();


                    }
                });
                builder5.show();
            });
            AlertDialog alert12 = builder.create();
            alert12.show();


        });


        // Same two-step pattern as NFC, but the second dialog uses two buttons instead of a list,
        // so only BT1 and BT2 are offered here; BluetoothPoupup offers the longer list.
        ivbluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SceltaTecnologia.this);
                builder.setTitle("");
                builder.setMessage(R.string.vuoi_creare_un_nuovo_memo);

                builder.setPositiveButton(R.string.connetti, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Starts ElencoMemoBluetooth with no extras and keeps this screen on the
                        // back stack.
                        Intent intent = new Intent(SceltaTecnologia.this, ElencoMemoBluetooth.class);
                        startActivity(intent);
                    }
                });

                builder.setNegativeButton(R.string.memo_virtuale, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        AlertDialog.Builder builder5 = new AlertDialog.Builder(SceltaTecnologia.this);
                        builder5.setTitle("");
                        builder5.setMessage(R.string.scegli_tipo_memo);
                        // Positive button maps to BT1 and negative to BT2; each closes the dialog,
                        // sets RESULT_OK and finishes.
                        builder5.setPositiveButton(R.string.bt1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Util.CreaMemoVirtualeBT1(SceltaTecnologia.this);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        builder5.setNegativeButton(R.string.bt2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Util.CreaMemoVirtualeBT2(SceltaTecnologia.this);
                                setResult(RESULT_OK);
                                finish();

                            }
                        });
                        AlertDialog alert = builder5.create();
                        alert.show();

                    }
                });

                AlertDialog alert12 = builder.create();
                alert12.show();
            }
        });

    }


    /**
     * Static so other screens can show the Bluetooth choice on themselves; every call here acts on
     * appCompatActivity, the host, not on a SceltaTecnologia instance.
     */
    public static void BluetoothPoupup(AppCompatActivity appCompatActivity, Runnable runnable) {

        AlertDialog.Builder alert = new AlertDialog.Builder(appCompatActivity);

        alert.setTitle(R.string.info);
        alert.setMessage(R.string.vuoi_creare_un_nuovo_memo);

        alert.setPositiveButton(R.string.connetti, (dialog, whichButton) -> {
            // Starts the scan list from the host activity and leaves the host open.
            Intent intent = new Intent(appCompatActivity, ElencoMemoBluetooth.class);
            appCompatActivity.startActivity(intent);
        });

        alert.setNegativeButton(R.string.memo_virtuale, (dialog, whichButton) -> {
            dialog.cancel();

            // The items are listed in the same order as the index branches below.
            String[] listItems = {appCompatActivity.getString(R.string.bt1), appCompatActivity.getString(R.string.bt2),
                    "BTY1", "BTY2", "BT1 GPS", "BT2 GPS", "BTY1 GPS", "BTY2 GPS", "BT RF"};

            AlertDialog.Builder builder5 = new AlertDialog.Builder(appCompatActivity);
            builder5.setTitle(R.string.info);
            builder5.setItems(listItems, (dialog1, which) -> {
                // Closed once before branching, so every choice dismisses the list.
                dialog1.cancel();
                // Indices 0 and 1 only call the Util method and leave the host open; indices 2 to
                // 8 also store a label, set RESULT_OK on the host and finish it.
                if (which == 0) { //BT1
                    Util.CreaMemoVirtualeBT1(appCompatActivity);
                } else if (which == 1) { //BT2
                    Util.CreaMemoVirtualeBT2(appCompatActivity);
                } else if (which == 2) { //Y1
                    Util.CreaMemoVirtualeBTY1(appCompatActivity);
                    // For indices 2 to 8 the stored label equals the text shown in listItems, e.g.
                    // index 4 stores "BT1 GPS".
                    MainActivity.ultimoMemoAggiunto = "BTY1";
                    appCompatActivity.setResult(RESULT_OK);
                    appCompatActivity.finish();

                } else if (which == 3) { //Y2
                    Util.CreaMemoVirtualeBTY2(appCompatActivity);
                    MainActivity.ultimoMemoAggiunto = "BTY2";
                    appCompatActivity.setResult(RESULT_OK);
                    appCompatActivity.finish();

                } else if (which == 4) { //BT1 GPS
                    Util.CreaMemoVirtualeBT1GPS(appCompatActivity);
                    MainActivity.ultimoMemoAggiunto = "BT1 GPS";
                    appCompatActivity.setResult(RESULT_OK);
                    appCompatActivity.finish();

                } else if (which == 5) { //BT2 GPS
                    Util.CreaMemoVirtualeBT2GPS(appCompatActivity);
                    MainActivity.ultimoMemoAggiunto = "BT2 GPS";
                    appCompatActivity.setResult(RESULT_OK);
                    appCompatActivity.finish();

                } else if (which == 6) { //BTY1 GPS
                    Util.CreaMemoVirtualeBTY1GPS(appCompatActivity);
                    MainActivity.ultimoMemoAggiunto = "BTY1 GPS";
                    appCompatActivity.setResult(RESULT_OK);
                    appCompatActivity.finish();


                } else if (which == 7) { //BTY2 GPS
                    Util.CreaMemoVirtualeBTY2GPS(appCompatActivity);
                    MainActivity.ultimoMemoAggiunto = "BTY2 GPS";
                    appCompatActivity.setResult(RESULT_OK);
                    appCompatActivity.finish();

                } else if (which == 8) { //BT RF
                    Util.CreaMemoVirtualeBTRF(appCompatActivity);
                    MainActivity.ultimoMemoAggiunto = "BT RF";
                    appCompatActivity.setResult(RESULT_OK);
                    appCompatActivity.finish();

                }
            });
            builder5.show();
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

}
