/*
 * Runs NFC exchanges with a memo device through an NfcV tag. onCreate reads the intent extras and
 * loads stored programs. Each tag delivered to onNewIntent then starts one background task chosen
 * by azione: a full read (0, 1), a parameter and program write (2) or a date and time write (4,
 * 5). Every task connects, derives a tag key, may add an ElencoMemo row, reads the device name and
 * then runs a chain of effettua... exchanges, each of which frames a request, polls the tag for a
 * confirmation and returns the answer as hex or a failure code. Each step sets a fatto... field
 * that lives as long as the activity, so a step finished on one tap is skipped on the next and an
 * interrupted chain resumes where it stopped. Read replies gather in elenco_messaggi_ricevuti and
 * are stored in MessaggiMemo when the chain completes; a refused device shows one of three alerts
 * and cancels its task.
 */
package jalrorio.memoble;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import be.appfoundry.nfclibrary.tasks.interfaces.AsyncOperationCallback;
import be.appfoundry.nfclibrary.tasks.interfaces.AsyncUiCallback;
import be.appfoundry.nfclibrary.utilities.interfaces.NfcReadUtility;
import be.appfoundry.nfclibrary.utilities.sync.NfcReadUtilityImpl;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jalrorio.memoble.Model.ModelDataOraCorrente;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelMessaggioRicevuto;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.NfcActivity12;
import jalrorio.memoble.Util.Util;

/**
 * Extends NfcActivity12, which supplies getNfcAdapter and enableBeam as used below; all tag work
 * happens in the inner AsyncTask classes, which share this activity's fields rather than passing
 * state between themselves.
 */
public class ComunicazioneMemoNFC extends NfcActivity12 {


    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    /**
     * Helper for the ElencoMemo and MessaggiMemo tables, built in onCreate; the tasks, onCreate
     * and both onPostExecute methods all go through its queryDb and updateDb, so nothing here may
     * run before onCreate has set it.
     */
    DataBaseHelper db;
    int dati_da_salvare = 0;
    /**
     * Replies gathered by the read task as ModelMessaggioRicevuto entries carrying a type, an
     * index and spaced hex text. Entries are appended and never removed for the life of the
     * activity, so a later tap can add a second entry of a type already present; the read task's
     * onPostExecute turns the whole list into MessaggiMemo rows.
     */
    private ArrayList<ModelMessaggioRicevuto> elenco_messaggi_ricevuti;
    /**
     * The memo passed in the MEMO extra; it can be null, which the tasks handle with null checks
     * or a caught exception. Its name and device code drive the device checks, its addresses
     * choose where messages are stored, and its clock parameters and date and time are the data
     * the write tasks send.
     */
    ModelMemo memo;
    /**
     * Assigned only inside effettuaScritturaDataEOra for azione 5, to the phone's clock at the
     * moment that write is built.
     */
    Calendar calendarDataIniziale;
    // TextView
    TextView tvAzione, tvNome, tvPosizione, tvDataOraAttuali, tvDataUltimoAggiornamento, tvTipologia, tvAlert, tvAppBar;
    /**
     * Programs to write, filled in onCreate in the cursor's row order. effettuaScritturaProgrammi
     * takes entries by list position, 20 per block, so the six blocks of a full write need 120
     * entries, and an entry's position decides which block and place it is written to.
     */
    ArrayList<ModelProgramma> elenco_programmi = new ArrayList<ModelProgramma>();
    AsyncOperationCallback mAsyncOperationCallback;
    NfcReadUtility mNfcReadUtility = new NfcReadUtilityImpl();
    /**
     * Replaced on every onNewIntent by the NfcV view of the newly delivered tag; whichever task
     * that intent starts reads this field, so every exchange of a pass goes to the most recent
     * tag.
     */
    NfcV nfcV;
    private AsyncTask<Object, Void, Boolean> mTask;
    ProgressDialog mProgressDialog;
    private AlertDialog errorAlertVirtuale;
    private AlertDialog errorAlertFlavor;
    private AlertDialog errorAlertTipo;

    ImageView ivBack, ivNfc, ivIconaMemo;
    View appBarLayout;
    /**
     * One flag per step of the three chains, set only when that step's answer was accepted. They
     * are cleared only in two places: fattoFirmare by interruptSync and by a lost tag in the read
     * task for azione 0, and fattoProgrammi when a program block fails. Because they outlive each
     * task, a later tap skips finished steps and continues the chain from the first unfinished
     * one.
     */
    boolean fattoFirmare = false, fattoParametri = false, fattoDispositivo = false, fattoDataOraCorrente = false, fattoAlba = false, fattoTramonto = false, fattoConfigurazioneStatoCanale = false, fattoLetturaOreFunzionamentoRele = false, fattoStatoBatteria = false, fattoProgrammi = false,
            fattoScritturaParametriP1 = false, fattoScritturaParametriP2 = false, fattoScritturaParametriConferma = false, fattoScritturaProgrammiP1 = false, fattoScritturaProgrammiP2 = false, fattoScritturaProgrammiP3 = false,
            fattoScritturaProgrammiP4 = false, fattoScritturaProgrammiP5 = false, fattoScritturaProgrammiP6 = false, fattoScritturaProgrammiConferma = false;
    /**
     * VIRTUALE extra. With 0 the tag's name must equal the memo's name and is copied into
     * ElencoMemo; with 1 only the code before '-' is compared with the memo's device code, and the
     * two write tasks add no placeholder ElencoMemo row.
     */
    int memo_virtuale = 0;
    /**
     * Set once the date and time write is confirmed; the date task's onPostExecute finishes the
     * activity only when it is true, and a later tap retries the write while it is false.
     */
    boolean fattoDataOra = false;

    /**
     * Device name as 34 hex characters cut from the first accepted firmware answer. Every later
     * request passes it to the Util message builders, and later passes reuse it without reading it
     * again, so the chain depends on one earlier pass having set it.
     */
    String nome_dispositivo_byte = "";
    /**
     * MemoAddress key of the current tag: ':' + 17 hex characters from the tag's reply + ':'. It
     * stays empty until a task has read it and is overwritten at the start of every pass.
     */
    String uid_dispositivo = "";
    LinearLayout llUsciteRele, llImpostazioni, llParametriOrologio, llSincronizza, llProgrammi;
    /**
     * Most recent task of each kind. The dialog's cancel button, interruptSync and the lost-tag
     * handlers cancel through these fields, so each must point at the task that is running when
     * they fire.
     */
    AsyncTaskLoad TaskSincro = null;
    AsyncTaskLoadScrittura TaskSincroScrittura = null;
    AsyncTaskLoadScritturaDataOra TaskSincroScritturaDataOra = null;
    /**
     * AZIONE extra. 0 and 1 start the read task, 2 the write task, 4 and 5 the date task; 0 also
     * lets the read task add an ElencoMemo row and 5 takes the time from the phone. 3 only sets a
     * title, and onNewIntent starts nothing for it.
     */
    int azione = 0;
    /**
     * Horizontal progress dialog built by the first onPreExecute of any task and reused by every
     * later one. Steps set fixed percentages whether or not they succeed, and only a completed
     * chain sets 100 and closes it; errors and refusals close it early.
     */
    private ProgressDialog progressDialog_countdown;
    /**
     * Callback object for the nfclibrary write path; its three methods only touch mProgressDialog,
     * toasts and the log, and none of them changes the fatto flags or the database.
     */
    AsyncUiCallback mAsyncUiCallback = new AsyncUiCallback() {


        // Closes the loading dialog on any result and shows the success toast only for true; false
        // only reaches the log.
        @Override
        public void callbackWithReturnValue(Boolean aBoolean) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (aBoolean) {
                Toast.makeText(ComunicazioneMemoNFC.this, "Write has been done!", Toast.LENGTH_LONG).show();
            }
            Log.d("NFCSCRITTURA", "Received our result : " + aBoolean);
        }

        // Only the first value is read; true changes the dialog text when the dialog exists, and
        // an empty call changes nothing.
        @Override
        public void onProgressUpdate(Boolean... booleans) {
            if (booleans.length > 0) {
                if (booleans[0] && mProgressDialog != null) {
                    mProgressDialog.setMessage("Writing");
                    Log.d("NFCSCRITTURA", "Writing !");
                }
            }
        }

        // Dismisses the dialog if it is showing, logs the exception and shows its message as a
        // long toast.
        @Override
        public void onError(Exception e) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            Log.i("NFCSCRITTURA", "Encountered an error !", e);
            Toast.makeText(ComunicazioneMemoNFC.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Chosen by the tasks just before interruptSync: the virtual flag wins, then the flavor flag,
     * and with both false the name alert is shown.
     */
    private boolean messaggioErroreMemoVirtuale = false;
    private boolean messaggioErroreMemoFlavor = false;

    /**
     * Reads the extras, sets the title, wires the back button, loads stored programs into
     * elenco_programmi and asks for the NFC permission. Tag work starts only later, when
     * onNewIntent receives a tag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.aggiunta_memo_nfc);
        db = new DataBaseHelper(this);
        elenco_messaggi_ricevuti = new ArrayList<>();
        ivNfc = (ImageView) findViewById(R.id.ivnfc);
        // PROGRAMMI is not used in this activity; both task success paths hand it back to
        // MainActivity unchanged.
        programmi = getIntent().getIntExtra("PROGRAMMI", 0);
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        memo_virtuale = getIntent().getIntExtra("VIRTUALE", 0);
        azione = getIntent().getIntExtra("AZIONE", 0);
        appBarLayout = (View) findViewById(R.id.appBar_layout);
        ivBack = (ImageView) appBarLayout.findViewById(R.id.ivBack);
        tvAlert = (TextView) findViewById(R.id.tvAlert);
        tvAzione = (TextView) appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar = (TextView) appBarLayout.findViewById(R.id.textView);
        // Only the title depends on azione here. 4 and 5 share a title and differ only in where
        // effettuaScritturaDataEOra takes the time; values outside 0 to 5 keep the layout's text.
        if (azione == 0) {
            tvAzione.setText(R.string.aggiungi_nuovo_memo);
        } else if (azione == 1) {
            tvAzione.setText(R.string.leggi_da_memo);
        } else if (azione == 2) {
            tvAzione.setText(R.string.scrivi_su_memo);
        } else if (azione == 3) {
            tvAzione.setText(R.string.copia_su_memo);
        } else if (azione == 4) {
            tvAzione.setText(R.string.impostadata);
        } else if (azione == 5) {
            tvAzione.setText(R.string.impostadata);
        }
        Log.i("AZIONE", "" + azione);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back returns RESULT_OK with the memo exactly as received, possibly null, and
                // none of the data read from the tag in this session.
                Intent data = new Intent();
                data.putExtra("MEMO",memo);
                setResult(Activity.RESULT_OK,data);
                finish();
            }
        });
        // qui estraggo dal db i programmi per poterli usare nelle varie scritture di memo
        elenco_programmi = new ArrayList<>();
        // Any exception in this block, such as a null memo or a missing column, is swallowed and
        // leaves elenco_programmi holding the rows added before it.
        try {
            String indirizzo_memo_ble = memo.getAddressMemo(); // ho l'indirizzo ble per eventuale fallback sulla query
            String indirizzo_memo = indirizzo_memo_ble;
            if (!memo.getAddressVirtuale().isEmpty()) { // se però ho un indirizzo virtuale (memo virtuale oppure memo reale agganciato) allora lo uso per recuperare i messaggi
                indirizzo_memo = memo.getAddressVirtuale();
            }
            // TipoMessaggio 100 and above are the program rows the read task stores, types 100 to
            // 219 for six blocks of 20. The query sets no order, so list position, and with it
            // each program's block, follows the cursor's row order.
            Cursor c = db.queryDb("select * from MessaggiMemo where MemoAddress =" + DatabaseUtils.sqlEscapeString(indirizzo_memo) + " " + "and TipoMessaggio>=100");
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String address_ble = c.getString(c.getColumnIndex("MemoAddress"));
                String messaggio = c.getString(c.getColumnIndex("Messaggio"));
                int stato = c.getInt(c.getColumnIndex("Stato"));
                // A non-empty DatiSalvati replaces Messaggio inside the '00 00 00 … 00 00' frame
                // used by the other stored messages. Stato 1 then swaps in the fixed empty-program
                // text, both here and when DatiSalvati is null; with an empty DatiSalvati the
                // stored Messaggio is kept whatever Stato is.
                if (c.getString(c.getColumnIndex("DatiSalvati")) != null) {
                    if (!c.getString(c.getColumnIndex("DatiSalvati")).isEmpty()) {
                        messaggio = "00 00 00 " + c.getString(c.getColumnIndex("DatiSalvati")) + " 00 00";
                        if (stato == 1) {
                            messaggio = "01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86";
                        }

                    }
                } else {
                    if (stato == 1) {
                        messaggio = "01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86";
                    }
                }

                // Parses the final text of this row. The empty mark is set by comparing against
                // the fixed text, so a stored Messaggio equal to it is flagged too, not only rows
                // with Stato 1.
                ModelProgramma p = Util.InterpretaMessaggioProgrammi(messaggio, this);
                if (messaggio.equals("01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86")) {
                    p.setProgrammaVuoto(true);
                }

                elenco_programmi.add(p);
                c.moveToNext();
            }
        } catch (Exception e) {

        }
        // Dexter checks the NFC permission: when granted, enableBeam from the base class runs;
        // when a rationale is due, the request simply continues; when denied, nothing happens and
        // tags are still handled by onNewIntent.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.NFC)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) { enableBeam();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }
                }).check();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stop listening for NFC events when going into background
        if (getNfcAdapter() != null) {

            getNfcAdapter().disableForegroundDispatch(this);
        }
    }

    /**
     * Each tag read lands here. Its NfcV view goes to the shared nfcV field and a new task of the
     * azione's kind starts, while the fatto flags keep earlier progress. NfcV.get returns null for
     * a tag without that technology; the task's connect then throws into its generic catch, which
     * closes the dialog.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String action = intent.getAction();

        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        String[] techList = tag.getTechList();
        for (int j = 0; j < techList.length; j++) {
            Log.i("TECH", techList[j]);
        }
        nfcV = NfcV.get(tag);
        if (azione == 0 || azione == 1) {
            TaskSincro = new AsyncTaskLoad();
            TaskSincro.execute("");
        } else if (azione == 2) {
            TaskSincroScrittura = new AsyncTaskLoadScrittura();
            TaskSincroScrittura.execute("");
        } else if (azione == 4 || azione == 5) {
            TaskSincroScritturaDataOra = new AsyncTaskLoadScritturaDataOra();
            TaskSincroScritturaDataOra.execute("");
        }
    }

    /**
     * Performs one request/answer exchange and returns the answer as hex text. Three fixed
     * commands go first, then the frame "02AA02", a length byte and the payload built by
     * Util.MessaggioLetturaFirmware; the other effettua... methods differ in their payload, and P1
     * and P2 also in the poll loop. It returns "-3" when nfcv is not connected and "-1" when no
     * confirmation came. It blocks on tag I/O and sleeps, so it runs from doInBackground, after
     * the task's connect.
     */
    public String effettuaLetturaFirmware(NfcV nfcv) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            // The replies to these three commands are only logged; the request is sent whatever
            // they contain.
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            // First part of the framed request: the frame is these three bytes, then one length
            // byte, then the payload mcl, joined in that order through lb.
            byte[] a1 = Util.hexStringToByteArray("02AA02");

            byte[] mcl = Util.MessaggioLetturaFirmware(1, "");
            // The length byte holds mcl.length - 1; for example a 12-byte payload gives "0B". %02X
            // yields two hex digits, one byte, only while mcl has at most 256 bytes.
            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO", Util.BytesToHex(mf));
            // The answer is not taken from this reply but fetched by the final command, once the
            // confirmation poll has seen "0043".
            byte[] resp = nfcv.transceive(mf);
            // Waits 200 ms before the first poll; each retry below waits another 200 ms.
            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = true;
            // Polls cmd4 until its hex equals "0043". Each retry sleeps 200 ms and adds one to
            // count; when count passes 9 the loop stops with fatto false, so a device that never
            // confirms costs eleven sleeps, about 2.2 s, and the method returns "-1".
            while (!Util.BytesToHex(respcmd4).equals("0043")) {
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            // Only after confirmation is the answer read with its own command. Callers parse this
            // hex from character 42 on and treat "-1", "-2" and "-3" as failure.
            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }

    /**
     * Same exchange with the payload from Util.MessaggioLetturaParamOrologioTotali for the given
     * name. The read task cuts four parameter messages out of the answer, hex characters 42 to
     * 138, so a shorter answer makes that parsing throw.
     */
    public String effettuaLetturaParametri(NfcV nfcv, String nome_dispositivo) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            byte[] a1 = Util.hexStringToByteArray("02AA02");


            byte[] mcl = Util.MessaggioLetturaParamOrologioTotali(1, nome_dispositivo);

            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO", Util.BytesToHex(mf));
            byte[] resp = nfcv.transceive(mf);
            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = true;
            while (!Util.BytesToHex(respcmd4).equals("0043")) {
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }


    /**
     * Same exchange for Util.MessaggioLetturaDispositivo. The read task keeps only hex characters
     * 42 to 46, two bytes, of the answer and stores them as message type 30.
     */
    public String effettuaLetturaDispositivo(NfcV nfcv, String nome_dispositivo) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            byte[] a1 = Util.hexStringToByteArray("02AA02");

            byte[] mcl = Util.MessaggioLetturaDispositivo(1, nome_dispositivo);
            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO", Util.BytesToHex(mf));
            byte[] resp = nfcv.transceive(mf);

            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = true;
            while (!Util.BytesToHex(respcmd4).equals("0043")) {
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }


    /**
     * Same exchange for Util.MessaggioLetturaOraDataCorrente. The read task keeps hex characters
     * 42 to 54, six bytes, as message type 40.
     */
    public String effettuaLetturaDataeOra(NfcV nfcv, String nome_dispositivo) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            byte[] a1 = Util.hexStringToByteArray("02AA02");

            byte[] mcl = Util.MessaggioLetturaOraDataCorrente(1, nome_dispositivo);
            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO", Util.BytesToHex(mf));
            byte[] resp = nfcv.transceive(mf);

            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = true;
            while (!Util.BytesToHex(respcmd4).equals("0043")) {
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }


    /**
     * Same exchange for Util.MessaggioLetturaOraAlba. The read task keeps hex characters 42 to 46,
     * two bytes, as message type 50, and runs it only after the date and time read succeeded.
     */
    public String effettuaLetturaOraAlba(NfcV nfcv, String nome_dispositivo) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            byte[] a1 = Util.hexStringToByteArray("02AA02");

            byte[] mcl = Util.MessaggioLetturaOraAlba(1, nome_dispositivo);
            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO", Util.BytesToHex(mf));
            byte[] resp = nfcv.transceive(mf);

            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = true;
            while (!Util.BytesToHex(respcmd4).equals("0043")) {
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }

    /**
     * Same exchange for Util.MessaggioLetturaOraTramonto. The read task keeps two bytes, hex
     * characters 42 to 46, as message type 60, after the alba read succeeded.
     */
    public String effettuaLetturaOraTramonto(NfcV nfcv, String nome_dispositivo) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            byte[] a1 = Util.hexStringToByteArray("02AA02");

            byte[] mcl = Util.MessaggioLetturaOraTramonto(1, nome_dispositivo);
            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO", Util.BytesToHex(mf));
            byte[] resp = nfcv.transceive(mf);

            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = true;
            while (!Util.BytesToHex(respcmd4).equals("0043")) {
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }


    /**
     * Same exchange for Util.MessaggioLetturaConfigurazioneStatoCanale. The read task keeps hex
     * characters 42 to 50, four bytes, as message type 70.
     */
    public String effettuaLetturaConfigurazioneStatoCanale(NfcV nfcv, String nome_dispositivo) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            byte[] a1 = Util.hexStringToByteArray("02AA02");

            byte[] mcl = Util.MessaggioLetturaConfigurazioneStatoCanale(1, nome_dispositivo);
            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO", Util.BytesToHex(mf));
            byte[] resp = nfcv.transceive(mf);

            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = true;
            while (!Util.BytesToHex(respcmd4).equals("0043")) {
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }


    /**
     * Same exchange for Util.MessaggioLetturaOreFunzionamentoRele. The read task keeps hex
     * characters 42 to 58, eight bytes, as message type 80.
     */
    public String effettuaLetturaOreFunzionamentoRele(NfcV nfcv, String nome_dispositivo) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            byte[] a1 = Util.hexStringToByteArray("02AA02");

            byte[] mcl = Util.MessaggioLetturaOreFunzionamentoRele(1, nome_dispositivo);
            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO", Util.BytesToHex(mf));
            byte[] resp = nfcv.transceive(mf);

            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = true;
            while (!Util.BytesToHex(respcmd4).equals("0043")) {
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }


    /**
     * Same exchange for Util.MessaggioLetturaStatoBatteria. The read task keeps two bytes, hex
     * characters 42 to 46, as message type 90, the last step before the program blocks.
     */
    public String effettuaLetturaStatoBatteria(NfcV nfcv, String nome_dispositivo) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            byte[] a1 = Util.hexStringToByteArray("02AA02");

            byte[] mcl = Util.MessaggioLetturaStatoBatteria(1, nome_dispositivo);
            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO", Util.BytesToHex(mf));
            byte[] resp = nfcv.transceive(mf);

            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = true;
            while (!Util.BytesToHex(respcmd4).equals("0043")) {
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }


    /**
     * Same exchange for one program block; posizione, 0 to 5 in the read loop, is passed to
     * Util.MessaggioLetturaProgrammiNFC. The answer must hold 20 programs of 10 bytes between hex
     * characters 42 and 442, which the read task splits apart.
     */
    public String effettuaLetturaProgrammi(NfcV nfcv, String nome_dispositivo, int posizione) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            byte[] a1 = Util.hexStringToByteArray("02AA02");
            byte[] mcl = Util.MessaggioLetturaProgrammiNFC(posizione, 1, nome_dispositivo);
            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO", Util.BytesToHex(mf));
            byte[] resp = nfcv.transceive(mf);

            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = true;
            while (!Util.BytesToHex(respcmd4).equals("0043")) {
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }

    /**
     * Writes the first 30 bytes of the memo's clock parameters through Util.GenericWrite. Its poll
     * loop tests for "0043" before each wait instead of after; the ten-retry limit is the same as
     * elsewhere. The write task runs it first after the device checks.
     */
    public String effettuaScritturaParametriP1(NfcV nfcv, String nome_dispositivo) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            byte[] a1 = Util.hexStringToByteArray("02AA02");
            // Spaces are removed so every two characters are one byte. A null memo or parameter
            // object throws here and ends the pass in the task's generic catch.
            String param_p1 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP1().replace(" ", "");
            String param_p2 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP2().replace(" ", "");
            String param_p3 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP3().replace(" ", "");
            // Only the first 16 hex characters, eight bytes, of the P3 text are sent, here and in
            // P2.
            param_p3 = param_p3.substring(0, 16);
            String param_p4 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP4().replace(" ", "");
            String param_p6 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP6().replace(" ", "");
            // The joined text must have at least 72 characters or a substring call throws; only
            // characters 0 to 60 are sent by this method.
            String parametri = param_p1 + param_p2 + param_p3 + param_p4 + param_p6;
            String parametri2 = parametri.substring(0, 20);
            String parametri3 = parametri.substring(20, 40);
            String parametri4 = parametri.substring(40, 60);
            String parametri5 = parametri.substring(60, 72);
            // In the address, entries, bytes order the date write's Javadoc gives: address 0100,
            // 0x0F = 15 entries, 0x1E = 30 bytes, which is the 60 hex characters of parametri2 +
            // parametri3 + parametri4.
            byte[] mcl = Util.GenericWrite("0100", "000F", "1E", parametri2 + parametri3 + parametri4, 1, nome_dispositivo);
            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO", Util.BytesToHex(mf));
            byte[] resp = nfcv.transceive(mf);

            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = false;
            // A first reply of "0043" ends the loop at once with fatto true; otherwise each retry
            // sleeps 200 ms and count passing 9 ends it with fatto false.
            while (true) {
                if (Util.BytesToHex(respcmd4).equals("0043")) {
                    fatto = true;
                    break;
                }
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }


    /**
     * Writes the last six bytes of the clock parameters, the range right after P1's, and only
     * after P1 was confirmed on this or an earlier tap.
     */
    public String effettuaScritturaParametriP2(NfcV nfcv, String nome_dispositivo) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            byte[] a1 = Util.hexStringToByteArray("02AA02");
            String param_p1 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP1().replace(" ", "");
            String param_p2 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP2().replace(" ", "");
            String param_p3 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP3().replace(" ", "");
            param_p3 = param_p3.substring(0, 16);
            String param_p4 = memo.getParametrizzazioneOrologio().generaMessaggioScritturaP4().replace(" ", "");
            // Built without P6, so characters 60 to 72 come from P1 to P4 alone, and those four
            // must give at least 72 characters or substring throws.
            String parametri = param_p1 + param_p2 + param_p3 + param_p4;
            String parametri2 = parametri.substring(0, 20);
            String parametri3 = parametri.substring(20, 40);
            String parametri4 = parametri.substring(40, 60);
            String parametri5 = parametri.substring(60, 72);
            // Address 0x0100 + 15 = 0x010F starts right after the 15 entries P1 wrote; 3 entries
            // and 6 bytes carry the 12 hex characters of parametri5.
            byte[] mcl = Util.GenericWrite("010F", "0003", "06", parametri5, 1, nome_dispositivo);
            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO", Util.BytesToHex(mf));
            byte[] resp = nfcv.transceive(mf);

            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = false;
            while (true) {
                if (Util.BytesToHex(respcmd4).equals("0043")) {
                    fatto = true;
                    break;
                }
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }


    /**
     * Sends the bytes of Util.MessaggioConvalidaParametri, turned to hex and wrapped by
     * Util.calcola_messaggio. The write task runs it only after P1 and P2 were confirmed, and its
     * success is what allows the program blocks to be sent.
     */
    public String effettuaScritturaParametriConferma(NfcV nfcv, String nome_dispositivo) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            byte[] a1 = Util.hexStringToByteArray("02AA02");
            String message = Util.BytesToHex(Util.MessaggioConvalidaParametri());
            byte[] mcl = Util.calcola_messaggio(message, 1, nome_dispositivo);
            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO", Util.BytesToHex(mf));
            byte[] resp = nfcv.transceive(mf);

            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = true;
            while (!Util.BytesToHex(respcmd4).equals("0043")) {
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }


    /**
     * Sends Util.MessaggioConvalidaProgrammi the same way. The write task runs it only once all
     * six program blocks were confirmed; together with the parameter confirmation it decides
     * whether onPostExecute treats the write as done.
     */
    public String effettuaScritturaProgrammiConferma(NfcV nfcv, String nome_dispositivo) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            byte[] a1 = Util.hexStringToByteArray("02AA02");
            String message = Util.BytesToHex(Util.MessaggioConvalidaProgrammi());
            byte[] mcl = Util.calcola_messaggio(message, 1, nome_dispositivo);
            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO", Util.BytesToHex(mf));
            byte[] resp = nfcv.transceive(mf);

            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = true;
            while (!Util.BytesToHex(respcmd4).equals("0043")) {
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }


    /**
     * Writes block posizione, 0 to 5, holding 20 programs taken from elenco_programmi, with the
     * usual exchange; the write task calls it for all six blocks in one pass.
     */
    public String effettuaScritturaProgrammi(NfcV nfcv, String nome_dispositivo, int posizione) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            byte[] a1 = Util.hexStringToByteArray("02AA02");
            // Block p covers list entries 20p to 20p + 19; for example p = 2 sends entries 40 to
            // 59. A list with fewer entries makes get throw, which ends the pass in the task's
            // generic catch.
            int pc = posizione * 20;
            String programmi_generati = "";
            for (int i = pc; i < pc + 20; i++) {
                ModelProgramma prog = elenco_programmi.get(i);

                // Each program's text has its spaces removed and is appended in list order, so the
                // payload is the 20 programs back to back.
                programmi_generati = programmi_generati + prog.generaMessaggioScrittura().replace(" ", "");
            }
            int pro = posizione * 100;
            // Addresses step by decimal 100 from 0x1000: p = 3 gives 0x1000 + 300 = 0x112C,
            // formatted as "112C". In the date write's order, "0064" is 100 entries and "C8" is
            // 200 bytes.
            byte[] mcl = Util.GenericWrite(String.format("%04X", 0x1000 + pro), "0064", "C8", programmi_generati, 1, nome_dispositivo);
            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO_PRO", Util.BytesToHex(mf));
            byte[] resp = nfcv.transceive(mf);

            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = true;
            while (!Util.BytesToHex(respcmd4).equals("0043")) {
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }


    /**
     * Writes the date and time at "0140", 3 entries / 6 bytes. Action 5 takes the phone's time,
     * through calendarDataIniziale; otherwise it comes from memo.
     */
    public String effettuaScritturaDataEOra(NfcV nfcv, String nome_dispositivo) throws IOException, InterruptedException {
        String ritorno = "-1";
        if (nfcv.isConnected()) {
            // comandi preliminari prima dell'invio del messaggio
            byte[] status0 = Util.hexStringToByteArray("02B302000000000000000000");
            byte[] respstatus0 = nfcv.transceive(status0);
            Log.i("RISPOSTA", Util.BytesToHex(respstatus0));
            byte[] statusF0 = Util.hexStringToByteArray("02AE020D00");
            byte[] resp_statusF0 = nfcv.transceive(statusF0);
            Log.i("RISPOSTA_FTM0", Util.BytesToHex(resp_statusF0));
            byte[] statusF1 = Util.hexStringToByteArray("02AE020D01");
            byte[] resp_statusF1 = nfcv.transceive(statusF1);
            Log.i("RISPOSTA_FTM1", Util.BytesToHex(resp_statusF1));

            byte[] a1 = Util.hexStringToByteArray("02AA02");
            String param_p1 = "";
            // Action 5 writes the phone's date and time at the moment of the write.
            if (azione == 5) {
                calendarDataIniziale = Calendar.getInstance();
                ModelDataOraCorrente modelDataOraCorrente = new ModelDataOraCorrente();
                modelDataOraCorrente.setGiorno(calendarDataIniziale.get(Calendar.DAY_OF_MONTH));
                // Calendar.MONTH counts from 0, so January becomes 1; the year is stored as its
                // offset from 2000.
                modelDataOraCorrente.setMese(calendarDataIniziale.get(Calendar.MONTH) + 1);
                modelDataOraCorrente.setAnno((calendarDataIniziale.get(Calendar.YEAR) - 2000));
                modelDataOraCorrente.setOre(calendarDataIniziale.get(Calendar.HOUR_OF_DAY));
                modelDataOraCorrente.setMinuti(calendarDataIniziale.get(Calendar.MINUTE));
                modelDataOraCorrente.setSecondi(calendarDataIniziale.get(Calendar.SECOND));
                // This text keeps any spaces generaMessaggioScrittura emits; the replace inside
                // the GenericWrite call removes them for both branches.
                param_p1 = modelDataOraCorrente.generaMessaggioScrittura();
                Log.i("MIN", "" + param_p1);
            } else {
                // For azione 4 the date and time already held in memo are sent; a null memo throws
                // here into the task's generic catch.
                param_p1 = memo.getDataOraCorrente().generaMessaggioScrittura().replace(" ", "");
            }

            byte[] mcl = Util.GenericWrite("0140", "0003", "06", param_p1.replace(" ", ""), 1, nome_dispositivo);
            byte[] mc = Util.hexStringToByteArray(String.format("%02X", mcl.length - 1));
            List<Byte> lb = new ArrayList<Byte>();
            for (int i = 0; i < a1.length; i++) {
                lb.add(a1[i]);
            }
            for (int i = 0; i < mc.length; i++) {
                lb.add(mc[i]);
            }

            for (int i = 0; i < mcl.length; i++) {
                lb.add(mcl[i]);
            }
            byte[] mf = new byte[lb.size()];
            int i = 0;
            for (Byte b : lb)
                mf[i++] = b.byteValue();
            Log.i("COMANDO_INVIATO", Util.BytesToHex(mf));
            byte[] resp = nfcv.transceive(mf);

            Thread.sleep(200);
            byte[] cmd4 =  Util.hexStringToByteArray("02AD020D");
            byte[] respcmd4 = nfcv.transceive(cmd4);
            Log.i("RISPOSTA_BYTE_CONFERMA", Util.BytesToHex(respcmd4));
            int count = 0;
            boolean fatto = true;
            while (!Util.BytesToHex(respcmd4).equals("0043")) {
                Thread.sleep(200);
                respcmd4 = nfcv.transceive(cmd4);
                count++;
                Log.i("RISPOSTA_BYTE_CONFERMA2", Util.BytesToHex(respcmd4));
                if (count > 9) {
                    fatto = false;
                    break;
                }
            }

            if (fatto) {
                ritorno = Util.BytesToHex(nfcv.transceive(Util.hexStringToByteArray("02AC020000")));
            }
        } else {
            ritorno = "-3";
        }
        return ritorno;
    }

    /**
     * Dismisses mProgressDialog and cancels mTask with interruption, clearing both fields;
     * progressDialog_countdown and the three task fields are left as they are.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    /**
     * True when name contains any of the six fixed codes anywhere in it; the match is
     * case-sensitive, an empty name gives false and a null name throws.
     */
    private boolean isMemoDevice(String name) {
        if (name.contains("VE339800")) {
            return true;
        } else if (name.contains("VE341400")) {
            return true;
        } else if (name.contains("VE340600")) {
            return true;
        } else if (name.contains("VE342200")) {
            return true;
        } else if (name.contains("VE344800")) {
            return true;
        } else if (name.contains("VE343000")) {
            return true;
        }
        return false;
    }

    /**
     * Creates a new mProgressDialog on each call, replacing the reference to any earlier one;
     * mAsyncUiCallback and onDestroy are what dismiss it.
     */
    public void showDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.loading);
        mProgressDialog.show();
    }

    /**
     * Builds the three warning dialogs on first use and hides any that are showing. On the first
     * call each field is null, so cancel throws a NullPointerException that is caught and printed
     * before the dialog is created. It must have run before interruptSync, which shows one of
     * these dialogs; the read and write tasks call it from onPreExecute.
     */
    public void setupErrorAlerts() {
        try {
            errorAlertTipo.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (errorAlertTipo == null) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(getResources().getString(R.string.nfc_memo_name_error))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        // The single button only closes the dialog; no state changes when it is
                        // pressed.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            errorAlertTipo = mBuilder.create();
        }

        try {
            errorAlertVirtuale.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (errorAlertVirtuale == null) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(getResources().getString(R.string.nfc_memo_virtuale_type_error))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            errorAlertVirtuale = mBuilder.create();
        }
        try {
            errorAlertFlavor.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (errorAlertFlavor == null) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(getResources().getString(R.string.nfc_memo_flavor_error))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            errorAlertFlavor = mBuilder.create();
        }
    }

    /**
     * Stops a pass after the device is refused. It closes the progress dialog, clears fattoFirmare
     * so the next tap checks the name again, shows one alert on the UI thread and cancels the
     * write task when scrittura is true, else the read task. Called from doInBackground, which
     * returns right after, so onCancelled runs instead of onPostExecute.
     */
    public void interruptSync(boolean scrittura) {

        progressDialog_countdown.cancel();
        fattoFirmare = false;

        // The alert shown follows the flags' priority: virtual mismatch first, then a device
        // outside the accepted prefixes, and with neither flag the name alert.
        if (messaggioErroreMemoVirtuale) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorAlertVirtuale.show();
                }
            });
        } else if (messaggioErroreMemoFlavor) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorAlertFlavor.show();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorAlertTipo.show();

                }
            });
        }
        // The other step flags are left set, so after a refusal a tap with the right device still
        // skips steps already done.
        if (scrittura) {
            TaskSincroScrittura.cancel(true);
        } else {
            TaskSincro.cancel(true);
        }

    }

    /**
     * PROGRAMMI extra read in onCreate; the read and write tasks put it back on the MainActivity
     * intent after success.
     */
    private int programmi=0;
    /**
     * Write task for azione 2. After the same device checks as the read task, it sends parameters
     * P1 and P2 and their confirmation, then six program blocks and their confirmation, each step
     * gated by the flags of the steps before it. When both confirmations are in, onPostExecute
     * marks the stored messages as synchronised and restarts MainActivity.
     */
    private class AsyncTaskLoadScrittura extends AsyncTask<String, Void, Void> {

        /**
         * Runs on the UI thread before each pass: hides the shared dialog, builds it on first use,
         * binds its cancel button to this task, shows it and prepares the alerts interruptSync
         * needs.
         */
        protected void onPreExecute() {
            try {
                // On the first pass the dialog is still null; the NullPointerException is caught
                // and printed and the dialog is built below.
                progressDialog_countdown.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (progressDialog_countdown == null) {
                progressDialog_countdown = new ProgressDialog(ComunicazioneMemoNFC.this);
                progressDialog_countdown.setTitle(getString(R.string.sincro_in_corso));
                progressDialog_countdown.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog_countdown.setMax(100);
                progressDialog_countdown.setMessage(getString(R.string.blocco_comunicazione_nfc));
                // Not cancelable, so the back key leaves it open and only the negative button or
                // the code closes it.
                progressDialog_countdown.setCancelable(false);

            }
            // Set on every pass because TaskSincroScrittura refers to a new task after each tap;
            // the listener cancels that task and dismisses the dialog.
            progressDialog_countdown.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.annulla), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TaskSincroScrittura.cancel(true);
                    if (uid_dispositivo.isEmpty()) {


                    } else {


                    }
                    dialog.dismiss();
                }

            });

            progressDialog_countdown.show();
            setupErrorAlerts();
        }

        /**
         * Runs instead of onPostExecute once the task was cancelled, so a cancelled pass neither
         * updates MessaggiMemo nor leaves the activity.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs the whole write chain on one connection per tap; every return path gives null and
         * results live only in the shared flags.
         */
        @Override
        protected Void doInBackground(String... params) {
            try {
                // Each pass connects anew to the tag in nfcV; isConnected decides whether anything
                // at all is sent.
                nfcV.connect();
                if (nfcV.isConnected()) {
                    // The reply to this fixed two-byte command becomes hex and is cut to 17
                    // characters from index 3, so it must be at least 20 hex characters, ten
                    // bytes, long; the ':'-wrapped text is this tag's MemoAddress key.
                    byte[] bb = {0x02, 0x2B};
                    byte[] resp = nfcV.transceive(bb);
                    uid_dispositivo = Util.BytesToHex(resp);
                    uid_dispositivo = uid_dispositivo.substring(3,  20);
                    Log.i("RISPOSTA_GETINFO", uid_dispositivo);
                    uid_dispositivo = ":" + uid_dispositivo + ":";
                    // Only the row count is used, to decide whether the placeholder row below is
                    // needed.
                    Cursor cc = db.queryDb("select * from ElencoMemo where MemoAddress='" + uid_dispositivo + "'");
                    cc.moveToFirst();

                    // An unknown tag gets a placeholder ElencoMemo row with an empty name, removed
                    // again when the tag is refused. No row is created for a virtual memo
                    // (memo_virtuale 1).
                    if (cc.getCount() <= 0 && memo_virtuale!=1) {
                        Date data = new Date();
                        Log.i("QUERY_AGGIUNTA", "insert into ElencoMemo(MemoAddress,NomeMemo,DataInserimento,DataModifica) values('" + uid_dispositivo + "',''," + data.getTime() + "," + data.getTime() + ")");
                        db.updateDb("insert into ElencoMemo(MemoAddress,NomeMemo,DataInserimento,DataModifica) values('" + uid_dispositivo + "',''," + data.getTime() + "," + data.getTime() + ")");
                    }

                    // The firmware request runs on every pass, but its answer is parsed only while
                    // fattoFirmare is false.
                    String resp_firmware = effettuaLetturaFirmware(nfcV);
                    Log.i("RISPOSTA_FIRMWARE", resp_firmware);

                    if (fattoFirmare == false && !resp_firmware.equals("-1") && !resp_firmware.equals("-2") && !resp_firmware.equals("-3")) {
                        // Hex characters 2 to 36, 17 bytes, are the device name; it is kept as hex
                        // for the request builders and decoded to text for the checks.
                        nome_dispositivo_byte = resp_firmware.substring(2, 36);
                        String nome_dispo = Util.hexToAscii(nome_dispositivo_byte);
                        // The part of the name before the first '-' is the device code compared
                        // for a virtual memo; with no '-' it stays empty.
                        int ind = nome_dispo.indexOf("-");
                        String codice_dispositivo_reale = "";
                        if (ind != -1) {
                            codice_dispositivo_reale = nome_dispo.substring(0, ind);
                        }
                        String flavor_reale = "";
                        if (memo != null) {
                            flavor_reale = memo.getCodiceDispositivo();
                        }
                        // errore stays true unless the upper-cased name starts with one of three
                        // accepted prefixes. It is tested after the memo checks, so a memo
                        // mismatch is reported before a prefix mismatch.
                        boolean errore = true;
                        if (nome_dispo.toUpperCase().startsWith("GWD6782") || nome_dispo.toUpperCase().startsWith("GWD6783") || nome_dispo.toUpperCase().startsWith("GWD6786")) {
                            errore = false;
                        }
                        if (memo != null) {
                            // Real memo: the tag's name must equal memo's name exactly. On a
                            // mismatch the placeholder row is removed, the name alert is chosen
                            // and the pass ends.
                            if (memo_virtuale == 0) {
                                if (!memo.getNomeMemo().equals(nome_dispo)) {
                                    db.eliminaMemoSenzaDati(uid_dispositivo);
                                    messaggioErroreMemoVirtuale=false;
                                    messaggioErroreMemoFlavor=false;
                                    interruptSync(true);
                                    return null;
                                }

                            } else if (memo_virtuale == 1) {
                                // Virtual memo: only the device code must equal memo's code; a
                                // mismatch shows the virtual alert and ends the pass, with no
                                // ElencoMemo change.
                                if (!codice_dispositivo_reale.equals(flavor_reale)) {
                                    messaggioErroreMemoVirtuale=true;
                                    messaggioErroreMemoFlavor=false;
                                    interruptSync(true);
                                    return null;
                                }
                            }
                        }

                        // A name outside the three prefixes shows the flavor alert and ends the
                        // pass; with a null memo this is the only check applied.
                        if (errore) {
                            messaggioErroreMemoVirtuale=false;
                            messaggioErroreMemoFlavor=true;
                            interruptSync(true);
                            return null;
                        }

                        ModelMessaggioRicevuto modelMessaggioRicevuto = new ModelMessaggioRicevuto();
                        modelMessaggioRicevuto.setIndice(1);
                        modelMessaggioRicevuto.setTipo(10);
                        // Hex characters 42 to 54 of the firmware answer, six bytes, become a type
                        // 10 message. The regex puts a space after every pair but the last, so
                        // "0A0B0C" becomes "0A 0B 0C".
                        modelMessaggioRicevuto.setMessaggio("00 00 00 " + resp_firmware.substring(42, 54).replaceAll("..(?!$)", "$0 ") + " 00 00");
                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto);

                        // From here the device counts as accepted for this activity: later passes
                        // skip the parse and the checks and reuse nome_dispositivo_byte from this
                        // pass.
                        fattoFirmare = true;
                        Log.i("NOME_DISPOSITIVO", nome_dispo);
                        Log.i("MEX", elenco_messaggi_ricevuti.get(0).getMessaggio());
                        // Only a real memo has its ElencoMemo row named after the tag's name; a
                        // virtual memo's rows are left alone.
                        if (memo_virtuale == 0) {
                            db.updateDb("update ElencoMemo set NomeMemo=" + DatabaseUtils.sqlEscapeString(nome_dispo) + " where MemoAddress='" + uid_dispositivo + "'");
                        }

                    }
                    // Each step below runs only while its own flag is false and the flags before
                    // it are true, so within a pass the chain stops at the first failure and the
                    // next tap retries that step first.
                    if (fattoFirmare) {
                        if (!fattoScritturaParametriP1) {
                            String resp_Parametri_p1 = effettuaScritturaParametriP1(nfcV, nome_dispositivo_byte);
                            if (!resp_Parametri_p1.equals("-1") && !resp_Parametri_p1.equals("-2") && !resp_Parametri_p1.equals("-3")) {
                                Log.i("RISPOSTA_PARAMETRIP1", resp_Parametri_p1);
                                fattoScritturaParametriP1 = true;
                            }
                            // Progress moves whether or not the step succeeded.
                            progressDialog_countdown.setProgress(40);
                        }
                        if (fattoScritturaParametriP1) {
                            if (!fattoScritturaParametriP2) {
                                String resp_Parametri_p2 = effettuaScritturaParametriP2(nfcV, nome_dispositivo_byte);
                                if (!resp_Parametri_p2.equals("-1") && !resp_Parametri_p2.equals("-2") && !resp_Parametri_p2.equals("-3")) {
                                    Log.i("RISPOSTA_PARAMETRIP2", resp_Parametri_p2);
                                    fattoScritturaParametriP1 = true;
                                    fattoScritturaParametriP2 = true;
                                }
                                progressDialog_countdown.setProgress(50);
                            }
                        }
                        if (fattoScritturaParametriP2) {
                            if (fattoScritturaParametriP1) {
                                if (!fattoScritturaParametriConferma) {
                                    String resp_Parametri_conf = effettuaScritturaParametriConferma(nfcV, nome_dispositivo_byte);
                                    if (!resp_Parametri_conf.equals("-1") && !resp_Parametri_conf.equals("-2") && !resp_Parametri_conf.equals("-3")) {
                                        Log.i("RISPOSTA_PARAMETRI_CONF", resp_Parametri_conf);
                                        fattoScritturaParametriConferma = true;
                                    }
                                    progressDialog_countdown.setProgress(50);
                                }
                            }
                        }
                        if (fattoScritturaParametriConferma) {
                            // While any block is still missing, all six blocks are sent again,
                            // including confirmed ones; a failed block does not stop the later
                            // ones in the same pass.
                            if (!fattoScritturaProgrammiP1 || !fattoScritturaProgrammiP2 || !fattoScritturaProgrammiP3 || !fattoScritturaProgrammiP4 || !fattoScritturaProgrammiP5 || !fattoScritturaProgrammiP6) {

                                for (int i = 0; i < 6; i++) {
                                    String resp_programmi_generali = effettuaScritturaProgrammi(nfcV, nome_dispositivo_byte, i);
                                    if (!resp_programmi_generali.equals("-1") && !resp_programmi_generali.equals("-2") && !resp_programmi_generali.equals("-3")) {
                                        if (i == 0) {
                                            fattoScritturaProgrammiP1 = true;
                                        } else if (i == 1) {
                                            fattoScritturaProgrammiP2 = true;
                                        } else if (i == 2) {
                                            fattoScritturaProgrammiP3 = true;
                                        } else if (i == 3) {
                                            fattoScritturaProgrammiP4 = true;
                                        } else if (i == 4) {
                                            fattoScritturaProgrammiP5 = true;
                                        } else if (i == 5) {
                                            fattoScritturaProgrammiP6 = true;
                                        }
                                    }
                                    // Progress climbs 70, 75, 80, 85, 90, 95 across the six
                                    // blocks.
                                    progressDialog_countdown.setProgress(70 + (i * 5));
                                }
                            }
                        }

                        // The program confirmation goes out only once all six block flags are set,
                        // which may take several taps.
                        if (fattoScritturaProgrammiP1 && fattoScritturaProgrammiP2 && fattoScritturaProgrammiP3 && fattoScritturaProgrammiP4 && fattoScritturaProgrammiP5 && fattoScritturaProgrammiP6) {
                            if (!fattoScritturaProgrammiConferma) {
                                String resp_programmi_conferma = effettuaScritturaProgrammiConferma(nfcV, nome_dispositivo_byte);
                                if (!resp_programmi_conferma.equals("-1") && !resp_programmi_conferma.equals("-2") && !resp_programmi_conferma.equals("-3")) {
                                    fattoScritturaProgrammiConferma = true;
                                }
                            }
                        }

                    }
                }
            } catch (TagLostException ex) {
                // A tag that leaves mid-pass cancels the task, so onCancelled replaces
                // onPostExecute; finished steps keep their flags and the dialog stays up for the
                // next tap.
                Log.i("TAGEX", "tagexpetion");
                TaskSincroScrittura.cancel(true);
            } catch (Exception e) {
                // Any other error, such as a short answer or too few programs, closes the dialog;
                // onPostExecute still runs and acts only if both confirmations were already done.
                progressDialog_countdown.cancel();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (fattoScritturaProgrammiConferma && fattoScritturaParametriConferma) {
                    String dati_indirizzi = uid_dispositivo;

                    // A non-empty virtual address on memo replaces the tag key; a null memo throws
                    // here and is ignored, keeping uid_dispositivo.
                    try {
                        if (!memo.getAddressVirtuale().isEmpty()) {
                            dati_indirizzi = memo.getAddressVirtuale();

                        }
                    } catch (Exception e) {

                    }

                    // For a real memo the ids of rows with Stato 1 are collected before the next
                    // update sets every row to Stato 0, since afterwards this query would find
                    // none; only those rows then lose DatiSalvati.
                    if (memo_virtuale == 0) {
                        Cursor c = db.queryDb("select * from MessaggiMemo where MemoAddress=" + DatabaseUtils.sqlEscapeString(dati_indirizzi) + " and Stato=1");
                        c.moveToFirst();
                        ArrayList<Integer> ind = new ArrayList<>();
                        while (!c.isAfterLast()) {
                            ind.add(c.getInt(c.getColumnIndex("IdMessaggio")));
                            c.moveToNext();
                        }
                        db.updateDb("update MessaggiMemo set Sincronizzato=1,Stato=0 where MemoAddress=" + DatabaseUtils.sqlEscapeString(dati_indirizzi) + " ");
                        for (int j = 0; j < ind.size(); j++) {
                            db.updateDb("update MessaggiMemo set DatiSalvati=null where IdMessaggio=" + ind.get(j) + " and MemoAddress=" + DatabaseUtils.sqlEscapeString(dati_indirizzi));
                        }
                    }

                    // Starts MainActivity on a new task with PROGRAMMI, clearing the existing task
                    // and with it this activity.
                    Intent in = new Intent(ComunicazioneMemoNFC.this, MainActivity.class);
                    in.putExtra("PROGRAMMI",programmi);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                    Date data_modifica = new Date();
                    // DataModifica is updated by memo.getAddressMemo(), which can differ from the
                    // dati_indirizzi used above for MessaggiMemo.
                    if (memo != null) {
                        db.updateDb("update ElencoMemo set DataModifica='" + data_modifica.getTime() + "'  where MemoAddress=" + DatabaseUtils.sqlEscapeString(memo.getAddressMemo()));
                    } else {
                        db.updateDb("update ElencoMemo set DataModifica='" + data_modifica.getTime() + "'  where MemoAddress='" + UUID.randomUUID().toString() + "'");

                    }
                    // Progress reaches 100 and the dialog closes only on this success path.
                    progressDialog_countdown.setProgress(100);
                    progressDialog_countdown.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Date task for azione 4 and 5. It derives the tag key and reads the device name like the
     * other tasks, then writes the date and time. It sets up no alerts and makes no name, code or
     * prefix check, so any device that answers the firmware request is written.
     */
    private class AsyncTaskLoadScritturaDataOra extends AsyncTask<String, Void, Void> {

        /**
         * Same dialog handling as the write task, with the cancel button bound to
         * TaskSincroScritturaDataOra; setupErrorAlerts is not called because this task never calls
         * interruptSync.
         */
        protected void onPreExecute() {
            try {
                progressDialog_countdown.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (progressDialog_countdown == null) {
                progressDialog_countdown = new ProgressDialog(ComunicazioneMemoNFC.this);
                progressDialog_countdown.setTitle(getString(R.string.sincro_in_corso));
                progressDialog_countdown.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog_countdown.setMax(100);
                progressDialog_countdown.setMessage(getString(R.string.blocco_comunicazione_nfc));
                progressDialog_countdown.setCancelable(false);

            }
            progressDialog_countdown.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.annulla), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TaskSincroScritturaDataOra.cancel(true);
                    if (uid_dispositivo.isEmpty()) {


                    } else {


                    }
                    dialog.dismiss();
                }

            });

            progressDialog_countdown.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                nfcV.connect();
                if (nfcV.isConnected()) {
                    byte[] bb = {0x02, 0x2B};
                    byte[] resp = nfcV.transceive(bb);
                    uid_dispositivo = Util.BytesToHex(resp);
                    uid_dispositivo = uid_dispositivo.substring(3, 20);
                    Log.i("RISPOSTA_GETINFO", uid_dispositivo);
                    uid_dispositivo = ":" + uid_dispositivo + ":";
                    Cursor cc = db.queryDb("select * from ElencoMemo where MemoAddress='" + uid_dispositivo + "'");
                    cc.moveToFirst();

                    if (cc.getCount() <= 0 && memo_virtuale != 1) {
                        Date data = new Date();
                        Log.i("QUERY_AGGIUNTA", "insert into ElencoMemo(MemoAddress,NomeMemo,DataInserimento,DataModifica) values('" + uid_dispositivo + "',''," + data.getTime() + "," + data.getTime() + ")");
                        db.updateDb("insert into ElencoMemo(MemoAddress,NomeMemo,DataInserimento,DataModifica) values('" + uid_dispositivo + "',''," + data.getTime() + "," + data.getTime() + ")");
                    }

                    String resp_firmware = effettuaLetturaFirmware(nfcV);
                    Log.i("RISPOSTA_FIRMWARE", resp_firmware);

                    // The first accepted firmware answer sets the name and the type 10 message;
                    // later passes reuse the stored name.
                    if (fattoFirmare == false && !resp_firmware.equals("-1") && !resp_firmware.equals("-2") && !resp_firmware.equals("-3")) {
                        nome_dispositivo_byte = resp_firmware.substring(2, 36);
                        String nome_dispo = Util.hexToAscii(nome_dispositivo_byte);

                        ModelMessaggioRicevuto modelMessaggioRicevuto = new ModelMessaggioRicevuto();
                        modelMessaggioRicevuto.setIndice(1);
                        modelMessaggioRicevuto.setTipo(10);
                        modelMessaggioRicevuto.setMessaggio("00 00 00 " + resp_firmware.substring(42, 54).replaceAll("..(?!$)", "$0 ") + " 00 00");
                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto);

                        fattoFirmare = true;
                        Log.i("NOME_DISPOSITIVO", nome_dispo);
                        Log.i("MEX", elenco_messaggi_ricevuti.get(0).getMessaggio());
                        if (memo_virtuale == 0) {
                            db.updateDb("update ElencoMemo set NomeMemo=" + DatabaseUtils.sqlEscapeString(nome_dispo) + " where MemoAddress='" + uid_dispositivo + "'");
                        }

                    }
                    if (fattoFirmare) {
                        // The write is retried on each tap until confirmed; progress shows 90 even
                        // when the confirmation failed.
                        if (!fattoDataOra) {
                            String resp_dataora = effettuaScritturaDataEOra(nfcV, nome_dispositivo_byte);
                            if (!resp_dataora.equals("-1") && !resp_dataora.equals("-2") && !resp_dataora.equals("-3")) {
                                Log.i("RISPOSTA_DATA_ORA", resp_dataora);
                                fattoDataOra = true;
                            }
                            progressDialog_countdown.setProgress(90);
                        }
                    }
                }
            } catch (TagLostException ex) {
                // A lost tag cancels the task while fattoDataOra stays false, so the next tap
                // connects again and repeats the write.
                Log.i("TAGEX", "tagexpetion");
                TaskSincroScritturaDataOra.cancel(true);
            } catch (Exception e) {
                progressDialog_countdown.cancel();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On success the activity finishes with RESULT_OK and the memo as received, returning
            // to the activity that started it instead of restarting MainActivity.
            try {
                if (fattoDataOra) {
                    progressDialog_countdown.setProgress(100);
                    progressDialog_countdown.cancel();
                    Intent data_ret = new Intent();
                    data_ret.putExtra("MEMO",memo);
                    setResult(Activity.RESULT_OK,data_ret);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Read task for azione 0 and 1. After the device checks it runs the parameter, device, date
     * and time, alba, tramonto, channel, relay-hours, battery and program reads in that order,
     * each needing the flag of the one before. Replies collect in elenco_messaggi_ricevuti, and
     * only when all ten flags are set does onPostExecute store them under the memo's address and
     * restart MainActivity.
     */
    private class AsyncTaskLoad extends AsyncTask<String, Void, Void> {

        /**
         * Same dialog set-up as the write task, with the cancel button bound to TaskSincro, and it
         * prepares the alerts interruptSync shows.
         */
        protected void onPreExecute() {
            try {
                progressDialog_countdown.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (progressDialog_countdown == null) {
                progressDialog_countdown = new ProgressDialog(ComunicazioneMemoNFC.this);
                progressDialog_countdown.setTitle(getString(R.string.sincro_in_corso));
                progressDialog_countdown.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog_countdown.setMax(100);
                progressDialog_countdown.setMessage(getString(R.string.blocco_comunicazione_nfc));
                progressDialog_countdown.setCancelable(false);
            }
            progressDialog_countdown.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.annulla), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TaskSincro.cancel(true);
                    if (uid_dispositivo.isEmpty()) {


                    } else {


                    }
                    dialog.dismiss();
                }

            });

            progressDialog_countdown.show();
            setupErrorAlerts();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                nfcV.connect();
                if (nfcV.isConnected()) {
                    byte[] bb = {0x02, 0x2B};
                    byte[] resp = nfcV.transceive(bb);
                    uid_dispositivo = Util.BytesToHex(resp);
                    uid_dispositivo = uid_dispositivo.substring(3, 20);
                    Log.i("RISPOSTA_GETINFO", uid_dispositivo);
                    uid_dispositivo = ":" + uid_dispositivo + ":";
                    Cursor cc = db.queryDb("select * from ElencoMemo where MemoAddress='" + uid_dispositivo + "'");
                    cc.moveToFirst();


                    // Here only azione 0 adds a placeholder row for an unknown tag; azione 1 reads
                    // without adding one.
                    if (cc.getCount() <= 0 && azione == 0) {
                        Date data = new Date();
                        Log.i("QUERY_AGGIUNTA", "insert into ElencoMemo(MemoAddress,NomeMemo,DataInserimento,DataModifica) values('" + uid_dispositivo + "',''," + data.getTime() + "," + data.getTime() + ")");
                        db.updateDb("insert into ElencoMemo(MemoAddress,NomeMemo,DataInserimento,DataModifica) values('" + uid_dispositivo + "',''," + data.getTime() + "," + data.getTime() + ")");
                    }

                    String resp_firmware = effettuaLetturaFirmware(nfcV);

                    if (fattoFirmare == false && !resp_firmware.equals("-1") && !resp_firmware.equals("-2") && !resp_firmware.equals("-3")) {
                        nome_dispositivo_byte = resp_firmware.substring(2, 36);
                        String nome_dispo = Util.hexToAscii(nome_dispositivo_byte);
                        int indexOf = nome_dispo.indexOf("-");
                        String codice_dispositivo_reale = "";
                        if (indexOf != -1) {
                            codice_dispositivo_reale = nome_dispo.substring(0, indexOf);
                        }
                        String flavor_reale = "";
                        if (memo != null) {
                            flavor_reale = memo.getCodiceDispositivo();
                        }
                        boolean errore = true;
                        // Same three accepted prefixes as the write task, tested in another order,
                        // which gives the same result.
                        if (nome_dispo.toUpperCase().startsWith("GWD6783") || nome_dispo.toUpperCase().startsWith("GWD6786")|| nome_dispo.toUpperCase().startsWith("GWD6782")) {
                            errore = false;
                        }
                        if (memo != null) {
                            // A name mismatch on a real memo ends the pass without deleting the
                            // ElencoMemo row, unlike the prefix failure below.
                            if (memo_virtuale == 0) {
                                if (!memo.getNomeMemo().equals(nome_dispo)) {
                                    messaggioErroreMemoVirtuale=false;
                                    messaggioErroreMemoFlavor=false;
                                    interruptSync(false);
                                    return null;
                                }
                            } else if (memo_virtuale == 1) {
                                if (!codice_dispositivo_reale.equals(flavor_reale)) {
                                    messaggioErroreMemoVirtuale=true;
                                    messaggioErroreMemoFlavor=false;
                                    interruptSync(false);
                                    return null;
                                }
                            }
                        }
                        if (errore) {
                            messaggioErroreMemoVirtuale=false;
                            messaggioErroreMemoFlavor=true;

                            interruptSync(false);

                            // A device outside the accepted prefixes loses its ElencoMemo row,
                            // whether or not this pass added it; the delete runs after
                            // interruptSync has already shown the alert.
                            db.updateDb("delete from ElencoMemo where MemoAddress='"+uid_dispositivo+"'");
                            return null;
                        }
                        ModelMessaggioRicevuto modelMessaggioRicevuto = new ModelMessaggioRicevuto();
                        modelMessaggioRicevuto.setIndice(1);
                        modelMessaggioRicevuto.setTipo(10);
                        modelMessaggioRicevuto.setMessaggio("00 00 00 " + resp_firmware.substring(42, 54).replaceAll("..(?!$)", "$0 ") + " 00 00");
                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto);

                        fattoFirmare = true;
                        Log.i("NOME_DISPOSITIVO", nome_dispo);
                        Log.i("MEX", elenco_messaggi_ricevuti.get(0).getMessaggio());
                        // MainActivity.ultimoMemoAggiunto receives the name on every accepted
                        // first read, for azione 1 as well as 0.
                        MainActivity.ultimoMemoAggiunto = nome_dispo;
                        if (memo_virtuale == 0) {
                            db.updateDb("update ElencoMemo set NomeMemo=" + DatabaseUtils.sqlEscapeString(nome_dispo) + " where MemoAddress='" + uid_dispositivo + "'");
                        }
                    }
                    if (fattoFirmare) {

                        // Parameter read: the four slices keep 14, 14, 8 and 12 bytes (hex
                        // characters 42-70, 70-98, 98-114, 114-138) as types 20 to 23 with indices
                        // 2 to 5. An answer shorter than 138 characters throws into the generic
                        // catch.
                        if (!fattoParametri) {
                            String resp_Parametri = effettuaLetturaParametri(nfcV, nome_dispositivo_byte);

                            if (!resp_Parametri.equals("-1") && !resp_Parametri.equals("-2") && !resp_Parametri.equals("-3")) {
                                Log.i("RISPOSTA_PARAMETRI", resp_Parametri);

                                String param1 = resp_Parametri.substring(42, 70);
                                String param2 = resp_Parametri.substring(70, 98);
                                String param3 = resp_Parametri.substring(98, 114);
                                String param4 = resp_Parametri.substring(114, 138);
                                ModelMessaggioRicevuto modelMessaggioRicevuto = new ModelMessaggioRicevuto();
                                modelMessaggioRicevuto.setIndice(2);
                                modelMessaggioRicevuto.setTipo(20);
                                modelMessaggioRicevuto.setMessaggio("00 00 00 " + param1.replaceAll("..(?!$)", "$0 ") + " 00 00");
                                elenco_messaggi_ricevuti.add(modelMessaggioRicevuto);
                                ModelMessaggioRicevuto modelMessaggioRicevuto2 = new ModelMessaggioRicevuto();
                                modelMessaggioRicevuto2.setIndice(3);
                                modelMessaggioRicevuto2.setTipo(21);
                                modelMessaggioRicevuto2.setMessaggio("00 00 00 " + param2.replaceAll("..(?!$)", "$0 ") + " 00 00");
                                elenco_messaggi_ricevuti.add(modelMessaggioRicevuto2);
                                ModelMessaggioRicevuto modelMessaggioRicevuto3 = new ModelMessaggioRicevuto();
                                modelMessaggioRicevuto3.setIndice(4);
                                modelMessaggioRicevuto3.setTipo(22);
                                modelMessaggioRicevuto3.setMessaggio("00 00 00 " + param3.replaceAll("..(?!$)", "$0 ") + " 00 00");
                                elenco_messaggi_ricevuti.add(modelMessaggioRicevuto3);
                                ModelMessaggioRicevuto modelMessaggioRicevuto4 = new ModelMessaggioRicevuto();
                                modelMessaggioRicevuto4.setIndice(5);
                                modelMessaggioRicevuto4.setTipo(23);
                                modelMessaggioRicevuto4.setMessaggio("00 00 00 " + param4.replaceAll("..(?!$)", "$0 ") + " 00 00");
                                elenco_messaggi_ricevuti.add(modelMessaggioRicevuto4);

                                fattoParametri = true;
                            }
                            progressDialog_countdown.setProgress(10);
                        }


                        // Runs only after the parameters were read; two bytes from hex character
                        // 42 become type 30 with index 6.
                        if (!fattoDispositivo) {
                            if (fattoParametri) {
                                String resp_dispositivo = effettuaLetturaDispositivo(nfcV, nome_dispositivo_byte);

                                if (!resp_dispositivo.equals("-1") && !resp_dispositivo.equals("-2") && !resp_dispositivo.equals("-3")) {
                                    Log.i("RISPOSTA_DISPOSITIVO", resp_dispositivo);


                                    ModelMessaggioRicevuto modelMessaggioRicevuto = new ModelMessaggioRicevuto();
                                    modelMessaggioRicevuto.setIndice(6);
                                    modelMessaggioRicevuto.setTipo(30);
                                    modelMessaggioRicevuto.setMessaggio("00 00 00 " + resp_dispositivo.substring(42, 46).replaceAll("..(?!$)", "$0 ") + " 00 00");
                                    elenco_messaggi_ricevuti.add(modelMessaggioRicevuto);

                                    fattoDispositivo = true;
                                }
                                progressDialog_countdown.setProgress(20);
                            }
                        }

                        // Runs only after the device read; six bytes, hex characters 42 to 54,
                        // become type 40 with index 7.
                        if (!fattoDataOraCorrente) {
                            if (fattoDispositivo) {

                                String resp_dataora = effettuaLetturaDataeOra(nfcV, nome_dispositivo_byte);

                                if (!resp_dataora.equals("-1") && !resp_dataora.equals("-2") && !resp_dataora.equals("-3")) {
                                    Log.i("RISPOSTA_DATAORACORR", resp_dataora);


                                    ModelMessaggioRicevuto modelMessaggioRicevuto = new ModelMessaggioRicevuto();
                                    modelMessaggioRicevuto.setIndice(7);
                                    modelMessaggioRicevuto.setTipo(40);
                                    modelMessaggioRicevuto.setMessaggio("00 00 00 " + resp_dataora.substring(42, 54).replaceAll("..(?!$)", "$0 ") + " 00 00");
                                    elenco_messaggi_ricevuti.add(modelMessaggioRicevuto);

                                    fattoDataOraCorrente = true;
                                }
                                progressDialog_countdown.setProgress(25);
                            }
                        }

                        // Runs after the date and time read; two bytes from hex character 42
                        // become type 50 with index 8.
                        if (!fattoAlba) {
                            if (fattoDataOraCorrente) {
                                String resp_alba = effettuaLetturaOraAlba(nfcV, nome_dispositivo_byte);

                                if (!resp_alba.equals("-1") && !resp_alba.equals("-2") && !resp_alba.equals("-3")) {
                                    Log.i("RISPOSTA_ALBA", resp_alba);


                                    ModelMessaggioRicevuto modelMessaggioRicevuto = new ModelMessaggioRicevuto();
                                    modelMessaggioRicevuto.setIndice(8);
                                    modelMessaggioRicevuto.setTipo(50);
                                    modelMessaggioRicevuto.setMessaggio("00 00 00 " + resp_alba.substring(42, 46).replaceAll("..(?!$)", "$0 ") + " 00 00");
                                    elenco_messaggi_ricevuti.add(modelMessaggioRicevuto);

                                    fattoAlba = true;
                                }
                                progressDialog_countdown.setProgress(30);
                            }

                        }

                        // Runs after the alba read; two bytes become type 60 with index 9.
                        if (!fattoTramonto) {
                            if (fattoAlba) {
                                String resp_tramonto = effettuaLetturaOraTramonto(nfcV, nome_dispositivo_byte);

                                if (!resp_tramonto.equals("-1") && !resp_tramonto.equals("-2") && !resp_tramonto.equals("-3")) {
                                    Log.i("RISPOSTA_TRAMONTO", resp_tramonto);


                                    ModelMessaggioRicevuto modelMessaggioRicevuto = new ModelMessaggioRicevuto();
                                    modelMessaggioRicevuto.setIndice(9);
                                    modelMessaggioRicevuto.setTipo(60);
                                    modelMessaggioRicevuto.setMessaggio("00 00 00 " + resp_tramonto.substring(42, 46).replaceAll("..(?!$)", "$0 ") + " 00 00");
                                    elenco_messaggi_ricevuti.add(modelMessaggioRicevuto);

                                    fattoTramonto = true;
                                }
                                progressDialog_countdown.setProgress(40);
                            }

                        }

                        // Runs after the tramonto read; four bytes, hex characters 42 to 50,
                        // become type 70 with index 10.
                        if (!fattoConfigurazioneStatoCanale) {
                            if (fattoTramonto) {
                                String resp_configurazione_canale = effettuaLetturaConfigurazioneStatoCanale(nfcV, nome_dispositivo_byte);

                                if (!resp_configurazione_canale.equals("-1") && !resp_configurazione_canale.equals("-2") && !resp_configurazione_canale.equals("-3")) {
                                    Log.i("RISPOSTA_CONFCANALE", resp_configurazione_canale);


                                    ModelMessaggioRicevuto modelMessaggioRicevuto = new ModelMessaggioRicevuto();
                                    modelMessaggioRicevuto.setIndice(10);
                                    modelMessaggioRicevuto.setTipo(70);
                                    modelMessaggioRicevuto.setMessaggio("00 00 00 " + resp_configurazione_canale.substring(42, 50).replaceAll("..(?!$)", "$0 ") + " 00 00");
                                    elenco_messaggi_ricevuti.add(modelMessaggioRicevuto);

                                    fattoConfigurazioneStatoCanale = true;
                                }
                                progressDialog_countdown.setProgress(50);
                            }

                        }

                        // Runs after the channel read; eight bytes, hex characters 42 to 58,
                        // become type 80 with index 11.
                        if (!fattoLetturaOreFunzionamentoRele) {
                            if (fattoConfigurazioneStatoCanale) {
                                String resp_ore_funzionamento = effettuaLetturaOreFunzionamentoRele(nfcV, nome_dispositivo_byte);

                                if (!resp_ore_funzionamento.equals("-1") && !resp_ore_funzionamento.equals("-2") && !resp_ore_funzionamento.equals("-3")) {
                                    Log.i("RISPOSTA_ORE_RELE", resp_ore_funzionamento);


                                    ModelMessaggioRicevuto modelMessaggioRicevuto = new ModelMessaggioRicevuto();
                                    modelMessaggioRicevuto.setIndice(11);
                                    modelMessaggioRicevuto.setTipo(80);
                                    modelMessaggioRicevuto.setMessaggio("00 00 00 " + resp_ore_funzionamento.substring(42, 58).replaceAll("..(?!$)", "$0 ") + " 00 00");
                                    elenco_messaggi_ricevuti.add(modelMessaggioRicevuto);

                                    fattoLetturaOreFunzionamentoRele = true;
                                }
                                progressDialog_countdown.setProgress(60);
                            }

                        }

                        // Runs after the relay-hours read; two bytes become type 90 with index 12,
                        // and its flag gates the program blocks.
                        if (!fattoStatoBatteria) {
                            if (fattoLetturaOreFunzionamentoRele) {
                                String resp_statobatt = effettuaLetturaStatoBatteria(nfcV, nome_dispositivo_byte);

                                if (!resp_statobatt.equals("-1") && !resp_statobatt.equals("-2") && !resp_statobatt.equals("-3")) {
                                    Log.i("RISPOSTA_STATO_BATTERIA", resp_statobatt);

                                    ModelMessaggioRicevuto modelMessaggioRicevuto = new ModelMessaggioRicevuto();
                                    modelMessaggioRicevuto.setIndice(12);
                                    modelMessaggioRicevuto.setTipo(90);
                                    modelMessaggioRicevuto.setMessaggio("00 00 00 " + resp_statobatt.substring(42, 46).replaceAll("..(?!$)", "$0 ") + " 00 00");
                                    elenco_messaggi_ricevuti.add(modelMessaggioRicevuto);

                                    fattoStatoBatteria = true;
                                }
                                progressDialog_countdown.setProgress(70);
                            }

                        }

                        if (!fattoProgrammi) {
                            if (fattoStatoBatteria) {
                                // fattoProgrammi stays false unless every block succeeds in this
                                // pass, so the next tap reads all six blocks again.
                                boolean bloccoMancante = false;
                                // Each block's answer holds 20 programs of 10 bytes, 20 hex
                                // characters each, from character 42 to 442, so it must be at
                                // least 442 characters long.
                                for (int i = 0; i < 6; i++) {
                                    String resp_programmi_generali = effettuaLetturaProgrammi(nfcV, nome_dispositivo_byte, i);

                                    if (!resp_programmi_generali.equals("-1") && !resp_programmi_generali.equals("-2") && !resp_programmi_generali.equals("-3")) {
                                        Log.i("RISPOSTA_PROGRAMMI", resp_programmi_generali);
                                        String programma1 = resp_programmi_generali.substring(42, 62);
                                        String programma2 = resp_programmi_generali.substring(62, 82);
                                        String programma3 = resp_programmi_generali.substring(82, 102);
                                        String programma4 = resp_programmi_generali.substring(102, 122);
                                        String programma5 = resp_programmi_generali.substring(122, 142);
                                        String programma6 = resp_programmi_generali.substring(142, 162);
                                        String programma7 = resp_programmi_generali.substring(162, 182);
                                        String programma8 = resp_programmi_generali.substring(182, 202);
                                        String programma9 = resp_programmi_generali.substring(202, 222);
                                        String programma10 = resp_programmi_generali.substring(222, 242);
                                        String programma11 = resp_programmi_generali.substring(242, 262);
                                        String programma12 = resp_programmi_generali.substring(262, 282);
                                        String programma13 = resp_programmi_generali.substring(282, 302);
                                        String programma14 = resp_programmi_generali.substring(302, 322);
                                        String programma15 = resp_programmi_generali.substring(322, 342);
                                        String programma16 = resp_programmi_generali.substring(342, 362);
                                        String programma17 = resp_programmi_generali.substring(362, 382);
                                        String programma18 = resp_programmi_generali.substring(382, 402);
                                        String programma19 = resp_programmi_generali.substring(402, 422);
                                        String programma20 = resp_programmi_generali.substring(422, 442);

                                        // Each program gets the '01 03 0A … 02 86' frame, the
                                        // frame of the fixed empty-program text onCreate compares
                                        // against.
                                        programma1 = "01 03 0A " + programma1.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma2 = "01 03 0A " + programma2.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma3 = "01 03 0A " + programma3.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma4 = "01 03 0A " + programma4.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma5 = "01 03 0A " + programma5.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma6 = "01 03 0A " + programma6.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma7 = "01 03 0A " + programma7.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma8 = "01 03 0A " + programma8.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma9 = "01 03 0A " + programma9.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma10 = "01 03 0A " + programma10.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma11 = "01 03 0A " + programma11.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma12 = "01 03 0A " + programma12.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma13 = "01 03 0A " + programma13.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma14 = "01 03 0A " + programma14.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma15 = "01 03 0A " + programma15.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma16 = "01 03 0A " + programma16.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma17 = "01 03 0A " + programma17.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma18 = "01 03 0A " + programma18.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma19 = "01 03 0A " + programma19.replaceAll("..(?!$)", "$0 ") + " 02 86";
                                        programma20 = "01 03 0A " + programma20.replaceAll("..(?!$)", "$0 ") + " 02 86";

                                        Log.i("PROGRAMMA1", programma1);

                                        // Types run from 100 + 20i to 119 + 20i, with index equal
                                        // to type: block 0 gives 100 to 119 and block 5 gives 200
                                        // to 219, the range onCreate loads with TipoMessaggio >=
                                        // 100.
                                        int tipo_msg = 100 + (i * 20);

                                        ModelMessaggioRicevuto modelMessaggioRicevuto = new ModelMessaggioRicevuto();
                                        modelMessaggioRicevuto.setIndice(tipo_msg);
                                        modelMessaggioRicevuto.setTipo(tipo_msg);
                                        modelMessaggioRicevuto.setMessaggio(programma1);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto1 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto1.setIndice(tipo_msg);
                                        modelMessaggioRicevuto1.setTipo(tipo_msg);
                                        modelMessaggioRicevuto1.setMessaggio(programma2);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto1);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto2 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto2.setIndice(tipo_msg);
                                        modelMessaggioRicevuto2.setTipo(tipo_msg);
                                        modelMessaggioRicevuto2.setMessaggio(programma3);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto2);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto3 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto3.setIndice(tipo_msg);
                                        modelMessaggioRicevuto3.setTipo(tipo_msg);
                                        modelMessaggioRicevuto3.setMessaggio(programma4);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto3);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto4 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto4.setIndice(tipo_msg);
                                        modelMessaggioRicevuto4.setTipo(tipo_msg);
                                        modelMessaggioRicevuto4.setMessaggio(programma5);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto4);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto5 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto5.setIndice(tipo_msg);
                                        modelMessaggioRicevuto5.setTipo(tipo_msg);
                                        modelMessaggioRicevuto5.setMessaggio(programma6);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto5);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto6 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto6.setIndice(tipo_msg);
                                        modelMessaggioRicevuto6.setTipo(tipo_msg);
                                        modelMessaggioRicevuto6.setMessaggio(programma7);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto6);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto7 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto7.setIndice(tipo_msg);
                                        modelMessaggioRicevuto7.setTipo(tipo_msg);
                                        modelMessaggioRicevuto7.setMessaggio(programma8);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto7);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto8 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto8.setIndice(tipo_msg);
                                        modelMessaggioRicevuto8.setTipo(tipo_msg);
                                        modelMessaggioRicevuto8.setMessaggio(programma9);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto8);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto9 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto9.setIndice(tipo_msg);
                                        modelMessaggioRicevuto9.setTipo(tipo_msg);
                                        modelMessaggioRicevuto9.setMessaggio(programma10);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto9);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto10 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto10.setIndice(tipo_msg);
                                        modelMessaggioRicevuto10.setTipo(tipo_msg);
                                        modelMessaggioRicevuto10.setMessaggio(programma11);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto10);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto11 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto11.setIndice(tipo_msg);
                                        modelMessaggioRicevuto11.setTipo(tipo_msg);
                                        modelMessaggioRicevuto11.setMessaggio(programma12);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto11);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto12 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto12.setIndice(tipo_msg);
                                        modelMessaggioRicevuto12.setTipo(tipo_msg);
                                        modelMessaggioRicevuto12.setMessaggio(programma13);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto12);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto13 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto13.setIndice(tipo_msg);
                                        modelMessaggioRicevuto13.setTipo(tipo_msg);
                                        modelMessaggioRicevuto13.setMessaggio(programma14);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto13);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto14 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto14.setIndice(tipo_msg);
                                        modelMessaggioRicevuto14.setTipo(tipo_msg);
                                        modelMessaggioRicevuto14.setMessaggio(programma15);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto14);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto15 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto15.setIndice(tipo_msg);
                                        modelMessaggioRicevuto15.setTipo(tipo_msg);
                                        modelMessaggioRicevuto15.setMessaggio(programma16);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto15);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto16 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto16.setIndice(tipo_msg);
                                        modelMessaggioRicevuto16.setTipo(tipo_msg);
                                        modelMessaggioRicevuto16.setMessaggio(programma17);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto16);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto17 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto17.setIndice(tipo_msg);
                                        modelMessaggioRicevuto17.setTipo(tipo_msg);
                                        modelMessaggioRicevuto17.setMessaggio(programma18);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto17);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto18 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto18.setIndice(tipo_msg);
                                        modelMessaggioRicevuto18.setTipo(tipo_msg);
                                        modelMessaggioRicevuto18.setMessaggio(programma19);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto18);
                                        ModelMessaggioRicevuto modelMessaggioRicevuto19 = new ModelMessaggioRicevuto();
                                        tipo_msg++;
                                        modelMessaggioRicevuto19.setIndice(tipo_msg);
                                        modelMessaggioRicevuto19.setTipo(tipo_msg);
                                        modelMessaggioRicevuto19.setMessaggio(programma20);

                                        elenco_messaggi_ricevuti.add(modelMessaggioRicevuto19);
                                        fattoProgrammi=true;
                                    } else {
                                        bloccoMancante = true;
                                    }
                                    // Progress climbs 70 to 95 by fives whether or not the block
                                    // succeeded.
                                    progressDialog_countdown.setProgress(70+(i*5));
                                }
                                if (bloccoMancante) {
                                    fattoProgrammi = false;
                                }
                            }
                        }

                    }
                }
            } catch (TagLostException ex) {
                // A lost tag cancels the task. Messages gathered so far stay in
                // elenco_messaggi_ricevuti and are saved once a later pass completes the chain.
                TaskSincro.cancel(true);
                // A new memo with no data yet loses the row inserted above, as the family check
                // does, and the next tap reads its name again.
                if (azione == 0) {
                    db.eliminaMemoSenzaDati(uid_dispositivo);
                    fattoFirmare = false;
                }
            } catch (Exception e) {
                // Other errors, such as a short answer, close the dialog; onPostExecute then runs
                // and saves only if every flag is already set.
                progressDialog_countdown.cancel();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (fattoFirmare && fattoParametri && fattoDispositivo && fattoDataOraCorrente && fattoAlba && fattoTramonto && fattoLetturaOreFunzionamentoRele && fattoConfigurazioneStatoCanale && fattoStatoBatteria && fattoProgrammi) {
                    String dati_indirizzi = uid_dispositivo;
                    try {
                        // A non-empty virtual address on memo replaces the tag key; a null memo
                        // throws here, is ignored and keeps uid_dispositivo.
                        if (!memo.getAddressVirtuale().isEmpty()) {
                            dati_indirizzi = memo.getAddressVirtuale();

                        }
                    } catch (Exception e) {

                    }
                    // A memo whose type text contains "virtuale" stores under its own address,
                    // overriding the choice above.
                    if(memo!=null) {
                        if (memo.getTipo().toString().contains("virtuale")) {
                            dati_indirizzi = memo.getAddressMemo();
                        }
                    }
                    // One insert or update per message, matched on TipoMessaggio and address. A
                    // type listed twice, such as program blocks re-read on a later tap or a
                    // firmware message re-read after interruptSync, ends with the later text,
                    // since the first entry inserts and the second updates.
                    for (int i = 0; i < elenco_messaggi_ricevuti.size(); i++) {
                        Cursor c = db.queryDb("select * from MessaggiMemo where TipoMessaggio=" + elenco_messaggi_ricevuti.get(i).getTipo() + " and MemoAddress=" + DatabaseUtils.sqlEscapeString(dati_indirizzi));
                        c.moveToFirst();
                        String query = "";
                        if (c.getCount() == 0) {


                            query = "insert into MessaggiMemo(TipoMessaggio,Messaggio,MemoAddress) values(" + elenco_messaggi_ricevuti.get(i).getTipo() + "," + DatabaseUtils.sqlEscapeString(elenco_messaggi_ricevuti.get(i).getMessaggio()) + "," + DatabaseUtils.sqlEscapeString(dati_indirizzi) + ")";

                        } else {

                            query = "update MessaggiMemo set Messaggio=" + DatabaseUtils.sqlEscapeString(elenco_messaggi_ricevuti.get(i).getMessaggio()) + " where MemoAddress=" + DatabaseUtils.sqlEscapeString(dati_indirizzi) + " and TipoMessaggio=" + elenco_messaggi_ricevuti.get(i).getTipo();

                        }

                        Log.i("QUERY_LETTURA", query);
                        db.updateDb(query);

                    }
                    // Every row of the address is then reset, including rows no message touched:
                    // DatiSalvati null, Stato 0, Sincronizzato 1, CreatoDaApp 0, so DatiSalvati no
                    // longer replaces Messaggio when onCreate loads programs.
                    db.updateDb("update MessaggiMemo set DatiSalvati=null,Stato=0,Sincronizzato=1,CreatoDaApp=0 where MemoAddress="+DatabaseUtils.sqlEscapeString(dati_indirizzi));
                    progressDialog_countdown.setProgress(100);
                    progressDialog_countdown.cancel();
                    // Same restart as after a write: a new task for MainActivity carrying
                    // PROGRAMMI, which also clears this activity.
                    Intent in = new Intent(ComunicazioneMemoNFC.this, MainActivity.class);
                    in.putExtra("PROGRAMMI",programmi);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
