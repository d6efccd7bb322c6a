package jalrorio.memoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.codetroopers.betterpickers.radialtimepicker.RadialPickerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.LocalDateTime;

import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemoBle;
import memo.standin.SimulatedMemoNfc;

/** Clock parameters of a memo (DettaglioMemo → ImpostazioniParametriOrologio and its screens). */
@RunWith(RobolectricTestRunner.class)
public class ParametriOrologioTest {

    @Test
    public void bleMemoClockIsSetDirectlyOnTheDevice() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setClock(LocalDateTime.of(2030, 1, 2, 3, 4, 5));
        ImpostazioniParametriOrologio parametri = apriParametri(aggiungiMemoBle(ble));

        ImpostazioneOraDiretta ora = apri(parametri, 0, ImpostazioneOraDiretta.class);
        ora.findViewById(R.id.lldataoraImpostati).performClick();
        scegliDataEOra(2031, 6, 15, 10, 20);
        assertEquals("15/06/31 10:20:05", ((TextView) ora.findViewById(R.id.tvDataAttuale)).getText().toString());
        ora.findViewById(R.id.appBar_layout).findViewById(R.id.tvOpzioni).performClick();
        assertTrue(MemoStandIns.waitUntil(ora::isFinishing, 10_000));

        assertEquals(LocalDateTime.of(2031, 6, 15, 10, 20, 5), ble.memo().clock());
        assertEquals("05 14 0A 0F 06 1F", riga(ble.address(), 40)[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(ora).getResultCode());
    }

    @Test
    public void nfcMemoClockIsWrittenWhenTheTagIsHeld() {
        SimulatedMemoNfc nfc = MemoStandIns.nfc();
        ImpostazioniOra ora = apri(apriParametri(aggiungiMemoNfc(nfc)), 0, ImpostazioniOra.class);
        ora.findViewById(R.id.lldataoraImpostati).performClick();
        scegliDataEOra(2031, 6, 15, 10, 20);
        ora.findViewById(R.id.appBar_layout).findViewById(R.id.tvOpzioni).performClick();
        Intent richiesta = shadowOf(ora).peekNextStartedActivity();
        assertEquals(4, richiesta.getIntExtra("AZIONE", -1));
        ComunicazioneMemoNFC scrittura = Percorso.prossima(ora, ComunicazioneMemoNFC.class);

        nfc.tap();
        assertTrue(MemoStandIns.waitUntil(scrittura::isFinishing, 20_000));
        Percorso.restituisci(scrittura, ora, richiesta);

        assertEquals(LocalDateTime.of(2031, 6, 15, 10, 20, 0), nfc.memo().clock());
        assertEquals("00 14 0A 0F 06 1F", riga(nfc.appAddress(), 40)[0]);
        assertEquals("15/06/31 10:20:00", ((TextView) ora.findViewById(R.id.tvDataAttuale)).getText().toString());
    }

    @Test
    public void savingWithTheTimeDialogCancelledStoresTheDateThatIsSent() {
        SimulatedMemoNfc nfc = MemoStandIns.nfc();
        ImpostazioniOra ora = apri(apriParametri(aggiungiMemoNfc(nfc)), 0, ImpostazioniOra.class);
        ora.findViewById(R.id.lldataoraImpostati).performClick();
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        data.updateDate(2031, 5, 15);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Percorso.attendi();
        ora.findViewById(R.id.appBar_layout).findViewById(R.id.tvOpzioni).performClick();

        assertEquals("00 00 00 0F 06 1F", riga(nfc.appAddress(), 40)[0]);
        ComunicazioneMemoNFC scrittura = Percorso.prossima(ora, ComunicazioneMemoNFC.class);
        nfc.tap();
        assertTrue(MemoStandIns.waitUntil(scrittura::isFinishing, 20_000));
        assertEquals(LocalDateTime.of(2031, 6, 15, 0, 0, 0), nfc.memo().clock());
    }

    @Test
    public void positionFromTheMapWithTimeZoneAndCorrectionsIsSavedAfterTheRangeCheck() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        DettaglioMemo dettaglio = apriDettaglio(aggiungiMemoBle(ble));
        dettaglio.findViewById(R.id.llParametriOrologio).performClick();
        Intent richiestaParametri = shadowOf(dettaglio).peekNextStartedActivity();
        ImpostazioniParametriOrologio parametri = Percorso.prossima(dettaglio, ImpostazioniParametriOrologio.class);
        Intent richiesta = richiestaDi(parametri, 1);
        ImpostazioniParametriOrologioLatitudineLongitudine posizione =
                Percorso.prossima(parametri, ImpostazioniParametriOrologioLatitudineLongitudine.class);

        posizione.findViewById(R.id.llposizione).performClick();
        Percorso.attendi();
        Intent richiestaMappa = shadowOf(posizione).peekNextStartedActivity();
        ActivityMappa mappa = Percorso.prossima(posizione, ActivityMappa.class);
        ((EditText) mappa.findViewById(R.id.etLatitudine)).setText("40.7128");
        ((EditText) mappa.findViewById(R.id.etLongitudine)).setText("-74.006");
        mappa.findViewById(R.id.appBar_layout).findViewById(R.id.tvOpzioni).performClick();
        Percorso.restituisci(mappa, posizione, richiestaMappa);
        TextView fuso = posizione.findViewById(R.id.tvfusoOrario);
        assertTrue(MemoStandIns.waitUntil(() -> fuso.getText().toString().equals("-05:00"), 10_000));

        ((EditText) posizione.findViewById(R.id.etminutialba)).setText("150");
        salva(posizione);
        assertEquals(posizione.getString(R.string.warning_parametri), messaggioUltimoAvviso());
        assertNull(riga(ble.address(), 20)[0]);
        assertNull(riga(ble.address(), 21)[0]);

        ((EditText) posizione.findViewById(R.id.etminutialba)).setText("15");
        ((EditText) posizione.findViewById(R.id.etminutitramonto)).setText("-10");
        salva(posizione);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.restituisci(posizione, parametri, richiesta);

        assertEquals("EC 00 80 28 2E 2A 00 4A 15 00 00 00 00 00", riga(ble.address(), 21)[0]);
        assertEquals("0", riga(ble.address(), 21)[1]);
        assertEquals("00 08 00 00 03 34 00 02 0A 34 00 03 F6 0F", riga(ble.address(), 20)[0]);
        assertEquals("0", riga(ble.address(), 20)[1]);
        parametri.findViewById(R.id.appBar_layout).findViewById(R.id.ivBack).performClick();
        Percorso.restituisci(parametri, dettaglio, richiestaParametri);
        assertEquals(dettaglio.getString(R.string.warning_salvataggio),
                ((TextView) dettaglio.findViewById(R.id.tvAlert)).getText().toString());
    }

    @Test
    public void standardTimeRuleNeedsADayThenIsSaved() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ImpostazioniParametriOrologioOraSolare ora = apri(apriParametri(aggiungiMemoBle(ble)), 2,
                ImpostazioniParametriOrologioOraSolare.class);

        ora.findViewById(R.id.lltipodata).performClick();
        scegli(6);
        assertEquals(ora.getString(R.string.data), ((TextView) ora.findViewById(R.id.tvtipodata)).getText().toString());
        salva(ora);
        assertEquals(ora.getString(R.string.seleziona_il_giorno), ShadowToast.getTextOfLatestToast());
        assertNull(riga(ble.address(), 20)[0]);

        ora.findViewById(R.id.llgiorno).performClick();
        scegli(24);
        ora.findViewById(R.id.lloreminuti).performClick();
        scegliOraRadiale(ora, 4, 30);
        assertEquals("04:30", ((TextView) ora.findViewById(R.id.tvoreminuti)).getText().toString());
        salva(ora);

        assertEquals("00 08 00 00 03 34 00 02 0A CE 1E 04 00 00", riga(ble.address(), 20)[0]);
        assertEquals("0", riga(ble.address(), 20)[1]);
        assertEquals(Activity.RESULT_OK, shadowOf(ora).getResultCode());
    }

    @Test
    public void generalDataSaveKeepsTheLanguage() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setClockParameters(1, "00 09 00 00 03 34 00 02 0A 34 00 03 00 00");
        ImpostazioniParametriOrologioDatiGenerali dati = apri(apriParametri(aggiungiMemoBle(ble)), 3,
                ImpostazioniParametriOrologioDatiGenerali.class);
        assertEquals(dati.getString(R.string.inglese), ((TextView) dati.findViewById(R.id.tvlingua)).getText().toString());

        dati.findViewById(R.id.llcrepuscolo).performClick();
        scegli(1);
        assertEquals(dati.getString(R.string.crepuscolo_civile), ((TextView) dati.findViewById(R.id.tvalba)).getText().toString());
        salva(dati);

        assertEquals("02 09 00 00 03 34 00 02 0A 34 00 03 00 00", riga(ble.address(), 20)[0]);
        assertEquals("0", riga(ble.address(), 20)[1]);
        assertEquals(Activity.RESULT_OK, shadowOf(dati).getResultCode());
    }

    @Test
    public void randomTimesAreCheckedThenSaved() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ImpostazioniParametriOrologioRandom random = apri(apriParametri(aggiungiMemoBle(ble)), 4,
                ImpostazioniParametriOrologioRandom.class);
        EditText primo = random.findViewById(R.id.etorerandom1);
        EditText secondo = random.findViewById(R.id.etorerandom2);

        salva(random);
        assertEquals(random.getString(R.string.warning_must_be_greater_zero), messaggioUltimoAvviso());
        primo.performClick();
        scegliOraRadiale(random, 4, 0);
        secondo.performClick();
        scegliOraRadiale(random, 5, 15);
        salva(random);
        assertEquals(random.getString(R.string.warning_max_minore_di_min), messaggioUltimoAvviso());
        primo.setText("");
        salva(random);
        assertEquals(random.getString(R.string.warning_generic), messaggioUltimoAvviso());
        assertNull(riga(ble.address(), 21)[0]);

        primo.performClick();
        scegliOraRadiale(random, 10, 30);
        salva(random);

        assertEquals("04 00 00 00 00 00 00 00 00 00 1E 0A 0F 05", riga(ble.address(), 21)[0]);
        assertEquals("0", riga(ble.address(), 21)[1]);
        assertEquals(Activity.RESULT_OK, shadowOf(random).getResultCode());
    }

    @Test
    public void pinChannelTypeAndCorrectionScreensOpenedWithTheListedMemoSaveWhatTheyShow() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        MainActivity main = aggiungiMemoBle(ble);
        ((ListView) main.findViewById(R.id.lvElencoMemo)).performItemClick(null, 0, 0);
        Serializable memo = shadowOf(main).peekNextStartedActivity().getSerializableExtra("MEMO");

        ImpostazioniParametriOrologioPin pin = avvia(ImpostazioniParametriOrologioPin.class, memo);
        assertEquals("", ((EditText) pin.findViewById(R.id.etpin)).getText().toString());
        ((EditText) pin.findViewById(R.id.etpin)).setText("1000");
        salva(pin);
        assertEquals(pin.getString(R.string.pin_compreso_0_999), ShadowToast.getTextOfLatestToast());
        assertNull(riga(ble.address(), 22)[0]);
        ((EditText) pin.findViewById(R.id.etpin)).setText("123");
        salva(pin);
        assertTrue(riga(ble.address(), 22)[0].startsWith("00 7B 00 00 00 00 00 00"));
        assertEquals("0", riga(ble.address(), 22)[1]);

        ImpostazioniParametriOrologioTipoCanale tipo = avvia(ImpostazioniParametriOrologioTipoCanale.class, memo);
        assertEquals(tipo.getString(R.string.orario), ((TextView) tipo.findViewById(R.id.tvtipo1)).getText().toString());
        tipo.findViewById(R.id.lltipo1).performClick();
        scegli(1);
        assertEquals(tipo.getString(R.string.astronomico), ((TextView) tipo.findViewById(R.id.tvtipo1)).getText().toString());
        salva(tipo);
        assertTrue(riga(ble.address(), 22)[0].startsWith("FF FF 00 00 00 00 00 01"));

        ImpostazioniParametriOrologioCorrezioneAlbaTramonto correzione =
                avvia(ImpostazioniParametriOrologioCorrezioneAlbaTramonto.class, memo);
        ((EditText) correzione.findViewById(R.id.etminutialba)).setText("20");
        ((EditText) correzione.findViewById(R.id.etminutitramonto)).setText("-121");
        salva(correzione);
        assertEquals(correzione.getString(R.string.warning_parametri), messaggioUltimoAvviso());
        assertNull(riga(ble.address(), 20)[0]);
        ((EditText) correzione.findViewById(R.id.etminutitramonto)).setText("-30");
        salva(correzione);
        assertEquals("00 08 00 00 03 34 00 02 0A 34 00 03 E2 14", riga(ble.address(), 20)[0]);
        assertEquals("0", riga(ble.address(), 20)[1]);
        assertEquals(Activity.RESULT_OK, shadowOf(correzione).getResultCode());
    }

    // ---------------------------------------------------------------------------------------

    /** DatiSalvati and Sincronizzato of the memo's row of that type. */
    private static String[] riga(String indirizzo, int tipo) {
        try (Cursor c = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select DatiSalvati, Sincronizzato from MessaggiMemo where MemoAddress=? and TipoMessaggio=?",
                        new String[]{indirizzo, String.valueOf(tipo)})) {
            assertTrue(c.moveToFirst());
            return new String[]{c.getString(0), c.getString(1)};
        }
    }

    private static void salva(Activity schermata) {
        schermata.findViewById(R.id.appBar_layout).findViewById(R.id.tvOpzioni).performClick();
        Percorso.attendi();
    }

    private static String messaggioUltimoAvviso() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    /** Picks a row in the app's selection dialog (schermata_selezione) and confirms it. */
    private static void scegli(int posizione) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.lvScelta)).performItemClick(null, posizione, posizione);
        dialog.findViewById(R.id.tvConferma).performClick();
    }

    /** Sets the radial time picker the screen has just shown and presses its done button. */
    private static void scegliOraRadiale(AppCompatActivity schermata, int ore, int minuti) {
        Percorso.attendi();
        View picker = ((DialogFragment) schermata.getSupportFragmentManager().findFragmentByTag("")).requireView();
        ((RadialPickerLayout) picker.findViewById(R.id.time_picker)).setTime(ore, minuti);
        picker.findViewById(R.id.done_button).performClick();
        Percorso.attendi();
    }

    private static void scegliDataEOra(int anno, int mese, int giorno, int ore, int minuti) {
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        data.updateDate(anno, mese - 1, giorno);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
        TimePickerDialog ora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ora.updateTime(ore, minuti);
        ora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
    }

    /** Starts the screen with the memo as the system hands it over: a copy of the extra. */
    private static <T extends Activity> T avvia(Class<T> schermata, Serializable memo) {
        Parcel parcel = Parcel.obtain();
        new Intent(RuntimeEnvironment.getApplication(), schermata).putExtra("MEMO", memo).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(schermata, intent).setup().get();
    }

    /** Clicks the row at posizione of the clock-parameter list and returns the request it started. */
    private static Intent richiestaDi(ImpostazioniParametriOrologio parametri, int posizione) {
        ((ListView) parametri.findViewById(R.id.lvparamorologio)).performItemClick(null, posizione, posizione);
        return shadowOf(parametri).peekNextStartedActivity();
    }

    private static <T extends Activity> T apri(ImpostazioniParametriOrologio parametri, int posizione, Class<T> schermata) {
        richiestaDi(parametri, posizione);
        return Percorso.prossima(parametri, schermata);
    }

    private static DettaglioMemo apriDettaglio(MainActivity main) {
        ((ListView) main.findViewById(R.id.lvElencoMemo)).performItemClick(null, 0, 0);
        return Percorso.prossima(main, DettaglioMemo.class);
    }

    private static ImpostazioniParametriOrologio apriParametri(MainActivity main) {
        DettaglioMemo dettaglio = apriDettaglio(main);
        dettaglio.findViewById(R.id.llParametriOrologio).performClick();
        return Percorso.prossima(dettaglio, ImpostazioniParametriOrologio.class);
    }

    /** Adds the BLE memo through SceltaTecnologia → ElencoMemoBluetooth → its first read. */
    private static MainActivity aggiungiMemoBle(SimulatedMemoBle ble) {
        ble.bond();
        SceltaTecnologia scelta = sceltaTecnologia();
        scelta.findViewById(R.id.ivbluetooth).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
        ElencoMemoBluetooth elenco = Percorso.prossima(scelta, ElencoMemoBluetooth.class);
        ListView trovati = elenco.findViewById(R.id.lvElencoDispositiviTrovati);
        assertTrue(MemoStandIns.waitUntil(() -> trovati.getAdapter().getCount() > 0, 5_000));
        trovati.performItemClick(null, 0, 0);
        return fineLettura(Percorso.prossima(elenco, DeviceControlActivityNewSincro.class));
    }

    /** Adds the NFC memo through SceltaTecnologia → ComunicazioneMemoNFC and a tap of its tag. */
    private static MainActivity aggiungiMemoNfc(SimulatedMemoNfc nfc) {
        SceltaTecnologia scelta = sceltaTecnologia();
        scelta.findViewById(R.id.ivnfc).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
        ComunicazioneMemoNFC lettura = Percorso.prossima(scelta, ComunicazioneMemoNFC.class);
        nfc.tap();
        return fineLettura(lettura);
    }

    private static SceltaTecnologia sceltaTecnologia() {
        MainActivity main = Percorso.avviaApp();
        main.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        return Percorso.prossima(main, SceltaTecnologia.class);
    }

    private static MainActivity fineLettura(Activity lettura) {
        assertTrue(MemoStandIns.waitUntil(() -> shadowOf(lettura).peekNextStartedActivity() != null, 20_000));
        return Percorso.prossima(lettura, MainActivity.class);
    }
}
