/*
 * Runs the app under Robolectric against simulated BLE memos and checks each synchronisation path:
 * reading from the device, writing pending local changes, copying one memo onto another, writing a
 * virtual memo, and failing against a device that is silent or reports a different name. State is
 * prepared either through screens, as correggiAlba does, or by editing the MessaggiMemo table
 * directly, as programmaInAttesa does. Results are checked on the device's slots and clock
 * parameters and on the database rows: saved data, messages, pending count and modification date.
 */
package jalrorio.memoble;

import static jalrorio.memoble.Percorso.aggiungiMemoBleAssociato;
import static jalrorio.memoble.Percorso.aggiungiMemoVirtuale;
import static jalrorio.memoble.Percorso.apriDettaglio;
import static jalrorio.memoble.Percorso.attendiAvviso;
import static jalrorio.memoble.Percorso.attendiFine;
import static jalrorio.memoble.Percorso.dataModifica;
import static jalrorio.memoble.Percorso.datiSalvati;
import static jalrorio.memoble.Percorso.db;
import static jalrorio.memoble.Percorso.giornaliero;
import static jalrorio.memoble.Percorso.inAttesa;
import static jalrorio.memoble.Percorso.indirizzoVirtuale;
import static jalrorio.memoble.Percorso.messaggio;
import static jalrorio.memoble.Percorso.posizione;
import static jalrorio.memoble.Percorso.premi;
import static jalrorio.memoble.Percorso.salvaInAppBar;
import static jalrorio.memoble.Percorso.testoDi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.RigaImpostazioni;
import jalrorio.memoble.Util.TransactionQueue;
import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemo;
import memo.standin.SimulatedMemoBle;

/** Synchronisation with a BLE memo, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SincronizzaBleTest {

    /**
     * A program frame written verbatim into device slot 3 and compared verbatim after a copy.
     */
    static final String PROGRAMMA = "00 01 01 02 03 04 05 06 07 08";

    /**
     * A read discards local edits: device values land in the messages, the unsaved clock edit is
     * dropped, and nothing stays pending.
     */
    @Test
    public void letturaSostituisceLeModificheLocaliConIRegistriDelDispositivo() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        DettaglioMemo dettaglio = apriDettaglio(aggiungiMemoBleAssociato(Percorso.avviaApp(), ble), ble.address());
        // A local sunrise correction makes DettaglioMemo show the unsaved-changes warning, which
        // the read must clear.
        correggiAlba(dettaglio, "15");
        assertEquals(dettaglio.getString(R.string.warning_salvataggio), testoDi(dettaglio, R.id.tvAlert));
        // Device-side changes after the local edit, so the read has something to overwrite with.
        ble.memo().setProgram(3, PROGRAMMA);
        ble.memo().setClockParameters(2, "08 00 00 00 00 00 00 00 00 00 00 00 00 00");

        Sincronizza sincro = Percorso.tocca(dettaglio, R.id.llSincronizza, Sincronizza.class);
        DeviceControlActivityNewSincro lettura = Percorso.tocca(sincro, R.id.llleggidamemo, DeviceControlActivityNewSincro.class);
        // The read ends by returning to MainActivity.
        MainActivity main = Percorso.prossima(attendiFine(lettura), MainActivity.class);

        // Device slot 3 is stored as message 103, the slot number added to 100.
        assertEquals(ble.memo().programReplyFrame(3), messaggio(ble.address(), 103));
        // Clock parameter 2 is checked as message 21; in a space-separated hex frame each byte
        // takes three characters, so characters 9 to 19 are its fourth to seventh bytes.
        assertEquals("08 00 00 00", messaggio(ble.address(), 21).substring(9, 20));
        // The sunrise edit saved under message 20 is gone.
        assertNull(datiSalvati(ble.address(), 20));
        assertEquals(0, inAttesa(ble.address()));
        TextView avviso = apriDettaglio(main, ble.address()).findViewById(R.id.tvAlert);
        // The reopened detail no longer shows the unsaved-changes warning.
        assertNotEquals(avviso.getContext().getString(R.string.warning_salvataggio), avviso.getText().toString());
    }

    /**
     * A write sends both the pending program and the local clock edit, then marks everything
     * synchronised and advances the modification date.
     */
    @Test
    public void scritturaInviaParametroOrologioEProgrammaModificatiNellApp() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        MainActivity main = aggiungiMemoBleAssociato(Percorso.avviaApp(), ble);
        DettaglioMemo dettaglio = apriDettaglio(main, ble.address());
        correggiAlba(dettaglio, "15");
        // Slot 0 is made pending directly in the database.
        String programma = programmaInAttesa(ble.address());
        // Read before writing so the write can be shown to advance it.
        long modificaPrima = dataModifica(ble.address());

        Sincronizza sincro = Percorso.tocca(dettaglio, R.id.llSincronizza, Sincronizza.class);
        DeviceControlActivityWriteNewSincro scrittura = Percorso.tocca(sincro, R.id.llscrivi, DeviceControlActivityWriteNewSincro.class);
        Percorso.prossima(attendiFine(scrittura), MainActivity.class);

        // Message 100 goes to slot 0.
        assertEquals(programma, ble.memo().program(0));
        // Message 20 maps to clock parameter 1, as message 21 maps to parameter 2 in the read
        // test.
        assertEquals(datiSalvati(ble.address(), 20), ble.memo().clockParameters(1));
        // One confirmation means the program write was confirmed once.
        assertEquals(1, ble.memo().programConfirmations());
        assertEquals(0, inAttesa(ble.address()));
        assertTrue(dataModifica(ble.address()) > modificaPrima);
    }

    /**
     * Copying writes the source's programs onto the chosen memo and leaves the source untouched
     * and still pending.
     */
    @Test
    public void copiaScriveIProgrammiDellaSorgenteSulMemoSceltoELasciaLaSorgenteInAttesa() {
        SimulatedMemoBle sorgente = MemoStandIns.ble();
        // A second BT1 device, so the chooser lists a destination besides the source.
        SimulatedMemoBle destinazione = MemoStandIns.addBle(SimulatedMemo.Family.BT1, "C0:FF:EE:00:00:02");
        sorgente.memo().setProgram(3, PROGRAMMA);
        MainActivity main = aggiungiMemoBleAssociato(aggiungiMemoBleAssociato(Percorso.avviaApp(), sorgente), destinazione);
        String programma = programmaInAttesa(sorgente.address());

        Sincronizza sincro = apriSincronizza(main, sorgente.address());
        ElencoMemoBluetoothVirtuali scelta = Percorso.tocca(sincro, R.id.llcopiasumemo, ElencoMemoBluetoothVirtuali.class);
        ListView memo = scelta.findViewById(R.id.lvElencoMemo);
        // The destination is picked by address, not by position, since list order is not fixed
        // here.
        memo.performItemClick(null, posizione(memo, m -> ((ModelMemo) m).getAddressMemo().equals(destinazione.address())), 0);
        DeviceControlActivityWriteNewSincro scrittura = Percorso.prossima(scelta, DeviceControlActivityWriteNewSincro.class);
        Percorso.prossima(attendiFine(scrittura), MainActivity.class);

        assertEquals(programma, destinazione.memo().program(0));
        assertEquals(PROGRAMMA, destinazione.memo().program(3));
        assertEquals(1, destinazione.memo().programConfirmations());
        // The source device receives no confirmation and keeps its pending program.
        assertEquals(0, sorgente.memo().programConfirmations());
        assertEquals(1, inAttesa(sorgente.address()));
    }

    /**
     * A virtual memo writes onto the one BLE memo offered, and stays pending because it has no
     * device of its own.
     */
    @Test
    public void memoVirtualeSiScriveSulDispositivoSceltoERestaInAttesa() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        MainActivity main = aggiungiMemoBleAssociato(Percorso.avviaApp(), ble);
        // Virtual and BT1, so the chooser offers the associated BLE memo.
        aggiungiMemoVirtuale(main, R.id.ivbluetooth, DialogInterface.BUTTON_POSITIVE);
        String virtuale = indirizzoVirtuale();
        String programma = programmaInAttesa(virtuale);

        DettaglioMemo dettaglio = apriDettaglio(main, virtuale);
        ElencoMemoBluetoothVirtuali scelta = Percorso.tocca(dettaglio, R.id.llSincronizza, ElencoMemoBluetoothVirtuali.class);
        ListView memo = scelta.findViewById(R.id.lvElencoMemo);
        // Only the BLE memo is offered; the virtual memo itself is not listed.
        assertEquals(1, memo.getAdapter().getCount());
        memo.performItemClick(null, 0, 0);
        DeviceControlActivityWriteNewSincro scrittura = Percorso.prossima(scelta, DeviceControlActivityWriteNewSincro.class);
        Percorso.prossima(attendiFine(scrittura), MainActivity.class);

        assertEquals(programma, ble.memo().program(0));
        assertEquals(1, ble.memo().programConfirmations());
        // The written device confirms, but the virtual memo's own program remains pending.
        assertEquals(1, inAttesa(virtuale));
    }

    /**
     * A silent device makes the read end in a communication error; a device with a different name
     * stops the write. In both cases local data stays.
     */
    @Test
    public void dispositivoMutoODiversoFermaLaSincronizzazioneEMantieneLeModificheLocali() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        MainActivity main = aggiungiMemoBleAssociato(Percorso.avviaApp(), ble);
        String programma = programmaInAttesa(ble.address());
        Sincronizza sincro = apriSincronizza(main, ble.address());

        // The device stops answering, so the read waits for the transaction timeout.
        ble.memo().setResponding(false);
        DeviceControlActivityNewSincro lettura = Percorso.tocca(sincro, R.id.llleggidamemo, DeviceControlActivityNewSincro.class);
        // Advances the main looper by exactly the default timeout so the error state appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TransactionQueue.TIMEOUT_PREDEFINITO));
        assertEquals(lettura.getString(R.string.ble_errore_comunicazione), testoDi(lettura, R.id.tvStato));
        assertNull(shadowOf(lettura).peekNextStartedActivity());
        // The pending program is still in DatiSalvati after the failed read.
        assertEquals(programma, datiSalvati(ble.address(), 100));

        // A different device now answers at the same address.
        MemoStandIns.removeBle(ble);
        SimulatedMemoBle altro = MemoStandIns.addBle(new SimulatedMemo(SimulatedMemo.Family.BT1, "GWD6788-ALTRO"), ble.address());
        Percorso.tocca(sincro, R.id.llscrivi, DeviceControlActivityWriteNewSincro.class);
        // The write reports the name mismatch as a warning.
        attendiAvviso(R.string.nfc_memo_name_error);
        // A single exchange with the other device, after which the write goes no further.
        assertEquals(1, altro.memo().exchanges().size());
        assertEquals(1, inAttesa(ble.address()));
    }

    // ---------------------------------------------------------------------------------------

    /**
     * A daily on/off program (07:30-19:45) stored in the first free slot as the program editors'
     * free-slot save stores it (DatiSalvati, Sincronizzato=0, CreatoDaApp=1, Stato=0).
     */
    static String programmaInAttesa(String indirizzo) {
        // Channel 0, 07:30 to 19:45, as the frame that the editor would save.
        String programma = giornaliero(0, 7, 30, 19, 45).generaMessaggioScrittura();
        // Message 100 is the first program slot, device slot 0; only that row of the given memo is
        // changed, with values passed as parameters.
        db().execSQL("update MessaggiMemo set DatiSalvati=?, Sincronizzato=0, CreatoDaApp=1, Stato=0 where MemoAddress=? and TipoMessaggio=100",
                new Object[]{programma, indirizzo});
        return programma;
    }

    /** DettaglioMemo → clock parameters → position: sets the sunrise correction and saves. */
    static void correggiAlba(DettaglioMemo dettaglio, String minuti) {
        dettaglio.findViewById(R.id.llParametriOrologio).performClick();
        // Kept so the result of the clock parameters screen can be returned to the detail as the
        // answer to this request.
        Intent richiesta = shadowOf(dettaglio).peekNextStartedActivity();
        ImpostazioniParametriOrologio parametri = Percorso.prossima(dettaglio, ImpostazioniParametriOrologio.class);
        ListView righe = parametri.findViewById(R.id.lvparamorologio);
        // The position row is found by its title, not by index.
        righe.performItemClick(null, posizione(righe, r -> ((RigaImpostazioni) r).getTitolo().equals(parametri.getString(R.string.posizione))), 0);
        Intent richiestaPosizione = shadowOf(parametri).peekNextStartedActivity();
        ImpostazioniParametriOrologioLatitudineLongitudine posizione = Percorso.prossima(parametri, ImpostazioniParametriOrologioLatitudineLongitudine.class);
        ((EditText) posizione.findViewById(R.id.etminutialba)).setText(minuti);
        salvaInAppBar(posizione);
        // Saving asks for confirmation, which is accepted.
        premi(DialogInterface.BUTTON_POSITIVE);
        // Results travel back in reverse order: the position screen answers the parameters list,
        // which then answers the detail.
        Percorso.restituisci(posizione, parametri, richiestaPosizione);
        // Leaving the parameters screen by Back is what makes it return its result.
        parametri.onBackPressed();
        Percorso.restituisci(parametri, dettaglio, richiesta);
    }

    /** The memo → DettaglioMemo → llSincronizza → Sincronizza. */
    static Sincronizza apriSincronizza(MainActivity main, String indirizzo) {
        return Percorso.tocca(apriDettaglio(main, indirizzo), R.id.llSincronizza, Sincronizza.class);
    }
}
