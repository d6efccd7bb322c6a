/*
 * Drives the app under Robolectric from its first screen through the program list of a memo, a
 * program's detail screen, deletion, the screens that create a new program and the edit path, and
 * checks both what the screens show and what the database and simulated device hold afterwards.
 * Each test builds its state either on a simulated BLE memo whose slots are filled directly or on
 * a virtual memo added through the app. The helpers at the end walk the creation path screen by
 * screen. Each step opens the activity that the previous screen started, so the helpers must be
 * called in the order the app starts its screens.
 */
package jalrorio.memoble;

import static jalrorio.memoble.Percorso.aggiungiMemoBleAssociato;
import static jalrorio.memoble.Percorso.aggiungiMemoVirtuale;
import static jalrorio.memoble.Percorso.attendiFine;
import static jalrorio.memoble.Percorso.avviaApp;
import static jalrorio.memoble.Percorso.avviso;
import static jalrorio.memoble.Percorso.conferma;
import static jalrorio.memoble.Percorso.datiSalvati;
import static jalrorio.memoble.Percorso.dettaglioProgramma;
import static jalrorio.memoble.Percorso.elencoProgrammi;
import static jalrorio.memoble.Percorso.giornaliero;
import static jalrorio.memoble.Percorso.parametriOrologio;
import static jalrorio.memoble.Percorso.programmaUnico;
import static jalrorio.memoble.Percorso.programmi;
import static jalrorio.memoble.Percorso.riga;
import static jalrorio.memoble.Percorso.salvaProgramma;
import static jalrorio.memoble.Percorso.scegliOra;
import static jalrorio.memoble.Percorso.stringa;
import static jalrorio.memoble.Percorso.testoDi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.Util;
import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemo;
import memo.standin.SimulatedMemoBle;

/** Program list, detail, delete, creation path and edit, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammiTest {

    /**
     * Dialog button pressed when adding a virtual memo; with BT1 the tests treat the memo as
     * one-channel (channel row 0), with BT2 they expect two channel rows.
     */
    static final int BT1 = DialogInterface.BUTTON_POSITIVE;
    static final int BT2 = DialogInterface.BUTTON_NEGATIVE;

    /**
     * With programs on both channels of a BT2 memo, the list shows one header per channel, and the
     * new-program path warns when the timed/astronomical choice contradicts a channel's existing
     * program.
     */
    @Test
    public void elencoRaggruppaPerCanaleEAvvisaSulTipoDelCanale() {
        // Only the BT2 memo at the new address is added, so the list reflects exactly the two
        // programs written below.
        MemoStandIns.removeBle(MemoStandIns.ble());
        SimulatedMemoBle ble = MemoStandIns.addBle(SimulatedMemo.Family.BT2, "C0:FF:EE:00:00:02");
        ble.memo().setClockParameters(3, "FF FF 00 00 00 00 00 01");
        // A type-7 program with all seven sunset and sunrise days set; placed in slot 4, it is
        // expected under the channel 1 header, which makes that channel astronomical for the
        // warnings below.
        ModelProgramma impulsoAlTramonto = new ModelProgramma();
        impulsoAlTramonto.setProgramma(0);
        impulsoAlTramonto.setTipoProgramma(7);
        impulsoAlTramonto.setGiornoSettimanaTramonto("1111111");
        impulsoAlTramonto.setGiornoSettimanaAlba("1111111");
        impulsoAlTramonto.setOnImpulsoTramontoSecondi(5);
        ble.memo().setProgram(4, impulsoAlTramonto.generaMessaggioScrittura());
        // A daily program on channel 2 in slot 9, which makes channel 2 timed.
        ble.memo().setProgram(9, giornaliero(1, 6, 0, 7, 0).generaMessaggioScrittura());
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));

        // A list that already holds programs must not start the new-program path by itself; on an
        // empty list it does, which is what dopoCanale relies on.
        assertNull(shadowOf(elenco).peekNextStartedActivity());
        ListView lista = elenco.findViewById(R.id.lvElencoProgrammi);
        // Four rows: header "Canale 1", the type-7 program, header "Canale 2", then the daily
        // program, whose getProgramma is 1.
        assertEquals(4, lista.getAdapter().getCount());
        assertEquals(List.of(stringa(R.string.canale) + " 1"), Percorso.testi(lista.getAdapter().getView(0, null, lista)));
        assertEquals(7, ((ModelProgramma) lista.getAdapter().getItem(1)).getTipoProgramma());
        assertEquals(List.of(stringa(R.string.canale) + " 2"), Percorso.testi(lista.getAdapter().getView(2, null, lista)));
        assertEquals(1, ((ModelProgramma) lista.getAdapter().getItem(3)).getProgramma());

        // The "+" icon in the app bar starts channel choice when the list did not start it.
        elenco.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        ProgrammiSceltaCanale canale = Percorso.prossima(elenco, ProgrammiSceltaCanale.class);
        ProgrammiSceltaOrarioAstro orarioAstro = Percorso.tocca(canale, R.id.llcanale1, ProgrammiSceltaOrarioAstro.class);
        // Orario on the astronomical channel only shows the warning and starts nothing; Astro then
        // proceeds normally.
        orarioAstro.findViewById(R.id.ivorario).performClick();
        assertEquals(stringa(R.string.warning_programma_su_canale_sbagliato_astro), avviso());
        assertNull(shadowOf(orarioAstro).peekNextStartedActivity());
        Percorso.tocca(orarioAstro, R.id.ivastro, ProgrammiSceltaPeriodicitaAstro.class);

        // The same channel choice screen is reused for the second channel, and the check is
        // mirrored there.
        orarioAstro = Percorso.tocca(canale, R.id.llcanale2, ProgrammiSceltaOrarioAstro.class);
        orarioAstro.findViewById(R.id.ivastro).performClick();
        assertEquals(stringa(R.string.warning_programma_su_canale_sbagliato_orario), avviso());
        assertNull(shadowOf(orarioAstro).peekNextStartedActivity());
        Percorso.tocca(orarioAstro, R.id.ivorario, ProgrammiSceltaPeriodicita.class);
        // Choosing types on channels that already hold programs leaves message 22 without saved
        // data.
        assertNull(datiSalvati(ble.address(), 22));

        // Deleting the synchronised program in list position 3 is counted as deleted locally
        // instead of freeing its slot.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 3, 3);
        conferma();
        assertEquals("1 " + stringa(R.string.messaggio_programma_eliminati_localmente), testoDi(elenco, R.id.tvProgrammiEliminati));
    }

    /**
     * On a two-channel virtual memo, the detail of a daily on/off program shows channel, names and
     * both times, and its logo returns to DettaglioMemo.
     */
    @Test
    public void dettaglioMostraCanaleTipoEOrari() {
        // The program goes on channel 2, so in the list it is position 1, below that channel's
        // header.
        ElencoProgrammi elenco = giornalieroOnOff(elencoProgrammi(aggiungiMemoVirtuale(avviaApp(), R.id.ivbluetooth, BT2)), R.id.llcanale2);
        DettaglioProgramma dettaglio = dettaglioProgramma(elenco, 1);

        assertEquals(stringa(R.string.canale) + " 2", testoDi(dettaglio, R.id.tvCanale));
        assertEquals(stringa(R.string.oraria) + " " + stringa(R.string.giornaliero).toLowerCase(), testoDi(dettaglio, R.id.tvnomeprogramma));
        assertEquals(stringa(R.string.on_off), testoDi(dettaglio, R.id.tvtipoprogramma));
        assertEquals("07:30", testoDi(dettaglio, R.id.tvOnOrario));
        assertEquals("19:45", testoDi(dettaglio, R.id.tvOffOrario));
        // The pulse-duration and date rows are hidden for an on/off program with no dates.
        assertEquals(View.GONE, dettaglio.findViewById(R.id.lldurataimpulsoon).getVisibility());
        assertEquals(View.GONE, dettaglio.findViewById(R.id.lldata1).getVisibility());
        // The return to DettaglioMemo uses FLAG_ACTIVITY_CLEAR_TOP so that the screens opened
        // above it are cleared.
        dettaglio.findViewById(R.id.ivlogo).performClick();
        Intent home = shadowOf(dettaglio).getNextStartedActivity();
        assertEquals(DettaglioMemo.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * The warnings must name the channel's current type in the app's Italian texts, not the type
     * that was requested.
     */
    @Test
    public void sceltaOrarioAstroRifiutaNominandoIlTipoDelCanale() {
        MemoStandIns.removeBle(MemoStandIns.ble());
        SimulatedMemoBle ble = MemoStandIns.addBle(SimulatedMemo.Family.BT2, "C0:FF:EE:00:00:02");
        ble.memo().setClockParameters(3, "FF FF 00 00 00 00 00 01");
        ModelProgramma allaLuce = new ModelProgramma();
        allaLuce.setGiornoSettimanaTramonto("1111111");
        allaLuce.setGiornoSettimanaAlba("1111111");
        ble.memo().setProgram(4, allaLuce.generaMessaggioScrittura());
        ble.memo().setProgram(9, giornaliero(1, 6, 0, 7, 0).generaMessaggioScrittura());
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));

        // A list with programs opens nothing by itself, so dopoCanale presses "+" and then chooses
        // channel 1, which holds the astronomical program.
        dopoCanale(elenco, R.id.llcanale1).findViewById(R.id.ivorario).performClick();
        assertEquals("Il canale è di tipo astronomico", avviso());
        dopoCanale(elenco, R.id.llcanale2).findViewById(R.id.ivastro).performClick();
        assertEquals("Il canale è di tipo orario", avviso());
    }

    /**
     * Dated programs: each date is shown with its day, date type, month, year and time, and the
     * two pulse kinds also show their 15-second duration.
     */
    @Test
    public void dettaglioMostraOgniDataColSuoOrarioEGliImpulsiConDataOraEDurata() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        // Slot 0: end date 31 August at 19:30, plus a start date of day 1 August at 07:00. The
        // expected texts list the end date first, then the start date.
        ModelProgramma vacanza = conData(4, 3, 31, 8, 19, 30);
        // The start date uses the same date type 6 and year 17 that conData gives the end date, so
        // the detail shows it in the same four-field form.
        vacanza.setTipoDataINIZIO(6);
        vacanza.setOnOffINIZIOGiorno(Util.intToBin(1, 7));
        vacanza.setOnOffINIZIOMese(8);
        vacanza.setOnOffINIZIOAnno(17);
        vacanza.setOnOffINIZIOOre(7);
        ble.memo().setProgram(0, vacanza.generaMessaggioScrittura());
        // Slots 1 and 2 hold tipo 1 with an on-pulse and tipo 2 with an off-pulse; both are
        // expected to render identically.
        ModelProgramma impulsoOn = conData(3, 1, 14, 2, 7, 7);
        impulsoOn.setSecondiImpulsoOn(15);
        ble.memo().setProgram(1, impulsoOn.generaMessaggioScrittura());
        ModelProgramma impulsoOff = conData(3, 2, 14, 2, 7, 7);
        impulsoOff.setSecondiImpulsoOff(15);
        ble.memo().setProgram(2, impulsoOff.generaMessaggioScrittura());
        ElencoProgrammi elenco = elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble));

        // Year 17 is expected to appear as R.string.tutti, the every-year label.
        String data = stringa(R.string.data), agosto = stringa(R.string.agosto), febbraio = stringa(R.string.febbraio), tutti = stringa(R.string.tutti);
        assertEquals(List.of("31", data, agosto, tutti, "19:30", "1", data, agosto, tutti, "07:00"), dalleDate(dettaglioProgramma(elenco, 1)));
        assertEquals(List.of("14", data, febbraio, tutti, "07:07", "15"), dalleDate(dettaglioProgramma(elenco, 2)));
        assertEquals(List.of("14", data, febbraio, tutti, "07:07", "15"), dalleDate(dettaglioProgramma(elenco, 3)));
    }

    /**
     * Whether deletion starts from the detail's trash icon or from a long press on the row, the
     * confirmation text names the element, not the memo.
     */
    @Test
    public void cancellareUnProgrammaChiedeDiEliminareLElementoNonIlMemo() {
        // Channel row 0: a BT1 virtual memo has a single channel, so no channel is chosen.
        ElencoProgrammi elenco = giornalieroOnOff(elencoProgrammi(aggiungiMemoVirtuale(avviaApp(), R.id.ivbluetooth, BT1)), 0);
        dettaglioProgramma(elenco, 1).findViewById(R.id.ivCestino).performClick();
        assertEquals("Eliminare questo elemento?", avviso());
        ListView lista = elenco.findViewById(R.id.lvElencoProgrammi);
        // Position 1 is the program's row, just under the single channel header.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 1, 1);
        assertEquals("Eliminare questo elemento?", avviso());
    }

    /**
     * Deleting a program that was never synchronised frees its slot. Deleting one already written
     * to the device keeps its data for the next write and lists it among the deleted programs,
     * read-only.
     */
    @Test
    public void cancellaLiberaLoSlotOppureLoMetteTraGliEliminatiSoloDaLeggere() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ElencoProgrammi elenco = giornalieroOnOff(elencoProgrammi(aggiungiMemoBleAssociato(avviaApp(), ble)), 0);
        ListView lista = elenco.findViewById(R.id.lvElencoProgrammi);
        // Unsynchronised, so the slot row is reset to the empty-program message with Sincronizzato
        // 1 and Stato 0, and the list becomes empty.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 1, 1);
        conferma();
        assertEquals(0, lista.getAdapter().getCount());
        assertEquals(List.of(), programmi(ble.address()));
        assertEquals(List.of(Util.MESSAGGIO_PROGRAMMA_VUOTO, "1", "0"), riga(ble.address(), 100, "Messaggio", "Sincronizzato", "Stato"));

        // Created again in the slot that was just freed, message 100, and written to the device so
        // that the next deletion finds a synchronised program.
        elenco = giornalieroOnOff(elenco, 0);
        // Saved frame, kept so it can be compared with device slot 0 after the write.
        String programma = datiSalvati(ble.address(), 100);
        Sincronizza sincro = Percorso.tocca(elenco, R.id.llSincronizza, Sincronizza.class);
        DeviceControlActivityWriteNewSincro scrittura = Percorso.tocca(sincro, R.id.llscrivi, DeviceControlActivityWriteNewSincro.class);
        attendiFine(scrittura);
        assertEquals(programma, ble.memo().program(0));

        // After the write the app returns to MainActivity, and the list is opened again from
        // there.
        elenco = elencoProgrammi(Percorso.prossima(scrittura, MainActivity.class));
        ((ListView) elenco.findViewById(R.id.lvElencoProgrammi)).performItemClick(null, 1, 1);
        // The start request is kept so that restituisci can hand the detail's result back to the
        // list as the answer to it.
        Intent richiesta = shadowOf(elenco).peekNextStartedActivity();
        DettaglioProgramma dettaglio = Percorso.prossima(elenco, DettaglioProgramma.class);
        // Once confirmed, the detail finishes itself instead of staying open.
        dettaglio.findViewById(R.id.ivCestino).performClick();
        conferma();
        assertTrue(dettaglio.isFinishing());
        Percorso.restituisci(dettaglio, elenco, richiesta);
        // The frame stays in DatiSalvati with Sincronizzato 1 and Stato 1, the row state the
        // eliminated list shows.
        assertEquals(List.of(programma, "1", "1"), riga(ble.address(), 100, "DatiSalvati", "Sincronizzato", "Stato"));
        assertEquals("1 " + stringa(R.string.messaggio_programma_eliminati_localmente), testoDi(elenco, R.id.tvProgrammiEliminati));

        // The eliminated list shows the program marked R.string.deleted, and its detail hides both
        // edit and trash, so it can only be read.
        ElencoProgrammiEliminati eliminati = Percorso.tocca(elenco, R.id.cvProgrammiEliminati, ElencoProgrammiEliminati.class);
        ListView righe = eliminati.findViewById(R.id.lvElencoProgrammiEliminati);
        assertEquals(1, righe.getAdapter().getCount());
        assertTrue(Percorso.testi(righe.getAdapter().getView(0, null, righe)).contains(stringa(R.string.deleted)));
        righe.performItemClick(null, 0, 0);
        dettaglio = Percorso.prossima(eliminati, DettaglioProgramma.class);
        assertEquals(View.GONE, dettaglio.findViewById(R.id.ivEdit).getVisibility());
        assertEquals(View.GONE, dettaglio.findViewById(R.id.ivCestino).getVisibility());
    }

    /**
     * Choosing a channel and then Orario or Astro stores that type for the channel, and the
     * program passed down the path carries channel, periodicity and type.
     */
    @Test
    public void sceltaCanaleEOrarioAstroAggiornanoIlTipoDelCanale() {
        // BT2: two channels, so the path starts at channel choice, and the empty list opens it by
        // itself.
        MainActivity main = aggiungiMemoVirtuale(avviaApp(), R.id.ivbluetooth, BT2);
        ElencoProgrammi elenco = elencoProgrammi(main);
        String indirizzo = elenco.memo.getAddressMemo();
        ProgrammiSceltaCanale canale = Percorso.prossima(elenco, ProgrammiSceltaCanale.class);
        // A two-channel memo shows rows 1 and 2 and hides row 3.
        assertEquals(View.VISIBLE, canale.findViewById(R.id.llcanale2).getVisibility());
        assertEquals(View.GONE, canale.findViewById(R.id.llcanale3).getVisibility());

        ProgrammiSceltaOrarioAstro orarioAstro = Percorso.tocca(canale, R.id.llcanale1, ProgrammiSceltaOrarioAstro.class);
        ProgrammiSceltaPeriodicitaAstro periodicitaAstro = Percorso.tocca(orarioAstro, R.id.ivastro, ProgrammiSceltaPeriodicitaAstro.class);
        // Astro sets orarioAstro 1 on the program and saves 1 as channel 1's type in the clock
        // parameters.
        assertEquals(1, ((ModelProgramma) periodicitaAstro.getIntent().getSerializableExtra("PROGRAMMA")).getOrarioAstro());
        assertEquals(1, parametriOrologio(indirizzo).getTipoCanale1());

        // Choosing llcanale2 gives getCanale 1: channels are counted from zero in the model.
        orarioAstro = Percorso.tocca(canale, R.id.llcanale2, ProgrammiSceltaOrarioAstro.class);
        ProgrammiSceltaPeriodicita periodicita = Percorso.tocca(orarioAstro, R.id.ivorario, ProgrammiSceltaPeriodicita.class);
        assertEquals(1, ((ModelProgramma) periodicita.getIntent().getSerializableExtra("PROGRAMMA")).getCanale());
        // A timed program on this path hides the night and yearly periodicities.
        assertEquals(View.GONE, periodicita.findViewById(R.id.llnotte).getVisibility());
        assertEquals(View.GONE, periodicita.findViewById(R.id.llannuale).getVisibility());
        // Orario stores type 0 for channel 2.
        assertEquals(0, parametriOrologio(indirizzo).getTipoCanale2());

        // Weekly then OFF pulse leads to ProgrammaSettimanaleImpulsivo with TIPOIMPULSO 1, and the
        // program carries tipoProgramma 2 and programma 2, the weekly periodicity.
        ProgrammiSceltaTipo tipo = Percorso.tocca(periodicita, R.id.llsettimanale, ProgrammiSceltaTipo.class);
        tipo.findViewById(R.id.llImpulsoOFF).performClick();
        Intent impulso = shadowOf(tipo).getNextStartedActivity();
        assertEquals(ProgrammaSettimanaleImpulsivo.class.getName(), impulso.getComponent().getClassName());
        assertEquals(1, impulso.getIntExtra("TIPOIMPULSO", -1));
        assertEquals(2, ((ModelProgramma) impulso.getSerializableExtra("PROGRAMMA")).getTipoProgramma());
        assertEquals(2, ((ModelProgramma) impulso.getSerializableExtra("PROGRAMMA")).getProgramma());
    }

    /**
     * Editing rewrites the program's own message id. It holds both when only a time changes and
     * when the periodicity changes from daily to weekly.
     */
    @Test
    public void modificaRiscriveLoStessoSlot() {
        ElencoProgrammi elenco = giornalieroOnOff(elencoProgrammi(aggiungiMemoVirtuale(avviaApp(), R.id.ivbluetooth, BT1)), 0);
        String indirizzo = elenco.memo.getAddressMemo();
        // Read before editing so that the message id can be compared after each save.
        ModelProgramma prima = programmaUnico(indirizzo);

        DettaglioProgramma dettaglio = dettaglioProgramma(elenco, 1);
        ProgrammiSceltaPeriodicita periodicita = Percorso.tocca(dettaglio, R.id.ivEdit, ProgrammiSceltaPeriodicita.class);
        ProgrammaGiornalieroOnOff giornaliero = editor(periodicita, R.id.llgiornaliero, R.id.llOnOff, ProgrammaGiornalieroOnOff.class);
        // The daily editor opens prefilled with the stored 07:30 and 19:45.
        assertEquals("07:30", testoDi(giornaliero, R.id.etOreMinutiInizio));
        assertEquals("19:45", testoDi(giornaliero, R.id.etOreMinutiFine));
        // Only the end is changed to 20:15; the start hour must stay 7.
        scegliOra(giornaliero, R.id.etOreMinutiFine, 20, 15);
        elenco = salvaProgramma(giornaliero);
        ModelProgramma dopo = programmaUnico(indirizzo);
        assertEquals(prima.getIdMessaggio(), dopo.getIdMessaggio());
        assertEquals(7, dopo.getOnOffINIZIOOre());
        assertEquals(20, dopo.getOnOffFINEOre());
        assertEquals(15, dopo.getOnOffFINEMinuti());

        dettaglio = dettaglioProgramma(elenco, 1);
        periodicita = Percorso.tocca(dettaglio, R.id.ivEdit, ProgrammiSceltaPeriodicita.class);
        ProgrammaSettimanaleOnOff settimanale = editor(periodicita, R.id.llsettimanale, R.id.llOnOff, ProgrammaSettimanaleOnOff.class);
        // Switching to weekly does not carry the daily times over, so the start field opens empty.
        assertEquals("", testoDi(settimanale, R.id.etOreMinutiInizio));
        // Saturday is ticked for the start and Sunday for the end, which gives the weekly program
        // days to act on.
        settimanale.findViewById(R.id.checkBoxSabato).performClick();
        settimanale.findViewById(R.id.checkBoxDomenicaFine).performClick();
        scegliOra(settimanale, R.id.etOreMinutiInizio, 9, 0);
        scegliOra(settimanale, R.id.etOreMinutiFine, 21, 0);
        // salvaProgramma runs before programmaUnico, as Java evaluates arguments left to right, so
        // dopo is read after the save.
        mostrato(salvaProgramma(settimanale), dopo = programmaUnico(indirizzo));
        assertEquals(prima.getIdMessaggio(), dopo.getIdMessaggio());
        assertEquals(2, dopo.getProgramma());
        assertEquals(0, dopo.getTipoProgramma());
    }

    // ---------------------------------------------------------------------------------------

    /** A daily on/off program, 07:30 to 19:45, made through the app on the channel row (0: one-channel memo). */
    static ElencoProgrammi giornalieroOnOff(ElencoProgrammi elenco, int rigaCanale) {
        // Daily, then on/off, from whatever periodicity screen the path reaches; the returned list
        // is the one the save shows.
        ProgrammaGiornalieroOnOff editor = editor(periodicita(elenco, rigaCanale), R.id.llgiornaliero, R.id.llOnOff, ProgrammaGiornalieroOnOff.class);
        scegliOra(editor, R.id.etOreMinutiInizio, 7, 30);
        scegliOra(editor, R.id.etOreMinutiFine, 19, 45);
        return salvaProgramma(editor);
    }

    /**
     * The new-program path up to the screen after the channel (and, on BLE, "Orario"): the one
     * the list opened by itself, else "+". rigaCanale is used only on two-channel memos.
     */
    static Activity dopoCanale(ElencoProgrammi elenco, int rigaCanale) {
        // A list with programs starts nothing by itself, so "+" is pressed; an empty list has
        // already started the path.
        if (shadowOf(elenco).peekNextStartedActivity() == null) {
            elenco.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        }
        // One-channel memos skip channel choice, so the first screen is either that choice or what
        // follows it.
        Activity schermata = apri(elenco);
        if (schermata instanceof ProgrammiSceltaCanale) {
            schermata.findViewById(rigaCanale).performClick();
            schermata = apri(schermata);
        }
        return schermata;
    }

    /**
     * Extends dopoCanale to the periodicity screen: a BLE memo first shows Orario/Astro, and
     * Orario is chosen; a virtual memo needs no such step and lands there directly.
     */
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
        // Each tap only starts an activity; apri and prossima create it, so the next screen's
        // views exist only after that.
        periodicita.findViewById(rigaPeriodicita).performClick();
        Activity tipo = apri(periodicita);
        tipo.findViewById(rigaTipo).performClick();
        return Percorso.prossima(tipo, editor);
    }

    /** Opens whatever activity {@code da} started last. */
    static Activity apri(Activity da) {
        // Peeked, not taken, so the started intent stays for prossima to open.
        Intent intent = shadowOf(da).peekNextStartedActivity();
        assertNotNull("no activity started by " + da.getClass().getSimpleName(), intent);
        try {
            // The class comes from the intent's component name; a class that is not an Activity
            // makes asSubclass throw ClassCastException.
            return Percorso.prossima(da, Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class));
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test as an assertion rather than as a checked exception.
            throw new AssertionError(e);
        }
    }

    /** A program of the kind whose end (a pulse's only) date is a day of the month, every year, at the time. */
    private static ModelProgramma conData(int programma, int tipo, int giorno, int mese, int ore, int minuti) {
        ModelProgramma p = new ModelProgramma();
        p.setProgramma(programma);
        p.setTipoProgramma(tipo);
        // Date type 6 with year 17 is the combination the tests expect to render as a day of the
        // month in every year.
        p.setTipoDataFINE(6);
        p.setOnOffFINEGiorno(Util.intToBin(giorno, 7));
        p.setOnOffFINEMese(mese);
        p.setOnOffFINEAnno(17);
        p.setOnOffFINEOre(ore);
        p.setOnOffFINEMinuti(minuti);
        return p;
    }

    /** What the detail shows from its first date on: each date's day, date type, month, year and time, then a pulse's duration. */
    private static List<String> dalleDate(DettaglioProgramma dettaglio) {
        // Texts of every view under the content root, in view order.
        List<String> testi = Percorso.testi(dettaglio.findViewById(android.R.id.content));
        // The slice starts at the first view whose text equals the first date's day; if none
        // matches, indexOf gives -1 and subList throws.
        return testi.subList(testi.indexOf(testoDi(dettaglio, R.id.tvgiornodata1)), testi.size());
    }

    /** The program is a row of the list, under its channel header, with its description. */
    static void mostrato(ElencoProgrammi elenco, ModelProgramma p) {
        ListView lista = elenco.findViewById(R.id.lvElencoProgrammi);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            ModelProgramma riga = (ModelProgramma) lista.getAdapter().getItem(i);
            // Rows whose getProgramma is 7 are skipped, and the match is by message id, so a
            // rewritten slot is still found.
            if (riga.getProgramma() != 7 && riga.getIdMessaggio() == p.getIdMessaggio()) {
                assertEquals(p.getCanale(), riga.getCanale());
                List<String> testi = Percorso.testi(lista.getAdapter().getView(i, null, lista));
                // The row must show the description and the type description joined by one space;
                // the row's texts are included in the failure message.
                assertTrue(testi.toString(), testi.contains(p.getDescrizioneProgramma() + " " + p.getDescrizioneTipoProgramma()));
                return;
            }
        }
        // Reached only when no row matched the message id.
        throw new AssertionError("program " + p.getIdMessaggio() + " not in the list");
    }
}
