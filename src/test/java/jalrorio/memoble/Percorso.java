package jalrorio.memoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.codetroopers.betterpickers.numberpicker.NumberPickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialPickerLayout;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.Util;
import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemoBle;
import memo.standin.SimulatedMemoNfc;

/**
 * Walks the app's own screens the way the system would: starts the activity another one asked
 * for, and hands results back to the caller. Also what the job tests share: adding a memo,
 * opening its screens, dialogs and pickers, and reading what the app stored.
 */
public final class Percorso {

    /**
     * Only static helpers; never instantiated.
     */
    private Percorso() {
    }

    /** Starts SplashScreen, lets its one second pass and opens the screen it starts. */
    public static MainActivity avviaApp() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Idling for a full second runs the splash's delayed start. With less, nothing has been
        // started yet and prossima fails its assertNotNull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return prossima(splash, MainActivity.class);
    }

    /** Opens the activity that {@code da} started last, checking that it is of the given class. */
    public static <T extends Activity> T prossima(Activity da, Class<T> attesa) {
        ShadowActivity shadow = shadowOf(da);
        Intent intent = shadow.getNextStartedActivity();
        while (shadow.getNextStartedActivityForResult() != null) ;
        // getNextStartedActivity took the newest start. The for-result queue is drained and the
        // rest cleared, so the next call sees only what this activity starts after now and never a
        // stale intent.
        shadow.clearNextStartedActivities();
        assertNotNull("no activity started by " + da.getClass().getSimpleName(), intent);
        assertEquals(attesa.getName(), intent.getComponent().getClassName());
        // The screen gets a parcelled copy of the intent. A Serializable memo in its extras is a
        // separate object, so changes the screen makes to it do not show up in the caller's memo.
        T activity = Robolectric.buildActivity(attesa, copia(intent)).setup().get();
        attendi();
        return activity;
    }

    /** Taps the view of {@code da} and opens the activity it starts, of the given class. */
    public static <T extends Activity> T tocca(Activity da, int vista, Class<T> attesa) {
        da.findViewById(vista).performClick();
        return prossima(da, attesa);
    }

    /** The intent as the system hands it on: its extras are copied, not shared with the caller. */
    private static Intent copia(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // The write leaves the position at the end of the parcel. It has to be rewound to 0
            // before reading, or createFromParcel reads nothing.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // Recycled in finally, so a failing read does not leak the parcel from the pool.
            parcel.recycle();
        }
    }

    /** Starts a screen nothing in the app starts, with the memo as the system hands it over: a copy of the extra. */
    public static <T extends Activity> T avviaConMemo(Class<T> schermata, Serializable memo) {
        return Robolectric.buildActivity(schermata, copia(new Intent(contesto(), schermata).putExtra("MEMO", memo))).setup().get();
    }

    /** Taps the first memo of MainActivity's list; the memo it hands DettaglioMemo. */
    public static Serializable memoDellaPrimaRiga(MainActivity main) {
        ((ListView) main.findViewById(R.id.lvElencoMemo)).performItemClick(null, 0, 0);
        // The intent is only peeked, so a later prossima on main can still open DettaglioMemo from
        // it.
        return shadowOf(main).peekNextStartedActivity().getSerializableExtra("MEMO");
    }

    /** Delivers what {@code figlia} set as its result to {@code chiamante}, as finishing it would. */
    public static void restituisci(Activity figlia, Activity chiamante, Intent richiesta) {
        ShadowActivity shadow = shadowOf(figlia);
        Intent risultato = shadow.getResultIntent();
        // The result data is copied as the system would hand it over. When the child set no data,
        // null is passed.
        shadowOf(chiamante).receiveResult(richiesta, shadow.getResultCode(), risultato == null ? null : copia(risultato));
        attendi();
    }

    /** Runs what is due on the main looper now. */
    public static void attendi() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the screen has started its next one (a read or a sync ends by opening MainActivity). */
    public static <T extends Activity> T attendiFine(T schermata) {
        // The started intent is peeked, not taken, so prossima can still open it. The wait fails
        // after 60 seconds.
        assertTrue(MemoStandIns.waitUntil(() -> shadowOf(schermata).peekNextStartedActivity() != null, 60_000));
        return schermata;
    }

    /** Every visible text of a view tree, in order. */
    public static List<String> testi(View vista) {
        List<String> testi = new ArrayList<>();
        raccogli(vista, testi);
        return testi;
    }

    private static void raccogli(View vista, List<String> testi) {
        // A view that is not VISIBLE is skipped together with everything under it.
        if (vista.getVisibility() != View.VISIBLE) return;
        if (vista instanceof TextView) {
            CharSequence t = ((TextView) vista).getText();
            // Empty texts are left out, so a blank label adds no entry.
            if (t != null && t.length() > 0) testi.add(t.toString());
        }
        if (vista instanceof ViewGroup) {
            ViewGroup gruppo = (ViewGroup) vista;
            for (int i = 0; i < gruppo.getChildCount(); i++) raccogli(gruppo.getChildAt(i), testi);
        }
    }

    /** The text of the screen's view. */
    public static String testoDi(Activity schermata, int id) {
        return ((TextView) schermata.findViewById(id)).getText().toString();
    }

    /** The device name shown on the row of MainActivity's list. */
    public static String nomeRiga(ListView lista, int posizione) {
        // Passing a null convertView builds a fresh row, never a recycled one.
        View riga = lista.getAdapter().getView(posizione, null, lista);
        return ((TextView) riga.findViewById(R.id.tvNomeDispositivo)).getText().toString();
    }

    /** The position of the first item of the list that matches, or -1. */
    public static int posizione(ListView lista, Predicate<Object> voce) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (voce.test(lista.getAdapter().getItem(i))) return i;
        }
        // Returns -1 when no item matches or the list is empty.
        return -1;
    }

    public static Context contesto() {
        return RuntimeEnvironment.getApplication();
    }

    /** A string resource of the app. */
    public static String stringa(int id) {
        return contesto().getString(id);
    }

    // ---------------------------------------------------------------------------------------
    // Adding a memo from MainActivity
    // ---------------------------------------------------------------------------------------

    /** MainActivity's add control → SceltaTecnologia → the technology icon → "real memo" in the dialog. */
    public static SceltaTecnologia sceltaMemoReale(MainActivity main, int tecnologia) {
        main.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        SceltaTecnologia scelta = prossima(main, SceltaTecnologia.class);
        scelta.findViewById(tecnologia).performClick();
        // In this dialog, the positive button picks a real memo.
        premi(DialogInterface.BUTTON_POSITIVE);
        return scelta;
    }

    /** SceltaTecnologia → BLE → ElencoMemoBluetooth, the list of the memos in range. */
    public static ElencoMemoBluetooth elencoMemoBle(MainActivity main) {
        return prossima(sceltaMemoReale(main, R.id.ivbluetooth), ElencoMemoBluetooth.class);
    }

    /** Adds the BLE memo through SceltaTecnologia → ElencoMemoBluetooth (the app pairs it if needed) → its first read. */
    public static MainActivity aggiungiMemoBle(MainActivity main, SimulatedMemoBle ble) {
        return scegliMemoBle(elencoMemoBle(main), ble);
    }

    /** The same for a memo already bonded with the phone. */
    public static MainActivity aggiungiMemoBleAssociato(MainActivity main, SimulatedMemoBle ble) {
        // Bonding comes first, so the app finds the memo already paired and skips pairing.
        ble.bond();
        return aggiungiMemoBle(main, ble);
    }

    /** Adds MemoStandIns.ble(), checked to be the only memo ElencoMemoBluetooth lists. */
    public static MainActivity aggiungiUnicoMemoBle(MainActivity main) {
        ElencoMemoBluetooth elenco = elencoMemoBle(main);
        // The scan must list exactly one device, or this fails before any row is tapped.
        assertEquals(1, ((ListView) elenco.findViewById(R.id.lvElencoDispositiviTrovati)).getAdapter().getCount());
        return scegliMemoBle(elenco, MemoStandIns.ble());
    }

    /** The memo's row of ElencoMemoBluetooth → DeviceControlActivityNewSincro → the list its read opens at its end. */
    private static MainActivity scegliMemoBle(ElencoMemoBluetooth elenco, SimulatedMemoBle ble) {
        ListView trovati = elenco.findViewById(R.id.lvElencoDispositiviTrovati);
        // The row is matched by address, not by position, because devices are listed as the scan
        // finds them.
        Predicate<Object> questo = d -> ((BluetoothDevice) d).getAddress().equals(ble.address());
        assertTrue(MemoStandIns.waitUntil(() -> posizione(trovati, questo) >= 0, 20_000));
        // The position is looked up again after the wait, because the list can change while
        // scanning.
        int riga = posizione(trovati, questo);
        trovati.performItemClick(null, riga, riga);
        attendi();
        // The order matters. First open DeviceControlActivityNewSincro from the list, then wait
        // until its read starts MainActivity, then open that MainActivity.
        return prossima(attendiFine(prossima(elenco, DeviceControlActivityNewSincro.class)), MainActivity.class);
    }

    /** Adds the NFC memo through SceltaTecnologia → ComunicazioneMemoNFC and a tap of its tag. */
    public static MainActivity aggiungiMemoNfc(MainActivity main, SimulatedMemoNfc nfc) {
        ComunicazioneMemoNFC lettura = prossima(sceltaMemoReale(main, R.id.ivnfc), ComunicazioneMemoNFC.class);
        nfc.tap();
        return prossima(attendiFine(lettura), MainActivity.class);
    }

    /**
     * Adds a virtual memo through SceltaTecnologia's dialogs: the technology icon, "memo
     * virtuale", then the button (BLE: BUTTON_POSITIVE BT1, BUTTON_NEGATIVE BT2) or the list
     * row (NFC: 0 DW, 1 DW2, 2 AST2) of the type. Returns the list, which shows it.
     */
    public static MainActivity aggiungiMemoVirtuale(MainActivity main, int tecnologia, int tipo) {
        main.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        // The request is peeked before prossima pops it. restituisci needs this exact intent so
        // main can match the result to its request.
        Intent richiesta = shadowOf(main).peekNextStartedActivity();
        SceltaTecnologia scelta = prossima(main, SceltaTecnologia.class);
        scelta.findViewById(tecnologia).performClick();
        // The negative button picks a virtual memo. A second dialog then asks for the type.
        premi(DialogInterface.BUTTON_NEGATIVE);
        if (tecnologia == R.id.ivbluetooth) {
            premi(tipo);
        } else {
            // NFC types are rows of a list dialog, not buttons.
            shadowOf(ultimoAvviso()).clickOnItem(tipo);
            attendi();
        }
        restituisci(scelta, main, richiesta);
        return main;
    }

    // ---------------------------------------------------------------------------------------
    // A memo's screens
    // ---------------------------------------------------------------------------------------

    /** The memo at the position of MainActivity's list → its DettaglioMemo. */
    public static DettaglioMemo apriDettaglio(MainActivity main, int posizione) {
        ((ListView) main.findViewById(R.id.lvElencoMemo)).performItemClick(null, posizione, posizione);
        return prossima(main, DettaglioMemo.class);
    }

    /** The memo with the address in MainActivity's list → its DettaglioMemo. */
    public static DettaglioMemo apriDettaglio(MainActivity main, String indirizzo) {
        ListView lista = main.findViewById(R.id.lvElencoMemo);
        return apriDettaglio(main, posizione(lista, m -> ((ModelMemo) m).getAddressMemo().equals(indirizzo)));
    }

    /** The first memo of the list → DettaglioMemo → the row → the screen it opens. */
    public static <T extends Activity> T apriDalDettaglio(MainActivity main, int riga, Class<T> schermata) {
        return tocca(apriDettaglio(main, 0), riga, schermata);
    }

    /** The first memo of the list → DettaglioMemo → llProgrammi. */
    public static ElencoProgrammi elencoProgrammi(MainActivity main) {
        return apriDalDettaglio(main, R.id.llProgrammi, ElencoProgrammi.class);
    }

    /** The row at the position of the program list → DettaglioProgramma. */
    public static DettaglioProgramma dettaglioProgramma(ElencoProgrammi elenco, int posizione) {
        ((ListView) elenco.findViewById(R.id.lvElencoProgrammi)).performItemClick(null, posizione, posizione);
        return prossima(elenco, DettaglioProgramma.class);
    }

    /** Salva in the screen's app bar. */
    public static void salvaInAppBar(Activity schermata) {
        schermata.findViewById(R.id.appBar_layout).findViewById(R.id.tvOpzioni).performClick();
        attendi();
    }

    /** Salva on a program editor; the program list it returns to. */
    public static ElencoProgrammi salvaProgramma(Activity editor) {
        editor.findViewById(R.id.tvSalva).performClick();
        attendi();
        return prossima(editor, ElencoProgrammi.class);
    }

    // ---------------------------------------------------------------------------------------
    // Dialogs and pickers
    // ---------------------------------------------------------------------------------------

    /** The alert dialog shown last. */
    public static AlertDialog ultimoAvviso() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The message of the alert dialog shown last. */
    public static String messaggioUltimoAvviso() {
        return shadowOf(ultimoAvviso()).getMessage().toString();
    }

    /** Presses the button of the alert dialog shown last and runs what it posts. */
    public static void premi(int pulsante) {
        // attendi runs what the click posted, such as the next dialog or screen.
        ultimoAvviso().getButton(pulsante).performClick();
        attendi();
    }

    private static void avvisoAperto() {
        Dialog ultimo = ShadowAlertDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so isShowing is what proves a warning is still
        // open.
        assertTrue("no warning on screen", ultimo instanceof AlertDialog && ultimo.isShowing());
    }

    /** The message of the alert dialog on screen, closing it with its button. */
    public static String avviso() {
        avvisoAperto();
        String messaggio = messaggioUltimoAvviso();
        premi(DialogInterface.BUTTON_POSITIVE);
        return messaggio;
    }

    /** Presses Ok on the confirmation dialog on screen. */
    public static void conferma() {
        avvisoAperto();
        premi(DialogInterface.BUTTON_POSITIVE);
    }

    /** Idles until the warning dialog with the message is showing. */
    public static void attendiAvviso(int messaggio) {
        String atteso = stringa(messaggio);
        assertTrue(MemoStandIns.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // String.valueOf turns a missing message into "null", which never equals the expected
            // text. The wait fails after 30 seconds.
            return d instanceof AlertDialog && d.isShowing() && atteso.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }, 30_000));
    }

    /** Opens the option dialog of a row (schermata_selezione), taps the given positions and confirms. */
    public static void opzioni(Activity schermata, int riga, int... posizioni) {
        ListView lista = apriOpzioni(schermata, riga);
        for (int p : posizioni) lista.performItemClick(null, p, p);
        confermaOpzioni();
    }

    /** Opens the option dialog of a row, taps the option with the text and confirms. */
    public static void opzione(Activity schermata, int riga, String descrizione) {
        ListView lista = apriOpzioni(schermata, riga);
        int trovata = -1;
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // There is no break, so when several rows show the text, the last one wins.
            if (testi(lista.getAdapter().getView(i, null, lista)).contains(descrizione)) trovata = i;
        }
        assertTrue(descrizione, trovata >= 0);
        lista.performItemClick(null, trovata, trovata);
        confermaOpzioni();
    }

    private static ListView apriOpzioni(Activity schermata, int riga) {
        schermata.findViewById(riga).performClick();
        attendi();
        // The option list is inside the dialog opened last.
        return ShadowDialog.getLatestDialog().findViewById(R.id.lvScelta);
    }

    private static void confermaOpzioni() {
        // Confirm is inside the same dialog as the option list.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConferma).performClick();
        attendi();
    }

    /** Taps the field, sets the radial picker it opens to the time and presses its done button. */
    public static void scegliOra(AppCompatActivity schermata, int campo, int ore, int minuti) {
        View radice = apriPicker(schermata, campo, RadialTimePickerDialogFragment.class);
        ((RadialPickerLayout) radice.findViewById(R.id.time_picker)).setTime(ore, minuti);
        radice.findViewById(R.id.done_button).performClick();
        attendi();
    }

    /** Taps the field, types the number on the number picker's keys and presses its done button. */
    public static void scegliNumero(AppCompatActivity schermata, int campo, int numero) {
        View radice = apriPicker(schermata, campo, NumberPickerDialogFragment.class);
        View tastiera = radice.findViewById(R.id.number_picker);
        // Each digit is typed on its own key; for example, 120 presses "1", "2", "0". numero must
        // not be negative, because "-" has no key, tasto returns null and the click throws.
        for (char cifra : String.valueOf(numero).toCharArray()) tasto(tastiera, String.valueOf(cifra)).performClick();
        radice.findViewById(R.id.done_button).performClick();
        attendi();
    }

    /** Taps the field; the view of the last picker of the type it opened. */
    private static View apriPicker(AppCompatActivity schermata, int campo, Class<? extends DialogFragment> tipo) {
        schermata.findViewById(campo).performClick();
        attendi();
        DialogFragment trovato = null;
        for (Fragment f : schermata.getSupportFragmentManager().getFragments()) {
            // The last fragment of the type is kept. Earlier pickers of the same type may still be
            // in the fragment manager.
            if (tipo.isInstance(f)) trovato = (DialogFragment) f;
        }
        assertNotNull(trovato);
        // The picker's views live in its dialog's window, so they are searched from the decor
        // view.
        return trovato.getDialog().getWindow().getDecorView();
    }

    private static View tasto(View vista, String cifra) {
        // contentEquals compares against the button's CharSequence without converting it.
        if (vista instanceof Button && cifra.contentEquals(((Button) vista).getText())) return vista;
        if (vista instanceof ViewGroup) {
            ViewGroup gruppo = (ViewGroup) vista;
            for (int i = 0; i < gruppo.getChildCount(); i++) {
                View trovato = tasto(gruppo.getChildAt(i), cifra);
                if (trovato != null) return trovato;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // What the app stored
    // ---------------------------------------------------------------------------------------

    public static SQLiteDatabase db() {
        // Uses the same helper instance as the app, so reads see what the app wrote.
        return DataBaseHelper.getInstance(contesto()).getWritableDatabase();
    }

    /** Columns of the memo's MessaggiMemo row of the type, as text; the row must exist. */
    public static List<String> riga(String indirizzo, int tipo, String... colonne) {
        // Column names go into the SQL text, so they must be real MessaggiMemo columns. Address
        // and type are bound as arguments.
        try (Cursor c = db().rawQuery("select " + String.join(",", colonne) + " from MessaggiMemo where MemoAddress=? and TipoMessaggio=?",
                new String[]{indirizzo, String.valueOf(tipo)})) {
            // Fails when the memo has no row of that type.
            assertTrue(c.moveToFirst());
            List<String> valori = new ArrayList<>();
            for (int i = 0; i < colonne.length; i++) valori.add(c.getString(i));
            return valori;
        }
    }

    public static String messaggio(String indirizzo, int tipo) {
        return riga(indirizzo, tipo, "Messaggio").get(0);
    }

    public static String datiSalvati(String indirizzo, int tipo) {
        return riga(indirizzo, tipo, "DatiSalvati").get(0);
    }

    /** Every MessaggiMemo row of the memo: TipoMessaggio → Messaggio. */
    public static Map<Integer, String> righe(String indirizzo) {
        Map<Integer, String> righe = new HashMap<>();
        try (Cursor c = db().rawQuery("select TipoMessaggio, Messaggio from MessaggiMemo where MemoAddress=?", new String[]{indirizzo})) {
            while (c.moveToNext()) righe.put(c.getInt(0), c.getString(1));
        }
        return righe;
    }

    /** Rows of the memo still to be written (Sincronizzato=0). */
    public static int inAttesa(String indirizzo) {
        try (Cursor c = db().rawQuery("select count(*) from MessaggiMemo where MemoAddress=? and Sincronizzato=0", new String[]{indirizzo})) {
            // count(*) always returns exactly one row, 0 when nothing is pending.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** A column of the memo's ElencoMemo row, or null when the memo is not stored. */
    public static String datoMemo(String colonna, String indirizzo) {
        // The column name goes into the SQL text; the address is bound as an argument.
        try (Cursor c = db().rawQuery("select " + colonna + " from ElencoMemo where MemoAddress=?", new String[]{indirizzo})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static long dataModifica(String indirizzo) {
        // Throws NumberFormatException when the memo is not stored, because datoMemo then returns
        // null.
        return Long.parseLong(datoMemo("DataModifica", indirizzo));
    }

    public static String indirizzoVirtuale() {
        // Only a virtual memo has no ":" in its MemoAddress; BLE addresses have colons. When
        // several are stored, the first row returned is used.
        try (Cursor c = db().rawQuery("select MemoAddress from ElencoMemo where MemoAddress not like ?", new String[]{"%:%"})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The clock parameters the app keeps for the memo (its pending edits first). */
    public static ModelDatiParametrizzazioneOrologio parametriOrologio(String indirizzo) {
        String[] p = new String[4];
        // Message types 20 to 23 fill p[0] to p[3]; for example, type 22 goes to p[2]. Each row
        // must exist, or riga fails.
        for (int tipo = 20; tipo <= 23; tipo++) {
            List<String> r = riga(indirizzo, tipo, "Messaggio", "DatiSalvati");
            // A pending edit in DatiSalvati takes precedence over the stored Messaggio. The edit
            // is given three leading and two trailing "00" bytes so the same interpreter can read
            // it as a whole message.
            p[tipo - 20] = r.get(1) == null || r.get(1).isEmpty() ? r.get(0) : "00 00 00 " + r.get(1) + " 00 00";
        }
        return Util.InterpretaMessaggioParametrizzazioneOrologio(p[0], p[1], p[2], p[3], "", contesto());
    }

    /**
     * The programs the app saved for the memo, decoded, in slot order; each is checked to be
     * pending (Sincronizzato=0) and app-made (CreatoDaApp=1).
     */
    public static List<ModelProgramma> programmi(String indirizzo) {
        List<ModelProgramma> programmi = new ArrayList<>();
        try (Cursor c = db().rawQuery("select IdMessaggio, TipoMessaggio, DatiSalvati, Sincronizzato, CreatoDaApp, Stato from MessaggiMemo"
                + " where MemoAddress=? and TipoMessaggio>=100 and DatiSalvati<>'' order by TipoMessaggio", new String[]{indirizzo})) {
            while (c.moveToNext()) {
                // Every saved program must still be pending and created by the app, or this fails.
                assertEquals(0, c.getInt(3));
                assertEquals(1, c.getInt(4));
                // DatiSalvati gets the same leading and trailing zero bytes as in
                // parametriOrologio, so InterpretaMessaggioProgrammi can read it.
                ModelProgramma p = Util.InterpretaMessaggioProgrammi("00 00 00 " + c.getString(2) + " 00 00", contesto());
                p.setIdMessaggio(c.getInt(0));
                p.setTipoMessaggio(c.getInt(1));
                p.setStato(c.getInt(5));
                programmi.add(p);
            }
        }
        return programmi;
    }

    /** The one program the app saved for the memo. */
    public static ModelProgramma programmaUnico(String indirizzo) {
        List<ModelProgramma> programmi = programmi(indirizzo);
        assertEquals(1, programmi.size());
        return programmi.get(0);
    }

    /** A daily on/off program as the device holds it. */
    public static ModelProgramma giornaliero(int canale, int oreInizio, int minutiInizio, int oreFine, int minutiFine) {
        ModelProgramma p = new ModelProgramma();
        p.setCanale(canale);
        p.setProgramma(1);
        p.setTipoProgramma(0);
        p.setOnOffINIZIOOre(oreInizio);
        p.setOnOffINIZIOMinuti(minutiInizio);
        p.setOnOffINIZIOGiorno("0000000");
        p.setOnOffINIZIOAnno(17);
        p.setTipoDataINIZIO(7);
        p.setOnOffFINEOre(oreFine);
        p.setOnOffFINEMinuti(minutiFine);
        p.setOnOffFINEGiorno("0000000");
        p.setOnOffFINEAnno(17);
        p.setTipoDataFINE(7);
        return p;
    }
}
