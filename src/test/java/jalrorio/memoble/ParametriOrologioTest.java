/*
 * Robolectric tests for the clock-parameter screens that open from a memo's DettaglioMemo page
 * through ImpostazioniParametriOrologio, plus the PIN, channel-type and correction screens opened
 * directly with a memo. Each test creates a simulated memo, adds it to the app and opens a screen,
 * usually through apri at a fixed list position (0 clock, 1 position, 2
 * ImpostazioniParametriOrologioOraSolare, 3 general data, 4 random times). It then fills the
 * screen, saves from the app bar and compares the stored DatiSalvati row, and often Sincronizzato,
 * with an expected hex string. Input that is out of range or empty must raise its warning and
 * leave the row unwritten. The BLE clock is written to the device during the save, while the NFC
 * clock is written only when the tag is tapped on ComunicazioneMemoNFC.
 */
package jalrorio.memoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemoBle;
import memo.standin.SimulatedMemoNfc;

/** Clock parameters of a memo (DettaglioMemo → ImpostazioniParametriOrologio and its screens). */
@RunWith(RobolectricTestRunner.class)
public class ParametriOrologioTest {

    @Test
    public void orologioDelMemoBleSiImpostaDirettamenteSulDispositivo() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        // The starting clock matters: the new time keeps its seconds, 05, because the dialogs set
        // only the date, hours and minutes.
        ble.memo().setClock(LocalDateTime.of(2030, 1, 2, 3, 4, 5));
        ImpostazioniParametriOrologio parametri = apriParametri(Percorso.aggiungiMemoBleAssociato(Percorso.avviaApp(), ble));

        ImpostazioneOraDiretta ora = apri(parametri, 0, ImpostazioneOraDiretta.class);
        ora.findViewById(R.id.lldataoraImpostati).performClick();
        // The month is passed from 1, so 6 means June; scegliDataEOra takes one off for the date
        // picker.
        scegliDataEOra(2031, 6, 15, 10, 20);
        assertEquals("15/06/31 10:20:05", Percorso.testoDi(ora, R.id.tvDataAttuale));
        Percorso.salvaInAppBar(ora);
        // For a BLE memo the screen closes only after the device write, so the test waits for
        // isFinishing before it checks the device clock.
        assertTrue(MemoStandIns.waitUntil(ora::isFinishing, 10_000));

        assertEquals(LocalDateTime.of(2031, 6, 15, 10, 20, 5), ble.memo().clock());
        assertEquals("05 14 0A 0F 06 1F", Percorso.datiSalvati(ble.address(), 40));
        // RESULT_OK tells the parameter list that a value was saved.
        assertEquals(Activity.RESULT_OK, shadowOf(ora).getResultCode());
    }

    @Test
    public void orologioDelMemoNfcSiScriveQuandoSiAccostaIlTag() {
        SimulatedMemoNfc nfc = MemoStandIns.nfc();
        nfc.memo().setClock(LocalDateTime.of(2030, 1, 2, 3, 4, 5));
        ImpostazioniOra ora = apri(apriParametri(Percorso.aggiungiMemoNfc(Percorso.avviaApp(), nfc)), 0, ImpostazioniOra.class);
        ora.findViewById(R.id.lldataoraImpostati).performClick();
        scegliDataEOra(2031, 6, 15, 10, 20);
        Percorso.salvaInAppBar(ora);
        // peekNextStartedActivity leaves the intent queued, so prossima can still open
        // ComunicazioneMemoNFC from it. The AZIONE extra has to be 4 for this write.
        Intent richiesta = shadowOf(ora).peekNextStartedActivity();
        assertEquals(4, richiesta.getIntExtra("AZIONE", -1));
        ComunicazioneMemoNFC scrittura = Percorso.prossima(ora, ComunicazioneMemoNFC.class);

        nfc.tap();
        // The write finishes only after the tap, and the screen closes once it is done.
        assertTrue(MemoStandIns.waitUntil(scrittura::isFinishing, 20_000));
        // The NFC screen's result is carried back to the clock screen before the clock screen's
        // label is checked.
        Percorso.restituisci(scrittura, ora, richiesta);

        assertEquals(LocalDateTime.of(2031, 6, 15, 10, 20, 5), nfc.memo().clock());
        assertEquals("05 14 0A 0F 06 1F", Percorso.datiSalvati(nfc.appAddress(), 40));
        assertEquals("15/06/31 10:20:05", Percorso.testoDi(ora, R.id.tvDataAttuale));
    }

    @Test
    public void salvareConIlDialogoDellOraAnnullatoSalvaLaDataCheSiInvia() {
        SimulatedMemoNfc nfc = MemoStandIns.nfc();
        nfc.memo().setClock(LocalDateTime.of(2030, 1, 2, 3, 4, 5));
        ImpostazioniOra ora = apri(apriParametri(Percorso.aggiungiMemoNfc(Percorso.avviaApp(), nfc)), 0, ImpostazioniOra.class);
        Percorso.salvaInAppBar(ora);
        // Saving without any dialog stores the memo's current clock as it was read.
        assertEquals("05 04 03 02 01 1E", Percorso.datiSalvati(nfc.appAddress(), 40));
        // The first save already queued an NFC screen that is never used. It is cleared so that
        // prossima at the second save opens the new one.
        shadowOf(ora).clearNextStartedActivities();

        ora.findViewById(R.id.lldataoraImpostati).performClick();
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's months count from 0, so 5 is June.
        data.updateDate(2031, 5, 15);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Percorso.attendi();
        Percorso.salvaInAppBar(ora);

        // Row 40 must hold the date that is actually sent, 2031-06-15 with the old 03:04:05, and
        // the device ends at that same value.
        assertEquals("05 04 03 0F 06 1F", Percorso.datiSalvati(nfc.appAddress(), 40));
        ComunicazioneMemoNFC scrittura = Percorso.prossima(ora, ComunicazioneMemoNFC.class);
        nfc.tap();
        assertTrue(MemoStandIns.waitUntil(scrittura::isFinishing, 20_000));
        assertEquals(LocalDateTime.of(2031, 6, 15, 3, 4, 5), nfc.memo().clock());
    }

    @Test
    public void posizioneDallaMappaConFusoOrarioECorrezioniSiSalvaDopoIlControlloDeiLimiti() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        DettaglioMemo dettaglio = Percorso.apriDettaglio(Percorso.aggiungiMemoBleAssociato(Percorso.avviaApp(), ble), 0);
        dettaglio.findViewById(R.id.llParametriOrologio).performClick();
        // Both requests are taken with peek before prossima, so restituisci can later answer each
        // screen with the intent that opened it.
        Intent richiestaParametri = shadowOf(dettaglio).peekNextStartedActivity();
        ImpostazioniParametriOrologio parametri = Percorso.prossima(dettaglio, ImpostazioniParametriOrologio.class);
        Intent richiesta = richiestaDi(parametri, 1);
        ImpostazioniParametriOrologioLatitudineLongitudine posizione =
                Percorso.prossima(parametri, ImpostazioniParametriOrologioLatitudineLongitudine.class);

        scegliSullaMappa(posizione, "40.7128", "-74.006");
        TextView fuso = posizione.findViewById(R.id.tvfusoOrario);
        // The time-zone label fills in later for New York's coordinates, so the test waits up to
        // ten seconds for -05:00.
        assertTrue(MemoStandIns.waitUntil(() -> fuso.getText().toString().equals("-05:00"), 10_000));

        ((EditText) posizione.findViewById(R.id.etminutialba)).setText("150");
        Percorso.salvaInAppBar(posizione);
        assertEquals(posizione.getString(R.string.warning_parametri), Percorso.messaggioUltimoAvviso());
        ((EditText) posizione.findViewById(R.id.etminutialba)).setText("");
        Percorso.salvaInAppBar(posizione);
        assertEquals(posizione.getString(R.string.warning_parametri), Percorso.messaggioUltimoAvviso());
        assertNull(Percorso.datiSalvati(ble.address(), 20));
        assertNull(Percorso.datiSalvati(ble.address(), 21));

        ((EditText) posizione.findViewById(R.id.etminutialba)).setText("15");
        ((EditText) posizione.findViewById(R.id.etminutitramonto)).setText("-10");
        Percorso.salvaInAppBar(posizione);
        // This save opens a dialog that has to be confirmed before the screen returns its result.
        Percorso.premi(DialogInterface.BUTTON_POSITIVE);
        Percorso.restituisci(posizione, parametri, richiesta);

        // Row 21 holds the position and row 20 the clock parameters. Both are stored with
        // Sincronizzato 0, meaning they are not yet on the device.
        assertEquals(List.of("EC 00 80 28 2E 2A 00 4A 15 00 00 00 00 00", "0"), Percorso.riga(ble.address(), 21, "DatiSalvati", "Sincronizzato"));
        // The last two bytes carry the corrections: -10 as the signed byte F6, followed by 15 as
        // 0F.
        assertEquals(List.of("00 08 00 00 03 34 00 02 0A 34 00 03 F6 0F", "0"), Percorso.riga(ble.address(), 20, "DatiSalvati", "Sincronizzato"));
        parametri.findViewById(R.id.appBar_layout).findViewById(R.id.ivBack).performClick();
        Percorso.restituisci(parametri, dettaglio, richiestaParametri);
        // Going back from the parameter list to DettaglioMemo shows warning_salvataggio, because
        // unsynchronised rows are now stored.
        assertEquals(dettaglio.getString(R.string.warning_salvataggio), Percorso.testoDi(dettaglio, R.id.tvAlert));
    }

    @Test
    public void regolaOraSolareRichiedeUnGiornoPoiSiSalva() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ImpostazioniParametriOrologioOraSolare ora = apri(apriParametri(Percorso.aggiungiMemoBleAssociato(Percorso.avviaApp(), ble)), 2,
                ImpostazioniParametriOrologioOraSolare.class);

        // Option 6 of the date-type list switches to a fixed date, so a day has to be picked
        // before the screen will save.
        Percorso.opzioni(ora, R.id.lltipodata, 6);
        assertEquals(ora.getString(R.string.data), Percorso.testoDi(ora, R.id.tvtipodata));
        Percorso.salvaInAppBar(ora);
        // Without a day the save only shows a toast, and row 20 is not written.
        assertEquals(ora.getString(R.string.seleziona_il_giorno), ShadowToast.getTextOfLatestToast());
        assertNull(Percorso.datiSalvati(ble.address(), 20));

        // Day option 24 and 04:30 are picked. They appear in row 20 next to the date-type bytes,
        // and the rest of the row keeps the default parameters.
        Percorso.opzioni(ora, R.id.llgiorno, 24);
        Percorso.scegliOra(ora, R.id.lloreminuti, 4, 30);
        assertEquals("04:30", Percorso.testoDi(ora, R.id.tvoreminuti));
        Percorso.salvaInAppBar(ora);

        assertEquals(List.of("00 08 00 00 03 34 00 02 0A CE 1E 04 00 00", "0"), Percorso.riga(ble.address(), 20, "DatiSalvati", "Sincronizzato"));
        assertEquals(Activity.RESULT_OK, shadowOf(ora).getResultCode());
    }

    @Test
    public void fusoConMezzOraAOvestSiMostraMeno0330AncheAllaRiapertura() {
        ImpostazioniParametriOrologio parametri = apriParametri(Percorso.aggiungiMemoBleAssociato(Percorso.avviaApp(), MemoStandIns.ble()));
        Intent richiesta = richiestaDi(parametri, 1);
        ImpostazioniParametriOrologioLatitudineLongitudine posizione =
                Percorso.prossima(parametri, ImpostazioniParametriOrologioLatitudineLongitudine.class);
        scegliSullaMappa(posizione, "47.56", "-52.71");
        TextView fuso = posizione.findViewById(R.id.tvfusoOrario);
        // The label starts as 01:00, so the wait ends when the looked-up zone replaces it. A
        // half-hour offset west has to read -03:30.
        assertTrue(MemoStandIns.waitUntil(() -> !fuso.getText().toString().equals("01:00"), 10_000));
        assertEquals("-03:30", fuso.getText().toString());
        Percorso.salvaInAppBar(posizione);
        Percorso.premi(DialogInterface.BUTTON_POSITIVE);
        Percorso.restituisci(posizione, parametri, richiesta);

        posizione = apri(parametri, 1, ImpostazioniParametriOrologioLatitudineLongitudine.class);
        // Reopening the screen shows the stored zone again, so -03:30 survives the round trip
        // through the database.
        assertEquals("-03:30", Percorso.testoDi(posizione, R.id.tvfusoOrario));
    }

    @Test
    public void regolaUltimoGiornoDelMeseSiRicaricaESiSalvaInvariata() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        // Parameters are loaded from the memo with FD in the rule's day byte, and the screen has
        // to reload that byte as it is.
        ble.memo().setClockParameters(1, "00 08 00 00 03 34 00 02 0A FD 00 03 00 00");
        ImpostazioniParametriOrologioOraSolare ora = apri(apriParametri(Percorso.aggiungiMemoBleAssociato(Percorso.avviaApp(), ble)), 2,
                ImpostazioniParametriOrologioOraSolare.class);

        Percorso.scegliOra(ora, R.id.lloreminutilegale, 3, 0);
        Percorso.salvaInAppBar(ora);

        // Only the byte after the rule's hour changes, from 02 to 03 for the 3:00 picked. FD and
        // everything else come back as they were loaded.
        assertEquals(List.of("00 08 00 00 03 34 00 03 0A FD 00 03 00 00", "0"), Percorso.riga(ble.address(), 20, "DatiSalvati", "Sincronizzato"));
    }

    @Test
    public void salvataggioDatiGeneraliMantieneLaLingua() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        // The second byte is 09 instead of the default 08, and the screen shows it as English.
        ble.memo().setClockParameters(1, "00 09 00 00 03 34 00 02 0A 34 00 03 00 00");
        ImpostazioniParametriOrologioDatiGenerali dati = apri(apriParametri(Percorso.aggiungiMemoBleAssociato(Percorso.avviaApp(), ble)), 3,
                ImpostazioniParametriOrologioDatiGenerali.class);
        assertEquals(dati.getString(R.string.inglese), Percorso.testoDi(dati, R.id.tvlingua));
        dati.findViewById(R.id.llgiorno).performClick();
        Percorso.attendi();
        // The day option opens a dialog with a list; row 3 is picked and the dialog is closed with
        // ivchiudi.
        Dialog giorno1 = ShadowDialog.getLatestDialog();
        ((ListView) giorno1.findViewById(R.id.lvScelta)).performItemClick(null, 3, 3);
        giorno1.findViewById(R.id.ivchiudi).performClick();

        Percorso.opzioni(dati, R.id.llcrepuscolo, 1);
        assertEquals(dati.getString(R.string.crepuscolo_civile), Percorso.testoDi(dati, R.id.tvalba));
        Percorso.salvaInAppBar(dati);

        // Only the first byte changes, to 02. The 09 shown as English is saved back unchanged.
        assertEquals(List.of("02 09 00 00 03 34 00 02 0A 34 00 03 00 00", "0"), Percorso.riga(ble.address(), 20, "DatiSalvati", "Sincronizzato"));
        assertEquals(Activity.RESULT_OK, shadowOf(dati).getResultCode());
    }

    @Test
    public void orariRandomSiControllanoPoiSiSalvano() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ImpostazioniParametriOrologioRandom random = apri(apriParametri(Percorso.aggiungiMemoBleAssociato(Percorso.avviaApp(), ble)), 4,
                ImpostazioniParametriOrologioRandom.class);
        EditText primo = random.findViewById(R.id.etorerandom1);

        Percorso.salvaInAppBar(random);
        // Saving with both times empty gives warning_must_be_greater_zero.
        assertEquals(random.getString(R.string.warning_must_be_greater_zero), Percorso.messaggioUltimoAvviso());
        Percorso.scegliOra(random, R.id.etorerandom1, 4, 0);
        Percorso.scegliOra(random, R.id.etorerandom2, 5, 15);
        Percorso.salvaInAppBar(random);
        // 4:00 in the first field with 5:15 in the second is refused with
        // warning_max_minore_di_min.
        assertEquals(random.getString(R.string.warning_max_minore_di_min), Percorso.messaggioUltimoAvviso());
        primo.setText("");
        Percorso.salvaInAppBar(random);
        // An empty first field gives the generic warning, and row 21 must still be absent after
        // all three refusals.
        assertEquals(random.getString(R.string.warning_generic), Percorso.messaggioUltimoAvviso());
        assertNull(Percorso.datiSalvati(ble.address(), 21));

        Percorso.scegliOra(random, R.id.etorerandom1, 10, 30);
        Percorso.salvaInAppBar(random);

        // The last four bytes follow the two times, 10:30 and then 5:15, each written as minutes
        // and then hours: 1E 0A and 0F 05.
        assertEquals(List.of("04 00 00 00 00 00 00 00 00 00 1E 0A 0F 05", "0"), Percorso.riga(ble.address(), 21, "DatiSalvati", "Sincronizzato"));
        assertEquals(Activity.RESULT_OK, shadowOf(random).getResultCode());
    }

    @Test
    public void schermatePinTipoCanaleECorrezioneAperteConIlMemoDellElencoSalvanoCioCheMostrano() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        // The memo of the first list row is handed straight to each screen, instead of reaching
        // them through the parameter list.
        Serializable memo = Percorso.memoDellaPrimaRiga(Percorso.aggiungiMemoBleAssociato(Percorso.avviaApp(), ble));

        ImpostazioniParametriOrologioPin pin = Percorso.avviaConMemo(ImpostazioniParametriOrologioPin.class, memo);
        // The PIN field starts empty for a freshly added memo.
        assertEquals("", Percorso.testoDi(pin, R.id.etpin));
        ((EditText) pin.findViewById(R.id.etpin)).setText("1000");
        Percorso.salvaInAppBar(pin);
        // 1000 is above the 0 to 999 range.
        assertEquals(pin.getString(R.string.pin_compreso_0_999), ShadowToast.getTextOfLatestToast());
        // The toast record is cleared, so the next check sees a toast only if the second refusal
        // shows one again.
        ShadowToast.reset();
        ((EditText) pin.findViewById(R.id.etpin)).setText("99999999999");
        Percorso.salvaInAppBar(pin);
        assertEquals(pin.getString(R.string.pin_compreso_0_999), ShadowToast.getTextOfLatestToast());
        assertNull(Percorso.datiSalvati(ble.address(), 22));
        ((EditText) pin.findViewById(R.id.etpin)).setText("123");
        Percorso.salvaInAppBar(pin);
        // 123 is stored as 00 7B in the first two bytes of row 22, which is saved with
        // Sincronizzato 0.
        assertTrue(Percorso.datiSalvati(ble.address(), 22).startsWith("00 7B 00 00 00 00 00 00"));
        assertEquals("0", Percorso.riga(ble.address(), 22, "Sincronizzato").get(0));

        ImpostazioniParametriOrologioTipoCanale tipo = Percorso.avviaConMemo(ImpostazioniParametriOrologioTipoCanale.class, memo);
        assertEquals(tipo.getString(R.string.orario), Percorso.testoDi(tipo, R.id.tvtipo1));
        Percorso.opzioni(tipo, R.id.lltipo1, 1);
        assertEquals(tipo.getString(R.string.astronomico), Percorso.testoDi(tipo, R.id.tvtipo1));
        Percorso.salvaInAppBar(tipo);
        // The channel-type screen writes into the same row 22 that the PIN screen just wrote.
        assertTrue(Percorso.datiSalvati(ble.address(), 22).startsWith("FF FF 00 00 00 00 00 01"));

        ImpostazioniParametriOrologioCorrezioneAlbaTramonto correzione =
                Percorso.avviaConMemo(ImpostazioniParametriOrologioCorrezioneAlbaTramonto.class, memo);
        ((EditText) correzione.findViewById(R.id.etminutialba)).setText("20");
        ((EditText) correzione.findViewById(R.id.etminutitramonto)).setText("-121");
        Percorso.salvaInAppBar(correzione);
        assertEquals(correzione.getString(R.string.warning_parametri), Percorso.messaggioUltimoAvviso());
        assertNull(Percorso.datiSalvati(ble.address(), 20));
        ((EditText) correzione.findViewById(R.id.etminutitramonto)).setText("-30");
        Percorso.salvaInAppBar(correzione);
        // -30 ends up as the signed byte E2, followed by 20 as 14.
        assertEquals(List.of("00 08 00 00 03 34 00 02 0A 34 00 03 E2 14", "0"), Percorso.riga(ble.address(), 20, "DatiSalvati", "Sincronizzato"));
        assertEquals(Activity.RESULT_OK, shadowOf(correzione).getResultCode());
    }

    // ---------------------------------------------------------------------------------------

    private static void scegliDataEOra(int anno, int mese, int giorno, int ore, int minuti) {
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so the 1-based month is lowered by one.
        data.updateDate(anno, mese - 1, giorno);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the date opens the time dialog. attendi lets it show, so getLatestDialog
        // returns the time dialog and not the date dialog.
        Percorso.attendi();
        TimePickerDialog ora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ora.updateTime(ore, minuti);
        ora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
    }

    /** Position row → ActivityMappa, where the coordinates are typed and saved, back to the screen. */
    private static void scegliSullaMappa(ImpostazioniParametriOrologioLatitudineLongitudine posizione, String latitudine, String longitudine) {
        posizione.findViewById(R.id.llposizione).performClick();
        Percorso.attendi();
        // The map request is kept so restituisci can answer the position screen with the intent
        // that opened the map.
        Intent richiestaMappa = shadowOf(posizione).peekNextStartedActivity();
        ActivityMappa mappa = Percorso.prossima(posizione, ActivityMappa.class);
        ((EditText) mappa.findViewById(R.id.etLatitudine)).setText(latitudine);
        ((EditText) mappa.findViewById(R.id.etLongitudine)).setText(longitudine);
        Percorso.salvaInAppBar(mappa);
        Percorso.restituisci(mappa, posizione, richiestaMappa);
    }

    /** Clicks the row at posizione of the clock-parameter list and returns the request it started. */
    private static Intent richiestaDi(ImpostazioniParametriOrologio parametri, int posizione) {
        ((ListView) parametri.findViewById(R.id.lvparamorologio)).performItemClick(null, posizione, posizione);
        // peek leaves the intent queued, so a later prossima can still open the screen.
        return shadowOf(parametri).peekNextStartedActivity();
    }

    private static <T extends Activity> T apri(ImpostazioniParametriOrologio parametri, int posizione, Class<T> schermata) {
        richiestaDi(parametri, posizione);
        // A position is opened by clicking its row and then building the screen from the queued
        // request.
        return Percorso.prossima(parametri, schermata);
    }

    private static ImpostazioniParametriOrologio apriParametri(MainActivity main) {
        // The path goes through the first memo's DettaglioMemo and its llParametriOrologio row.
        return Percorso.apriDalDettaglio(main, R.id.llParametriOrologio, ImpostazioniParametriOrologio.class);
    }
}
