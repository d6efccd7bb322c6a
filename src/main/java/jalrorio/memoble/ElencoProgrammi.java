/*
 * Shows the programs stored for one device record by reading rows of the MessaggiMemo table whose
 * address matches the memo passed in the intent, and groups them by channel. CaricaProgrammi
 * rebuilds every list on each run: channel 0 rows, channel 1 rows, and a combined list with a
 * header entry before each non-empty group. Rows with Stato 1 are moved out of the combined list
 * into a deleted list, which is reached through a card. Click handlers open the add, detail,
 * deleted-list and sync screens, passing the memo and the channel lists as extras, and each
 * returned result reloads the lists. Leaving the screen returns the memo as the result.
 */
package jalrorio.memoble;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import jalrorio.memoble.Model.AdapterElencoProgrammi;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.Util;

public class ElencoProgrammi extends AppCompatActivity {
    ListView lista;
    ArrayList<ModelProgramma> elenco_programmi;
    /**
     * Rows read for channel 0. The add, detail and channel-choice screens receive them as a count
     * and as the full list.
     */
    ArrayList<ModelProgramma> elenco_programmi_canale_1;
    ArrayList<ModelProgramma> elenco_programmi_canale_2;
    /**
     * Rows with Stato 1 that CaricaProgrammi moves out of the combined list. They are shown only
     * through the card and the deleted-list screen.
     */
    ArrayList<ModelProgramma> elenco_programmi_eliminati;
    ModelMemo memo;
    View appBarLayout;
    DataBaseHelper db;
    ImageView ivAdd;
    ImageView ivLogo;
    LinearLayout llsincronizza;
    AdapterElencoProgrammi adapter;
    /**
     * Read from the CONTROLLONUM extra. When it is 1 and nothing is listed, CaricaProgrammi opens
     * the add flow once and then sets it back to 0.
     */
    int controllonum = 0;
    private ImageView ivBack;
    CardView cvProgrammiEliminati;
    TextView tvProgrammiEliminati;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elenco_programmi);
        llsincronizza = findViewById(R.id.llSincronizza);

        // The handlers and CaricaProgrammi read memo's address and device type, so the MEMO extra
        // is required.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        controllonum = getIntent().getIntExtra("CONTROLLONUM", 0);

        appBarLayout = findViewById(R.id.appBar_layout);
        TextView tvOpzioni = appBarLayout.findViewById(R.id.tvOpzioni);
        tvOpzioni.setVisibility(View.GONE);
        ivAdd = appBarLayout.findViewById(R.id.ivFunzioni);
        ivAdd.setImageDrawable(ContextCompat.getDrawable(ElencoProgrammi.this, R.drawable.icona_aggiungi));
        ivAdd.setVisibility(View.VISIBLE);

        cvProgrammiEliminati = findViewById(R.id.cvProgrammiEliminati);
        tvProgrammiEliminati = findViewById(R.id.tvProgrammiEliminati);

        ivBack = appBarLayout.findViewById(R.id.ivBack);
        // Request code 888 makes the return go through onActivityResult, which reloads the lists.
        cvProgrammiEliminati.setOnClickListener(v -> {
            Intent i= new Intent(ElencoProgrammi.this,ElencoProgrammiEliminati.class);
            i.putExtra("MEMO", memo);
            i.putExtra("PROGRAMMI_ELIMINATI", elenco_programmi_eliminati);


            // The list passed is the one built by the most recent CaricaProgrammi run.
            startActivityForResult(i, 888);
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("MEMO", memo);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
        ivLogo=findViewById(R.id.ivlogo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above DettaglioMemo if an
                // instance of it is already in the task.
                Intent i= new Intent(ElencoProgrammi.this.getBaseContext(),DettaglioMemo.class);
                i.putExtra("MEMO", memo);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ElencoProgrammi.this.startActivity(i);

            }
        });

        ivAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A new program starts at priority 0. The next screen depends on the channel count
                // and the device type.
                ModelProgramma programma = new ModelProgramma();
                programma.setPriorita(0);
                // With one channel the program is fixed to channel 0. The type flags are then
                // checked in the order BLE, AST, DW/Y, and if none of them matches no screen
                // starts.
                if (memo.getTipoDispositivo().getNumCanali() == 1) {// 1 CANALE
                    programma.setCanale(0);

                    if (memo.getTipoDispositivo().isBLE()) {
                        Intent i = new Intent(ElencoProgrammi.this, ProgrammiSceltaOrarioAstro.class);
                        i.putExtra("PROGRAMMA", programma);
                        i.putExtra("MEMO", memo);
                        i.putExtra("PROGRAMMISUCANALI1", elenco_programmi_canale_1.size());
                        i.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale_1);
                        i.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale_2);

                        // This screen is started without a request code, so its return skips
                        // onActivityResult and does not reload the list.
                        ElencoProgrammi.this.startActivity(i);
                    }
                    else if (memo.getTipoDispositivo().isAST()) {
                        // AST devices get OrarioAstro 1 and DW/Y devices get 0. BLE devices leave
                        // the value to ProgrammiSceltaOrarioAstro.
                        programma.setOrarioAstro(1);
                        Intent i = new Intent(ElencoProgrammi.this, ProgrammiSceltaPeriodicitaAstro.class);
                        i.putExtra("MEMO", memo);
                        i.putExtra("PROGRAMMA", programma);
                        i.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale_1);
                        i.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale_2);
                        ElencoProgrammi.this.startActivity(i);
                    }
                    else if(memo.getTipoDispositivo().isDW() || memo.getTipoDispositivo().isY()){
                        programma.setOrarioAstro(0);
                        Intent i = new Intent(ElencoProgrammi.this, ProgrammiSceltaPeriodicita.class);
                        i.putExtra("MEMO", memo);
                        i.putExtra("PROGRAMMA", programma);
                        i.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale_1);
                        i.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale_2);
                        ElencoProgrammi.this.startActivity(i);
                    }

                } else {
                    // With more than one channel the user chooses the channel first, so both
                    // counts and both full lists are passed. Request code 777 reloads the lists on
                    // return.
                    Intent i = new Intent(ElencoProgrammi.this, ProgrammiSceltaCanale.class);
                    i.putExtra("MEMO", memo);
                    i.putExtra("PROGRAMMISUCANALI1", elenco_programmi_canale_1.size());
                    i.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale_1);
                    i.putExtra("PROGRAMMISUCANALI2", elenco_programmi_canale_2.size());
                    i.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale_2);
                    ElencoProgrammi.this.startActivityForResult(i, 777);
                }
            }
        });

        lista = findViewById(R.id.lvElencoProgrammi);

        // This call must come after lista is assigned, because CaricaProgrammi sets the adapter on
        // it.
        CaricaProgrammi();

        lista.setOnItemClickListener((parent, view, position, id) -> {
            // A position at or past the end of elenco_programmi cannot be a program, so it opens
            // the deleted-list screen instead.
            if (position >= elenco_programmi.size()) {
                Intent i = new Intent(ElencoProgrammi.this, ElencoProgrammiEliminati.class);
                i.putExtra("MEMO", memo);
                i.putExtra("PROGRAMMI_ELIMINATI", elenco_programmi_eliminati);

                ElencoProgrammi.this.startActivity(i);
            } else {
                Intent i = new Intent(ElencoProgrammi.this, DettaglioProgramma.class);
                // The position indexes the combined list, header entries included, so the program
                // passed is whatever entry sits at that index.
                i.putExtra("PROGRAMMA", elenco_programmi.get(position));
                i.putExtra("MEMO", memo);
                i.putExtra("PROGRAMMISUCANALI1", elenco_programmi_canale_1.size());
                i.putExtra("PROGRAMMISUCANALI2", elenco_programmi_canale_2.size());
                i.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale_1);
                i.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale_2);
                i.putExtra("ISFROMELIMINATO", false);
                ElencoProgrammi.this.startActivityForResult(i, 222);
            }

        });
        // A long press asks for confirmation. On Ok the row's Messaggio is overwritten with the
        // fixed message string, and the other columns are set according to the row's sync state
        // and origin.
        lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ElencoProgrammi.this);
                builder.setTitle(R.string.info);

                builder.setMessage(R.string.warning_delete);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // A row that is not synced and was created in the app gets DatiSalvati
                        // cleared, Stato 0 and Sincronizzato 1. Every other case only sets Stato
                        // 1, so the row moves to the deleted list. Example for the first case: the
                        // select still returns the row because CreatoDaApp=1, but the loop skips
                        // it because its message is now the fixed string, so it vanishes from both
                        // lists.
                        if (elenco_programmi.get(position).getSincronizzato() == 0) {
                            // codice se NON sincronizzato
                            if (elenco_programmi.get(position).getCreatodaapp() == 1) {    // messaggio creato in locale
                                DataBaseHelper db = DataBaseHelper.getInstance(ElencoProgrammi.this);
                                String update = "update MessaggiMemo " + "set Messaggio ="+"'"+ "01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86"+"'" +"," +
                                        " DatiSalvati=null, Stato=0, Sincronizzato=1 where IdMessaggio="
                                        + elenco_programmi.get(position).getIdMessaggio();
                                db.updateDb(update);
                            } else {
                                DataBaseHelper db = DataBaseHelper.getInstance(ElencoProgrammi.this);
                                String update = "update MessaggiMemo " + "set Messaggio ="+"'"+ "01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86"+"'" +"," +
                                        " Stato=1 where IdMessaggio=" + elenco_programmi.get(position).getIdMessaggio();

                                db.updateDb(update);

                            }
                        } else {
                            if (elenco_programmi.get(position).getCreatodaapp() == 1) {    // messaggio creato in locale
                                DataBaseHelper db = DataBaseHelper.getInstance(ElencoProgrammi.this);

                                String update = "update MessaggiMemo " + "set Messaggio ="+"'"+ "01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86"+"'" +"," +
                                        " Stato=1 where IdMessaggio=" + elenco_programmi.get(position).getIdMessaggio();

                                db.updateDb(update);
                            } else {
                                DataBaseHelper db = DataBaseHelper.getInstance(ElencoProgrammi.this);
                                String update = "update MessaggiMemo " + "set Messaggio ="+"'"+ "01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86"+"'" +"," +
                                        " Stato=1 where IdMessaggio=" + elenco_programmi.get(position).getIdMessaggio();

                                db.updateDb(update);
                            }
                        }
                        // Reloading after the update refreshes the list, the deleted count and
                        // memo's program list.
                        ElencoProgrammi.this.CaricaProgrammi();
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                // Returning true consumes the long press, so the item click listener does not fire
                // as well.
                return true;
            }
        });
        llsincronizza.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Physical addresses go to Sincronizza with request code 333, which reloads on
                // return. The virtual branches start without a request code, so they do not reload
                // on return.
                if (memo.getTipoDispositivo().isBLE()) {
                    if (memo.getAddressMemo().contains(":")) {        // fisico
                        Intent i = new Intent(ElencoProgrammi.this, Sincronizza.class);
                        i.putExtra("MEMO", memo);
                        i.putExtra("PROGRAMMI", 1);
                        ElencoProgrammi.this.startActivityForResult(i, 333);
                    } else {    // VIRTUALE
                        Intent i = new Intent(ElencoProgrammi.this, ElencoMemoBluetoothVirtuali.class);
                        i.putExtra("MEMO", memo);
                        i.putExtra("CALLING", 1);
                        i.putExtra("VIRTUALE", 1);
                        i.putExtra("PROGRAMMI", 1);
                        ElencoProgrammi.this.startActivity(i);
                    }
                } else {

                    if (memo.getAddressMemo().contains(":")) {        // fisico
                        Intent i = new Intent(ElencoProgrammi.this, Sincronizza.class);
                        i.putExtra("MEMO", memo);
                        ElencoProgrammi.this.startActivityForResult(i, 333);
                    } else {    // VIRTUALE
                        Intent i = new Intent(ElencoProgrammi.this, ComunicazioneMemoNFC.class);
                        i.putExtra("MEMO", memo);
                        i.putExtra("CALLING", 1);
                        i.putExtra("AZIONE", 2);
                        i.putExtra("VIRTUALE", 1);
                        i.putExtra("PROGRAMMI", 1);
                        ElencoProgrammi.this.startActivity(i);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds all four lists from the database, replaces the adapter and updates the deleted
     * card. When controllonum is 1 and nothing is listed, it also starts the add flow. The method
     * touches views, so it runs on the UI thread.
     */
    public void CaricaProgrammi() {

        elenco_programmi = new ArrayList<>();
        elenco_programmi_canale_1 = new ArrayList<>();
        elenco_programmi_canale_2 = new ArrayList<>();
        elenco_programmi_eliminati = new ArrayList<>();


        // Header entries: program 7 marks the start of a channel group in the adapter. Real rows
        // of program 7 (empty slots) are kept out of the channel lists below, unless they are
        // pending deletion and so go to the deleted list.
        ModelProgramma programma_1 = new ModelProgramma();
        programma_1.setCanale(0);
        programma_1.setProgramma(7);

        ModelProgramma programma_2 = new ModelProgramma();
        programma_2.setCanale(1);
        programma_2.setProgramma(7);
        db = DataBaseHelper.getInstance(this);

        String select="";

        // Selects the rows for this address with TipoMessaggio of at least 100 whose message
        // differs from the fixed string. A row with the fixed string is still kept if Stato=1,
        // Sincronizzato=0 or CreatoDaApp=1. sqlEscapeString quotes the address.
        String select_stato = "select * from MessaggiMemo where MemoAddress ="+ DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) +" and TipoMessaggio>="+ 100 +" and (Messaggio !="+"'"+ "01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86"+"'"+" or Stato=1 or Sincronizzato=0 or CreatoDaApp=1)";


        // Only addresses containing ":" use the Stato=1 clause. For other addresses, a synced row
        // that was not created in the app and carries the fixed string is left out even when its
        // Stato is 1.
        if (memo.getAddressMemo().contains(":")) {
            select = select_stato;
        } else {
            select = "select * from MessaggiMemo where MemoAddress =" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()) + " and TipoMessaggio>=" + 100 + " and (Messaggio !="+"'"+ "01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86"+"'"+" or Sincronizzato=0 or CreatoDaApp=1)";
        }

        Cursor c = db.queryDb(select);
        // On an empty result moveToFirst fails and isAfterLast is true, so the loop body never
        // runs.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String address = c.getString(c.getColumnIndex("MemoAddress"));
            String messaggio = c.getString(c.getColumnIndex("Messaggio"));
            int tipo_messaggio = c.getInt(c.getColumnIndex("TipoMessaggio"));
            int idmessaggio = c.getInt(c.getColumnIndex("IdMessaggio"));
            int stato = c.getInt(c.getColumnIndex("Stato"));
            int sincronizzato = c.getInt(c.getColumnIndex("Sincronizzato"));
            int creatodaapp = c.getInt(c.getColumnIndex("CreatoDaApp"));
            String datiDaSalvare = "";
            // When DatiSalvati is non-empty, the parser gets those saved data wrapped as "00 00 00
            // <data> 00 00" in place of the stored message. The raw value is also kept in
            // datiDaSalvare.
            if (c.getString(c.getColumnIndex("DatiSalvati")) != null && !c.getString(c.getColumnIndex("DatiSalvati")).isEmpty()) {
                messaggio = "00 00 00 " + c.getString(c.getColumnIndex("DatiSalvati")) + " 00 00";
                datiDaSalvare = c.getString(c.getColumnIndex("DatiSalvati"));
            }

            ModelProgramma p = Util.InterpretaMessaggioProgrammi(messaggio, this);
            p.setTipoMessaggio(tipo_messaggio);
            p.setIdMessaggio(idmessaggio);
            p.setDatiDaSalvare(datiDaSalvare);
            p.setStato(stato);
            p.setSincronizzato(sincronizzato);
            p.setCreatodaapp(creatodaapp);
            // App-created rows that carry the fixed string are dropped. Rows whose channel is
            // neither 0 nor 1 are dropped as well, because no branch adds them.
            if (messaggio.equals("01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86") && creatodaapp==1){
                //Non Incrementa programmi;
            }
            else if (p.getCanale() == 0 && (p.getProgramma() != 7 || p.getStato() == 1)) {
                elenco_programmi_canale_1.add(p);
            } else if (p.getCanale() == 1 && (p.getProgramma() != 7 || p.getStato() == 1)) {
                elenco_programmi_canale_2.add(p);
            }

            c.moveToNext();
        }
        c.close();


        // Collects the entries that stay visible, meaning every entry whose Stato is not 1.
        ArrayList<ModelProgramma> copia_programmi_da_eliminare = new ArrayList<>();
        // A header is added only before a non-empty group. Example: two channel 0 rows and no
        // channel 1 rows give [header0, p1, p2].
        if (!elenco_programmi_canale_1.isEmpty()) {
            elenco_programmi.add(programma_1);
        }
        for (int i = 0; i < elenco_programmi_canale_1.size(); i++) {
            elenco_programmi.add(elenco_programmi_canale_1.get(i));
        }
        if (!elenco_programmi_canale_2.isEmpty()) {
            elenco_programmi.add(programma_2);
        }

        for (int i = 0; i < elenco_programmi_canale_2.size(); i++) {
            elenco_programmi.add(elenco_programmi_canale_2.get(i));
        }


        // The channel lists still contain their Stato 1 rows, so the counts sent to other screens
        // include them. Example: channel 0 holds rows with Stato 0 and 1, giving a visible list of
        // [header0, p0], a deleted list of [p1] and a channel 0 size of 2.
        for (int i = 0; i < elenco_programmi.size(); i++) {
            if (elenco_programmi.get(i).getStato() == 1) {
                elenco_programmi_eliminati.add(elenco_programmi.get(i));
            } else {
                copia_programmi_da_eliminare.add(elenco_programmi.get(i));
            }

        }
        elenco_programmi = copia_programmi_da_eliminare;
        // memo stores the visible list, headers included, and this memo is what the screen returns
        // as its result.
        memo.setElenco_programmi(copia_programmi_da_eliminare);


        // A new adapter is made on every reload. The false flag sets the mode that the
        // deleted-list screen switches on with true.
        adapter = new AdapterElencoProgrammi(this, elenco_programmi, memo, false);
        lista.setAdapter(adapter);

        setProgrammiEliminati(elenco_programmi_eliminati);






        // The branches below mirror the add button's handler.
        if (controllonum == 1 && elenco_programmi.size()==0) {
            ModelProgramma programma = new ModelProgramma();
            programma.setPriorita(0);
            if (memo.getTipoDispositivo().getNumCanali() == 1) {// 1 CANALE
                programma.setCanale(0);

                if (memo.getTipoDispositivo().isBLE()) {
                    Intent i = new Intent(this, ProgrammiSceltaOrarioAstro.class);
                    i.putExtra("PROGRAMMA", programma);
                    i.putExtra("MEMO", memo);
                    i.putExtra("PROGRAMMISUCANALI1", elenco_programmi_canale_1.size());
                    i.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale_1);
                    i.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale_2);
                    startActivity(i);
                }
                else if (memo.getTipoDispositivo().isAST()) {
                    programma.setOrarioAstro(1);
                    Intent i = new Intent(this, ProgrammiSceltaPeriodicitaAstro.class);
                    i.putExtra("MEMO", memo);
                    i.putExtra("PROGRAMMA", programma);
                    i.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale_1);
                    i.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale_2);
                    startActivity(i);
                }
                else if(memo.getTipoDispositivo().isDW() || memo.getTipoDispositivo().isY()){
                    programma.setOrarioAstro(0);
                    Intent i = new Intent(this, ProgrammiSceltaPeriodicita.class);
                    i.putExtra("MEMO", memo);
                    i.putExtra("PROGRAMMA", programma);
                    i.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale_1);
                    i.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale_2);
                    startActivity(i);

                }


            } else {
                Intent i = new Intent(this, ProgrammiSceltaCanale.class);
                i.putExtra("MEMO", memo);
                i.putExtra("PROGRAMMISUCANALI1", elenco_programmi_canale_1.size());
                i.putExtra("PROGRAMMISUCANALI1_COMPLETI", elenco_programmi_canale_1);
                i.putExtra("PROGRAMMISUCANALI2", elenco_programmi_canale_2.size());
                i.putExtra("PROGRAMMISUCANALI2_COMPLETI", elenco_programmi_canale_2);
                startActivityForResult(i, 777);
            }
            // The reset stops later reloads, such as the one after request 777 returns, from
            // opening the add flow again.
            controllonum = 0;
        }

    }
    /**
     * The card is shown only when at least one row is deleted, with a text made of the count
     * followed by the localized message.
     */
    private void setProgrammiEliminati(ArrayList<ModelProgramma> elenco_programmi_eliminati) {
       if(elenco_programmi_eliminati.size()>0){
            cvProgrammiEliminati.setVisibility(View.VISIBLE);
            String testo = elenco_programmi_eliminati.size() + " "+getString(R.string.messaggio_programma_eliminati_localmente);
            tvProgrammiEliminati.setText(testo);
        }else{
            cvProgrammiEliminati.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request and result code reloads the lists, including a cancelled result, and data
        // is never read.
        CaricaProgrammi();
    }

    @Override
    public void onBackPressed() {
        // Returns the memo with the program list from the last reload, like the back arrow does.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MEMO", memo);
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }
}
