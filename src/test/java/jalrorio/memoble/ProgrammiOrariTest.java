/*
 * Robolectric tests for time-based programs, daily and weekly, annual and holiday, each as on/off
 * or as an impulse, made from the app's start and saved to a free slot. A test adds a virtual or
 * simulated BLE memo, opens its program list, reaches an editor through periodicita and editor,
 * and presses save on incomplete or conflicting input to check each warning. Once the input is
 * complete it saves and reads the stored ModelProgramma back by address. Annual and holiday
 * programs use a start page and an end page joined by avanti. The data helper fills either page,
 * and its overload reduces a stored program to the five start or end values being compared. Some
 * tests first change registers on the simulated memo: the Y flag in the device type, or the first
 * weekday in the clock parameters.
 */
package jalrorio.memoble;

import static jalrorio.memoble.Percorso.aggiungiMemoBleAssociato;
import static jalrorio.memoble.Percorso.aggiungiMemoVirtuale;
import static jalrorio.memoble.Percorso.avviaApp;
import static jalrorio.memoble.Percorso.avviso;
import static jalrorio.memoble.Percorso.dettaglioProgramma;
import static jalrorio.memoble.Percorso.elencoProgrammi;
import static jalrorio.memoble.Percorso.opzione;
import static jalrorio.memoble.Percorso.opzioni;
import static jalrorio.memoble.Percorso.programmaUnico;
import static jalrorio.memoble.Percorso.programmi;
import static jalrorio.memoble.Percorso.salvaProgramma;
import static jalrorio.memoble.Percorso.scegliNumero;
import static jalrorio.memoble.Percorso.scegliOra;
import static jalrorio.memoble.Percorso.stringa;
import static jalrorio.memoble.Percorso.testoDi;
import static jalrorio.memoble.ProgrammiTest.BT1;
import static jalrorio.memoble.ProgrammiTest.BT2;
import static jalrorio.memoble.ProgrammiTest.editor;
import static jalrorio.memoble.ProgrammiTest.mostrato;
import static jalrorio.memoble.ProgrammiTest.periodicita;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jalrorio.memoble.Model.ModelProgramma;
import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemo;
import memo.standin.SimulatedMemoBle;

/** Time-based programs, each made from the app's start and saved to a free slot. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammiOrariTest {

    /**
     * Positions in the date-type list: 0 is the first week, 5 the last day and 6 a fixed date.
     */
    private static final int PRIMA_SETTIMANA = 0, ULTIMO_GIORNO = 5, DATA = 6;
    /**
     * Day positions from 0, which is Monday in the default week.
     */
    private static final int LUNEDI = 0, VENERDI = 4, DOMENICA = 6;
    /**
     * Month positions from 0, so January is 0 and December 11. TUTTI is position 12, after
     * December. A stored program uses 1-based months: MARZO saves as 3, and TUTTI saves as 0.
     */
    private static final int GENNAIO = 0, MARZO = 2, APRILE = 3, GIUGNO = 5, LUGLIO = 6, OTTOBRE = 9, DICEMBRE = 11, TUTTI = 12;
    /** First word of the clock parameters P1: the device's default with first weekday "001". */
    private static final int P1_PRIMO_GIORNO_MARTEDI = 0x0008 | (1 << 6);
    /** The same with first weekday "110", Sunday. */
    static final int P1_PRIMO_GIORNO_DOMENICA = 0x0008 | (6 << 6);

    /**
     * Channel 2 is stored as canale 1, and a daily on/off program is saved as program 1, type 0.
     */
    @Test
    public void giornalieroOnOffChiedeDueOrariDiversi() {
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoVirtuale(avviaApp(), R.id.ivbluetooth, BT2));
        String indirizzo = elenco.memo.getAddressMemo();
        ProgrammaGiornalieroOnOff editor = editor(periodicita(elenco, R.id.llcanale2), R.id.llgiornaliero, R.id.llOnOff, ProgrammaGiornalieroOnOff.class);
        scegliOra(editor, R.id.etOreMinutiInizio, 7, 30);
        editor.findViewById(R.id.tvSalva).performClick();
        // Saving with only the start time raises warning_on_off_orari, and equal start and end
        // times raise warning_on_off_orari_diversi.
        assertEquals(stringa(R.string.warning_on_off_orari), avviso());
        scegliOra(editor, R.id.etOreMinutiFine, 7, 30);
        editor.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_on_off_orari_diversi), avviso());
        scegliOra(editor, R.id.etOreMinutiFine, 19, 45);
        // Every program row (TipoMessaggio 100 and up) is given data, so no slot is free; save
        // must then leave the editor open. Setting the rows back to null frees them.
        Percorso.db().execSQL("update MessaggiMemo set DatiSalvati=? where TipoMessaggio>=100", new Object[]{"00"});
        editor.findViewById(R.id.tvSalva).performClick();
        assertFalse(editor.isFinishing());
        Percorso.db().execSQL("update MessaggiMemo set DatiSalvati=null where TipoMessaggio>=100");
        elenco = salvaProgramma(editor);

        ModelProgramma p = programmaUnico(indirizzo);
        assertEquals(1, p.getProgramma());
        assertEquals(0, p.getTipoProgramma());
        assertEquals(1, p.getCanale());
        assertEquals(7, p.getOnOffINIZIOOre());
        assertEquals(30, p.getOnOffINIZIOMinuti());
        assertEquals(19, p.getOnOffFINEOre());
        assertEquals(45, p.getOnOffFINEMinuti());
        mostrato(elenco, p);
    }

    @Test
    public void giornalieroImpulsivoRifiutaLImpulsoOppostoSulCanale() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));
        // Without a pulse duration the start time alone raises warning_impulsi. With 12 s the
        // program is stored as program 1, type 1.
        ProgrammaGiornalieroImpulsivo impulso = editor(periodicita(elenco, 0), R.id.llgiornaliero, R.id.llImpulsoON, ProgrammaGiornalieroImpulsivo.class);
        scegliOra(impulso, R.id.etOreMinutiInizio, 21, 5);
        impulso.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_impulsi), avviso());
        scegliNumero(impulso, R.id.etdurataimpulso, 12);
        elenco = salvaProgramma(impulso);

        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(1, p.getProgramma());
        assertEquals(1, p.getTipoProgramma());
        assertEquals(21, p.getOnOffINIZIOOre());
        assertEquals(5, p.getOnOffINIZIOMinuti());
        assertEquals(12, p.getSecondiImpulsoOn());
        mostrato(elenco, p);

        // An OFF pulse on the same channel is refused with warning_impulsi_esistenti_on. No screen
        // starts and the stored single program is checked again.
        impulso = editor(periodicita(elenco, 0), R.id.llgiornaliero, R.id.llImpulsoOFF, ProgrammaGiornalieroImpulsivo.class);
        scegliOra(impulso, R.id.etOreMinutiInizio, 22, 0);
        scegliNumero(impulso, R.id.etdurataimpulso, 3);
        impulso.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_impulsi_esistenti_on), avviso());
        assertNull(shadowOf(impulso).peekNextStartedActivity());
        programmaUnico(ble.address());
    }

    @Test
    public void settimanaleOnOffAccoppiaGiorniDiInizioEFine() {
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoVirtuale(avviaApp(), R.id.ivbluetooth, BT2));
        String indirizzo = elenco.memo.getAddressMemo();
        ProgrammaSettimanaleOnOff editor = editor(periodicita(elenco, R.id.llcanale1), R.id.llsettimanale, R.id.llOnOff, ProgrammaSettimanaleOnOff.class);
        // Monday start without times gives warning_on_off_orari. Times without end days give
        // warning_date_settimanale. End days that differ from the start days give warning_date.
        editor.findViewById(R.id.checkBoxLunedi).performClick();
        editor.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_on_off_orari), avviso());
        scegliOra(editor, R.id.etOreMinutiInizio, 8, 0);
        scegliOra(editor, R.id.etOreMinutiFine, 18, 0);
        editor.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_date_settimanale), avviso());
        editor.findViewById(R.id.checkBoxLunediFine).performClick();
        editor.findViewById(R.id.checkBoxMercolediFine).performClick();
        editor.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_date), avviso());
        editor.findViewById(R.id.checkBoxMercoledi).performClick();
        elenco = salvaProgramma(editor);

        ModelProgramma p = programmaUnico(indirizzo);
        assertEquals(2, p.getProgramma());
        assertEquals(0, p.getTipoProgramma());
        assertEquals(0, p.getCanale());
        // Monday with Wednesday is stored as 0000101, the same mask for start and end, with
        // program 2 and canale 0 for channel 1.
        assertEquals("0000101", p.getOnOffINIZIOGiorno());
        assertEquals("0000101", p.getOnOffFINEGiorno());
        assertEquals(8, p.getOnOffINIZIOOre());
        assertEquals(18, p.getOnOffFINEOre());
        mostrato(elenco, p);
    }

    @Test
    public void settimanaleImpulsivoChiedeAlmenoUnGiorno() {
        SimulatedMemoBle ble = bt2();
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));
        ProgrammaSettimanaleImpulsivo impulso = editor(periodicita(elenco, R.id.llcanale2), R.id.llsettimanale, R.id.llImpulsoOFF, ProgrammaSettimanaleImpulsivo.class);
        scegliNumero(impulso, R.id.etdurataimpulso, 10);
        // Duration without a time gives warning_on_off_impulso, and a time without days gives
        // warning_date_settimanale_impulsivo.
        impulso.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_on_off_impulso), avviso());
        scegliOra(impulso, R.id.etOreMinutiInizio, 6, 15);
        impulso.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_date_settimanale_impulsivo), avviso());
        impulso.findViewById(R.id.checkBoxMartedi).performClick();
        impulso.findViewById(R.id.checkBoxDomenica).performClick();
        elenco = salvaProgramma(impulso);

        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(2, p.getProgramma());
        assertEquals(2, p.getTipoProgramma());
        assertEquals(1, p.getCanale());
        // An OFF pulse keeps its days and time in the FINE fields: Tuesday and Sunday give
        // 1000010, type 2, canale 1.
        assertEquals("1000010", p.getOnOffFINEGiorno());
        assertEquals(6, p.getOnOffFINEOre());
        assertEquals(15, p.getOnOffFINEMinuti());
        assertEquals(10, p.getSecondiImpulsoOff());
        mostrato(elenco, p);
        // The detail row lists the picked days as martedi - domenica, joined by " - ".
        assertEquals(stringa(R.string.martedi) + " - " + stringa(R.string.domenica), testoDi(dettaglioProgramma(elenco, 1), R.id.tvgiornodata1));
    }

    @Test
    public void annualeOnOffConPaginaDiInizioEDiFine() {
        SimulatedMemoBle ble = conY(bt2());
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));
        ProgrammaAnnualeOn inizio = editor(periodicita(elenco, R.id.llcanale1), R.id.llannuale, R.id.llOnOff, ProgrammaAnnualeOn.class);
        inizio.findViewById(R.id.tvSalva).performClick();
        // An empty start page gives warning_vacanze, and the start is then set to the first-week
        // Monday of March 2030.
        assertEquals(stringa(R.string.warning_vacanze), avviso());
        ProgrammaAnnualeOff fine = avanti(data(inizio, PRIMA_SETTIMANA, MARZO, 2030, 8, 0, LUNEDI), ProgrammaAnnualeOff.class);
        opzioni(fine, R.id.lltipodata, ULTIMO_GIORNO);
        opzioni(fine, R.id.llmese, APRILE);
        // On the last-day type, April shows 30, the number of days in that month.
        assertEquals("30", testoDi(fine, R.id.tvgiorno));

        fine.findViewById(R.id.tvSalva).performClick();
        // The end page alone gives warning_vacanze again. A Friday end in the same March week
        // gives warning_vacanze_fine.
        assertEquals(stringa(R.string.warning_vacanze), avviso());
        data(fine, PRIMA_SETTIMANA, MARZO, 2030, 18, 0, VENERDI);
        fine.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_vacanze_fine), avviso());
        // Picking Monday as well leaves two days selected, which gives warning_numero_giorni.
        // Picking Monday again removes it, so only Friday is left, and the end moves to April.
        opzioni(fine, R.id.llgiorno, LUNEDI);
        fine.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_numero_giorni), avviso());
        opzioni(fine, R.id.llgiorno, LUNEDI);
        opzioni(fine, R.id.llmese, APRILE);
        elenco = salvaProgramma(fine);

        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(3, p.getProgramma());
        assertEquals(0, p.getTipoProgramma());
        // The start is stored as type 0, mask 0000001, month 3, year 30 (2030 minus 2000) and hour
        // 8. Since Monday alone gives 0000001, the Friday end gives 0010000 with month 4.
        assertEquals(List.of(0, "0000001", 3, 30, 8), data(p, true));
        assertEquals(List.of(0, "0010000", 4, 30, 18), data(p, false));
        mostrato(elenco, p);
    }

    @Test
    public void annualeImpulsivoSuUltimoGiornoDelMese() {
        SimulatedMemoBle ble = conY(MemoStandIns.ble());
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));
        ProgrammaAnnualeImpulsivo impulso = editor(periodicita(elenco, 0), R.id.llannuale, R.id.llImpulsoON, ProgrammaAnnualeImpulsivo.class);
        // The last day of December is stored with mask 0011111, which is 31 in seven binary
        // digits, and the pulse time is kept in the FINE fields.
        data(impulso, ULTIMO_GIORNO, DICEMBRE, 2030, 12, 0);
        impulso.findViewById(R.id.tvSalva).performClick();
        // The missing duration raises warning_vacanze here, not warning_impulsi as in the daily
        // editor.
        assertEquals(stringa(R.string.warning_vacanze), avviso());
        scegliNumero(impulso, R.id.etdurataimpulso, 5);
        elenco = salvaProgramma(impulso);

        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(3, p.getProgramma());
        assertEquals(1, p.getTipoProgramma());
        assertEquals(5, p.getSecondiImpulsoOn());
        assertEquals(List.of(5, "0011111", 12, 30, 12), data(p, false));
        mostrato(elenco, p);

        impulso = editor(periodicita(elenco, 0), R.id.llannuale, R.id.llImpulsoOFF, ProgrammaAnnualeImpulsivo.class);
        // An OFF pulse on the same last day at 13:00 is refused as a clash with the ON pulse.
        data(impulso, ULTIMO_GIORNO, DICEMBRE, 2030, 13, 0);
        scegliNumero(impulso, R.id.etdurataimpulso, 5);
        impulso.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_impulsi_esistenti_on), avviso());
        programmaUnico(ble.address());
    }

    @Test
    public void vacanzaDallaVigiliaAllEpifania() {
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoVirtuale(avviaApp(), R.id.ivbluetooth, BT1));
        String indirizzo = elenco.memo.getAddressMemo();
        ProgrammiVacanzeInizio inizio = editor(periodicita(elenco, 0), R.id.llvacanza, R.id.llvacanzeoff, ProgrammiVacanzeInizio.class);
        inizio.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_vacanze), avviso());
        // Day positions count from 0, so 23 is December 24 and 5 on the end page is January 6.
        ProgrammiVacanzeFine fine = avanti(data(inizio, DATA, DICEMBRE, 2030, 18, 0, 23), ProgrammiVacanzeFine.class);
        fine.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_vacanze), avviso());
        elenco = salvaProgramma(data(fine, DATA, GENNAIO, 2031, 8, 0, 5));

        ModelProgramma p = programmaUnico(indirizzo);
        assertEquals(4, p.getProgramma());
        assertEquals(3, p.getTipoProgramma());
        // A fixed date stores the day number in seven binary digits: 24 is 0011000 and 6 is
        // 0000110. The program is number 4, type 3.
        assertEquals(List.of(6, "0011000", 12, 30, 18), data(p, true));
        assertEquals(List.of(6, "0000110", 1, 31, 8), data(p, false));
        mostrato(elenco, p);
    }

    @Test
    public void fineNelloStessoPeriodoAccettaSoloGliStessiGiorniConQualsiasiPrimoGiorno() {
        SimulatedMemoBle ble = conY(bt2());
        // P1_PRIMO_GIORNO_MARTEDI is 0x0008 with 1 shifted into bits 6 to 8, that is 0x0048. It
        // moves the week's first day away from the default.
        ble.memo().setRegisters(SimulatedMemo.REG_CLOCK_PARAMETERS, P1_PRIMO_GIORNO_MARTEDI);
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));
        ProgrammiVacanzeInizio vacanzaInizio = editor(periodicita(elenco, R.id.llcanale1), R.id.llvacanza, R.id.llvacanzeon, ProgrammiVacanzeInizio.class);
        ProgrammiVacanzeFine vacanzaFine = avanti(data(vacanzaInizio, PRIMA_SETTIMANA, MARZO, 2030, 8, 0, LUNEDI), ProgrammiVacanzeFine.class);
        data(vacanzaFine, PRIMA_SETTIMANA, MARZO, 2030, 18, 0, VENERDI).findViewById(R.id.tvSalva).performClick();
        // A Friday end in the start's March week is refused, while picking Friday again and then
        // Monday, which leaves the same day as the start, is accepted.
        assertEquals(stringa(R.string.warning_vacanze_fine), avviso());
        opzioni(vacanzaFine, R.id.llgiorno, VENERDI, LUNEDI);
        elenco = salvaProgramma(vacanzaFine);

        ProgrammaAnnualeOn annualeInizio = editor(periodicita(elenco, R.id.llcanale2), R.id.llannuale, R.id.llOnOff, ProgrammaAnnualeOn.class);
        ProgrammaAnnualeOff annualeFine = avanti(data(annualeInizio, PRIMA_SETTIMANA, MARZO, 2030, 8, 0, LUNEDI), ProgrammaAnnualeOff.class);
        data(annualeFine, PRIMA_SETTIMANA, MARZO, 2030, 18, 0, VENERDI).findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_vacanze_fine), avviso());
        opzioni(annualeFine, R.id.llgiorno, VENERDI, LUNEDI);
        salvaProgramma(annualeFine);

        List<ModelProgramma> salvati = programmi(ble.address());
        assertEquals(2, salvati.size());
        for (ModelProgramma p : salvati) {
            // Both kinds store the same masks for start and end, 1000000 with this first weekday,
            // in months 3 and 3.
            assertEquals(List.of(0, "1000000", 3, 30, 8), data(p, true));
            assertEquals(List.of(0, "1000000", 3, 30, 18), data(p, false));
        }
    }

    @Test
    public void inizioInDataEFineInGiornoDellaSettimanaSiSalvanoConQualsiasiGiorno() {
        SimulatedMemoBle ble = conY(bt2());
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));
        ProgrammaAnnualeOn annualeInizio = editor(periodicita(elenco, R.id.llcanale1), R.id.llannuale, R.id.llOnOff, ProgrammaAnnualeOn.class);
        // Position 22 is June 23, stored as 0010111. The end is the first-week Monday of July,
        // stored as type 0, 0000001.
        ProgrammaAnnualeOff annualeFine = avanti(data(annualeInizio, DATA, GIUGNO, 2030, 8, 0, 22), ProgrammaAnnualeOff.class);
        elenco = salvaProgramma(data(annualeFine, PRIMA_SETTIMANA, LUGLIO, 2030, 18, 0, LUNEDI));
        ProgrammiVacanzeInizio vacanzaInizio = editor(periodicita(elenco, R.id.llcanale2), R.id.llvacanza, R.id.llvacanzeon, ProgrammiVacanzeInizio.class);
        ProgrammiVacanzeFine vacanzaFine = avanti(data(vacanzaInizio, DATA, GIUGNO, 2030, 8, 0, 22), ProgrammiVacanzeFine.class);
        salvaProgramma(data(vacanzaFine, PRIMA_SETTIMANA, LUGLIO, 2030, 18, 0, LUNEDI));

        List<ModelProgramma> salvati = programmi(ble.address());
        assertEquals(2, salvati.size());
        for (ModelProgramma p : salvati) {
            assertEquals(List.of(6, "0010111", 6, 30, 8), data(p, true));
            assertEquals(List.of(0, "0000001", 7, 30, 18), data(p, false));
        }
    }

    @Test
    public void ogniRifiutoDellaFineMostraIlSuoAvviso() {
        SimulatedMemoBle ble = conY(bt2());
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));
        ProgrammaAnnualeOn annualeInizio = editor(periodicita(elenco, R.id.llcanale1), R.id.llannuale, R.id.llOnOff, ProgrammaAnnualeOn.class);
        ProgrammaAnnualeOff annualeFine = avanti(data(annualeInizio, PRIMA_SETTIMANA, MARZO, 2030, 8, 0, LUNEDI), ProgrammaAnnualeOff.class);
        ProgrammiVacanzeInizio vacanzaInizio = editor(periodicita(elenco, R.id.llcanale2), R.id.llvacanza, R.id.llvacanzeon, ProgrammiVacanzeInizio.class);
        ProgrammiVacanzeFine vacanzaFine = avanti(data(vacanzaInizio, PRIMA_SETTIMANA, MARZO, 2030, 8, 0, LUNEDI), ProgrammiVacanzeFine.class);

        for (AppCompatActivity fine : List.of(annualeFine, vacanzaFine)) {
            // Monday plus Friday gives warning_numero_giorni. Picking Monday again leaves Friday
            // alone, which ends in the start's week on another day and gives warning_vacanze_fine.
            // Both end pages behave the same way.
            data(fine, PRIMA_SETTIMANA, MARZO, 2030, 18, 0, LUNEDI, VENERDI).findViewById(R.id.tvSalva).performClick();
            assertEquals(stringa(R.string.warning_numero_giorni), avviso());
            opzioni(fine, R.id.llgiorno, LUNEDI);
            fine.findViewById(R.id.tvSalva).performClick();
            assertEquals(stringa(R.string.warning_vacanze_fine), avviso());
        }
    }

    @Test
    public void modificaRiproponeIGiorniDiFineNellePagineDiFine() {
        SimulatedMemoBle ble = conY(bt2());
        // Daylight saving starts on a set date, the 28th, which a new program's day list preselects.
        ble.memo().setClockParameters(1, "00 08 00 00 03 E6 00 02 0A 34 00 03 00 00");
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));
        ProgrammaAnnualeOn annualeInizio = editor(periodicita(elenco, R.id.llcanale1), R.id.llannuale, R.id.llOnOff, ProgrammaAnnualeOn.class);
        ProgrammaAnnualeOff annualeFine = avanti(data(annualeInizio, DATA, MARZO, 2030, 8, 0, 0), ProgrammaAnnualeOff.class);
        elenco = salvaProgramma(data(annualeFine, PRIMA_SETTIMANA, APRILE, 2030, 18, 0, DOMENICA));
        ProgrammiVacanzeInizio vacanzaInizio = editor(periodicita(elenco, R.id.llcanale2), R.id.llvacanza, R.id.llvacanzeon, ProgrammiVacanzeInizio.class);
        ProgrammiVacanzeFine vacanzaFine = avanti(data(vacanzaInizio, DATA, MARZO, 2030, 8, 0, 0), ProgrammiVacanzeFine.class);
        elenco = salvaProgramma(data(vacanzaFine, PRIMA_SETTIMANA, APRILE, 2030, 18, 0, DOMENICA));
        List<ModelProgramma> prima = programmi(ble.address());
        // Both end pages store the first-week Sunday of April as 1000000, month 4.
        assertEquals(List.of(0, "1000000", 4, 30, 18), data(prima.get(0), false));
        assertEquals(List.of(0, "1000000", 4, 30, 18), data(prima.get(1), false));

        // Programs are edited from list positions 1 and 3 and saved again without any change.
        Activity periodicita = modifica(elenco, 1);
        elenco = salvaProgramma(avanti(editor(periodicita, R.id.llannuale, R.id.llOnOff, ProgrammaAnnualeOn.class), ProgrammaAnnualeOff.class));
        periodicita = modifica(elenco, 3);
        elenco = salvaProgramma(avanti(editor(periodicita, R.id.llvacanza, R.id.llvacanzeon, ProgrammiVacanzeInizio.class), ProgrammiVacanzeFine.class));

        List<ModelProgramma> dopo = programmi(ble.address());
        for (int i = 0; i < 2; i++) {
            // Editing keeps the same IdMessaggio and the same start and end fields, so the end
            // days the pages show are the ones that were saved.
            assertEquals(prima.get(i).getIdMessaggio(), dopo.get(i).getIdMessaggio());
            assertEquals(data(prima.get(i), true), data(dopo.get(i), true));
            assertEquals(data(prima.get(i), false), data(dopo.get(i), false));
        }
    }

    @Test
    public void modificaDiUnImpulsoSettimanaleConSettimanaDallaDomenicaRiproponeIlSuoGiorno() {
        SimulatedMemoBle ble = bt2();
        // P1_PRIMO_GIORNO_DOMENICA is 0x0008 with 6 in bits 6 to 8, that is 0x0188.
        ble.memo().setRegisters(SimulatedMemo.REG_CLOCK_PARAMETERS, P1_PRIMO_GIORNO_DOMENICA);
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));
        ProgrammaSettimanaleImpulsivo impulso = editor(periodicita(elenco, R.id.llcanale1), R.id.llsettimanale, R.id.llImpulsoON, ProgrammaSettimanaleImpulsivo.class);
        scegliOra(impulso, R.id.etOreMinutiInizio, 8, 8);
        scegliNumero(impulso, R.id.etdurataimpulso, 8);
        impulso.findViewById(R.id.checkBoxLunedi).performClick();
        elenco = salvaProgramma(impulso);
        String giorni = programmaUnico(ble.address()).getOnOffINIZIOGiorno();

        impulso = editor(modifica(elenco, 1), R.id.llsettimanale, R.id.llImpulsoON, ProgrammaSettimanaleImpulsivo.class);
        // On edit, the Monday box is ticked again and Tuesday is not, even though the week starts
        // on Sunday; the saved mask is unchanged.
        assertTrue(((CheckBox) impulso.findViewById(R.id.checkBoxLunedi)).isChecked());
        assertFalse(((CheckBox) impulso.findViewById(R.id.checkBoxMartedi)).isChecked());
        salvaProgramma(impulso);
        assertEquals(giorni, programmaUnico(ble.address()).getOnOffINIZIOGiorno());
    }

    @Test
    public void ogniMeseConSettimanaDallaDomenicaAccettaIl20() {
        SimulatedMemoBle ble = conY(bt2());
        ble.memo().setRegisters(SimulatedMemo.REG_CLOCK_PARAMETERS, P1_PRIMO_GIORNO_DOMENICA);
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));
        ProgrammaAnnualeOn annuale = editor(periodicita(elenco, R.id.llcanale1), R.id.llannuale, R.id.llOnOff, ProgrammaAnnualeOn.class);
        // The test passes only if each start page on date 20 (position 19) of every month opens
        // its end page.
        avanti(data(annuale, DATA, TUTTI, 2030, 6, 30, 19), ProgrammaAnnualeOff.class);
        ProgrammiVacanzeInizio vacanza = editor(periodicita(elenco, R.id.llcanale2), R.id.llvacanza, R.id.llvacanzeon, ProgrammiVacanzeInizio.class);
        avanti(data(vacanza, DATA, TUTTI, 2030, 6, 30, 19), ProgrammiVacanzeFine.class);
    }

    @Test
    public void ultimoGiornoDiOgniMeseSiSalvaNelleVacanzeENegliAnnuali() {
        SimulatedMemoBle ble = conY(bt2());
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));
        ProgrammiVacanzeInizio vacanza = editor(periodicita(elenco, R.id.llcanale1), R.id.llvacanza, R.id.llvacanzeon, ProgrammiVacanzeInizio.class);
        ProgrammiVacanzeFine fineVacanza = avanti(data(vacanza, ULTIMO_GIORNO, TUTTI, 2030, 8, 0), ProgrammiVacanzeFine.class);
        // The end page takes month -1, so its month is left as the start set it. The start is
        // stored with month 0, TUTTI, and mask 0011111.
        elenco = salvaProgramma(data(fineVacanza, ULTIMO_GIORNO, -1, 2030, 18, 0));
        assertEquals(List.of(5, "0011111", 0, 30, 8), data(programmaUnico(ble.address()), true));

        ProgrammaAnnualeOn annuale = editor(periodicita(elenco, R.id.llcanale2), R.id.llannuale, R.id.llOnOff, ProgrammaAnnualeOn.class);
        ProgrammaAnnualeOff fine = avanti(data(annuale, ULTIMO_GIORNO, TUTTI, 2030, 8, 0), ProgrammaAnnualeOff.class);
        // The annual kind saves the same last-day-of-every-month start and end.
        salvaProgramma(data(fine, ULTIMO_GIORNO, -1, 2030, 18, 0));
    }

    @Test
    public void modificaDiUnAnnualeInDataConSettimanaDallaDomenicaRiproponeISuoiGiorni() {
        SimulatedMemoBle ble = conY(bt2());
        ble.memo().setRegisters(SimulatedMemo.REG_CLOCK_PARAMETERS, P1_PRIMO_GIORNO_DOMENICA);
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));
        ProgrammaAnnualeOn inizio = editor(periodicita(elenco, R.id.llcanale1), R.id.llannuale, R.id.llOnOff, ProgrammaAnnualeOn.class);
        ProgrammaAnnualeOff fine = avanti(data(inizio, DATA, MARZO, 2031, 6, 30, 22), ProgrammaAnnualeOff.class);
        elenco = salvaProgramma(data(fine, DATA, OTTOBRE, 2031, 20, 15, 9));
        ModelProgramma prima = programmaUnico(ble.address());

        inizio = editor(modifica(elenco, 1), R.id.llannuale, R.id.llOnOff, ProgrammaAnnualeOn.class);
        // Editing shows 23 and 10 again, from positions 22 and 9, and saves the same start and end
        // fields.
        assertEquals("23", testoDi(inizio, R.id.tvgiorno));
        fine = avanti(inizio, ProgrammaAnnualeOff.class);
        assertEquals("10", testoDi(fine, R.id.tvgiorno));
        salvaProgramma(fine);
        assertEquals(data(prima, true), data(programmaUnico(ble.address()), true));
        assertEquals(data(prima, false), data(programmaUnico(ble.address()), false));
    }

    // ---------------------------------------------------------------------------------------

    private static SimulatedMemoBle bt2() {
        // The default device is removed first, so this BT2 at :02 is the only simulated BLE memo.
        MemoStandIns.removeBle(MemoStandIns.ble());
        return MemoStandIns.addBle(SimulatedMemo.Family.BT2, "C0:FF:EE:00:00:02");
    }

    /** Makes the simulated memo report the Y (annual) flag in its device type. */
    private static SimulatedMemoBle conY(SimulatedMemoBle ble) {
        // 0x80 is added to the family's device type and the lower bits are kept.
        ble.memo().setRegisters(SimulatedMemo.REG_DEVICE_TYPE, ble.memo().family().deviceType | 0x80);
        return ble;
    }

    /**
     * Fills a date page (annual, holiday or annual impulse): date type, month, year, time, then
     * the weekday or day-of-month rows (day positions count from 0). A month below 0 is left as
     * it is, as on an end page whose start takes every month.
     */
    private static <T extends AppCompatActivity> T data(T pagina, int tipoData, int mese, int anno, int ore, int minuti, int... giorni) {
        // The year row is filled as a two-digit string, anno minus 2000, so 2030 becomes "30",
        // matching the year the models return.
        opzioni(pagina, R.id.lltipodata, tipoData);
        if (mese >= 0) opzioni(pagina, R.id.llmese, mese);
        opzione(pagina, R.id.llanno, String.valueOf(anno - 2000));
        scegliOra(pagina, R.id.lloreminuti, ore, minuti);
        // Day rows are filled only when days are passed; the last-day calls pass none.
        if (giorni.length > 0) opzioni(pagina, R.id.llgiorno, giorni);
        return pagina;
    }

    /** The program at the list position → DettaglioProgramma → edit → its periodicity screen. */
    private static Activity modifica(ElencoProgrammi elenco, int posizione) {
        DettaglioProgramma dettaglio = dettaglioProgramma(elenco, posizione);
        // The edit icon of DettaglioProgramma leads to ProgrammiSceltaPeriodicita, from which
        // editor picks the same periodicity and kind again.
        return Percorso.tocca(dettaglio, R.id.ivEdit, ProgrammiSceltaPeriodicita.class);
    }

    private static <T extends Activity> T avanti(Activity pagina, Class<T> prossima) {
        // Pressing save on a start page opens the end page rather than storing anything, so
        // prossima then builds that end page.
        pagina.findViewById(R.id.tvSalva).performClick();
        return Percorso.prossima(pagina, prossima);
    }

    /** Date type, day mask, month, year and hour of the start or end of a program. */
    private static List<Object> data(ModelProgramma p, boolean inizio) {
        // These five values are compared in the order type, day mask, month, year, hour.
        return inizio
                ? List.of(p.getTipoDataINIZIO(), p.getOnOffINIZIOGiorno(), p.getOnOffINIZIOMese(), p.getOnOffINIZIOAnno(), p.getOnOffINIZIOOre())
                : List.of(p.getTipoDataFINE(), p.getOnOffFINEGiorno(), p.getOnOffFINEMese(), p.getOnOffFINEAnno(), p.getOnOffFINEOre());
    }
}
