package jalrorio.memoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemo;
import memo.standin.SimulatedMemoBle;

/**
 * Settings of a BLE memo (DettaglioMemo → Impostazioni): device data and alias, battery, relay
 * hours, and the firmware screen nothing in the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpostazioniTest {

    @Test
    public void aliasIsStoredWithoutApostrophesAndTheSameAliasComesBack() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        DettaglioMemo dettaglio = apriDettaglio(aggiungiMemoBle(ble));
        dettaglio.findViewById(R.id.llImpostazioni).performClick();
        Intent richiestaImpostazioni = shadowOf(dettaglio).peekNextStartedActivity();
        Impostazioni impostazioni = Percorso.prossima(dettaglio, Impostazioni.class);
        ListView lista = impostazioni.findViewById(R.id.lvimpostazioni);

        lista.performItemClick(null, 0, 0);
        Intent richiesta = shadowOf(impostazioni).peekNextStartedActivity();
        ImpostazioniDatiDispositivo dati = Percorso.prossima(impostazioni, ImpostazioniDatiDispositivo.class);
        assertEquals(View.VISIBLE, dati.findViewById(R.id.llserialnumber).getVisibility());
        assertEquals(ble.memo().clockParameters(4).substring(24).replace(" ", ""),
                ((TextView) dati.findViewById(R.id.tvserialnumber)).getText().toString());
        ((EditText) dati.findViewById(R.id.etnomeDispositivo)).setText("Casa d'Anna");
        dati.findViewById(R.id.appBar_layout).findViewById(R.id.tvOpzioni).performClick();
        Percorso.restituisci(dati, impostazioni, richiesta);
        assertEquals("Casa dAnna", alias(ble.address()));

        lista.performItemClick(null, 0, 0);
        dati = Percorso.prossima(impostazioni, ImpostazioniDatiDispositivo.class);
        assertEquals("Casa dAnna", ((EditText) dati.findViewById(R.id.etnomeDispositivo)).getText().toString());

        impostazioni.findViewById(R.id.appBar_layout).findViewById(R.id.ivBack).performClick();
        Percorso.restituisci(impostazioni, dettaglio, richiestaImpostazioni);
        assertEquals("Casa dAnna", ((TextView) dettaglio.findViewById(R.id.tvPosizione)).getText().toString());
    }

    @Test
    public void batteryShowsTheDeviceVoltageAndState() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setBattery(36, false, false);
        Impostazioni impostazioni = apriImpostazioni(aggiungiMemoBle(ble));

        ((ListView) impostazioni.findViewById(R.id.lvimpostazioni)).performItemClick(null, 1, 1);
        ImpostazioniBatteria batteria = Percorso.prossima(impostazioni, ImpostazioniBatteria.class);

        assertEquals("3.6 V", ((TextView) batteria.findViewById(R.id.tvTensioneBatteria)).getText().toString());
        assertEquals(batteria.getString(R.string.tutto_ok_batteria),
                ((TextView) batteria.findViewById(R.id.tvDescrizioneProblema)).getText().toString());
    }

    @Test
    public void relayHoursAreListedPerChannelAtTheThirdRow() {
        MemoStandIns.ble().setInRange(false);
        SimulatedMemoBle ble = MemoStandIns.addBle(SimulatedMemo.Family.BT2, "C0:FF:EE:00:00:02");
        ble.memo().setRelayHours(1, 1234);
        ble.memo().setRelayHours(2, 70000);
        Impostazioni impostazioni = apriImpostazioni(aggiungiMemoBle(ble));
        assertEquals("1234", ((TextView) impostazioni.findViewById(R.id.tvorefunzionamentoRele1)).getText().toString());
        assertEquals(View.VISIBLE, impostazioni.findViewById(R.id.llcanale2).getVisibility());

        ((ListView) impostazioni.findViewById(R.id.lvimpostazioni)).performItemClick(null, 2, 2);
        ImpostazioniRele rele = Percorso.prossima(impostazioni, ImpostazioniRele.class);

        ListView ore = rele.findViewById(R.id.lvOreRele);
        assertEquals(2, ore.getAdapter().getCount());
        assertEquals(List.of(rele.getString(R.string.canale) + " 1", "1234"), Percorso.testi(ore.getAdapter().getView(0, null, ore)));
        assertEquals(List.of(rele.getString(R.string.canale) + " 2", "70000"), Percorso.testi(ore.getAdapter().getView(1, null, ore)));
    }

    @Test
    public void firmwareScreenOpenedWithTheListedMemoShowsItsFirmware() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setFirmware(0x0107, 5, 3, 2025);
        MainActivity main = aggiungiMemoBle(ble);
        ((ListView) main.findViewById(R.id.lvElencoMemo)).performItemClick(null, 0, 0);
        Intent intent = new Intent(main, ImpostazioniFirmware.class)
                .putExtra("MEMO", shadowOf(main).peekNextStartedActivity().getSerializableExtra("MEMO"));

        ImpostazioniFirmware firmware = Robolectric.buildActivity(ImpostazioniFirmware.class, intent).setup().get();

        assertEquals("5/3/2025", ((TextView) firmware.findViewById(R.id.tvdataFirmware)).getText().toString());
        assertEquals("0107", ((TextView) firmware.findViewById(R.id.tvCodiceFirmware)).getText().toString());
    }

    // ---------------------------------------------------------------------------------------

    private static String alias(String indirizzo) {
        try (Cursor c = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select Alias from ElencoMemo where MemoAddress=?", new String[]{indirizzo})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Adds the BLE memo through SceltaTecnologia → ElencoMemoBluetooth → its first read. */
    private static MainActivity aggiungiMemoBle(SimulatedMemoBle ble) {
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
        Activity lettura = Percorso.prossima(elenco, DeviceControlActivityNewSincro.class);
        assertTrue(MemoStandIns.waitUntil(() -> shadowOf(lettura).peekNextStartedActivity() != null, 20_000));
        return Percorso.prossima(lettura, MainActivity.class);
    }

    private static DettaglioMemo apriDettaglio(MainActivity main) {
        ((ListView) main.findViewById(R.id.lvElencoMemo)).performItemClick(null, 0, 0);
        return Percorso.prossima(main, DettaglioMemo.class);
    }

    private static Impostazioni apriImpostazioni(MainActivity main) {
        DettaglioMemo dettaglio = apriDettaglio(main);
        dettaglio.findViewById(R.id.llImpostazioni).performClick();
        return Percorso.prossima(dettaglio, Impostazioni.class);
    }
}
