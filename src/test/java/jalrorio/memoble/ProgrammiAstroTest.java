package jalrorio.memoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.codetroopers.betterpickers.numberpicker.NumberPickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialPickerLayout;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.Util;
import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemo;
import memo.standin.SimulatedMemoBle;

/** Astronomical programs (J32-J40) made from the app's start on a memo with an astronomical channel. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammiAstroTest {

    static final String CANALE1_ASTRO = "FF FF 00 00 00 00 00 01";

    @Test
    public void semplificataSalvaPosizioneCorrezioniEProgrammaSuTuttiIGiorni() {
        MemoStandIns.setLastKnownLocation(40.7128, -74.0060);
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setClockParameters(3, CANALE1_ASTRO);
        ProgrammiSceltaPeriodicitaAstro periodicita = astro(elencoProgrammi(conMemoBle(ble)));
        periodicita.findViewById(R.id.llsemplificata).performClick();
        ProgrammiSemplificatoAstro semplificata = Percorso.prossima(periodicita, ProgrammiSemplificatoAstro.class);
        TextView fuso = semplificata.findViewById(R.id.tvfusoOrario);
        assertTrue(MemoStandIns.waitUntil(() -> fuso.getText().toString().equals("-05:00"), 10_000));

        EditText alba = semplificata.findViewById(R.id.etminutialba);
        EditText tramonto = semplificata.findViewById(R.id.etminutitramonto);
        alba.setText("121");
        salvaInAppBar(semplificata);
        assertEquals(testo(R.string.warning_parametri), avviso());
        alba.setText("-30");
        tramonto.setText("45");
        salvaInAppBar(semplificata);
        Percorso.prossima(semplificata, ElencoProgrammi.class);

        ModelDatiParametrizzazioneOrologio parametri = parametri(ble.address());
        assertEquals(40.71, parametri.getLatitudine(), 0.01);
        assertEquals(-74.00, parametri.getLongitudine(), 0.01);
        assertEquals(-300, parametri.getFusoOrarioInMinuti());
        assertEquals(-30, parametri.getCorrezioneAlbaMinuti());
        assertEquals(45, parametri.getCorrezioneAlbaTramonto());
        ModelProgramma p = unico(ble.address());
        assertEquals(0, p.getProgramma());
        assertEquals(0, p.getTipoProgramma());
        assertEquals("1111111", p.getGiornoSettimanaTramonto());
        assertEquals("1111111", p.getGiornoSettimanaAlba());
    }

    @Test
    public void notteOnENotteOffSuMemoAst2Virtuale() {
        MainActivity main = Percorso.avviaApp();
        main.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        Intent richiesta = shadowOf(main).peekNextStartedActivity();
        SceltaTecnologia scelta = Percorso.prossima(main, SceltaTecnologia.class);
        scelta.findViewById(R.id.ivnfc).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Percorso.attendi();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        Percorso.attendi();
        Percorso.restituisci(scelta, main, richiesta);
        String indirizzo = indirizzoUnico();

        ElencoProgrammi elenco = elencoProgrammi(main);
        NottiAstroSceltaNotti notti = new NottiAstroSceltaNotti(avanzataSuCanale2(elenco));
        notti.salva();
        assertEquals(testo(R.string.warning_date_settimanale_impulsivo), avviso());
        ProgrammiSceltaTipoNotte tipo = notti.scegli(R.id.llLunedi, R.id.llMercoledi).salva();
        tipo.findViewById(R.id.llNotteOn).performClick();
        elenco = Percorso.prossima(tipo, ElencoProgrammi.class);
        tipo = new NottiAstroSceltaNotti(avanzataSuCanale2(elenco)).scegli(R.id.llVenerdi).salva();
        tipo.findViewById(R.id.llNotteOff).performClick();
        Percorso.prossima(tipo, ElencoProgrammi.class);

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
        SimulatedMemoBle ble = MemoStandIns.ble();
        ProgrammiSceltaTipoNotteOffOn offOn = offOn(ble, R.id.llNotteOffOn);
        offOn.findViewById(R.id.llOrario).performClick();
        ProgrammaAstroOffOnOrario orario = Percorso.prossima(offOn, ProgrammaAstroOffOnOrario.class);
        scegliOra(orario, R.id.etofforario, 23, 30);
        orario.findViewById(R.id.tvSalva).performClick();
        assertEquals(testo(R.string.warning_on_off_orari), avviso());
        scegliOra(orario, R.id.etonorario, 5, 15);
        orario.findViewById(R.id.tvSalva).performClick();
        Percorso.prossima(orario, ElencoProgrammi.class);

        ModelProgramma p = unico(ble.address());
        assertEquals(2, p.getTipoProgramma());
        assertEquals(23, p.getOffDopoTramontoOre());
        assertEquals(30, p.getOffDopoTramontoMinuti());
        assertEquals(5, p.getOnPrimaAlbaOre());
        assertEquals(15, p.getOnPrimaAlbaMinuti());
    }

    @Test
    public void offOnARitardo() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ProgrammiSceltaTipoNotteOffOn offOn = offOn(ble, R.id.llNotteOffOn);
        offOn.findViewById(R.id.llRitardo).performClick();
        ProgrammaAstroOffOnRitardo ritardo = Percorso.prossima(offOn, ProgrammaAstroOffOnRitardo.class);
        scegliOra(ritardo, R.id.etritardooff, 1, 30);
        scegliOra(ritardo, R.id.etritardoon, 0, 45);
        ritardo.findViewById(R.id.tvSalva).performClick();
        Percorso.prossima(ritardo, ElencoProgrammi.class);

        ModelProgramma p = unico(ble.address());
        assertEquals(3, p.getTipoProgramma());
        assertEquals(1, p.getOffDopoTramontoOre());
        assertEquals(30, p.getOffDopoTramontoMinuti());
        assertEquals(0, p.getOnPrimaAlbaOre());
        assertEquals(45, p.getOnPrimaAlbaMinuti());
    }

    @Test
    public void offOnImpulsoRichiedeEntrambeLeDurate() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ProgrammiSceltaTipoNotteOffOn offOn = offOn(ble, R.id.llNotteOffOn);
        offOn.findViewById(R.id.llImpulso).performClick();
        ProgrammaAstroOffOnImpulso impulso = Percorso.prossima(offOn, ProgrammaAstroOffOnImpulso.class);
        scegliNumero(impulso, R.id.etimpulsoOff, 5);
        impulso.findViewById(R.id.tvSalva).performClick();
        assertEquals(testo(R.string.warning_impulsi_on_off_astro), avviso());
        scegliNumero(impulso, R.id.etimpulsoOn, 7);
        impulso.findViewById(R.id.tvSalva).performClick();
        Percorso.prossima(impulso, ElencoProgrammi.class);

        ModelProgramma p = unico(ble.address());
        assertEquals(4, p.getTipoProgramma());
        assertEquals(5, p.getOnImpulsoTramontoSecondi());
        assertEquals(7, p.getOnImpulsoAlbaSecondi());
    }

    @Test
    public void onAlTramontoEOffAllAlbaConOrarioORitardo() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ProgrammiSceltaTipoNotteOffOn offOn = offOn(ble, R.id.llOnTramonto);
        offOn.findViewById(R.id.llOrario).performClick();
        ProgrammaAstroOnTramontoOffAlba editor = Percorso.prossima(offOn, ProgrammaAstroOnTramontoOffAlba.class);
        editor.findViewById(R.id.tvSalva).performClick();
        assertEquals(testo(R.string.warning_orario), avviso());
        ElencoProgrammi elenco = salvaOra(editor, 23, 10);
        int[][] altri = {{R.id.llOnTramonto, R.id.llRitardo, 2, 20}, {R.id.llOnAlba, R.id.llOrario, 4, 50}, {R.id.llOnAlba, R.id.llRitardo, 0, 40}};
        for (int[] scelta : altri) {
            offOn = offOnDa(elenco, scelta[0]);
            offOn.findViewById(scelta[1]).performClick();
            elenco = salvaOra(Percorso.prossima(offOn, ProgrammaAstroOnTramontoOffAlba.class), scelta[2], scelta[3]);
        }

        List<ModelProgramma> programmi = programmi(ble.address());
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
        SimulatedMemoBle ble = MemoStandIns.ble();
        ProgrammiSceltaTipoNotteOffOn offOn = offOn(ble, R.id.llOnTramonto);
        offOn.findViewById(R.id.llImpulso).performClick();
        ProgrammaAstroImpulsoTramontoAlba impulso = Percorso.prossima(offOn, ProgrammaAstroImpulsoTramontoAlba.class);
        impulso.findViewById(R.id.tvSalva).performClick();
        assertEquals(testo(R.string.warning_impulsi_on_off_astro), avviso());
        scegliNumero(impulso, R.id.etdurataimpulso, 9);
        impulso.findViewById(R.id.tvSalva).performClick();
        offOn = offOnDa(Percorso.prossima(impulso, ElencoProgrammi.class), R.id.llOnAlba);
        offOn.findViewById(R.id.llImpulso).performClick();
        impulso = Percorso.prossima(offOn, ProgrammaAstroImpulsoTramontoAlba.class);
        scegliNumero(impulso, R.id.etdurataimpulso, 12);
        impulso.findViewById(R.id.tvSalva).performClick();
        Percorso.prossima(impulso, ElencoProgrammi.class);

        List<ModelProgramma> programmi = programmi(ble.address());
        assertEquals(7, programmi.get(0).getTipoProgramma());
        assertEquals(9, programmi.get(0).getOnImpulsoTramontoSecondi());
        assertEquals(10, programmi.get(1).getTipoProgramma());
        assertEquals(12, programmi.get(1).getOnImpulsoAlbaSecondi());
    }

    @Test
    public void settimanalePersonalizzatoOnOffSuBt2() {
        MemoStandIns.removeBle(MemoStandIns.ble());
        SimulatedMemoBle ble = MemoStandIns.addBle(SimulatedMemo.Family.BT2, "C0:FF:EE:00:00:02");
        ble.memo().setClockParameters(3, "FF FF 00 00 00 00 00 02");
        ElencoProgrammi elenco = elencoProgrammi(conMemoBle(ble));
        elenco.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        ProgrammiSceltaCanale canale = Percorso.prossima(elenco, ProgrammiSceltaCanale.class);
        canale.findViewById(R.id.llcanale2).performClick();
        ProgrammiSceltaTipo tipo = personalizzato(new NottiAstroSceltaNotti(avanzata(orarioAstro(canale))).scegli(R.id.llLunedi).salva());
        tipo.findViewById(R.id.llOnOff).performClick();
        ProgrammaSettimanaleOnOffASTRO settimanale = Percorso.prossima(tipo, ProgrammaSettimanaleOnOffASTRO.class);
        scegliOra(settimanale, R.id.etOreMinutiFine, 22, 0);
        scegliOra(settimanale, R.id.etOreMinutiInizio, 6, 0);
        settimanale.findViewById(R.id.tvSalva).performClick();
        assertEquals(testo(R.string.warning_intervallo_temporale), avviso());
        scegliOra(settimanale, R.id.etOreMinutiFine, 6, 15);
        scegliOra(settimanale, R.id.etOreMinutiInizio, 22, 30);
        settimanale.findViewById(R.id.tvSalva).performClick();
        Percorso.prossima(settimanale, ElencoProgrammi.class);

        ModelProgramma p = unico(ble.address());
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
    public void settimanalePersonalizzatoImpulsoERifiutoDellImpulsoOpposto() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ProgrammiSceltaTipo tipo = personalizzato(notteSuMemoBle(ble, R.id.llSabato));
        tipo.findViewById(R.id.llImpulsoOFF).performClick();
        ProgrammaSettimanaleImpulsivoASTRO impulso = Percorso.prossima(tipo, ProgrammaSettimanaleImpulsivoASTRO.class);
        scegliNumero(impulso, R.id.etdurataimpulso, 12);
        impulso.findViewById(R.id.tvSalva).performClick();
        assertEquals(testo(R.string.warning_impulsi), avviso());
        scegliOra(impulso, R.id.etOreMinutiInizio, 21, 0);
        impulso.findViewById(R.id.tvSalva).performClick();
        ElencoProgrammi elenco = Percorso.prossima(impulso, ElencoProgrammi.class);

        tipo = personalizzato(new NottiAstroSceltaNotti(avanzata(orarioAstro(elenco))).scegli(R.id.llSabato).salva());
        tipo.findViewById(R.id.llImpulsoON).performClick();
        impulso = Percorso.prossima(tipo, ProgrammaSettimanaleImpulsivoASTRO.class);
        scegliOra(impulso, R.id.etOreMinutiInizio, 5, 0);
        scegliNumero(impulso, R.id.etdurataimpulso, 3);
        impulso.findViewById(R.id.tvSalva).performClick();
        assertEquals(testo(R.string.warning_impulsi_esistenti_off), avviso());

        ModelProgramma p = unico(ble.address());
        assertEquals(2, p.getProgramma());
        assertEquals(2, p.getTipoProgramma());
        assertEquals(12, p.getSecondiImpulsoOff());
        assertEquals(21, p.getOnOffFINEOre());
        assertEquals("0100000", p.getOnOffFINEGiorno());
    }

    @Test
    public void notteDaPeriodicitaOrariaApreLaSceltaDelleNotti() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setProgram(0, notte(0, "0000001", "0000010"));
        ElencoProgrammi elenco = elencoProgrammi(conMemoBle(ble));
        DettaglioProgramma dettaglio = dettaglio(elenco);
        dettaglio.findViewById(R.id.ivEdit).performClick();
        ProgrammiSceltaPeriodicita periodicita = Percorso.prossima(dettaglio, ProgrammiSceltaPeriodicita.class);
        periodicita.findViewById(R.id.llnotte).performClick();
        ProgrammaSceltaNottiAstro notti = Percorso.prossima(periodicita, ProgrammaSceltaNottiAstro.class);
        notti.findViewById(R.id.llMartedi).performClick();
        ProgrammiSceltaTipoNotte tipo = new NottiAstroSceltaNotti(notti).salva();
        tipo.findViewById(R.id.llNotteOff).performClick();
        Percorso.prossima(tipo, ElencoProgrammi.class);

        ModelProgramma p = unico(ble.address());
        assertEquals(100, p.getTipoMessaggio());
        assertEquals(1, p.getTipoProgramma());
        assertEquals("0000011", p.getGiornoSettimanaTramonto());
    }

    @Test
    public void modificaDiOnAnticipoOffAlbaMostraIlSuoOrario() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setClockParameters(3, CANALE1_ASTRO);
        ModelProgramma vecchio = programmaNotte(9, "0000010", "0000100");
        vecchio.setOnPrimaAlbaOre(1);
        vecchio.setOnPrimaAlbaMinuti(25);
        ble.memo().setProgram(0, vecchio.generaMessaggioScrittura());
        DettaglioProgramma dettaglio = dettaglio(elencoProgrammi(conMemoBle(ble)));
        dettaglio.findViewById(R.id.ivEdit).performClick();
        ProgrammiSceltaPeriodicitaAstro periodicita = Percorso.prossima(dettaglio, ProgrammiSceltaPeriodicitaAstro.class);
        ProgrammiSceltaTipoNotte tipo = new NottiAstroSceltaNotti(avanzata(periodicita)).salva();
        tipo.findViewById(R.id.llOnAlba).performClick();
        ProgrammiSceltaTipoNotteOffOn offOn = Percorso.prossima(tipo, ProgrammiSceltaTipoNotteOffOn.class);
        offOn.findViewById(R.id.llRitardo).performClick();
        ProgrammaAstroOnTramontoOffAlba editor = Percorso.prossima(offOn, ProgrammaAstroOnTramontoOffAlba.class);
        assertEquals("01:25", ((TextView) editor.findViewById(R.id.etofforario)).getText().toString());
        editor.findViewById(R.id.tvSalva).performClick();
        Percorso.prossima(editor, ElencoProgrammi.class);

        ModelProgramma p = unico(ble.address());
        assertEquals(9, p.getTipoProgramma());
        assertEquals(1, p.getOnPrimaAlbaOre());
        assertEquals(25, p.getOnPrimaAlbaMinuti());
    }

    // ---------------------------------------------------------------------------------------

    /** The night screen of the advanced path: taps day rows, then Salva. */
    static final class NottiAstroSceltaNotti {
        final ProgrammaSceltaNottiAstro schermata;

        NottiAstroSceltaNotti(ProgrammaSceltaNottiAstro schermata) {
            this.schermata = schermata;
        }

        NottiAstroSceltaNotti scegli(int... righe) {
            for (int riga : righe) schermata.findViewById(riga).performClick();
            return this;
        }

        ProgrammiSceltaTipoNotte salva() {
            schermata.findViewById(R.id.tvSalva).performClick();
            Percorso.attendi();
            return shadowOf(schermata).peekNextStartedActivity() == null ? null
                    : Percorso.prossima(schermata, ProgrammiSceltaTipoNotte.class);
        }
    }

    /** Adds the BLE memo through SceltaTecnologia → ElencoMemoBluetooth → its first read. */
    static MainActivity conMemoBle(SimulatedMemoBle ble) {
        ble.bond();
        MainActivity main = Percorso.avviaApp();
        main.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        SceltaTecnologia scelta = Percorso.prossima(main, SceltaTecnologia.class);
        scelta.findViewById(R.id.ivbluetooth).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
        ElencoMemoBluetooth elenco = Percorso.prossima(scelta, ElencoMemoBluetooth.class);
        ListView trovati = elenco.findViewById(R.id.lvElencoDispositiviTrovati);
        assertTrue(MemoStandIns.waitUntil(() -> trovati.getAdapter().getCount() > 0, 5_000));
        trovati.performItemClick(null, 0, 0);
        DeviceControlActivityNewSincro lettura = Percorso.prossima(elenco, DeviceControlActivityNewSincro.class);
        assertTrue(MemoStandIns.waitUntil(() -> shadowOf(lettura).peekNextStartedActivity() != null, 20_000));
        return Percorso.prossima(lettura, MainActivity.class);
    }

    /** The first memo of the list → DettaglioMemo → llProgrammi. */
    static ElencoProgrammi elencoProgrammi(MainActivity main) {
        ((ListView) main.findViewById(R.id.lvElencoMemo)).performItemClick(null, 0, 0);
        DettaglioMemo dettaglio = Percorso.prossima(main, DettaglioMemo.class);
        dettaglio.findViewById(R.id.llProgrammi).performClick();
        return Percorso.prossima(dettaglio, ElencoProgrammi.class);
    }

    /** The first program of the list → DettaglioProgramma. */
    static DettaglioProgramma dettaglio(ElencoProgrammi elenco) {
        ((ListView) elenco.findViewById(R.id.lvElencoProgrammi)).performItemClick(null, 1, 1);
        return Percorso.prossima(elenco, DettaglioProgramma.class);
    }

    /** "+" on a one-channel BLE memo → Orario/Astro. */
    static ProgrammiSceltaOrarioAstro orarioAstro(Activity da) {
        if (da instanceof ElencoProgrammi) {
            da.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        }
        return Percorso.prossima(da, ProgrammiSceltaOrarioAstro.class);
    }

    static ProgrammiSceltaPeriodicitaAstro avanzataDa(ProgrammiSceltaOrarioAstro orarioAstro) {
        orarioAstro.findViewById(R.id.ivastro).performClick();
        return Percorso.prossima(orarioAstro, ProgrammiSceltaPeriodicitaAstro.class);
    }

    static ProgrammiSceltaPeriodicitaAstro astro(ElencoProgrammi elenco) {
        return avanzataDa(orarioAstro(elenco));
    }

    static ProgrammaSceltaNottiAstro avanzata(ProgrammiSceltaOrarioAstro orarioAstro) {
        return avanzata(avanzataDa(orarioAstro));
    }

    static ProgrammaSceltaNottiAstro avanzata(ProgrammiSceltaPeriodicitaAstro periodicita) {
        periodicita.findViewById(R.id.llavanzata).performClick();
        return Percorso.prossima(periodicita, ProgrammaSceltaNottiAstro.class);
    }

    private static ProgrammaSceltaNottiAstro avanzataSuCanale2(ElencoProgrammi elenco) {
        elenco.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        ProgrammiSceltaCanale canale = Percorso.prossima(elenco, ProgrammiSceltaCanale.class);
        canale.findViewById(R.id.llcanale2).performClick();
        return avanzata(Percorso.prossima(canale, ProgrammiSceltaPeriodicitaAstro.class));
    }

    private static ProgrammiSceltaTipoNotte notteSuMemoBle(SimulatedMemoBle ble, int giorno) {
        ble.memo().setClockParameters(3, CANALE1_ASTRO);
        return new NottiAstroSceltaNotti(avanzata(orarioAstro(elencoProgrammi(conMemoBle(ble))))).scegli(giorno).salva();
    }

    private static ProgrammiSceltaTipoNotteOffOn offOn(SimulatedMemoBle ble, int riga) {
        ProgrammiSceltaTipoNotte tipo = notteSuMemoBle(ble, R.id.llGiovedi);
        tipo.findViewById(riga).performClick();
        return Percorso.prossima(tipo, ProgrammiSceltaTipoNotteOffOn.class);
    }

    private static ProgrammiSceltaTipoNotteOffOn offOnDa(ElencoProgrammi elenco, int riga) {
        ProgrammiSceltaTipoNotte tipo = new NottiAstroSceltaNotti(avanzata(orarioAstro(elenco))).scegli(R.id.llGiovedi).salva();
        tipo.findViewById(riga).performClick();
        return Percorso.prossima(tipo, ProgrammiSceltaTipoNotteOffOn.class);
    }

    private static ProgrammiSceltaTipo personalizzato(ProgrammiSceltaTipoNotte tipo) {
        tipo.findViewById(R.id.llPersonalizzato).performClick();
        return Percorso.prossima(tipo, ProgrammiSceltaTipo.class);
    }

    private static ElencoProgrammi salvaOra(ProgrammaAstroOnTramontoOffAlba editor, int ore, int minuti) {
        scegliOra(editor, R.id.etofforario, ore, minuti);
        editor.findViewById(R.id.tvSalva).performClick();
        return Percorso.prossima(editor, ElencoProgrammi.class);
    }

    static void salvaInAppBar(Activity schermata) {
        schermata.findViewById(R.id.appBar_layout).findViewById(R.id.tvOpzioni).performClick();
        Percorso.attendi();
    }

    /** Taps the field, sets the radial picker it opens to the time and presses its done button. */
    static void scegliOra(AppCompatActivity schermata, int campo, int ore, int minuti) {
        schermata.findViewById(campo).performClick();
        Percorso.attendi();
        DialogFragment picker = (RadialTimePickerDialogFragment) schermata.getSupportFragmentManager().findFragmentByTag("");
        View radice = picker.getDialog().getWindow().getDecorView();
        ((RadialPickerLayout) radice.findViewById(R.id.time_picker)).setTime(ore, minuti);
        radice.findViewById(R.id.done_button).performClick();
        Percorso.attendi();
    }

    /** Taps the field, types the number on the number picker's keys and presses its done button. */
    static void scegliNumero(AppCompatActivity schermata, int campo, int numero) {
        schermata.findViewById(campo).performClick();
        Percorso.attendi();
        DialogFragment picker = null;
        for (Fragment f : schermata.getSupportFragmentManager().getFragments()) {
            if (f instanceof NumberPickerDialogFragment) picker = (DialogFragment) f;
        }
        View radice = picker.getDialog().getWindow().getDecorView();
        View tastiera = radice.findViewById(R.id.number_picker);
        for (char cifra : String.valueOf(numero).toCharArray()) tasto(tastiera, String.valueOf(cifra)).performClick();
        radice.findViewById(R.id.done_button).performClick();
        Percorso.attendi();
    }

    private static View tasto(View vista, String cifra) {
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

    /** The message of the alert dialog on screen, closing it with its button. */
    static String avviso() {
        Dialog ultimo = ShadowAlertDialog.getLatestDialog();
        assertTrue("no warning on screen", ultimo instanceof AlertDialog && ultimo.isShowing());
        AlertDialog dialogo = (AlertDialog) ultimo;
        String messaggio = shadowOf(dialogo).getMessage().toString();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
        return messaggio;
    }

    static String testo(int id) {
        return contesto().getString(id);
    }

    static Context contesto() {
        return RuntimeEnvironment.getApplication();
    }

    private static String indirizzoUnico() {
        try (Cursor c = DataBaseHelper.getInstance(contesto()).getReadableDatabase().rawQuery("select MemoAddress from ElencoMemo", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The programs saved by the app for the memo, decoded, in slot order. */
    static List<ModelProgramma> programmi(String indirizzo) {
        List<ModelProgramma> programmi = new ArrayList<>();
        try (Cursor c = DataBaseHelper.getInstance(contesto()).getReadableDatabase().rawQuery(
                "select TipoMessaggio, DatiSalvati from MessaggiMemo where MemoAddress=? and TipoMessaggio>=100 and DatiSalvati<>'' order by TipoMessaggio",
                new String[]{indirizzo})) {
            while (c.moveToNext()) {
                ModelProgramma p = Util.InterpretaMessaggioProgrammi("00 00 00 " + c.getString(1) + " 00 00", contesto());
                p.setTipoMessaggio(c.getInt(0));
                programmi.add(p);
            }
        }
        return programmi;
    }

    static ModelProgramma unico(String indirizzo) {
        List<ModelProgramma> programmi = programmi(indirizzo);
        assertEquals(1, programmi.size());
        return programmi.get(0);
    }

    /** Clock parameters as the app reloads them: saved data over the message, for 20-23. */
    private static ModelDatiParametrizzazioneOrologio parametri(String indirizzo) {
        String[] p = new String[4];
        try (Cursor c = DataBaseHelper.getInstance(contesto()).getReadableDatabase().rawQuery(
                "select TipoMessaggio, Messaggio, DatiSalvati from MessaggiMemo where MemoAddress=? and TipoMessaggio between 20 and 23",
                new String[]{indirizzo})) {
            while (c.moveToNext()) {
                String dati = c.getString(2);
                p[c.getInt(0) - 20] = dati == null || dati.isEmpty() ? c.getString(1) : "00 00 00 " + dati + " 00 00";
            }
        }
        return Util.InterpretaMessaggioParametrizzazioneOrologio(p[0], p[1], p[2], p[3], "", contesto());
    }

    /** A night program on channel 1 as the device holds it. */
    static ModelProgramma programmaNotte(int tipo, String tramonto, String alba) {
        ModelProgramma p = new ModelProgramma();
        p.setProgramma(0);
        p.setTipoProgramma(tipo);
        p.setCanale(0);
        p.setGiornoSettimanaTramonto(tramonto);
        p.setGiornoSettimanaAlba(alba);
        return p;
    }

    private static String notte(int tipo, String tramonto, String alba) {
        return programmaNotte(tipo, tramonto, alba).generaMessaggioScrittura();
    }
}
