/*
 * Builds astronomical programs through the app's screens under Robolectric, on simulated BLE memos
 * or a virtual memo, and checks the warnings shown and the programs, clock parameters and frames
 * stored. The helpers at the end chain the screens: orarioAstro reaches the Orario/Astro choice,
 * avanzataDa and avanzata open the periodicity and night screens, NottiAstroSceltaNotti taps
 * nights and saves into the night-type screen, and offOn, offOnDa and personalizzato go on from
 * there. Day masks are seven-character strings with Monday in the rightmost place, as the asserts
 * show: Monday plus Wednesday is 0000101. Tests that expect to reach the list call salvaProgramma.
 * Tests that expect a refusal click Salva directly and read avviso.
 */
package jalrorio.memoble;

import static jalrorio.memoble.Percorso.aggiungiMemoBleAssociato;
import static jalrorio.memoble.Percorso.aggiungiMemoVirtuale;
import static jalrorio.memoble.Percorso.attendiFine;
import static jalrorio.memoble.Percorso.avviaApp;
import static jalrorio.memoble.Percorso.avviso;
import static jalrorio.memoble.Percorso.datiSalvati;
import static jalrorio.memoble.Percorso.db;
import static jalrorio.memoble.Percorso.dettaglioProgramma;
import static jalrorio.memoble.Percorso.elencoProgrammi;
import static jalrorio.memoble.Percorso.parametriOrologio;
import static jalrorio.memoble.Percorso.programmaUnico;
import static jalrorio.memoble.Percorso.programmi;
import static jalrorio.memoble.Percorso.salvaInAppBar;
import static jalrorio.memoble.Percorso.salvaProgramma;
import static jalrorio.memoble.Percorso.scegliNumero;
import static jalrorio.memoble.Percorso.scegliOra;
import static jalrorio.memoble.Percorso.stringa;
import static jalrorio.memoble.Percorso.testoDi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.Model.ModelProgramma;
import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemo;
import memo.standin.SimulatedMemoBle;

/** Astronomical programs made from the app's start on a memo with an astronomical channel. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammiAstroTest {

    /**
     * Second argument to setClockParameters, paired with 3, for the memo setup with an
     * astronomical channel 1. It is used here and in ProgrammiAstroAnnualeTest. The BT2 test uses
     * a value that differs in its last byte and picks channel 2.
     */
    static final String CANALE1_ASTRO = "FF FF 00 00 00 00 00 01";

    @Test
    public void semplificataSalvaPosizioneCorrezioniEProgrammaSuTuttiIGiorni() {
        // The location is set before the app starts. The simplified screen derives the time zone
        // shown in tvfusoOrario from it, and latitude and longitude are later checked as stored
        // within 0.01.
        MemoStandIns.setLastKnownLocation(40.7128, -74.0060);
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setClockParameters(3, CANALE1_ASTRO);
        ProgrammiSceltaPeriodicitaAstro periodicita = astro(elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble)));
        ProgrammiSemplificatoAstro semplificata = Percorso.tocca(periodicita, R.id.llsemplificata, ProgrammiSemplificatoAstro.class);
        TextView fuso = semplificata.findViewById(R.id.tvfusoOrario);
        // The field fills asynchronously, so the test waits up to 10 s before saving. -05:00
        // matches the -300 minutes asserted below (5 × 60).
        assertTrue(MemoStandIns.waitUntil(() -> fuso.getText().toString().equals("-05:00"), 10_000));

        EditText alba = semplificata.findViewById(R.id.etminutialba);
        EditText tramonto = semplificata.findViewById(R.id.etminutitramonto);
        // 121 minutes of sunrise correction is refused with the parameter warning. -30 for sunrise
        // and 45 for sunset then pass and end up in the clock parameters.
        alba.setText("121");
        salvaInAppBar(semplificata);
        assertEquals(stringa(R.string.warning_parametri), avviso());
        alba.setText("-30");
        tramonto.setText("45");
        salvaInAppBar(semplificata);
        Percorso.prossima(semplificata, ElencoProgrammi.class);

        ModelDatiParametrizzazioneOrologio parametri = parametriOrologio(ble.address());
        assertEquals(40.71, parametri.getLatitudine(), 0.01);
        assertEquals(-74.00, parametri.getLongitudine(), 0.01);
        assertEquals(-300, parametri.getFusoOrarioInMinuti());
        assertEquals(-30, parametri.getCorrezioneAlbaMinuti());
        assertEquals(45, parametri.getCorrezioneAlbaTramonto());
        // The simplified path stores program 0 as type 0, with both the sunset and sunrise masks
        // covering all seven days.
        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(0, p.getProgramma());
        assertEquals(0, p.getTipoProgramma());
        assertEquals("1111111", p.getGiornoSettimanaTramonto());
        assertEquals("1111111", p.getGiornoSettimanaAlba());
    }

    @Test
    public void notteOnENotteOffSuMemoAst2Virtuale() {
        // A virtual memo is added through the NFC icon. Its address is read from the database,
        // where it must be the only memo.
        MainActivity main = aggiungiMemoVirtuale(avviaApp(), R.id.ivnfc, 2);
        String indirizzo = indirizzoUnico();

        ElencoProgrammi elenco = elencoProgrammi(main);
        NottiAstroSceltaNotti notti = new NottiAstroSceltaNotti(avanzataSuCanale2(elenco));
        // Saving with no night chosen is refused with the weekly/impulse date warning and starts
        // no screen, so salva's null result is ignored.
        notti.salva();
        assertEquals(stringa(R.string.warning_date_settimanale_impulsivo), avviso());
        // Monday and Wednesday nights give sunset mask 0000101 and sunrise mask 0001010. Each
        // night's sunrise falls on the next day, one place to the left.
        ProgrammiSceltaTipoNotte tipo = notti.scegli(R.id.llLunedi, R.id.llMercoledi).salva();
        // Notte ON stores type 0. A second program, Notte OFF on Friday, stores type 1. Both are
        // made through channel row 2, and the first is asserted as canale 1.
        elenco = Percorso.tocca(tipo, R.id.llNotteOn, ElencoProgrammi.class);
        tipo = new NottiAstroSceltaNotti(avanzataSuCanale2(elenco)).scegli(R.id.llVenerdi).salva();
        Percorso.tocca(tipo, R.id.llNotteOff, ElencoProgrammi.class);

        // Index 0 is the ON program made first and index 1 the OFF program made second.
        List<ModelProgramma> programmi = programmi(indirizzo);
        assertEquals(2, programmi.size());
        assertEquals(0, programmi.get(0).getTipoProgramma());
        assertEquals(1, programmi.get(0).getCanale());
        assertEquals("0000101", programmi.get(0).getGiornoSettimanaTramonto());
        assertEquals("0001010", programmi.get(0).getGiornoSettimanaAlba());
        assertEquals(1, programmi.get(1).getTipoProgramma());
        assertEquals("0010000", programmi.get(1).getGiornoSettimanaTramonto());
    }

    @Test
    public void offOnAOrarioRichiedeEntrambiGliOrari() {
        // With only the off time set, Salva gives warning_on_off_orari. Adding 5:15 for on saves
        // the time-based off/on type 2 with both times.
        SimulatedMemoBle ble = MemoStandIns.ble();
        ProgrammiSceltaTipoNotteOffOn offOn = offOn(ble, R.id.llNotteOffOn);
        ProgrammaAstroOffOnOrario orario = Percorso.tocca(offOn, R.id.llOrario, ProgrammaAstroOffOnOrario.class);
        scegliOra(orario, R.id.etofforario, 23, 30);
        orario.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_on_off_orari), avviso());
        scegliOra(orario, R.id.etonorario, 5, 15);
        salvaProgramma(orario);

        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(2, p.getTipoProgramma());
        assertEquals(23, p.getOffDopoTramontoOre());
        assertEquals(30, p.getOffDopoTramontoMinuti());
        assertEquals(5, p.getOnPrimaAlbaOre());
        assertEquals(15, p.getOnPrimaAlbaMinuti());
    }

    @Test
    public void offOnARitardo() {
        // The delay variant of the same choice saves type 3. The 1:30 after sunset and 0:45 before
        // sunrise are read back from the same fields as the fixed times.
        SimulatedMemoBle ble = MemoStandIns.ble();
        ProgrammiSceltaTipoNotteOffOn offOn = offOn(ble, R.id.llNotteOffOn);
        ProgrammaAstroOffOnRitardo ritardo = Percorso.tocca(offOn, R.id.llRitardo, ProgrammaAstroOffOnRitardo.class);
        scegliOra(ritardo, R.id.etritardooff, 1, 30);
        scegliOra(ritardo, R.id.etritardoon, 0, 45);
        salvaProgramma(ritardo);

        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(3, p.getTipoProgramma());
        assertEquals(1, p.getOffDopoTramontoOre());
        assertEquals(30, p.getOffDopoTramontoMinuti());
        assertEquals(0, p.getOnPrimaAlbaOre());
        assertEquals(45, p.getOnPrimaAlbaMinuti());
    }

    @Test
    public void offOnImpulsoRichiedeEntrambeLeDurate() {
        // With only the off duration set, Salva is refused. 5 s off and 7 s on then give type 4
        // with both pulse lengths.
        SimulatedMemoBle ble = MemoStandIns.ble();
        ProgrammiSceltaTipoNotteOffOn offOn = offOn(ble, R.id.llNotteOffOn);
        ProgrammaAstroOffOnImpulso impulso = Percorso.tocca(offOn, R.id.llImpulso, ProgrammaAstroOffOnImpulso.class);
        scegliNumero(impulso, R.id.etimpulsoOff, 5);
        impulso.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_impulsi_on_off_astro), avviso());
        scegliNumero(impulso, R.id.etimpulsoOn, 7);
        salvaProgramma(impulso);

        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(4, p.getTipoProgramma());
        assertEquals(5, p.getOnImpulsoTramontoSecondi());
        assertEquals(7, p.getOnImpulsoAlbaSecondi());
    }

    @Test
    public void impulsiOffOnOltre31SecondiArrivanoInteriAlMemo() {
        // Pulses of 44 s and 37 s, both above 31, are saved. datiSalvati captures the frame stored
        // under 100, and after syncing, the memo's slot 0 must hold exactly that frame.
        SimulatedMemoBle ble = MemoStandIns.ble();
        ProgrammiSceltaTipoNotteOffOn offOn = offOn(ble, R.id.llNotteOffOn);
        ProgrammaAstroOffOnImpulso impulso = Percorso.tocca(offOn, R.id.llImpulso, ProgrammaAstroOffOnImpulso.class);
        scegliNumero(impulso, R.id.etimpulsoOff, 44);
        scegliNumero(impulso, R.id.etimpulsoOn, 37);
        ElencoProgrammi elenco = salvaProgramma(impulso);
        String salvato = datiSalvati(ble.address(), 100);

        // Sincronizza → scrivi starts the write activity. attendiFine waits for it to end before
        // the memo is read.
        Sincronizza sincro = Percorso.tocca(elenco, R.id.llSincronizza, Sincronizza.class);
        attendiFine(Percorso.tocca(sincro, R.id.llscrivi, DeviceControlActivityWriteNewSincro.class));

        assertEquals(salvato, ble.memo().program(0));
    }

    @Test
    public void onAlTramontoEOffAllAlbaConOrarioORitardo() {
        // The first program, On at sunset with a time, is made before the loop. Saving it with no
        // time entered first gives warning_orario.
        SimulatedMemoBle ble = MemoStandIns.ble();
        ProgrammiSceltaTipoNotteOffOn offOn = offOn(ble, R.id.llOnTramonto);
        ProgrammaAstroOnTramontoOffAlba editor = Percorso.tocca(offOn, R.id.llOrario, ProgrammaAstroOnTramontoOffAlba.class);
        editor.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_orario), avviso());
        ElencoProgrammi elenco = salvaOra(editor, 23, 10);
        // Each row is {row on the night-type screen, row on the off/on screen, hours, minutes}.
        // Each pass adds one more program to the same memo from the list.
        int[][] altri = {{R.id.llOnTramonto, R.id.llRitardo, 2, 20}, {R.id.llOnAlba, R.id.llOrario, 4, 50}, {R.id.llOnAlba, R.id.llRitardo, 0, 40}};
        for (int[] scelta : altri) {
            offOn = offOnDa(elenco, scelta[0]);
            offOn.findViewById(scelta[1]).performClick();
            elenco = salvaOra(Percorso.prossima(offOn, ProgrammaAstroOnTramontoOffAlba.class), scelta[2], scelta[3]);
        }

        List<ModelProgramma> programmi = programmi(ble.address());
        // Expected {type, hours, minutes} per program in creation order. Sunset variants 5 and 6
        // use the off-after-sunset fields, and sunrise variants 8 and 9 use the on-before-sunrise
        // fields, chosen by type < 8.
        int[][] attesi = {{5, 23, 10}, {6, 2, 20}, {8, 4, 50}, {9, 0, 40}};
        for (int i = 0; i < attesi.length; i++) {
            ModelProgramma p = programmi.get(i);
            assertEquals(attesi[i][0], p.getTipoProgramma());
            boolean tramonto = p.getTipoProgramma() < 8;
            assertEquals(attesi[i][1], tramonto ? p.getOffDopoTramontoOre() : p.getOnPrimaAlbaOre());
            assertEquals(attesi[i][2], tramonto ? p.getOffDopoTramontoMinuti() : p.getOnPrimaAlbaMinuti());
        }
    }

    @Test
    public void impulsoAlTramontoEAllAlba() {
        // The pulse editor refuses Salva without a duration. 9 s at sunset is saved as type 7 in
        // the sunset pulse field, and 12 s at sunrise as type 10 in the sunrise pulse field.
        SimulatedMemoBle ble = MemoStandIns.ble();
        ProgrammiSceltaTipoNotteOffOn offOn = offOn(ble, R.id.llOnTramonto);
        ProgrammaAstroImpulsoTramontoAlba impulso = Percorso.tocca(offOn, R.id.llImpulso, ProgrammaAstroImpulsoTramontoAlba.class);
        impulso.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_impulsi_on_off_astro), avviso());
        scegliNumero(impulso, R.id.etdurataimpulso, 9);
        offOn = offOnDa(salvaProgramma(impulso), R.id.llOnAlba);
        impulso = Percorso.tocca(offOn, R.id.llImpulso, ProgrammaAstroImpulsoTramontoAlba.class);
        scegliNumero(impulso, R.id.etdurataimpulso, 12);
        salvaProgramma(impulso);

        List<ModelProgramma> programmi = programmi(ble.address());
        assertEquals(7, programmi.get(0).getTipoProgramma());
        assertEquals(9, programmi.get(0).getOnImpulsoTramontoSecondi());
        assertEquals(10, programmi.get(1).getTipoProgramma());
        assertEquals(12, programmi.get(1).getOnImpulsoAlbaSecondi());
    }

    @Test
    public void settimanalePersonalizzatoOnOffSuBt2() {
        // The default simulated BLE memo is replaced by a BT2 memo with its own clock parameters.
        // '+' then opens the channel choice, and channel row 2 is stored as canale 1.
        MemoStandIns.removeBle(MemoStandIns.ble());
        SimulatedMemoBle ble = MemoStandIns.addBle(SimulatedMemo.Family.BT2, "C0:FF:EE:00:00:02");
        ble.memo().setClockParameters(3, "FF FF 00 00 00 00 00 02");
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));
        elenco.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        ProgrammiSceltaCanale canale = Percorso.prossima(elenco, ProgrammiSceltaCanale.class);
        canale.findViewById(R.id.llcanale2).performClick();
        ProgrammiSceltaTipo tipo = personalizzato(new NottiAstroSceltaNotti(avanzata(orarioAstro(canale))).scegli(R.id.llLunedi).salva());
        ProgrammaSettimanaleOnOffASTRO settimanale = Percorso.tocca(tipo, R.id.llOnOff, ProgrammaSettimanaleOnOffASTRO.class);
        // An end of 22:00 before a start of 6:00 is refused with warning_intervallo_temporale.
        // Start 22:30 and end 6:15 on Monday night store start day 0000001 and end day 0000010,
        // the next morning.
        scegliOra(settimanale, R.id.etOreMinutiFine, 22, 0);
        scegliOra(settimanale, R.id.etOreMinutiInizio, 6, 0);
        settimanale.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_intervallo_temporale), avviso());
        scegliOra(settimanale, R.id.etOreMinutiFine, 6, 15);
        scegliOra(settimanale, R.id.etOreMinutiInizio, 22, 30);
        salvaProgramma(settimanale);

        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(2, p.getProgramma());
        assertEquals(0, p.getTipoProgramma());
        assertEquals(1, p.getCanale());
        assertEquals(22, p.getOnOffINIZIOOre());
        assertEquals(30, p.getOnOffINIZIOMinuti());
        assertEquals("0000001", p.getOnOffINIZIOGiorno());
        assertEquals(6, p.getOnOffFINEOre());
        assertEquals(15, p.getOnOffFINEMinuti());
        assertEquals("0000010", p.getOnOffFINEGiorno());
    }

    @Test
    public void settimanalePersonalizzatoOnOffDiSeraODiMattinaRestaInUnGiorno() {
        // Friday evening 18:10–22:50 keeps both days on Friday, 0010000. Monday night 3:00–5:30
        // falls after midnight, so both days move to Tuesday, 0000010.
        SimulatedMemoBle ble = MemoStandIns.ble();
        ProgrammiSceltaTipo tipo = personalizzato(notteSuMemoBle(ble, R.id.llVenerdi));
        ElencoProgrammi elenco = salvaOnOff(Percorso.tocca(tipo, R.id.llOnOff, ProgrammaSettimanaleOnOffASTRO.class), 18, 10, 22, 50);
        tipo = personalizzato(new NottiAstroSceltaNotti(avanzata(orarioAstro(elenco))).scegli(R.id.llLunedi).salva());
        salvaOnOff(Percorso.tocca(tipo, R.id.llOnOff, ProgrammaSettimanaleOnOffASTRO.class), 3, 0, 5, 30);

        List<ModelProgramma> programmi = programmi(ble.address());
        assertEquals("0010000", programmi.get(0).getOnOffINIZIOGiorno());
        assertEquals("0010000", programmi.get(0).getOnOffFINEGiorno());
        assertEquals("0000010", programmi.get(1).getOnOffINIZIOGiorno());
        assertEquals("0000010", programmi.get(1).getOnOffFINEGiorno());
    }

    @Test
    public void settimanalePersonalizzatoImpulsoERifiutoDellImpulsoOpposto() {
        // A 12 s OFF pulse on Saturday night is refused with warning_impulsi until its 21:00 time
        // is set. An ON pulse on the same Saturday night is then refused with
        // warning_impulsi_esistenti_off. Only the OFF pulse is read back: type 2, at 21, with
        // Saturday mask 0100000.
        SimulatedMemoBle ble = MemoStandIns.ble();
        ProgrammiSceltaTipo tipo = personalizzato(notteSuMemoBle(ble, R.id.llSabato));
        ProgrammaSettimanaleImpulsivoASTRO impulso = Percorso.tocca(tipo, R.id.llImpulsoOFF, ProgrammaSettimanaleImpulsivoASTRO.class);
        scegliNumero(impulso, R.id.etdurataimpulso, 12);
        impulso.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_impulsi), avviso());
        scegliOra(impulso, R.id.etOreMinutiInizio, 21, 0);
        ElencoProgrammi elenco = salvaProgramma(impulso);

        tipo = personalizzato(new NottiAstroSceltaNotti(avanzata(orarioAstro(elenco))).scegli(R.id.llSabato).salva());
        impulso = Percorso.tocca(tipo, R.id.llImpulsoON, ProgrammaSettimanaleImpulsivoASTRO.class);
        scegliOra(impulso, R.id.etOreMinutiInizio, 5, 0);
        scegliNumero(impulso, R.id.etdurataimpulso, 3);
        impulso.findViewById(R.id.tvSalva).performClick();
        assertEquals(stringa(R.string.warning_impulsi_esistenti_off), avviso());

        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(2, p.getProgramma());
        assertEquals(2, p.getTipoProgramma());
        assertEquals(12, p.getSecondiImpulsoOff());
        assertEquals(21, p.getOnOffFINEOre());
        assertEquals("0100000", p.getOnOffFINEGiorno());
    }

    @Test
    public void impulsoOffPersonalizzatoSiSalvaSulCanaleConUnaNotteOff() {
        // Slot 0 already holds a Monday Notte OFF (type 1). A personalized OFF pulse on Saturday
        // must still save, and it is read back as program 2, type 2.
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setProgram(0, notte(1, "0000001", "0000010"));
        ProgrammiSceltaTipo tipo = personalizzato(notteSuMemoBle(ble, R.id.llSabato));
        ProgrammaSettimanaleImpulsivoASTRO impulso = Percorso.tocca(tipo, R.id.llImpulsoOFF, ProgrammaSettimanaleImpulsivoASTRO.class);
        scegliNumero(impulso, R.id.etdurataimpulso, 12);
        scegliOra(impulso, R.id.etOreMinutiInizio, 21, 0);
        salvaProgramma(impulso);

        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(2, p.getProgramma());
        assertEquals(2, p.getTipoProgramma());
    }

    @Test
    public void notteDaPeriodicitaOrariaApreLaSceltaDelleNotti() {
        // No clock parameters are set, so editing the preloaded night program opens
        // ProgrammiSceltaPeriodicita and its night row. Tapping Tuesday adds it to Monday, giving
        // 0000011, and Notte OFF saves type 1.
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setProgram(0, notte(0, "0000001", "0000010"));
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));
        DettaglioProgramma dettaglio = dettaglioProgramma(elenco, 1);
        ProgrammiSceltaPeriodicita periodicita = Percorso.tocca(dettaglio, R.id.ivEdit, ProgrammiSceltaPeriodicita.class);
        ProgrammaSceltaNottiAstro notti = Percorso.tocca(periodicita, R.id.llnotte, ProgrammaSceltaNottiAstro.class);
        notti.findViewById(R.id.llMartedi).performClick();
        ProgrammiSceltaTipoNotte tipo = new NottiAstroSceltaNotti(notti).salva();
        Percorso.tocca(tipo, R.id.llNotteOff, ElencoProgrammi.class);

        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(100, p.getTipoMessaggio());
        assertEquals(1, p.getTipoProgramma());
        assertEquals("0000011", p.getGiornoSettimanaTramonto());
    }

    @Test
    public void modificaDiOnAnticipoOffAlbaMostraIlSuoOrario() {
        // A type 9 program with on 1:25 before sunrise is preloaded. The delay editor must show
        // 01:25, and saving without changes keeps type 9 and that time.
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setClockParameters(3, CANALE1_ASTRO);
        ModelProgramma vecchio = programmaNotte(9, "0000010", "0000100");
        vecchio.setOnPrimaAlbaOre(1);
        vecchio.setOnPrimaAlbaMinuti(25);
        ble.memo().setProgram(0, vecchio.generaMessaggioScrittura());
        DettaglioProgramma dettaglio = dettaglioProgramma(elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble)), 1);
        ProgrammiSceltaPeriodicitaAstro periodicita = Percorso.tocca(dettaglio, R.id.ivEdit, ProgrammiSceltaPeriodicitaAstro.class);
        ProgrammiSceltaTipoNotte tipo = new NottiAstroSceltaNotti(avanzata(periodicita)).salva();
        ProgrammiSceltaTipoNotteOffOn offOn = Percorso.tocca(tipo, R.id.llOnAlba, ProgrammiSceltaTipoNotteOffOn.class);
        ProgrammaAstroOnTramontoOffAlba editor = Percorso.tocca(offOn, R.id.llRitardo, ProgrammaAstroOnTramontoOffAlba.class);
        assertEquals("01:25", testoDi(editor, R.id.etofforario));
        salvaProgramma(editor);

        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(9, p.getTipoProgramma());
        assertEquals(1, p.getOnPrimaAlbaOre());
        assertEquals(25, p.getOnPrimaAlbaMinuti());
    }

    @Test
    public void personalizzatoSuMemoConSettimanaDallaDomenicaMostraLaNotteScelta() {
        // With the week starting on Sunday, the detail of a Friday-night program must list the
        // Friday label and not Saturday.
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setRegisters(SimulatedMemo.REG_CLOCK_PARAMETERS, ProgrammiOrariTest.P1_PRIMO_GIORNO_DOMENICA);
        ProgrammiSceltaTipo tipo = personalizzato(notteSuMemoBle(ble, R.id.llVenerdi));
        ElencoProgrammi elenco = salvaOnOff(Percorso.tocca(tipo, R.id.llOnOff, ProgrammaSettimanaleOnOffASTRO.class), 18, 10, 22, 50);

        List<String> testi = Percorso.testi(dettaglioProgramma(elenco, 1).getWindow().getDecorView());
        assertTrue(testi.toString(), testi.contains(stringa(R.string.venerdi)));
        assertFalse(testi.toString(), testi.contains(stringa(R.string.sabato)));
    }

    @Test
    public void modificaDiUnPersonalizzatoDiMattinaRiapreLaSuaNotteESalvaQuellaScelta() {
        // Monday night 3:00–5:30 is stored on Tuesday, yet reopening it checks Monday, not
        // Tuesday. Tapping Monday then unchecks it and tapping Thursday checks it, so resaving the
        // same times stores Friday, 0010000.
        SimulatedMemoBle ble = MemoStandIns.ble();
        ProgrammiSceltaTipo tipo = personalizzato(notteSuMemoBle(ble, R.id.llLunedi));
        ElencoProgrammi elenco = salvaOnOff(Percorso.tocca(tipo, R.id.llOnOff, ProgrammaSettimanaleOnOffASTRO.class), 3, 0, 5, 30);

        DettaglioProgramma dettaglio = dettaglioProgramma(elenco, 1);
        ProgrammaSceltaNottiAstro notti = avanzata(Percorso.tocca(dettaglio, R.id.ivEdit, ProgrammiSceltaPeriodicitaAstro.class));
        assertTrue(((CheckBox) notti.findViewById(R.id.checkBoxLunedi)).isChecked());
        assertFalse(((CheckBox) notti.findViewById(R.id.checkBoxMartedi)).isChecked());
        tipo = personalizzato(new NottiAstroSceltaNotti(notti).scegli(R.id.llLunedi, R.id.llGiovedi).salva());
        salvaProgramma(Percorso.tocca(tipo, R.id.llOnOff, ProgrammaSettimanaleOnOffASTRO.class));

        ModelProgramma p = programmaUnico(ble.address());
        assertEquals(3, p.getOnOffINIZIOOre());
        assertEquals("0010000", p.getOnOffINIZIOGiorno());
        assertEquals("0010000", p.getOnOffFINEGiorno());
    }

    // ---------------------------------------------------------------------------------------

    /** The night screen of the advanced path: taps day rows, then Salva. */
    static final class NottiAstroSceltaNotti {
        /**
         * The night screen every call acts on. One wrapper serves one screen.
         */
        final ProgrammaSceltaNottiAstro schermata;

        NottiAstroSceltaNotti(ProgrammaSceltaNottiAstro schermata) {
            this.schermata = schermata;
        }

        /**
         * Each tap toggles that day's row, so tapping a night that is already checked clears it.
         */
        NottiAstroSceltaNotti scegli(int... righe) {
            for (int riga : righe) schermata.findViewById(riga).performClick();
            return this;
        }

        /**
         * Percorso.attendi lets the click's work finish before checking for a started activity. A
         * refused save starts none, and the method returns null. Otherwise it returns the
         * night-type screen that was started.
         */
        ProgrammiSceltaTipoNotte salva() {
            schermata.findViewById(R.id.tvSalva).performClick();
            Percorso.attendi();
            return shadowOf(schermata).peekNextStartedActivity() == null ? null
                    : Percorso.prossima(schermata, ProgrammiSceltaTipoNotte.class);
        }
    }

    /** "+" on a one-channel BLE memo → Orario/Astro. */
    static ProgrammiSceltaOrarioAstro orarioAstro(Activity da) {
        // From the list, '+' in the app bar starts the next screen. From any other activity the
        // screen must already have been started, for example by a channel tap.
        if (da instanceof ElencoProgrammi) {
            da.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        }
        return Percorso.prossima(da, ProgrammiSceltaOrarioAstro.class);
    }

    /**
     * Taps the astronomical icon on the Orario/Astro screen.
     */
    static ProgrammiSceltaPeriodicitaAstro avanzataDa(ProgrammiSceltaOrarioAstro orarioAstro) {
        return Percorso.tocca(orarioAstro, R.id.ivastro, ProgrammiSceltaPeriodicitaAstro.class);
    }

    /**
     * List → '+' → astronomical periodicity.
     */
    static ProgrammiSceltaPeriodicitaAstro astro(ElencoProgrammi elenco) {
        return avanzataDa(orarioAstro(elenco));
    }

    static ProgrammaSceltaNottiAstro avanzata(ProgrammiSceltaOrarioAstro orarioAstro) {
        return avanzata(avanzataDa(orarioAstro));
    }

    /**
     * The advanced row of the periodicity screen opens the night choice.
     */
    static ProgrammaSceltaNottiAstro avanzata(ProgrammiSceltaPeriodicitaAstro periodicita) {
        return Percorso.tocca(periodicita, R.id.llavanzata, ProgrammaSceltaNottiAstro.class);
    }

    /**
     * For two-channel memos, where '+' opens the channel screen first. A tap on channel 2 goes
     * straight to the astronomical periodicity.
     */
    private static ProgrammaSceltaNottiAstro avanzataSuCanale2(ElencoProgrammi elenco) {
        elenco.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        ProgrammiSceltaCanale canale = Percorso.prossima(elenco, ProgrammiSceltaCanale.class);
        canale.findViewById(R.id.llcanale2).performClick();
        return avanzata(Percorso.prossima(canale, ProgrammiSceltaPeriodicitaAstro.class));
    }

    /**
     * Sets the astronomical clock parameters before launching, then picks one night and saves,
     * returning the night-type screen.
     */
    private static ProgrammiSceltaTipoNotte notteSuMemoBle(SimulatedMemoBle ble, int giorno) {
        ble.memo().setClockParameters(3, CANALE1_ASTRO);
        return new NottiAstroSceltaNotti(avanzata(orarioAstro(elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble))))).scegli(giorno).salva();
    }

    /**
     * Always Thursday night. riga is a row on the night-type screen that leads to the off/on
     * choice.
     */
    private static ProgrammiSceltaTipoNotteOffOn offOn(SimulatedMemoBle ble, int riga) {
        ProgrammiSceltaTipoNotte tipo = notteSuMemoBle(ble, R.id.llGiovedi);
        tipo.findViewById(riga).performClick();
        return Percorso.prossima(tipo, ProgrammiSceltaTipoNotteOffOn.class);
    }

    /**
     * Like offOn, but starts from a list already shown, so further programs go to the same memo.
     */
    private static ProgrammiSceltaTipoNotteOffOn offOnDa(ElencoProgrammi elenco, int riga) {
        ProgrammiSceltaTipoNotte tipo = new NottiAstroSceltaNotti(avanzata(orarioAstro(elenco))).scegli(R.id.llGiovedi).salva();
        tipo.findViewById(riga).performClick();
        return Percorso.prossima(tipo, ProgrammiSceltaTipoNotteOffOn.class);
    }

    /**
     * The personalized row leads to the weekly on/off and pulse editors.
     */
    private static ProgrammiSceltaTipo personalizzato(ProgrammiSceltaTipoNotte tipo) {
        return Percorso.tocca(tipo, R.id.llPersonalizzato, ProgrammiSceltaTipo.class);
    }

    /**
     * Sunset and sunrise variants both take their time in etofforario.
     */
    private static ElencoProgrammi salvaOra(ProgrammaAstroOnTramontoOffAlba editor, int ore, int minuti) {
        scegliOra(editor, R.id.etofforario, ore, minuti);
        return salvaProgramma(editor);
    }

    /**
     * The on time fills the start field and the off time fills the end field, so the end may fall
     * on the next morning.
     */
    private static ElencoProgrammi salvaOnOff(ProgrammaSettimanaleOnOffASTRO settimanale, int oreOn, int minutiOn, int oreOff, int minutiOff) {
        scegliOra(settimanale, R.id.etOreMinutiInizio, oreOn, minutiOn);
        scegliOra(settimanale, R.id.etOreMinutiFine, oreOff, minutiOff);
        return salvaProgramma(settimanale);
    }

    /**
     * Asserts exactly one memo row in the app database and returns its address. Try-with-resources
     * closes the cursor.
     */
    private static String indirizzoUnico() {
        try (Cursor c = db().rawQuery("select MemoAddress from ElencoMemo", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** A night program on channel 1 as the device holds it. */
    static ModelProgramma programmaNotte(int tipo, String tramonto, String alba) {
        // Program index 0 on channel 0. Callers set any times before encoding it.
        ModelProgramma p = new ModelProgramma();
        p.setProgramma(0);
        p.setTipoProgramma(tipo);
        p.setCanale(0);
        p.setGiornoSettimanaTramonto(tramonto);
        p.setGiornoSettimanaAlba(alba);
        return p;
    }

    /**
     * Encoded to the text that setProgram loads into a slot.
     */
    private static String notte(int tipo, String tramonto, String alba) {
        return programmaNotte(tipo, tramonto, alba).generaMessaggioScrittura();
    }
}
