/*
 * Drives the app under Robolectric against a simulated BLE memo whose first slot already holds an
 * annual astronomical program, edits that program's start and end dates, and checks the warnings
 * shown and what ends up stored. Each test seeds slots with annuale. modificaPrimo then sets the
 * clock parameters, launches the app, opens the first program and saves its nights unchanged,
 * which lands on the night-type screen. fine and salvaDate pick year, month and day on the start
 * and end pages by option position. Positions are zero-based, so month position 3 with day
 * position 9 is stored as month 4, day 10 (written 4/10, month/day, below).
 */
package jalrorio.memoble;

import static jalrorio.memoble.Percorso.aggiungiMemoBleAssociato;
import static jalrorio.memoble.Percorso.avviaApp;
import static jalrorio.memoble.Percorso.avviso;
import static jalrorio.memoble.Percorso.dettaglioProgramma;
import static jalrorio.memoble.Percorso.elencoProgrammi;
import static jalrorio.memoble.Percorso.messaggio;
import static jalrorio.memoble.Percorso.opzioni;
import static jalrorio.memoble.Percorso.programmaUnico;
import static jalrorio.memoble.Percorso.salvaInAppBar;
import static jalrorio.memoble.Percorso.scegliNumero;
import static jalrorio.memoble.Percorso.stringa;
import static jalrorio.memoble.Percorso.testoDi;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.Util;
import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemo;
import memo.standin.SimulatedMemoBle;

/**
 * The annual astronomical program. Its row in the periodicity screen shows only for GPS memo
 * types, which the app never assigns, so the job is reached by editing an annual program read
 * from the memo.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgrammiAstroAnnualeTest {

    /**
     * Option position of the year on the start page. The asserts read it back as year 30, the same
     * year annuale writes, so seeded and edited programs fall in one year and their ranges can be
     * compared.
     */
    private static final int ANNO_30 = 11;

    /**
     * Start 4/10 (positions 3, 9). An end of 3/21 (positions 2, 20) comes before the start and
     * gets the end-date warning. 7/15 is then taken but overlaps the 7/1–7/31 program in slot 1,
     * so the overlap warning appears and the app still returns to the list.
     */
    @Test
    public void notteOffAnnualeControllaLeDateESostituisceQuelloSovrapposto() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setProgram(0, annuale(3, 1, 5, 31));
        ble.memo().setProgram(1, annuale(7, 1, 7, 31));
        ProgrammiSceltaTipoNotte tipo = modificaPrimo(ble);
        ProgrammaAstroAnnualeInizioFine inizio = Percorso.tocca(tipo, R.id.llNotteOff, ProgrammaAstroAnnualeInizioFine.class);
        opzioni(inizio, R.id.llanno, ANNO_30);
        opzioni(inizio, R.id.llmese, 3);
        opzioni(inizio, R.id.llgiorno, 9);
        salvaInAppBar(inizio);
        ProgrammaAstroAnnualeInizioFine fine = Percorso.prossima(inizio, ProgrammaAstroAnnualeInizioFine.class);
        opzioni(fine, R.id.llmese, 2);
        opzioni(fine, R.id.llgiorno, 20);
        salvaInAppBar(fine);
        assertEquals(stringa(R.string.warning_data_fine_annuale), avviso());
        opzioni(fine, R.id.llmese, 6);
        opzioni(fine, R.id.llgiorno, 14);
        salvaInAppBar(fine);
        assertEquals(stringa(R.string.alreadyAstroYearlyProgramWithSameDays), avviso());
        Percorso.prossima(fine, ElencoProgrammi.class);

        // The edited program is read back. Notte OFF gives program type 1, and the Monday-night
        // mask from annuale is kept. Day fields are binary strings, so parseInt with radix 2 turns
        // them into 10 and 15.
        ModelProgramma p = programmaUnico(ble.address());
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
        // Compares the frame stored under 101 for this address with a fixed string, so any change
        // in how the edited annual program is encoded breaks this line.
        assertEquals("01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86", messaggio(ble.address(), 101));
    }

    /**
     * Takes the off/on impulse path before the annual date pages: 5 s off and 7 s on, then 8/1 to
     * 10/30 (positions 7, 0 and 9, 29). Checks that impulse type 4 keeps its annual flag and
     * dates.
     */
    @Test
    public void offOnImpulsoAnnualeSiSalva() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setProgram(0, annuale(3, 1, 5, 31));
        ProgrammiSceltaTipoNotte tipo = modificaPrimo(ble);
        ProgrammiSceltaTipoNotteOffOn offOn = Percorso.tocca(tipo, R.id.llNotteOffOn, ProgrammiSceltaTipoNotteOffOn.class);
        ProgrammaAstroOffOnImpulso impulso = Percorso.tocca(offOn, R.id.llImpulso, ProgrammaAstroOffOnImpulso.class);
        scegliNumero(impulso, R.id.etimpulsoOff, 5);
        scegliNumero(impulso, R.id.etimpulsoOn, 7);
        ProgrammaAstroAnnualeInizioFine inizio = Percorso.tocca(impulso, R.id.tvSalva, ProgrammaAstroAnnualeInizioFine.class);
        opzioni(inizio, R.id.llanno, ANNO_30);
        opzioni(inizio, R.id.llmese, 7);
        opzioni(inizio, R.id.llgiorno, 0);
        salvaInAppBar(inizio);
        ProgrammaAstroAnnualeInizioFine fine = Percorso.prossima(inizio, ProgrammaAstroAnnualeInizioFine.class);
        opzioni(fine, R.id.llmese, 9);
        opzioni(fine, R.id.llgiorno, 29);
        salvaInAppBar(fine);
        Percorso.prossima(fine, ElencoProgrammi.class);

        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(1, p.isAnnualeAstro());
        assertEquals(4, p.getTipoProgramma());
        assertEquals(5, p.getOnImpulsoTramontoSecondi());
        assertEquals(7, p.getOnImpulsoAlbaSecondi());
        assertEquals(8, p.getOnOffINIZIOMese());
        assertEquals(10, p.getOnOffFINEMese());
        assertEquals(30, Integer.parseInt(p.getOnOffFINEGiorno(), 2));
    }

    /**
     * Seeds 3/1–5/31, 7/1–7/31 and 12/1–12/31, then edits slot 0 to 4/10–7/15. That range overlaps
     * slot 1 only. The warning must still appear even though slot 2, which comes after it, does
     * not overlap.
     */
    @Test
    public void sovrapposizioneRilevataAncheSeUnProgrammaSuccessivoNonSiSovrappone() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setProgram(0, annuale(3, 1, 5, 31));
        ble.memo().setProgram(1, annuale(7, 1, 7, 31));
        ble.memo().setProgram(2, annuale(12, 1, 12, 31));
        salvaDate(modificaPrimo(ble), 3, 9, 6, 14);
        assertEquals(stringa(R.string.alreadyAstroYearlyProgramWithSameDays), avviso());
    }

    /**
     * Edits slot 0 to 2/1–2/27 (month position 1, day positions 0 and 26), which does not touch
     * the 1/10–1/31 program in slot 1. The frame under 101 must then equal the memo's reply for
     * slot 1, so the January program is left as it was.
     */
    @Test
    public void febbraioNonSiSovrapponeAGennaioCheResta() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setProgram(0, annuale(3, 1, 5, 31));
        ble.memo().setProgram(1, annuale(1, 10, 1, 31));
        Percorso.prossima(salvaDate(modificaPrimo(ble), 1, 0, 1, 26), ElencoProgrammi.class);
        assertEquals(ble.memo().programReplyFrame(1), messaggio(ble.address(), 101));
    }

    /**
     * Narrows 3/1–5/31 to 4/10–5/20. The new range lies inside the program's own old dates, so it
     * must not count as an overlap with itself, and the stored end month 5 shows the save went
     * through.
     */
    @Test
    public void modificaEntroLeSueDateNonSiConfrontaConSeStessa() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setProgram(0, annuale(3, 1, 5, 31));
        Percorso.prossima(salvaDate(modificaPrimo(ble), 3, 9, 4, 19), ElencoProgrammi.class);
        assertEquals(5, programmaUnico(ble.address()).getOnOffFINEMese());
    }

    /**
     * Only a new end month is chosen (position 6, July), with no new day. Salva shows the vacation
     * warning instead of saving.
     */
    @Test
    public void cambioDelMeseDiFineRichiedeDiNuovoIlGiorno() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setProgram(0, annuale(3, 1, 5, 31));
        ProgrammaAstroAnnualeInizioFine fine = fine(modificaPrimo(ble), 3, 9);
        opzioni(fine, R.id.llmese, 6);
        salvaInAppBar(fine);
        assertEquals(stringa(R.string.warning_vacanze), avviso());
    }

    /**
     * The memo's clock registers give a week starting on Sunday. Seeded 2/3–3/25 is edited to
     * start 4/12 (positions 3, 11). An end of 4/9 comes before the start and is refused, then 5/9
     * is saved. Reopening the edit must show day 12 on the start page and 9 on the end page, the
     * dates just saved.
     */
    @Test
    public void conSettimanaDallaDomenicaLaModificaSalvaERiproponeLeSueDate() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setRegisters(SimulatedMemo.REG_CLOCK_PARAMETERS, ProgrammiOrariTest.P1_PRIMO_GIORNO_DOMENICA);
        ble.memo().setProgram(0, annuale(2, 3, 3, 25));
        ProgrammaAstroAnnualeInizioFine fine = fine(modificaPrimo(ble), 3, 11);
        opzioni(fine, R.id.llmese, 3);
        opzioni(fine, R.id.llgiorno, 8);
        salvaInAppBar(fine);
        assertEquals(stringa(R.string.warning_data_fine_annuale), avviso());
        opzioni(fine, R.id.llmese, 4);
        opzioni(fine, R.id.llgiorno, 8);
        salvaInAppBar(fine);

        ProgrammaAstroAnnualeInizioFine inizio = Percorso.tocca(modifica(Percorso.prossima(fine, ElencoProgrammi.class)), R.id.llNotteOff, ProgrammaAstroAnnualeInizioFine.class);
        assertEquals("12", testoDi(inizio, R.id.tvgiorno));
        salvaInAppBar(inizio);
        assertEquals("9", testoDi(Percorso.prossima(inizio, ProgrammaAstroAnnualeInizioFine.class), R.id.tvgiorno));
    }

    /**
     * Choosing the simplified path while editing an annual program stores a plain weekly program:
     * the annual flag drops to 0 and the night mask covers all seven days. The last known location
     * is set first, as in the other simplified-path test, where the screen fills position and time
     * zone from it.
     */
    @Test
    public void semplificataSceltaModificandoUnAnnualeSalvaUnSettimanale() {
        MemoStandIns.setLastKnownLocation(40.7128, -74.0060);
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setProgram(0, annuale(3, 1, 5, 31));
        ble.memo().setClockParameters(3, ProgrammiAstroTest.CANALE1_ASTRO);
        DettaglioProgramma dettaglio = dettaglioProgramma(elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble)), 1);
        ProgrammiSceltaPeriodicitaAstro periodicita = Percorso.tocca(dettaglio, R.id.ivEdit, ProgrammiSceltaPeriodicitaAstro.class);
        ProgrammiSemplificatoAstro semplificata = Percorso.tocca(periodicita, R.id.llsemplificata, ProgrammiSemplificatoAstro.class);
        salvaInAppBar(semplificata);
        Percorso.prossima(semplificata, ElencoProgrammi.class);

        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(0, p.isAnnualeAstro());
        assertEquals("1111111", p.getGiornoSettimanaTramonto());
    }

    // ---------------------------------------------------------------------------------------

    /** Notte OFF → the start page of 2030: the month and day at those positions → Salva; the end page. */
    private static ProgrammaAstroAnnualeInizioFine fine(ProgrammiSceltaTipoNotte tipo, int meseInizio, int giornoInizio) {
        // Only the start page gets a year. The tests never set one on the end page, yet the stored
        // end year is also 30. The end page opens only after Salva on the start page.
        ProgrammaAstroAnnualeInizioFine inizio = Percorso.tocca(tipo, R.id.llNotteOff, ProgrammaAstroAnnualeInizioFine.class);
        opzioni(inizio, R.id.llanno, ANNO_30);
        opzioni(inizio, R.id.llmese, meseInizio);
        opzioni(inizio, R.id.llgiorno, giornoInizio);
        salvaInAppBar(inizio);
        return Percorso.prossima(inizio, ProgrammaAstroAnnualeInizioFine.class);
    }

    /** The same, then the end month and day at those positions → Salva; the end page. */
    private static ProgrammaAstroAnnualeInizioFine salvaDate(ProgrammiSceltaTipoNotte tipo, int meseInizio, int giornoInizio, int meseFine, int giornoFine) {
        // Returns the end page rather than the list, so a caller can first check a warning with
        // avviso or go on with Percorso.prossima to the list.
        ProgrammaAstroAnnualeInizioFine fine = fine(tipo, meseInizio, giornoInizio);
        opzioni(fine, R.id.llmese, meseFine);
        opzioni(fine, R.id.llgiorno, giornoFine);
        salvaInAppBar(fine);
        return fine;
    }

    /** The memo's first program → DettaglioProgramma → edit → Avanzata → its nights → Salva. */
    private static ProgrammiSceltaTipoNotte modificaPrimo(SimulatedMemoBle ble) {
        // The astronomical clock parameters are set before the app starts, because modifica
        // expects the edit icon to open ProgrammiSceltaPeriodicitaAstro. The one test in
        // ProgrammiAstroTest that skips them reaches ProgrammiSceltaPeriodicita instead.
        ble.memo().setClockParameters(3, ProgrammiAstroTest.CANALE1_ASTRO);
        return modifica(elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble)));
    }

    /** The list's first program → DettaglioProgramma → edit → Avanzata → its nights → Salva. */
    private static ProgrammiSceltaTipoNotte modifica(ElencoProgrammi elenco) {
        // Row 1 is the first program in the list. No night is tapped, so salva keeps the nights
        // already on the program. salva returns null only when Salva starts no screen, which these
        // callers do not expect.
        DettaglioProgramma dettaglio = dettaglioProgramma(elenco, 1);
        ProgrammiSceltaPeriodicitaAstro periodicita = Percorso.tocca(dettaglio, R.id.ivEdit, ProgrammiSceltaPeriodicitaAstro.class);
        return new ProgrammiAstroTest.NottiAstroSceltaNotti(ProgrammiAstroTest.avanzata(periodicita)).salva();
    }

    /** An annual night ON program for Monday nights of 2030, as the memo holds it. */
    private static String annuale(int meseInizio, int giornoInizio, int meseFine, int giornoFine) {
        // Type 0 with a Monday sunset mask and a Tuesday sunrise mask, that is Monday night. The
        // annual flag and year 30 on both ends make it annual. Months are stored as given and days
        // as 5-digit binary strings. generaMessaggioScrittura gives the text that setProgram loads
        // into a slot.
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
