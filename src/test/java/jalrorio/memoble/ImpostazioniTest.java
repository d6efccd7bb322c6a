/*
 * Drives the settings screens of a simulated BLE memo through the app's own navigation under
 * Robolectric, with Percorso doing the launching and the returning of results. Each test first
 * configures a device from MemoStandIns, adds it as an associated memo from the main list, and
 * then opens the detail and settings screens. Settings rows are chosen by list position. Screens
 * opened for a result are closed by handing back the intent that was peeked when they were
 * started, so the caller gets the result just as the app would deliver it.
 */
package jalrorio.memoble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void aliasSalvatoSenzaApostrofiERitornaLoStessoAlias() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        DettaglioMemo dettaglio = Percorso.apriDettaglio(Percorso.aggiungiMemoBleAssociato(Percorso.avviaApp(), ble), 0);
        dettaglio.findViewById(R.id.llImpostazioni).performClick();
        // The request that opened Impostazioni is kept so that the detail screen can receive its
        // result at the end of the test.
        Intent richiestaImpostazioni = shadowOf(dettaglio).peekNextStartedActivity();
        Impostazioni impostazioni = Percorso.prossima(dettaglio, Impostazioni.class);
        ListView lista = impostazioni.findViewById(R.id.lvimpostazioni);

        // Row 0 of the settings list opens the device data screen; the position and the id are
        // both 0.
        lista.performItemClick(null, 0, 0);
        Intent richiesta = shadowOf(impostazioni).peekNextStartedActivity();
        ImpostazioniDatiDispositivo dati = Percorso.prossima(impostazioni, ImpostazioniDatiDispositivo.class);
        assertEquals(View.VISIBLE, dati.findViewById(R.id.llserialnumber).getVisibility());
        // The expected serial number is the clock parameters string for 4, taken from character 24
        // onward with its spaces removed.
        assertEquals(ble.memo().clockParameters(4).substring(24).replace(" ", ""), Percorso.testoDi(dati, R.id.tvserialnumber));
        ((EditText) dati.findViewById(R.id.etnomeDispositivo)).setText("Casa d'Anna");
        Percorso.salvaInAppBar(dati);
        Percorso.restituisci(dati, impostazioni, richiesta);
        // The stored alias, read back by the device address, has the apostrophe of "Casa d'Anna"
        // dropped, giving "Casa dAnna".
        assertEquals("Casa dAnna", Percorso.datoMemo("Alias", ble.address()));

        // Opening the same row again shows that the data screen reloads the saved alias rather
        // than the text typed earlier.
        lista.performItemClick(null, 0, 0);
        dati = Percorso.prossima(impostazioni, ImpostazioniDatiDispositivo.class);
        assertEquals("Casa dAnna", Percorso.testoDi(dati, R.id.etnomeDispositivo));

        // The app bar back button closes settings, and the detail screen then shows the alias in
        // its position field.
        impostazioni.findViewById(R.id.appBar_layout).findViewById(R.id.ivBack).performClick();
        Percorso.restituisci(impostazioni, dettaglio, richiestaImpostazioni);
        assertEquals("Casa dAnna", Percorso.testoDi(dettaglio, R.id.tvPosizione));
    }

    @Test
    public void batteriaMostraTensioneEStatoDelDispositivo() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        // A battery value of 36 is expected on screen as "3.6 V", and with both flags false the
        // all-ok description is shown.
        ble.memo().setBattery(36, false, false);
        Impostazioni impostazioni = Percorso.apriDalDettaglio(Percorso.aggiungiMemoBleAssociato(Percorso.avviaApp(), ble), R.id.llImpostazioni, Impostazioni.class);

        ((ListView) impostazioni.findViewById(R.id.lvimpostazioni)).performItemClick(null, 1, 1);
        ImpostazioniBatteria batteria = Percorso.prossima(impostazioni, ImpostazioniBatteria.class);

        assertEquals("3.6 V", Percorso.testoDi(batteria, R.id.tvTensioneBatteria));
        assertEquals(batteria.getString(R.string.tutto_ok_batteria), Percorso.testoDi(batteria, R.id.tvDescrizioneProblema));
    }

    @Test
    public void oreReleElencatePerCanaleAllaTerzaRiga() {
        // The default device is put out of range, and a second, BT2-family device is added and
        // used instead.
        MemoStandIns.ble().setInRange(false);
        SimulatedMemoBle ble = MemoStandIns.addBle(SimulatedMemo.Family.BT2, "C0:FF:EE:00:00:02");
        ble.memo().setRelayHours(1, 1234);
        ble.memo().setRelayHours(2, 70000);
        Impostazioni impostazioni = Percorso.apriDalDettaglio(Percorso.aggiungiMemoBleAssociato(Percorso.avviaApp(), ble), R.id.llImpostazioni, Impostazioni.class);
        assertEquals("1234", Percorso.testoDi(impostazioni, R.id.tvorefunzionamentoRele1));
        assertEquals(View.VISIBLE, impostazioni.findViewById(R.id.llcanale2).getVisibility());

        ((ListView) impostazioni.findViewById(R.id.lvimpostazioni)).performItemClick(null, 2, 2);
        ImpostazioniRele rele = Percorso.prossima(impostazioni, ImpostazioniRele.class);

        ListView ore = rele.findViewById(R.id.lvOreRele);
        // Each channel with relay hours gets its own row in the relay list, so two channels give
        // two rows; each row holds the channel label and its hours, with 70000 shown in full.
        assertEquals(2, ore.getAdapter().getCount());
        assertEquals(List.of(rele.getString(R.string.canale) + " 1", "1234"), Percorso.testi(ore.getAdapter().getView(0, null, ore)));
        assertEquals(List.of(rele.getString(R.string.canale) + " 2", "70000"), Percorso.testi(ore.getAdapter().getView(1, null, ore)));
    }

    @Test
    public void schermataFirmwareApertaConIlMemoDellElencoMostraIlSuoFirmware() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.memo().setFirmware(0x0107, 5, 3, 2025);
        MainActivity main = Percorso.aggiungiMemoBleAssociato(Percorso.avviaApp(), ble);
        // Because no app screen starts ImpostazioniFirmware, it is launched directly with the memo
        // taken from the first row of the list.
        ImpostazioniFirmware firmware = Percorso.avviaConMemo(ImpostazioniFirmware.class, Percorso.memoDellaPrimaRiga(main));

        // The values passed as 5, 3, 2025 appear as "5/3/2025", and code 0x0107 appears as four
        // hex digits, "0107".
        assertEquals("5/3/2025", Percorso.testoDi(firmware, R.id.tvdataFirmware));
        assertEquals("0107", Percorso.testoDi(firmware, R.id.tvCodiceFirmware));
    }
}
