package jalrorio.memoble;

import static jalrorio.memoble.SincronizzaBleTest.PROGRAMMA;
import static jalrorio.memoble.SincronizzaBleTest.aggiungiMemoVirtuale;
import static jalrorio.memoble.SincronizzaBleTest.apriMemo;
import static jalrorio.memoble.SincronizzaBleTest.apriSincronizza;
import static jalrorio.memoble.SincronizzaBleTest.attendiAvviso;
import static jalrorio.memoble.SincronizzaBleTest.attendiFine;
import static jalrorio.memoble.SincronizzaBleTest.correggiAlba;
import static jalrorio.memoble.SincronizzaBleTest.dataModifica;
import static jalrorio.memoble.SincronizzaBleTest.datiSalvati;
import static jalrorio.memoble.SincronizzaBleTest.inAttesa;
import static jalrorio.memoble.SincronizzaBleTest.indirizzoVirtuale;
import static jalrorio.memoble.SincronizzaBleTest.messaggio;
import static jalrorio.memoble.SincronizzaBleTest.programmaInAttesa;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemo;
import memo.standin.SimulatedMemoNfc;

/** Synchronisation with an NFC memo (J46, J47, J49-NFC), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SincronizzaNfcTest {

    @Test
    public void readReplacesLocalEditsWithTheTagRegisters() {
        SimulatedMemoNfc nfc = MemoStandIns.nfc();
        MainActivity main = aggiungiMemoNfc(Percorso.avviaApp(), nfc);
        programmaInAttesa(nfc.appAddress());
        nfc.memo().setProgram(0, PROGRAMMA);
        nfc.memo().setClockParameters(2, "08 00 00 00 00 00 00 00 00 00 00 00 00 00");

        Sincronizza sincro = apriSincronizza(main, nfc.appAddress());
        sincro.findViewById(R.id.llleggidamemo).performClick();
        ComunicazioneMemoNFC lettura = Percorso.prossima(sincro, ComunicazioneMemoNFC.class);
        nfc.tap(lettura);
        Percorso.prossima(attendiFine(lettura), MainActivity.class);

        assertEquals("01 03 0A " + PROGRAMMA + " 02 86", messaggio(nfc.appAddress(), 100));
        assertEquals("08 00 00 00", messaggio(nfc.appAddress(), 21).substring(9, 20));
        assertNull(datiSalvati(nfc.appAddress(), 100));
        assertEquals(0, inAttesa(nfc.appAddress()));
    }

    @Test
    public void writeSendsClockParameterAndProgramEditedInTheApp() {
        SimulatedMemoNfc nfc = MemoStandIns.addNfc(SimulatedMemo.Family.AST2);
        MainActivity main = aggiungiMemoNfc(Percorso.avviaApp(), nfc);
        DettaglioMemo dettaglio = apriMemo(main, nfc.appAddress());
        correggiAlba(dettaglio, "15");
        String programma = programmaInAttesa(nfc.appAddress());
        long modificaPrima = dataModifica(nfc.appAddress());

        dettaglio.findViewById(R.id.llSincronizza).performClick();
        Sincronizza sincro = Percorso.prossima(dettaglio, Sincronizza.class);
        sincro.findViewById(R.id.llscrivi).performClick();
        ComunicazioneMemoNFC scrittura = Percorso.prossima(sincro, ComunicazioneMemoNFC.class);
        nfc.tap(scrittura);
        Percorso.prossima(attendiFine(scrittura), MainActivity.class);

        assertEquals(programma, nfc.memo().program(0));
        assertEquals(datiSalvati(nfc.appAddress(), 20), nfc.memo().clockParameters(1));
        assertEquals(1, nfc.memo().programConfirmations());
        assertEquals(0, inAttesa(nfc.appAddress()));
        assertTrue(dataModifica(nfc.appAddress()) > modificaPrima);
    }

    @Test
    public void virtualMemoIsWrittenToATagOfItsTypeAndStaysPending() {
        SimulatedMemoNfc nfc = MemoStandIns.nfc();
        MainActivity main = Percorso.avviaApp();
        aggiungiMemoVirtuale(main, R.id.ivnfc, 1);
        String virtuale = indirizzoVirtuale();
        String programma = programmaInAttesa(virtuale);

        DettaglioMemo dettaglio = apriMemo(main, virtuale);
        dettaglio.findViewById(R.id.llSincronizza).performClick();
        ComunicazioneMemoNFC scrittura = Percorso.prossima(dettaglio, ComunicazioneMemoNFC.class);
        nfc.tap(scrittura);
        Percorso.prossima(attendiFine(scrittura), MainActivity.class);

        assertEquals(programma, nfc.memo().program(0));
        assertEquals(1, nfc.memo().programConfirmations());
        assertEquals(1, inAttesa(virtuale));
    }

    @Test
    public void tagOfAnotherMemoOrTypeIsRefusedAndNothingIsWritten() {
        SimulatedMemoNfc nfc = MemoStandIns.nfc();
        SimulatedMemoNfc altro = MemoStandIns.addNfc(SimulatedMemo.Family.DW2);
        MainActivity main = aggiungiMemoNfc(Percorso.avviaApp(), nfc);
        Sincronizza sincro = apriSincronizza(main, nfc.appAddress());
        sincro.findViewById(R.id.llscrivi).performClick();
        ComunicazioneMemoNFC scrittura = Percorso.prossima(sincro, ComunicazioneMemoNFC.class);
        altro.tap(scrittura);
        attendiAvviso(R.string.nfc_memo_name_error);
        assertEquals(1, altro.memo().exchanges().size());
        altro.memo().clearExchanges();

        aggiungiMemoVirtuale(main, R.id.ivnfc, 0);
        DettaglioMemo dettaglio = apriMemo(main, indirizzoVirtuale());
        dettaglio.findViewById(R.id.llSincronizza).performClick();
        ComunicazioneMemoNFC virtuale = Percorso.prossima(dettaglio, ComunicazioneMemoNFC.class);
        altro.tap(virtuale);
        attendiAvviso(R.string.nfc_memo_virtuale_type_error);
        assertEquals(1, altro.memo().exchanges().size());
    }

    // ---------------------------------------------------------------------------------------

    /** Adds the NFC memo through SceltaTecnologia → ComunicazioneMemoNFC and a tap of its tag. */
    private static MainActivity aggiungiMemoNfc(MainActivity main, SimulatedMemoNfc nfc) {
        main.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        SceltaTecnologia scelta = Percorso.prossima(main, SceltaTecnologia.class);
        scelta.findViewById(R.id.ivnfc).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
        ComunicazioneMemoNFC aggiunta = Percorso.prossima(scelta, ComunicazioneMemoNFC.class);
        nfc.tap(aggiunta);
        return Percorso.prossima(attendiFine(aggiunta), MainActivity.class);
    }
}
