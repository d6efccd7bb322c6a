package jalrorio.memoble;

import static jalrorio.memoble.ProgrammiAstroTest.avviso;
import static jalrorio.memoble.ProgrammiAstroTest.conMemoBle;
import static jalrorio.memoble.ProgrammiAstroTest.contesto;
import static jalrorio.memoble.ProgrammiAstroTest.dettaglio;
import static jalrorio.memoble.ProgrammiAstroTest.elencoProgrammi;
import static jalrorio.memoble.ProgrammiAstroTest.salvaInAppBar;
import static jalrorio.memoble.ProgrammiAstroTest.scegliNumero;
import static jalrorio.memoble.ProgrammiAstroTest.testo;
import static jalrorio.memoble.ProgrammiAstroTest.unico;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.Util;
import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemoBle;

/**
 * J41: the annual astronomical program. Its row in the periodicity screen shows only for GPS memo
 * types, which the app never assigns, so the job is reached by editing an annual program read
 * from the memo.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgrammiAstroAnnualeTest {

    private static final int ANNO_30 = 11;

    @Test
    public void notteOffAnnualeControllaLeDateESostituisceQuelloSovrapposto() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setProgram(0, annuale(3, 1, 5, 31));
        ble.memo().setProgram(1, annuale(7, 1, 7, 31));
        ProgrammiSceltaTipoNotte tipo = modificaPrimo(ble);
        tipo.findViewById(R.id.llNotteOff).performClick();
        ProgrammaAstroAnnualeInizioFine inizio = Percorso.prossima(tipo, ProgrammaAstroAnnualeInizioFine.class);
        scegli(inizio, R.id.llanno, ANNO_30);
        scegli(inizio, R.id.llmese, 3);
        scegli(inizio, R.id.llgiorno, 9);
        salvaInAppBar(inizio);
        ProgrammaAstroAnnualeInizioFine fine = Percorso.prossima(inizio, ProgrammaAstroAnnualeInizioFine.class);
        scegli(fine, R.id.llmese, 2);
        scegli(fine, R.id.llgiorno, 20);
        salvaInAppBar(fine);
        assertEquals(testo(R.string.warning_data_fine_annuale), avviso());
        scegli(fine, R.id.llmese, 6);
        scegli(fine, R.id.llgiorno, 14);
        salvaInAppBar(fine);
        assertEquals(testo(R.string.alreadyAstroYearlyProgramWithSameDays), avviso());
        Percorso.prossima(fine, ElencoProgrammi.class);

        ModelProgramma p = unico(ble.address());
        assertEquals(100, p.getTipoMessaggio());
        assertEquals(1, p.isAnnualeAstro());
        assertEquals(1, p.getTipoProgramma());
        assertEquals("0000001", p.getGiornoSettimanaTramonto());
        assertEquals(30, p.getOnOffINIZIOAnno());
        assertEquals(4, p.getOnOffINIZIOMese());
        assertEquals(10, Integer.parseInt(p.getOnOffINIZIOGiorno(), 2));
        assertEquals(30, p.getOnOffFINEAnno());
        assertEquals(7, p.getOnOffFINEMese());
        assertEquals(15, Integer.parseInt(p.getOnOffFINEGiorno(), 2));
        try (Cursor c = DataBaseHelper.getInstance(contesto()).getReadableDatabase().rawQuery(
                "select Messaggio from MessaggiMemo where MemoAddress=? and TipoMessaggio=101", new String[]{ble.address()})) {
            c.moveToFirst();
            assertEquals("01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86", c.getString(0));
        }
    }

    @Test
    public void offOnImpulsoAnnualeSiSalva() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setProgram(0, annuale(3, 1, 5, 31));
        ProgrammiSceltaTipoNotte tipo = modificaPrimo(ble);
        tipo.findViewById(R.id.llNotteOffOn).performClick();
        ProgrammiSceltaTipoNotteOffOn offOn = Percorso.prossima(tipo, ProgrammiSceltaTipoNotteOffOn.class);
        offOn.findViewById(R.id.llImpulso).performClick();
        ProgrammaAstroOffOnImpulso impulso = Percorso.prossima(offOn, ProgrammaAstroOffOnImpulso.class);
        scegliNumero(impulso, R.id.etimpulsoOff, 5);
        scegliNumero(impulso, R.id.etimpulsoOn, 7);
        impulso.findViewById(R.id.tvSalva).performClick();
        ProgrammaAstroAnnualeInizioFine inizio = Percorso.prossima(impulso, ProgrammaAstroAnnualeInizioFine.class);
        scegli(inizio, R.id.llanno, ANNO_30);
        scegli(inizio, R.id.llmese, 7);
        scegli(inizio, R.id.llgiorno, 0);
        salvaInAppBar(inizio);
        ProgrammaAstroAnnualeInizioFine fine = Percorso.prossima(inizio, ProgrammaAstroAnnualeInizioFine.class);
        scegli(fine, R.id.llmese, 9);
        scegli(fine, R.id.llgiorno, 29);
        salvaInAppBar(fine);
        Percorso.prossima(fine, ElencoProgrammi.class);

        ModelProgramma p = unico(ble.address());
        assertEquals(1, p.isAnnualeAstro());
        assertEquals(4, p.getTipoProgramma());
        assertEquals(5, p.getOnImpulsoTramontoSecondi());
        assertEquals(7, p.getOnImpulsoAlbaSecondi());
        assertEquals(8, p.getOnOffINIZIOMese());
        assertEquals(10, p.getOnOffFINEMese());
        assertEquals(30, Integer.parseInt(p.getOnOffFINEGiorno(), 2));
    }

    // ---------------------------------------------------------------------------------------

    /** The memo's first program → DettaglioProgramma → edit → Avanzata → its nights → Salva. */
    private static ProgrammiSceltaTipoNotte modificaPrimo(SimulatedMemoBle ble) {
        ble.memo().setClockParameters(3, ProgrammiAstroTest.CANALE1_ASTRO);
        DettaglioProgramma dettaglio = dettaglio(elencoProgrammi(conMemoBle(ble)));
        dettaglio.findViewById(R.id.ivEdit).performClick();
        ProgrammiSceltaPeriodicitaAstro periodicita = Percorso.prossima(dettaglio, ProgrammiSceltaPeriodicitaAstro.class);
        return new ProgrammiAstroTest.NottiAstroSceltaNotti(ProgrammiAstroTest.avanzata(periodicita)).salva();
    }

    /** Opens the row's choice dialog, taps the item at the position and confirms. */
    private static void scegli(ProgrammaAstroAnnualeInizioFine schermata, int riga, int posizione) {
        schermata.findViewById(riga).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((ListView) dialogo.findViewById(R.id.lvScelta)).performItemClick(null, posizione, posizione);
        dialogo.findViewById(R.id.tvConferma).performClick();
        Percorso.attendi();
    }

    /** An annual night ON program for Monday nights of 2030, as the memo holds it. */
    private static String annuale(int meseInizio, int giornoInizio, int meseFine, int giornoFine) {
        ModelProgramma p = ProgrammiAstroTest.programmaNotte(0, "0000001", "0000010");
        p.setAnnualeAstro(1);
        p.setOnOffINIZIOAnno(30);
        p.setOnOffINIZIOMese(meseInizio);
        p.setOnOffINIZIOGiorno(Util.intToBin(giornoInizio, 5));
        p.setOnOffFINEAnno(30);
        p.setOnOffFINEMese(meseFine);
        p.setOnOffFINEGiorno(Util.intToBin(giornoFine, 5));
        return p.generaMessaggioScrittura();
    }
}
