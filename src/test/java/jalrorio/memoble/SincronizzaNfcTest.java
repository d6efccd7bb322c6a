/*
 * Tests the app's NFC synchronisation under Robolectric, starting from app launch. Each test uses
 * the Percorso helpers to add or pick a memo, reach a ComunicazioneMemoNFC screen, tap a simulated
 * tag on it, and wait for the return to MainActivity. It then checks both sides: the tag's
 * registers through memo(), and the app's stored messages and pending count through Percorso. The
 * cases cover a read that replaces local edits, a write that pushes app edits, a write from a
 * virtual memo, and refusal of a tag that doesn't match. Some setup helpers and PROGRAMMA are
 * shared with SincronizzaBleTest.
 */
package jalrorio.memoble;

import static jalrorio.memoble.Percorso.aggiungiMemoVirtuale;
import static jalrorio.memoble.Percorso.apriDettaglio;
import static jalrorio.memoble.Percorso.attendiAvviso;
import static jalrorio.memoble.Percorso.attendiFine;
import static jalrorio.memoble.Percorso.dataModifica;
import static jalrorio.memoble.Percorso.datiSalvati;
import static jalrorio.memoble.Percorso.inAttesa;
import static jalrorio.memoble.Percorso.indirizzoVirtuale;
import static jalrorio.memoble.Percorso.messaggio;
import static jalrorio.memoble.SincronizzaBleTest.PROGRAMMA;
import static jalrorio.memoble.SincronizzaBleTest.apriSincronizza;
import static jalrorio.memoble.SincronizzaBleTest.correggiAlba;
import static jalrorio.memoble.SincronizzaBleTest.programmaInAttesa;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemo;
import memo.standin.SimulatedMemoNfc;

/** Synchronisation with an NFC memo, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SincronizzaNfcTest {

    /**
     * A read must throw away the local edit queued beforehand and take what the tag holds instead.
     */
    @Test
    public void letturaSostituisceLeModificheLocaliConIRegistriDelTag() {
        SimulatedMemoNfc nfc = MemoStandIns.nfc();
        MainActivity main = Percorso.aggiungiMemoNfc(Percorso.avviaApp(), nfc);
        programmaInAttesa(nfc.appAddress());
        nfc.memo().setProgram(0, PROGRAMMA);
        nfc.memo().setClockParameters(2, "08 00 00 00 00 00 00 00 00 00 00 00 00 00");

        Sincronizza sincro = apriSincronizza(main, nfc.appAddress());
        ComunicazioneMemoNFC lettura = Percorso.tocca(sincro, R.id.llleggidamemo, ComunicazioneMemoNFC.class);
        // The exchange runs off the main thread; attendiFine waits for it to end, and prossima
        // expects the screen that follows to be MainActivity.
        nfc.tap(lettura);
        Percorso.prossima(attendiFine(lettura), MainActivity.class);

        assertEquals("01 03 0A " + PROGRAMMA + " 02 86", messaggio(nfc.appAddress(), 100));
        // Each byte of the spaced hex text takes three characters, so substring(9, 20) skips three
        // leading bytes and keeps the next four, "XX XX XX XX".
        assertEquals("08 00 00 00", messaggio(nfc.appAddress(), 21).substring(9, 20));
        assertNull(datiSalvati(nfc.appAddress(), 100));
        assertEquals(0, inAttesa(nfc.appAddress()));
    }

    /**
     * A write must carry the app's clock and program edits to the tag and clear the pending state.
     */
    @Test
    public void scritturaInviaParametroOrologioEProgrammaModificatiNellApp() {
        // A second tag of family AST2 is added and used here instead of the default nfc().
        SimulatedMemoNfc nfc = MemoStandIns.addNfc(SimulatedMemo.Family.AST2);
        MainActivity main = Percorso.aggiungiMemoNfc(Percorso.avviaApp(), nfc);
        DettaglioMemo dettaglio = apriDettaglio(main, nfc.appAddress());
        correggiAlba(dettaglio, "15");
        String programma = programmaInAttesa(nfc.appAddress());
        long modificaPrima = dataModifica(nfc.appAddress());

        // Synchronisation is entered from the detail screen here, not through apriSincronizza.
        Sincronizza sincro = Percorso.tocca(dettaglio, R.id.llSincronizza, Sincronizza.class);
        ComunicazioneMemoNFC scrittura = Percorso.tocca(sincro, R.id.llscrivi, ComunicazioneMemoNFC.class);
        nfc.tap(scrittura);
        Percorso.prossima(attendiFine(scrittura), MainActivity.class);

        assertEquals(programma, nfc.memo().program(0));
        // The app's stored message 20 must match tag clock block 1 exactly.
        assertEquals(datiSalvati(nfc.appAddress(), 20), nfc.memo().clockParameters(1));
        // Exactly one program confirmation is expected, so the program was written once and not
        // repeated.
        assertEquals(1, nfc.memo().programConfirmations());
        assertEquals(0, inAttesa(nfc.appAddress()));
        assertTrue(dataModifica(nfc.appAddress()) > modificaPrima);
    }

    /**
     * A virtual memo can be written to a tag of its type, but it stays pending afterwards.
     */
    @Test
    public void memoVirtualeSiScriveSuUnTagDelSuoTipoERestaInAttesa() {
        SimulatedMemoNfc nfc = MemoStandIns.nfc();
        MainActivity main = Percorso.avviaApp();
        aggiungiMemoVirtuale(main, R.id.ivnfc, 1);
        String virtuale = indirizzoVirtuale();
        String programma = programmaInAttesa(virtuale);

        DettaglioMemo dettaglio = apriDettaglio(main, virtuale);
        // For a virtual memo, the sync button goes straight to the NFC screen without the
        // Sincronizza step.
        ComunicazioneMemoNFC scrittura = Percorso.tocca(dettaglio, R.id.llSincronizza, ComunicazioneMemoNFC.class);
        nfc.tap(scrittura);
        Percorso.prossima(attendiFine(scrittura), MainActivity.class);

        assertEquals(programma, nfc.memo().program(0));
        assertEquals(1, nfc.memo().programConfirmations());
        assertEquals(1, inAttesa(virtuale));
    }

    @Test
    public void tagDiAltroMemoOTipoVieneRifiutatoENonSiScriveNulla() {
        SimulatedMemoNfc nfc = MemoStandIns.nfc();
        SimulatedMemoNfc altro = MemoStandIns.addNfc(SimulatedMemo.Family.DW2);
        MainActivity main = Percorso.aggiungiMemoNfc(Percorso.avviaApp(), nfc);
        Sincronizza sincro = apriSincronizza(main, nfc.appAddress());
        ComunicazioneMemoNFC scrittura = Percorso.tocca(sincro, R.id.llscrivi, ComunicazioneMemoNFC.class);
        // The tag shown has a different UID and family from the memo the screen was opened for.
        altro.tap(scrittura);
        attendiAvviso(R.string.nfc_memo_name_error);
        // Only one exchange is allowed before the refusal, so nothing is written after the tag is
        // identified.
        assertEquals(1, altro.memo().exchanges().size());
        altro.memo().clearExchanges();

        aggiungiMemoVirtuale(main, R.id.ivnfc, 0);
        DettaglioMemo dettaglio = apriDettaglio(main, indirizzoVirtuale());
        ComunicazioneMemoNFC virtuale = Percorso.tocca(dettaglio, R.id.llSincronizza, ComunicazioneMemoNFC.class);
        altro.tap(virtuale);
        attendiAvviso(R.string.nfc_memo_virtuale_type_error);
        assertEquals(1, altro.memo().exchanges().size());
    }

    @Test
    public void scritturaRifiutataDaUnTagSconosciutoNonAggiungeMemo() {
        SimulatedMemoNfc nfc = MemoStandIns.nfc();
        SimulatedMemoNfc altro = MemoStandIns.addNfc(SimulatedMemo.Family.DW2);
        Sincronizza sincro = apriSincronizza(Percorso.aggiungiMemoNfc(Percorso.avviaApp(), nfc), nfc.appAddress());
        ComunicazioneMemoNFC scrittura = Percorso.tocca(sincro, R.id.llscrivi, ComunicazioneMemoNFC.class);
        altro.tap(scrittura);
        attendiAvviso(R.string.nfc_memo_name_error);
        // A refused tag must not be registered as a new memo under its own address.
        assertNull(Percorso.datoMemo("NomeMemo", altro.appAddress()));
    }
}
