package jalrorio.memoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.widget.Button;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.Util;
import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemo;
import memo.standin.SimulatedMemoBle;

/** Program list, detail, delete, creation path and edit (J20-J24), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammiTest {

    static final int BT1 = DialogInterface.BUTTON_POSITIVE;
    static final int BT2 = DialogInterface.BUTTON_NEGATIVE;

    @Test
    public void elencoRaggruppaPerCanaleEAvvisaSulTipoDelCanale() {
        MemoStandIns.removeBle(MemoStandIns.ble());
        SimulatedMemoBle ble = MemoStandIns.addBle(SimulatedMemo.Family.BT2, "C0:FF:EE:00:00:02");
        ble.memo().setClockParameters(3, "FF FF 00 00 00 00 00 01");
        ModelProgramma impulsoAlTramonto = new ModelProgramma();
        impulsoAlTramonto.setProgramma(0);
        impulsoAlTramonto.setTipoProgramma(7);
        impulsoAlTramonto.setGiornoSettimanaTramonto("1111111");
        impulsoAlTramonto.setGiornoSettimanaAlba("1111111");
        impulsoAlTramonto.setOnImpulsoTramontoSecondi(5);
        ble.memo().setProgram(4, impulsoAlTramonto.generaMessaggioScrittura());
        ble.memo().setProgram(9, giornaliero(1, 6, 0, 7, 0).generaMessaggioScrittura());
        ElencoProgrammi elenco = elencoProgrammi(conMemoBle(ble));

        assertNull(shadowOf(elenco).peekNextStartedActivity());
        ListView lista = elenco.findViewById(R.id.lvElencoProgrammi);
        assertEquals(4, lista.getAdapter().getCount());
        assertEquals(List.of(testo(R.string.canale) + " 1"), Percorso.testi(lista.getAdapter().getView(0, null, lista)));
        assertEquals(7, ((ModelProgramma) lista.getAdapter().getItem(1)).getTipoProgramma());
        assertEquals(List.of(testo(R.string.canale) + " 2"), Percorso.testi(lista.getAdapter().getView(2, null, lista)));
        assertEquals(1, ((ModelProgramma) lista.getAdapter().getItem(3)).getProgramma());

        elenco.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        ProgrammiSceltaCanale canale = Percorso.prossima(elenco, ProgrammiSceltaCanale.class);
        canale.findViewById(R.id.llcanale1).performClick();
        ProgrammiSceltaOrarioAstro orarioAstro = Percorso.prossima(canale, ProgrammiSceltaOrarioAstro.class);
        orarioAstro.findViewById(R.id.ivorario).performClick();
        assertEquals(testo(R.string.warning_programma_su_canale_sbagliato_astro), avviso());
        assertNull(shadowOf(orarioAstro).peekNextStartedActivity());
        orarioAstro.findViewById(R.id.ivastro).performClick();
        Percorso.prossima(orarioAstro, ProgrammiSceltaPeriodicitaAstro.class);

        canale.findViewById(R.id.llcanale2).performClick();
        orarioAstro = Percorso.prossima(canale, ProgrammiSceltaOrarioAstro.class);
        orarioAstro.findViewById(R.id.ivastro).performClick();
        assertEquals(testo(R.string.warning_programma_su_canale_sbagliato_orario), avviso());
        assertNull(shadowOf(orarioAstro).peekNextStartedActivity());
        orarioAstro.findViewById(R.id.ivorario).performClick();
        Percorso.prossima(orarioAstro, ProgrammiSceltaPeriodicita.class);
        assertNull(datiSalvati(ble.address(), 22));

        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 3, 3);
        conferma();
        assertEquals("1 " + testo(R.string.messaggio_programma_eliminati_localmente), testoDi(elenco, R.id.tvProgrammiEliminati));
    }

    @Test
    public void dettaglioMostraCanaleTipoEOrari() {
        ElencoProgrammi elenco = giornalieroOnOff(elencoProgrammi(conMemoVirtuale(BT2)), R.id.llcanale2);
        DettaglioProgramma dettaglio = dettaglio(elenco, 1);

        assertEquals(testo(R.string.canale) + " 2", testoDi(dettaglio, R.id.tvCanale));
        assertEquals(testo(R.string.oraria) + " " + testo(R.string.giornaliero).toLowerCase(), testoDi(dettaglio, R.id.tvnomeprogramma));
        assertEquals(testo(R.string.on_off), testoDi(dettaglio, R.id.tvtipoprogramma));
        assertEquals("07:30", testoDi(dettaglio, R.id.tvOnOrario));
        assertEquals("19:45", testoDi(dettaglio, R.id.tvOffOrario));
        assertEquals(View.GONE, dettaglio.findViewById(R.id.lldurataimpulsoon).getVisibility());
        assertEquals(View.GONE, dettaglio.findViewById(R.id.lldata1).getVisibility());
        dettaglio.findViewById(R.id.ivlogo).performClick();
        Intent home = shadowOf(dettaglio).getNextStartedActivity();
        assertEquals(DettaglioMemo.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void cancellaLiberaLoSlotOppureLoMetteTraGliEliminatiSoloDaLeggere() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ElencoProgrammi elenco = giornalieroOnOff(elencoProgrammi(conMemoBle(ble)), 0);
        ListView lista = elenco.findViewById(R.id.lvElencoProgrammi);
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 1, 1);
        conferma();
        assertEquals(0, lista.getAdapter().getCount());
        assertEquals(List.of(), programmi(ble.address()));
        assertEquals(List.of(Util.MESSAGGIO_PROGRAMMA_VUOTO, "1", "0"), riga(ble.address(), 100, "Messaggio", "Sincronizzato", "Stato"));

        elenco = giornalieroOnOff(elenco, 0);
        String programma = datiSalvati(ble.address(), 100);
        elenco.findViewById(R.id.llSincronizza).performClick();
        Sincronizza sincro = Percorso.prossima(elenco, Sincronizza.class);
        sincro.findViewById(R.id.llscrivi).performClick();
        DeviceControlActivityWriteNewSincro scrittura = Percorso.prossima(sincro, DeviceControlActivityWriteNewSincro.class);
        assertTrue(MemoStandIns.waitUntil(() -> shadowOf(scrittura).peekNextStartedActivity() != null, 20_000));
        assertEquals(programma, ble.memo().program(0));

        elenco = elencoProgrammi(Percorso.prossima(scrittura, MainActivity.class));
        ((ListView) elenco.findViewById(R.id.lvElencoProgrammi)).performItemClick(null, 1, 1);
        Intent richiesta = shadowOf(elenco).peekNextStartedActivity();
        DettaglioProgramma dettaglio = Percorso.prossima(elenco, DettaglioProgramma.class);
        dettaglio.findViewById(R.id.ivCestino).performClick();
        conferma();
        assertTrue(dettaglio.isFinishing());
        Percorso.restituisci(dettaglio, elenco, richiesta);
        assertEquals(List.of(programma, "1", "1"), riga(ble.address(), 100, "DatiSalvati", "Sincronizzato", "Stato"));
        assertEquals("1 " + testo(R.string.messaggio_programma_eliminati_localmente), testoDi(elenco, R.id.tvProgrammiEliminati));

        elenco.findViewById(R.id.cvProgrammiEliminati).performClick();
        ElencoProgrammiEliminati eliminati = Percorso.prossima(elenco, ElencoProgrammiEliminati.class);
        ListView righe = eliminati.findViewById(R.id.lvElencoProgrammiEliminati);
        assertEquals(1, righe.getAdapter().getCount());
        assertTrue(Percorso.testi(righe.getAdapter().getView(0, null, righe)).contains(testo(R.string.deleted)));
        righe.performItemClick(null, 0, 0);
        dettaglio = Percorso.prossima(eliminati, DettaglioProgramma.class);
        assertEquals(View.GONE, dettaglio.findViewById(R.id.ivEdit).getVisibility());
        assertEquals(View.GONE, dettaglio.findViewById(R.id.ivCestino).getVisibility());
    }

    @Test
    public void sceltaCanaleEOrarioAstroAggiornanoIlTipoDelCanale() {
        MainActivity main = conMemoVirtuale(BT2);
        ElencoProgrammi elenco = elencoProgrammi(main);
        String indirizzo = elenco.memo.getAddressMemo();
        ProgrammiSceltaCanale canale = Percorso.prossima(elenco, ProgrammiSceltaCanale.class);
        assertEquals(View.VISIBLE, canale.findViewById(R.id.llcanale2).getVisibility());
        assertEquals(View.GONE, canale.findViewById(R.id.llcanale3).getVisibility());

        canale.findViewById(R.id.llcanale1).performClick();
        ProgrammiSceltaOrarioAstro orarioAstro = Percorso.prossima(canale, ProgrammiSceltaOrarioAstro.class);
        orarioAstro.findViewById(R.id.ivastro).performClick();
        ProgrammiSceltaPeriodicitaAstro periodicitaAstro = Percorso.prossima(orarioAstro, ProgrammiSceltaPeriodicitaAstro.class);
        assertEquals(1, ((ModelProgramma) periodicitaAstro.getIntent().getSerializableExtra("PROGRAMMA")).getOrarioAstro());
        assertEquals(1, tipiCanale(indirizzo).getTipoCanale1());

        canale.findViewById(R.id.llcanale2).performClick();
        orarioAstro = Percorso.prossima(canale, ProgrammiSceltaOrarioAstro.class);
        orarioAstro.findViewById(R.id.ivorario).performClick();
        ProgrammiSceltaPeriodicita periodicita = Percorso.prossima(orarioAstro, ProgrammiSceltaPeriodicita.class);
        assertEquals(1, ((ModelProgramma) periodicita.getIntent().getSerializableExtra("PROGRAMMA")).getCanale());
        assertEquals(View.GONE, periodicita.findViewById(R.id.llnotte).getVisibility());
        assertEquals(View.GONE, periodicita.findViewById(R.id.llannuale).getVisibility());
        assertEquals(0, tipiCanale(indirizzo).getTipoCanale2());

        periodicita.findViewById(R.id.llsettimanale).performClick();
        ProgrammiSceltaTipo tipo = Percorso.prossima(periodicita, ProgrammiSceltaTipo.class);
        tipo.findViewById(R.id.llImpulsoOFF).performClick();
        Intent impulso = shadowOf(tipo).getNextStartedActivity();
        assertEquals(ProgrammaSettimanaleImpulsivo.class.getName(), impulso.getComponent().getClassName());
        assertEquals(1, impulso.getIntExtra("TIPOIMPULSO", -1));
        assertEquals(2, ((ModelProgramma) impulso.getSerializableExtra("PROGRAMMA")).getTipoProgramma());
        assertEquals(2, ((ModelProgramma) impulso.getSerializableExtra("PROGRAMMA")).getProgramma());
    }

    @Test
    public void modificaRiscriveLoStessoSlot() {
        ElencoProgrammi elenco = giornalieroOnOff(elencoProgrammi(conMemoVirtuale(BT1)), 0);
        String indirizzo = elenco.memo.getAddressMemo();
        ModelProgramma prima = unico(indirizzo);

        DettaglioProgramma dettaglio = dettaglio(elenco, 1);
        dettaglio.findViewById(R.id.ivEdit).performClick();
        ProgrammiSceltaPeriodicita periodicita = Percorso.prossima(dettaglio, ProgrammiSceltaPeriodicita.class);
        ProgrammaGiornalieroOnOff giornaliero = editor(periodicita, R.id.llgiornaliero, R.id.llOnOff, ProgrammaGiornalieroOnOff.class);
        assertEquals("07:30", testoDi(giornaliero, R.id.etOreMinutiInizio));
        assertEquals("19:45", testoDi(giornaliero, R.id.etOreMinutiFine));
        scegliOra(giornaliero, R.id.etOreMinutiFine, 20, 15);
        elenco = salva(giornaliero);
        ModelProgramma dopo = unico(indirizzo);
        assertEquals(prima.getIdMessaggio(), dopo.getIdMessaggio());
        assertEquals(7, dopo.getOnOffINIZIOOre());
        assertEquals(20, dopo.getOnOffFINEOre());
        assertEquals(15, dopo.getOnOffFINEMinuti());

        dettaglio = dettaglio(elenco, 1);
        dettaglio.findViewById(R.id.ivEdit).performClick();
        periodicita = Percorso.prossima(dettaglio, ProgrammiSceltaPeriodicita.class);
        ProgrammaSettimanaleOnOff settimanale = editor(periodicita, R.id.llsettimanale, R.id.llOnOff, ProgrammaSettimanaleOnOff.class);
        assertEquals("", testoDi(settimanale, R.id.etOreMinutiInizio));
        settimanale.findViewById(R.id.checkBoxSabato).performClick();
        settimanale.findViewById(R.id.checkBoxDomenicaFine).performClick();
        scegliOra(settimanale, R.id.etOreMinutiInizio, 9, 0);
        scegliOra(settimanale, R.id.etOreMinutiFine, 21, 0);
        mostrato(salva(settimanale), dopo = unico(indirizzo));
        assertEquals(prima.getIdMessaggio(), dopo.getIdMessaggio());
        assertEquals(2, dopo.getProgramma());
        assertEquals(0, dopo.getTipoProgramma());
    }

    // ---------------------------------------------------------------------------------------

    /** A daily on/off program, 07:30 to 19:45, made through the app on the channel row (0: one-channel memo). */
    static ElencoProgrammi giornalieroOnOff(ElencoProgrammi elenco, int rigaCanale) {
        ProgrammaGiornalieroOnOff editor = editor(periodicita(elenco, rigaCanale), R.id.llgiornaliero, R.id.llOnOff, ProgrammaGiornalieroOnOff.class);
        scegliOra(editor, R.id.etOreMinutiInizio, 7, 30);
        scegliOra(editor, R.id.etOreMinutiFine, 19, 45);
        return salva(editor);
    }

    /** A daily on/off program as the device holds it. */
    static ModelProgramma giornaliero(int canale, int oreInizio, int minutiInizio, int oreFine, int minutiFine) {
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

    /** The row at the position of the program list → DettaglioProgramma. */
    static DettaglioProgramma dettaglio(ElencoProgrammi elenco, int posizione) {
        ((ListView) elenco.findViewById(R.id.lvElencoProgrammi)).performItemClick(null, posizione, posizione);
        return Percorso.prossima(elenco, DettaglioProgramma.class);
    }

    /** Creates a BT1 (BUTTON_POSITIVE) or BT2 (BUTTON_NEGATIVE) virtual memo through SceltaTecnologia. */
    static MainActivity conMemoVirtuale(int tipo) {
        MainActivity main = Percorso.avviaApp();
        main.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        Intent richiesta = shadowOf(main).peekNextStartedActivity();
        SceltaTecnologia scelta = Percorso.prossima(main, SceltaTecnologia.class);
        scelta.findViewById(R.id.ivbluetooth).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Percorso.attendi();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(tipo).performClick();
        Percorso.attendi();
        Percorso.restituisci(scelta, main, richiesta);
        return main;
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

    /**
     * The new-program path up to the screen after the channel (and, on BLE, "Orario"): the one
     * the list opened by itself, else "+". rigaCanale is used only on two-channel memos.
     */
    static Activity dopoCanale(ElencoProgrammi elenco, int rigaCanale) {
        if (shadowOf(elenco).peekNextStartedActivity() == null) {
            elenco.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        }
        Activity schermata = apri(elenco);
        if (schermata instanceof ProgrammiSceltaCanale) {
            schermata.findViewById(rigaCanale).performClick();
            schermata = apri(schermata);
        }
        return schermata;
    }

    static ProgrammiSceltaPeriodicita periodicita(ElencoProgrammi elenco, int rigaCanale) {
        Activity schermata = dopoCanale(elenco, rigaCanale);
        if (schermata instanceof ProgrammiSceltaOrarioAstro) {
            schermata.findViewById(R.id.ivorario).performClick();
            schermata = apri(schermata);
        }
        return (ProgrammiSceltaPeriodicita) schermata;
    }

    /** Periodicity row, then type row, then the editor they open. */
    static <T extends Activity> T editor(Activity periodicita, int rigaPeriodicita, int rigaTipo, Class<T> editor) {
        periodicita.findViewById(rigaPeriodicita).performClick();
        Activity tipo = apri(periodicita);
        tipo.findViewById(rigaTipo).performClick();
        return Percorso.prossima(tipo, editor);
    }

    /** Opens whatever activity {@code da} started last. */
    static Activity apri(Activity da) {
        Intent intent = shadowOf(da).peekNextStartedActivity();
        assertNotNull("no activity started by " + da.getClass().getSimpleName(), intent);
        try {
            return Percorso.prossima(da, Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Salva on an editor; the program list it returns to. */
    static ElencoProgrammi salva(Activity editor) {
        editor.findViewById(R.id.tvSalva).performClick();
        Percorso.attendi();
        return Percorso.prossima(editor, ElencoProgrammi.class);
    }

    /** Taps the field, sets the radial picker it opens to the time and presses its done button. */
    static void scegliOra(AppCompatActivity schermata, int campo, int ore, int minuti) {
        schermata.findViewById(campo).performClick();
        Percorso.attendi();
        DialogFragment picker = ultimo(schermata, RadialTimePickerDialogFragment.class);
        View radice = picker.getDialog().getWindow().getDecorView();
        ((RadialPickerLayout) radice.findViewById(R.id.time_picker)).setTime(ore, minuti);
        radice.findViewById(R.id.done_button).performClick();
        Percorso.attendi();
    }

    /** Taps the field, types the number on the number picker's keys and presses its done button. */
    static void scegliNumero(AppCompatActivity schermata, int campo, int numero) {
        schermata.findViewById(campo).performClick();
        Percorso.attendi();
        View radice = ultimo(schermata, NumberPickerDialogFragment.class).getDialog().getWindow().getDecorView();
        View tastiera = radice.findViewById(R.id.number_picker);
        for (char cifra : String.valueOf(numero).toCharArray()) tasto(tastiera, String.valueOf(cifra)).performClick();
        radice.findViewById(R.id.done_button).performClick();
        Percorso.attendi();
    }

    private static DialogFragment ultimo(AppCompatActivity schermata, Class<? extends DialogFragment> tipo) {
        DialogFragment trovato = null;
        for (Fragment f : schermata.getSupportFragmentManager().getFragments()) {
            if (tipo.isInstance(f)) trovato = (DialogFragment) f;
        }
        assertNotNull(trovato);
        return trovato;
    }

    private static View tasto(View vista, String cifra) {
        if (vista instanceof Button && cifra.contentEquals(((Button) vista).getText())) return vista;
        if (vista instanceof android.view.ViewGroup) {
            android.view.ViewGroup gruppo = (android.view.ViewGroup) vista;
            for (int i = 0; i < gruppo.getChildCount(); i++) {
                View trovato = tasto(gruppo.getChildAt(i), cifra);
                if (trovato != null) return trovato;
            }
        }
        return null;
    }

    /** Opens the option dialog of a row, taps the given positions and confirms. */
    static void opzioni(Activity schermata, int riga, int... posizioni) {
        schermata.findViewById(riga).performClick();
        Percorso.attendi();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ListView lista = dialogo.findViewById(R.id.lvScelta);
        for (int p : posizioni) lista.performItemClick(null, p, p);
        dialogo.findViewById(R.id.tvConferma).performClick();
        Percorso.attendi();
    }

    /** Opens the option dialog of a row, taps the option with the text and confirms. */
    static void opzione(Activity schermata, int riga, String descrizione) {
        schermata.findViewById(riga).performClick();
        Percorso.attendi();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ListView lista = dialogo.findViewById(R.id.lvScelta);
        int trovata = -1;
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (Percorso.testi(lista.getAdapter().getView(i, null, lista)).contains(descrizione)) trovata = i;
        }
        assertTrue(descrizione, trovata >= 0);
        lista.performItemClick(null, trovata, trovata);
        dialogo.findViewById(R.id.tvConferma).performClick();
        Percorso.attendi();
    }

    /** The message of the alert dialog on screen, closing it with its button. */
    static String avviso() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        String messaggio = shadowOf(dialogo).getMessage().toString();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
        return messaggio;
    }

    /** Presses Ok on the confirmation dialog on screen. */
    static void conferma() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
    }

    static String testoDi(Activity schermata, int id) {
        return ((TextView) schermata.findViewById(id)).getText().toString();
    }

    static String datiSalvati(String indirizzo, int tipo) {
        return riga(indirizzo, tipo, "DatiSalvati").get(0);
    }

    /** Columns of the memo's MessaggiMemo row of the type, as text. */
    static List<String> riga(String indirizzo, int tipo, String... colonne) {
        try (Cursor c = DataBaseHelper.getInstance(contesto()).getReadableDatabase().rawQuery(
                "select " + String.join(",", colonne) + " from MessaggiMemo where MemoAddress=? and TipoMessaggio=?",
                new String[]{indirizzo, String.valueOf(tipo)})) {
            assertTrue(c.moveToFirst());
            List<String> valori = new ArrayList<>();
            for (int i = 0; i < colonne.length; i++) valori.add(c.getString(i));
            return valori;
        }
    }

    /** The clock parameters the app keeps for the memo (its pending edits first). */
    static ModelDatiParametrizzazioneOrologio tipiCanale(String indirizzo) {
        String[] p = new String[4];
        for (int tipo = 20; tipo <= 23; tipo++) {
            List<String> r = riga(indirizzo, tipo, "Messaggio", "DatiSalvati");
            p[tipo - 20] = r.get(1) == null || r.get(1).isEmpty() ? r.get(0) : "00 00 00 " + r.get(1) + " 00 00";
        }
        return Util.InterpretaMessaggioParametrizzazioneOrologio(p[0], p[1], p[2], p[3], "", contesto());
    }

    static String testo(int id) {
        return contesto().getString(id);
    }

    static Context contesto() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The programs the app saved for the memo, decoded, in slot order; each is checked to be
     * pending (Sincronizzato=0) and app-made (CreatoDaApp=1).
     */
    static List<ModelProgramma> programmi(String indirizzo) {
        List<ModelProgramma> programmi = new ArrayList<>();
        try (Cursor c = DataBaseHelper.getInstance(contesto()).getReadableDatabase().rawQuery(
                "select IdMessaggio, TipoMessaggio, DatiSalvati, Sincronizzato, CreatoDaApp, Stato from MessaggiMemo"
                        + " where MemoAddress=? and TipoMessaggio>=100 and DatiSalvati<>'' order by TipoMessaggio",
                new String[]{indirizzo})) {
            while (c.moveToNext()) {
                assertEquals(0, c.getInt(3));
                assertEquals(1, c.getInt(4));
                ModelProgramma p = Util.InterpretaMessaggioProgrammi("00 00 00 " + c.getString(2) + " 00 00", contesto());
                p.setIdMessaggio(c.getInt(0));
                p.setTipoMessaggio(c.getInt(1));
                p.setStato(c.getInt(5));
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

    /** The program is a row of the list, under its channel header, with its description. */
    static void mostrato(ElencoProgrammi elenco, ModelProgramma p) {
        ListView lista = elenco.findViewById(R.id.lvElencoProgrammi);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            ModelProgramma riga = (ModelProgramma) lista.getAdapter().getItem(i);
            if (riga.getProgramma() != 7 && riga.getIdMessaggio() == p.getIdMessaggio()) {
                assertEquals(p.getCanale(), riga.getCanale());
                List<String> testi = Percorso.testi(lista.getAdapter().getView(i, null, lista));
                assertTrue(testi.toString(), testi.contains(p.getDescrizioneProgramma() + " " + p.getDescrizioneTipoProgramma()));
                return;
            }
        }
        throw new AssertionError("program " + p.getIdMessaggio() + " not in the list");
    }
}
