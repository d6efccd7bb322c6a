/*
 * Robolectric tests that add a memo through the app's screens, with the device played by a
 * MemoStandIns simulation, and then check the database rows and the memo list. Each test sets up
 * the simulated BLE or NFC device first, because the app reads it as soon as the add path reaches
 * it, and then starts the app with avviaApp. The BLE tests also cover the device list: which
 * devices appear, a refused bonding, a silent device, missing Bluetooth and Bluetooth switched
 * off. Interrupted first reads over either link must leave no NomeMemo behind, and a later full
 * read must store all 132 rows.
 */
package jalrorio.memoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Map;

import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemo;
import memo.standin.SimulatedMemoBle;
import memo.standin.SimulatedMemoNfc;

/** A real memo added from the app's start, over BLE and over NFC. */
@RunWith(RobolectricTestRunner.class)
public class AggiuntaMemoTest {

    @Test
    public void memoAggiuntoViaBleFinisceSottoBt1ConIRegistriDelDispositivo() {
        // The device is set up before the app starts, so the add path that follows reads exactly
        // these values.
        SimulatedMemo dispositivo = MemoStandIns.ble().memo();
        // The clock is stopped so that the register bytes the test reads back from the device
        // still match what the app stored.
        dispositivo.setClockRunning(false);
        dispositivo.setClock(LocalDateTime.of(2030, 1, 2, 3, 4, 5));
        dispositivo.setProgram(3, "00 01 00 00 00 00 00 00 00 00");

        // After this returns, the rows checked below are expected to be in the database already,
        // so there is no waiting between the steps.
        MainActivity main = Percorso.aggiungiUnicoMemoBle(Percorso.avviaApp());

        Map<Integer, String> righe = Percorso.righe(MemoStandIns.DEFAULT_BLE_ADDRESS);
        // 132 rows are stored for one memo, whichever link was used to read it.
        assertEquals(132, righe.size());
        // The BLE rows keep a reply prefix before the register bytes. That prefix differs only in
        // its third byte, 06 where three registers follow and 02 where one follows. The trailing
        // space makes the match stop at a byte boundary, because the row goes on after the
        // registers.
        assertTrue(righe.get(10).startsWith("01 03 06 " + dispositivo.registersHex(0x0000, 3) + " "));
        assertTrue(righe.get(30).startsWith("01 03 02 " + dispositivo.registersHex(0x0003, 1) + " "));
        assertTrue(righe.get(40).startsWith("01 03 06 " + dispositivo.registersHex(0x0140, 3) + " "));
        // Program replies are stored at row 100 plus the program number: program 3 is at row 103
        // and program 119 at row 219. Both are compared whole.
        assertEquals(dispositivo.programReplyFrame(3), righe.get(103));
        assertEquals(dispositivo.programReplyFrame(119), righe.get(219));
        assertEquals(dispositivo.name(), Percorso.datoMemo("NomeMemo", MemoStandIns.DEFAULT_BLE_ADDRESS));

        ListView lista = main.findViewById(R.id.lvElencoMemo);
        // The list holds exactly this memo, by name, only after the llTab2 tab has been clicked.
        main.findViewById(R.id.llTab2).performClick();
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(dispositivo.name(), Percorso.nomeRiga(lista, 0));
    }

    @Test
    public void memoAggiuntoViaNfcFinisceSottoDw2ConIRegistriDelDispositivo() {
        SimulatedMemoNfc tag = MemoStandIns.nfc();
        SimulatedMemo dispositivo = tag.memo();
        dispositivo.setClockRunning(false);
        dispositivo.setClock(LocalDateTime.of(2030, 1, 2, 3, 4, 5));
        dispositivo.setProgram(5, "00 01 00 00 00 00 00 00 00 00");

        MainActivity main = Percorso.aggiungiMemoNfc(Percorso.avviaApp(), tag);

        Map<Integer, String> righe = Percorso.righe(tag.appAddress());
        assertEquals(132, righe.size());
        // NFC rows are compared whole: the register bytes sit between three leading and two
        // trailing 00 bytes, unlike the BLE prefix above.
        assertEquals("00 00 00 " + dispositivo.registersHex(0x0000, 3) + " 00 00", righe.get(10));
        assertEquals("00 00 00 " + dispositivo.registersHex(0x0003, 1) + " 00 00", righe.get(30));
        assertEquals("00 00 00 " + dispositivo.registersHex(0x0140, 3) + " 00 00", righe.get(40));
        // Program 5 only has to appear somewhere in row 105, so the same rule of row 100 plus the
        // program number holds here too.
        assertTrue(righe.get(105).contains(dispositivo.program(5)));
        assertEquals(dispositivo.name(), Percorso.datoMemo("NomeMemo", tag.appAddress()));

        ListView lista = main.findViewById(R.id.lvElencoMemo);
        // This memo is checked in the list after the llTab5 tab is clicked, not llTab2 as in the
        // BLE test.
        main.findViewById(R.id.llTab5).performClick();
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(dispositivo.name(), Percorso.nomeRiga(lista, 0));
    }

    @Test
    public void bleElencaSoloIMemoEGestisceAssociatiERifiutati() {
        // Three devices are advertised: the default one, which refuses bonding, a DW device at
        // :09, and a bonded BT2 at :02.
        SimulatedMemoBle rifiuta = MemoStandIns.ble();
        rifiuta.setBondingAccepted(false);
        MemoStandIns.addBle(new SimulatedMemo(SimulatedMemo.Family.DW, "GWD6782-SIM000009"), "C0:FF:EE:00:00:09");
        SimulatedMemoBle associato = MemoStandIns.addBle(SimulatedMemo.Family.BT2, "C0:FF:EE:00:00:02");
        associato.bond();

        MainActivity main = Percorso.avviaApp();
        ElencoMemoBluetooth elenco = Percorso.elencoMemoBle(main);
        ListView trovati = elenco.findViewById(R.id.lvElencoDispositiviTrovati);
        // Only two rows appear. Both the bonded and the refusing device are clicked from this list
        // below, so the DW device is the one left out.
        assertEquals(2, trovati.getAdapter().getCount());

        // The order of the rows is not fixed, so the bonded device's position is found by
        // comparing it with the device object; the refusing one is then at 1 minus that position.
        int posizioneAssociato = trovati.getAdapter().getItem(0).equals(associato.device()) ? 0 : 1;
        trovati.performItemClick(null, posizioneAssociato, posizioneAssociato);
        // NomeMemo is already stored right after the click, before the reading screen has run.
        assertEquals(associato.name(), Percorso.datoMemo("NomeMemo", associato.address()));
        // The device goes silent before DeviceControlActivityNewSincro is built, so the read that
        // screen starts gets no reply.
        associato.memo().setResponding(false);
        DeviceControlActivityNewSincro muto = Percorso.prossima(elenco, DeviceControlActivityNewSincro.class);
        assertEquals(associato.address(), muto.getIntent().getStringExtra("DEVICE_ADDRESS"));
        // Six seconds of main-looper time pass, which is enough for the read to give up and show
        // ble_errore_comunicazione.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(main.getString(R.string.ble_errore_comunicazione), Percorso.testoDi(muto, R.id.tvStato));
        // A failed read must store no rows for the address and must not open any other screen.
        assertTrue(Percorso.righe(associato.address()).isEmpty());
        assertNull(shadowOf(muto).getNextStartedActivity());

        trovati.performItemClick(null, 1 - posizioneAssociato, 1 - posizioneAssociato);
        Percorso.attendi();
        // Refused bonding raises the warning_associazione dialog and stores no NomeMemo for that
        // device.
        assertEquals(main.getString(R.string.warning_associazione), Percorso.messaggioUltimoAvviso());
        assertNull(Percorso.datoMemo("NomeMemo", rifiuta.address()));
        // Confirming the dialog closes the device list without starting a new screen.
        Percorso.premi(DialogInterface.BUTTON_POSITIVE);
        assertTrue(elenco.isFinishing());
        assertNull(shadowOf(elenco).getNextStartedActivity());
    }

    @Test
    public void memoAssociatoNotoSoloPerIlNomeAnnunciatoApreLaLettura() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.bond();
        // With the device's own name set to null, the click must still start the next screen,
        // carrying the device address as DEVICE_ADDRESS.
        shadowOf(ble.device()).setName(null);
        ElencoMemoBluetooth elenco = Percorso.elencoMemoBle(Percorso.avviaApp());
        ((ListView) elenco.findViewById(R.id.lvElencoDispositiviTrovati)).performItemClick(null, 0, 0);
        assertEquals(ble.address(), shadowOf(elenco).getNextStartedActivity().getStringExtra("DEVICE_ADDRESS"));
    }

    @Test
    public void senzaBluetoothLElencoSiChiudeConIlSuoAvviso() {
        // The adapter is marked unsupported before the app starts, so the list built below meets
        // it in onCreate.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        SceltaTecnologia scelta = Percorso.sceltaMemoReale(Percorso.avviaApp(), R.id.ivbluetooth);
        // The list is built from the intent that SceltaTecnologia actually started, and only
        // created, so the test sees what onCreate alone does.
        ActivityController<ElencoMemoBluetooth> elenco =
                Robolectric.buildActivity(ElencoMemoBluetooth.class, shadowOf(scelta).getNextStartedActivity()).create();
        assertTrue(elenco.get().isFinishing());
        assertEquals(Percorso.stringa(R.string.error_bluetooth_not_supported), ShadowToast.getTextOfLatestToast());
        // The controller is destroyed so the half-started screen does not stay alive.
        elenco.destroy();
    }

    @Test
    public void nfcRifiutaUnMemoDiAltraFamigliaESenzaLasciareRighe() {
        // A BT1 tag is tapped on the NFC reading screen, which has to refuse that family.
        SimulatedMemoNfc estraneo = MemoStandIns.addNfc(SimulatedMemo.Family.BT1);

        MainActivity main = Percorso.avviaApp();
        ComunicazioneMemoNFC nfc = Percorso.prossima(Percorso.sceltaMemoReale(main, R.id.ivnfc), ComunicazioneMemoNFC.class);
        estraneo.tap();
        // The refusal shows nfc_memo_flavor_error. After it, neither ElencoMemo nor MessaggiMemo
        // may hold any row, and no screen is started.
        Percorso.attendiAvviso(R.string.nfc_memo_flavor_error);

        assertEquals(0, DatabaseUtils.queryNumEntries(Percorso.db(), "ElencoMemo"));
        assertEquals(0, DatabaseUtils.queryNumEntries(Percorso.db(), "MessaggiMemo"));
        assertNull(shadowOf(nfc).getNextStartedActivity());
    }

    @Test
    public void bluetoothAccesoSuRichiestaElencaIMemoInPortata() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off, so opening the list must first ask for ACTION_REQUEST_ENABLE through
        // startActivityForResult.
        shadowOf(bluetooth).setEnabled(false);
        ElencoMemoBluetooth elenco = Percorso.elencoMemoBle(Percorso.avviaApp());
        Intent richiesta = shadowOf(elenco).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, richiesta.getAction());

        // The adapter is switched on before RESULT_OK is delivered, so the list sees Bluetooth
        // enabled when it handles the result and finds the one default device.
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(elenco).receiveResult(richiesta, Activity.RESULT_OK, null);
        Percorso.attendi();
        ListView trovati = elenco.findViewById(R.id.lvElencoDispositiviTrovati);
        assertEquals(1, trovati.getAdapter().getCount());
        assertEquals(MemoStandIns.ble().device(), trovati.getAdapter().getItem(0));
    }

    @Test
    public void primaLetturaBleInterrottaNonLasciaIlMemoSenzaDati() {
        SimulatedMemoBle ble = MemoStandIns.ble();
        ble.bond();
        MainActivity main = Percorso.avviaApp();
        ElencoMemoBluetooth elenco = Percorso.elencoMemoBle(main);
        // The device goes silent before the click, so the very first read of this memo fails.
        ble.memo().setResponding(false);
        ((ListView) elenco.findViewById(R.id.lvElencoDispositiviTrovati)).performItemClick(null, 0, 0);
        Percorso.prossima(elenco, DeviceControlActivityNewSincro.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A failed first read leaves no NomeMemo, so the memo does not stay stored without its
        // data.
        assertNull(Percorso.datoMemo("NomeMemo", ble.address()));

        // With the device answering again, the same memo can be added from the start and then gets
        // its name and all 132 rows.
        ble.memo().setResponding(true);
        Percorso.aggiungiMemoBle(main, ble);
        assertEquals(ble.name(), Percorso.datoMemo("NomeMemo", ble.address()));
        assertEquals(132, Percorso.righe(ble.address()).size());
    }

    @Test
    public void primaLetturaNfcInterrottaNonLasciaIlMemoSenzaDati() {
        SimulatedMemoNfc tag = MemoStandIns.nfc();
        ComunicazioneMemoNFC lettura = Percorso.prossima(Percorso.sceltaMemoReale(Percorso.avviaApp(), R.id.ivnfc), ComunicazioneMemoNFC.class);
        tag.tap();
        // the name has been read and the next request sent: the phone is taken away
        assertTrue(MemoStandIns.waitUntil(() -> tag.memo().exchanges().size() > 1, 20_000));
        // Taking the tag out of the field in the middle of the read must, within ten seconds,
        // remove the NomeMemo stored so far.
        tag.setInField(false);
        assertTrue(MemoStandIns.waitUntil(() -> Percorso.datoMemo("NomeMemo", tag.appAddress()) == null, 10_000));

        // The same reading screen is tapped again. The read has to finish and lead to MainActivity
        // with the name and all 132 rows stored.
        tag.tap(lettura);
        Percorso.prossima(Percorso.attendiFine(lettura), MainActivity.class);
        assertEquals(tag.memo().name(), Percorso.datoMemo("NomeMemo", tag.appAddress()));
        assertEquals(132, Percorso.righe(tag.appAddress()).size());
    }
}
