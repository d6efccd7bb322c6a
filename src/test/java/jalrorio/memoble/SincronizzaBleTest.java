package jalrorio.memoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Model.RigaImpostazioni;
import jalrorio.memoble.Util.TransactionQueue;
import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemo;
import memo.standin.SimulatedMemoBle;

import java.time.Duration;
import java.util.function.Predicate;

/** Synchronisation with a BLE memo (J44, J45, J48, J49-BLE), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SincronizzaBleTest {

    static final String PROGRAMMA = "00 01 01 02 03 04 05 06 07 08";

    @Test
    public void readReplacesLocalEditsWithTheDeviceRegisters() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        DettaglioMemo dettaglio = apriMemo(aggiungiMemoBle(Percorso.avviaApp(), ble), ble.address());
        correggiAlba(dettaglio, "15");
        assertEquals(dettaglio.getString(R.string.warning_salvataggio), ((TextView) dettaglio.findViewById(R.id.tvAlert)).getText().toString());
        ble.memo().setProgram(3, PROGRAMMA);
        ble.memo().setClockParameters(2, "08 00 00 00 00 00 00 00 00 00 00 00 00 00");

        dettaglio.findViewById(R.id.llSincronizza).performClick();
        Sincronizza sincro = Percorso.prossima(dettaglio, Sincronizza.class);
        sincro.findViewById(R.id.llleggidamemo).performClick();
        DeviceControlActivityNewSincro lettura = Percorso.prossima(sincro, DeviceControlActivityNewSincro.class);
        MainActivity main = Percorso.prossima(attendiFine(lettura), MainActivity.class);

        assertEquals(ble.memo().programReplyFrame(3), messaggio(ble.address(), 103));
        assertEquals("08 00 00 00", messaggio(ble.address(), 21).substring(9, 20));
        assertNull(datiSalvati(ble.address(), 20));
        assertEquals(0, inAttesa(ble.address()));
        TextView avviso = apriMemo(main, ble.address()).findViewById(R.id.tvAlert);
        assertNotEquals(avviso.getContext().getString(R.string.warning_salvataggio), avviso.getText().toString());
    }

    @Test
    public void writeSendsClockParameterAndProgramEditedInTheApp() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        MainActivity main = aggiungiMemoBle(Percorso.avviaApp(), ble);
        DettaglioMemo dettaglio = apriMemo(main, ble.address());
        correggiAlba(dettaglio, "15");
        String programma = programmaInAttesa(ble.address());
        long modificaPrima = dataModifica(ble.address());

        dettaglio.findViewById(R.id.llSincronizza).performClick();
        Sincronizza sincro = Percorso.prossima(dettaglio, Sincronizza.class);
        sincro.findViewById(R.id.llscrivi).performClick();
        DeviceControlActivityWriteNewSincro scrittura = Percorso.prossima(sincro, DeviceControlActivityWriteNewSincro.class);
        Percorso.prossima(attendiFine(scrittura), MainActivity.class);

        assertEquals(programma, ble.memo().program(0));
        assertEquals(datiSalvati(ble.address(), 20), ble.memo().clockParameters(1));
        assertEquals(1, ble.memo().programConfirmations());
        assertEquals(0, inAttesa(ble.address()));
        assertTrue(dataModifica(ble.address()) > modificaPrima);
    }

    @Test
    public void copyWritesTheSourceProgramsToTheChosenMemoAndLeavesTheSourcePending() {
        SimulatedMemoBle sorgente = MemoStandIns.ble();
        SimulatedMemoBle destinazione = MemoStandIns.addBle(SimulatedMemo.Family.BT1, "C0:FF:EE:00:00:02");
        sorgente.memo().setProgram(3, PROGRAMMA);
        MainActivity main = aggiungiMemoBle(aggiungiMemoBle(Percorso.avviaApp(), sorgente), destinazione);
        String programma = programmaInAttesa(sorgente.address());

        Sincronizza sincro = apriSincronizza(main, sorgente.address());
        sincro.findViewById(R.id.llcopiasumemo).performClick();
        ElencoMemoBluetoothVirtuali scelta = Percorso.prossima(sincro, ElencoMemoBluetoothVirtuali.class);
        ListView memo = scelta.findViewById(R.id.lvElencoMemo);
        memo.performItemClick(null, posizione(memo, m -> ((ModelMemo) m).getAddressMemo().equals(destinazione.address())), 0);
        DeviceControlActivityWriteNewSincro scrittura = Percorso.prossima(scelta, DeviceControlActivityWriteNewSincro.class);
        Percorso.prossima(attendiFine(scrittura), MainActivity.class);

        assertEquals(programma, destinazione.memo().program(0));
        assertEquals(PROGRAMMA, destinazione.memo().program(3));
        assertEquals(1, destinazione.memo().programConfirmations());
        assertEquals(0, sorgente.memo().programConfirmations());
        assertEquals(1, inAttesa(sorgente.address()));
    }

    @Test
    public void virtualMemoIsWrittenToTheChosenDeviceAndStaysPending() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        MainActivity main = aggiungiMemoBle(Percorso.avviaApp(), ble);
        aggiungiMemoVirtuale(main, R.id.ivbluetooth, DialogInterface.BUTTON_POSITIVE);
        String virtuale = indirizzoVirtuale();
        String programma = programmaInAttesa(virtuale);

        DettaglioMemo dettaglio = apriMemo(main, virtuale);
        dettaglio.findViewById(R.id.llSincronizza).performClick();
        ElencoMemoBluetoothVirtuali scelta = Percorso.prossima(dettaglio, ElencoMemoBluetoothVirtuali.class);
        ListView memo = scelta.findViewById(R.id.lvElencoMemo);
        assertEquals(1, memo.getAdapter().getCount());
        memo.performItemClick(null, 0, 0);
        DeviceControlActivityWriteNewSincro scrittura = Percorso.prossima(scelta, DeviceControlActivityWriteNewSincro.class);
        Percorso.prossima(attendiFine(scrittura), MainActivity.class);

        assertEquals(programma, ble.memo().program(0));
        assertEquals(1, ble.memo().programConfirmations());
        assertEquals(1, inAttesa(virtuale));
    }

    @Test
    public void silentOrOtherDeviceStopsTheSyncAndKeepsLocalEdits() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        MainActivity main = aggiungiMemoBle(Percorso.avviaApp(), ble);
        String programma = programmaInAttesa(ble.address());
        Sincronizza sincro = apriSincronizza(main, ble.address());

        ble.memo().setResponding(false);
        sincro.findViewById(R.id.llleggidamemo).performClick();
        DeviceControlActivityNewSincro lettura = Percorso.prossima(sincro, DeviceControlActivityNewSincro.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TransactionQueue.TIMEOUT_PREDEFINITO));
        assertEquals(lettura.getString(R.string.ble_errore_comunicazione), ((TextView) lettura.findViewById(R.id.tvStato)).getText().toString());
        assertNull(shadowOf(lettura).peekNextStartedActivity());
        assertEquals(programma, datiSalvati(ble.address(), 100));

        MemoStandIns.removeBle(ble);
        SimulatedMemoBle altro = MemoStandIns.addBle(new SimulatedMemo(SimulatedMemo.Family.BT1, "GWD6788-ALTRO"), ble.address());
        sincro.findViewById(R.id.llscrivi).performClick();
        Percorso.prossima(sincro, DeviceControlActivityWriteNewSincro.class);
        attendiAvviso(R.string.nfc_memo_name_error);
        assertEquals(1, altro.memo().exchanges().size());
        assertEquals(1, inAttesa(ble.address()));
    }

    // ---------------------------------------------------------------------------------------

    static SQLiteDatabase db() {
        return DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    private static String campo(String colonna, String indirizzo, int tipo) {
        try (Cursor c = db().rawQuery("select " + colonna + " from MessaggiMemo where MemoAddress=? and TipoMessaggio=?", new String[]{indirizzo, String.valueOf(tipo)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static String messaggio(String indirizzo, int tipo) {
        return campo("Messaggio", indirizzo, tipo);
    }

    static String datiSalvati(String indirizzo, int tipo) {
        return campo("DatiSalvati", indirizzo, tipo);
    }

    /** Rows of the memo still to be written (Sincronizzato=0). */
    static int inAttesa(String indirizzo) {
        try (Cursor c = db().rawQuery("select count(*) from MessaggiMemo where MemoAddress=? and Sincronizzato=0", new String[]{indirizzo})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    static long dataModifica(String indirizzo) {
        try (Cursor c = db().rawQuery("select DataModifica from ElencoMemo where MemoAddress=?", new String[]{indirizzo})) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    static String indirizzoVirtuale() {
        try (Cursor c = db().rawQuery("select MemoAddress from ElencoMemo where MemoAddress not like ?", new String[]{"%:%"})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * A daily on/off program (07:30-19:45) stored in the first free slot as the program editors'
     * free-slot save stores it (DatiSalvati, Sincronizzato=0, CreatoDaApp=1, Stato=0).
     */
    static String programmaInAttesa(String indirizzo) {
        ModelProgramma p = new ModelProgramma();
        p.setPriorita(0);
        p.setCanale(0);
        p.setProgramma(1);
        p.setTipoProgramma(0);
        p.setOnOffINIZIOOre(7);
        p.setOnOffINIZIOMinuti(30);
        p.setOnOffINIZIOGiorno("0000000");
        p.setOnOffINIZIOMese((byte) 0);
        p.setOnOffINIZIOAnno(17);
        p.setTipoDataINIZIO(7);
        p.setOnOffFINEOre(19);
        p.setOnOffFINEMinuti(45);
        p.setOnOffFINEGiorno("0000000");
        p.setOnOffFINEMese((byte) 0);
        p.setOnOffFINEAnno(17);
        p.setTipoDataFINE(7);
        String programma = p.generaMessaggioScrittura();
        db().execSQL("update MessaggiMemo set DatiSalvati=?, Sincronizzato=0, CreatoDaApp=1, Stato=0 where MemoAddress=? and TipoMessaggio=100",
                new Object[]{programma, indirizzo});
        return programma;
    }

    /** DettaglioMemo → clock parameters → position: sets the sunrise correction and saves. */
    static void correggiAlba(DettaglioMemo dettaglio, String minuti) {
        dettaglio.findViewById(R.id.llParametriOrologio).performClick();
        Intent richiesta = shadowOf(dettaglio).peekNextStartedActivity();
        ImpostazioniParametriOrologio parametri = Percorso.prossima(dettaglio, ImpostazioniParametriOrologio.class);
        ListView righe = parametri.findViewById(R.id.lvparamorologio);
        righe.performItemClick(null, posizione(righe, r -> ((RigaImpostazioni) r).getTitolo().equals(parametri.getString(R.string.posizione))), 0);
        Intent richiestaPosizione = shadowOf(parametri).peekNextStartedActivity();
        ImpostazioniParametriOrologioLatitudineLongitudine posizione = Percorso.prossima(parametri, ImpostazioniParametriOrologioLatitudineLongitudine.class);
        ((EditText) posizione.findViewById(R.id.etminutialba)).setText(minuti);
        posizione.findViewById(R.id.appBar_layout).findViewById(R.id.tvOpzioni).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
        Percorso.restituisci(posizione, parametri, richiestaPosizione);
        parametri.onBackPressed();
        Percorso.restituisci(parametri, dettaglio, richiesta);
    }

    /** Adds the BLE memo through SceltaTecnologia → ElencoMemoBluetooth → its first read. */
    private static MainActivity aggiungiMemoBle(MainActivity main, SimulatedMemoBle ble) {
        ble.bond();
        main.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        SceltaTecnologia scelta = Percorso.prossima(main, SceltaTecnologia.class);
        scelta.findViewById(R.id.ivbluetooth).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
        ElencoMemoBluetooth elenco = Percorso.prossima(scelta, ElencoMemoBluetooth.class);
        ListView trovati = elenco.findViewById(R.id.lvElencoDispositiviTrovati);
        Predicate<Object> questo = d -> ((BluetoothDevice) d).getAddress().equals(ble.address());
        assertTrue(MemoStandIns.waitUntil(() -> posizione(trovati, questo) >= 0, 20_000));
        trovati.performItemClick(null, posizione(trovati, questo), 0);
        DeviceControlActivityNewSincro lettura = Percorso.prossima(elenco, DeviceControlActivityNewSincro.class);
        return Percorso.prossima(attendiFine(lettura), MainActivity.class);
    }

    /**
     * Adds a virtual memo through SceltaTecnologia's dialogs: the technology icon, "memo
     * virtuale", then the button (BLE) or the list row (NFC) of the type.
     */
    static void aggiungiMemoVirtuale(MainActivity main, int tecnologia, int tipo) {
        main.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        Intent richiesta = shadowOf(main).peekNextStartedActivity();
        SceltaTecnologia scelta = Percorso.prossima(main, SceltaTecnologia.class);
        scelta.findViewById(tecnologia).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Percorso.attendi();
        if (tecnologia == R.id.ivbluetooth) {
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(tipo).performClick();
        } else {
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(tipo);
        }
        Percorso.attendi();
        Percorso.restituisci(scelta, main, richiesta);
    }

    /** Idles until the warning dialog with the message is showing. */
    static void attendiAvviso(int messaggio) {
        String atteso = RuntimeEnvironment.getApplication().getString(messaggio);
        assertTrue(MemoStandIns.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && atteso.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }, 20_000));
    }

    static int posizione(ListView lista, Predicate<Object> voce) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (voce.test(lista.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    /** Idles until the screen has started its next one (the end of a sync opens MainActivity). */
    static Activity attendiFine(Activity schermata) {
        assertTrue(MemoStandIns.waitUntil(() -> shadowOf(schermata).peekNextStartedActivity() != null, 60_000));
        return schermata;
    }

    /** The memo in MainActivity's list → its DettaglioMemo. */
    static DettaglioMemo apriMemo(MainActivity main, String indirizzo) {
        ListView lista = main.findViewById(R.id.lvElencoMemo);
        lista.performItemClick(null, posizione(lista, m -> ((ModelMemo) m).getAddressMemo().equals(indirizzo)), 0);
        return Percorso.prossima(main, DettaglioMemo.class);
    }

    /** The memo → DettaglioMemo → llSincronizza → Sincronizza. */
    static Sincronizza apriSincronizza(MainActivity main, String indirizzo) {
        DettaglioMemo dettaglio = apriMemo(main, indirizzo);
        dettaglio.findViewById(R.id.llSincronizza).performClick();
        return Percorso.prossima(dettaglio, Sincronizza.class);
    }
}
