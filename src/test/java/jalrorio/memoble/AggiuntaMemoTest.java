package jalrorio.memoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemo;
import memo.standin.SimulatedMemoBle;
import memo.standin.SimulatedMemoNfc;

/** Issue 5: a real memo added from the app's start, over BLE and over NFC. */
@RunWith(RobolectricTestRunner.class)
public class AggiuntaMemoTest {

    @Test
    public void memoAggiuntoViaBleFinisceSottoBt1ConIRegistriDelDispositivo() {
        SimulatedMemo dispositivo = MemoStandIns.ble().memo();
        dispositivo.setClockRunning(false);
        dispositivo.setClock(LocalDateTime.of(2030, 1, 2, 3, 4, 5));
        dispositivo.setProgram(3, "00 01 00 00 00 00 00 00 00 00");

        MainActivity main = aggiungiViaBle(Percorso.avviaApp());

        Map<Integer, String> righe = righe(main, MemoStandIns.DEFAULT_BLE_ADDRESS);
        assertEquals(132, righe.size());
        assertTrue(righe.get(10).startsWith("01 03 06 " + dispositivo.registersHex(0x0000, 3) + " "));
        assertTrue(righe.get(30).startsWith("01 03 02 " + dispositivo.registersHex(0x0003, 1) + " "));
        assertTrue(righe.get(40).startsWith("01 03 06 " + dispositivo.registersHex(0x0140, 3) + " "));
        assertEquals(dispositivo.programReplyFrame(3), righe.get(103));
        assertEquals(dispositivo.programReplyFrame(119), righe.get(219));
        assertEquals(dispositivo.name(), nomeSalvato(main, MemoStandIns.DEFAULT_BLE_ADDRESS));

        ListView lista = main.findViewById(R.id.lvElencoMemo);
        main.findViewById(R.id.llTab2).performClick();
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(dispositivo.name(), nomeRiga(lista, 0));
    }

    @Test
    public void memoAggiuntoViaNfcFinisceSottoDw2ConIRegistriDelDispositivo() {
        SimulatedMemoNfc tag = MemoStandIns.nfc();
        SimulatedMemo dispositivo = tag.memo();
        dispositivo.setClockRunning(false);
        dispositivo.setClock(LocalDateTime.of(2030, 1, 2, 3, 4, 5));
        dispositivo.setProgram(5, "00 01 00 00 00 00 00 00 00 00");

        MainActivity main = aggiungiViaNfc(Percorso.avviaApp(), tag);

        Map<Integer, String> righe = righe(main, tag.appAddress());
        assertEquals(132, righe.size());
        assertEquals("00 00 00 " + dispositivo.registersHex(0x0000, 3) + " 00 00", righe.get(10));
        assertEquals("00 00 00 " + dispositivo.registersHex(0x0003, 1) + " 00 00", righe.get(30));
        assertEquals("00 00 00 " + dispositivo.registersHex(0x0140, 3) + " 00 00", righe.get(40));
        assertTrue(righe.get(105).contains(dispositivo.program(5)));
        assertEquals(dispositivo.name(), nomeSalvato(main, tag.appAddress()));

        ListView lista = main.findViewById(R.id.lvElencoMemo);
        main.findViewById(R.id.llTab5).performClick();
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(dispositivo.name(), nomeRiga(lista, 0));
    }

    @Test
    public void bleElencaSoloIMemoEGestisceAssociatiERifiutati() {
        SimulatedMemoBle rifiuta = MemoStandIns.ble();
        rifiuta.setBondingAccepted(false);
        MemoStandIns.addBle(new SimulatedMemo(SimulatedMemo.Family.DW, "GWD6782-SIM000009"), "C0:FF:EE:00:00:09");
        SimulatedMemoBle associato = MemoStandIns.addBle(SimulatedMemo.Family.BT2, "C0:FF:EE:00:00:02");
        associato.bond();

        MainActivity main = Percorso.avviaApp();
        SceltaTecnologia scelta = apriScelta(main, R.id.ivbluetooth);
        ElencoMemoBluetooth elenco = Percorso.prossima(scelta, ElencoMemoBluetooth.class);
        ListView trovati = elenco.findViewById(R.id.lvElencoDispositiviTrovati);
        assertEquals(2, trovati.getAdapter().getCount());

        int posizioneAssociato = trovati.getAdapter().getItem(0).equals(associato.device()) ? 0 : 1;
        trovati.performItemClick(null, posizioneAssociato, posizioneAssociato);
        assertEquals(associato.name(), nomeSalvato(main, associato.address()));
        associato.memo().setResponding(false);
        DeviceControlActivityNewSincro muto = Percorso.prossima(elenco, DeviceControlActivityNewSincro.class);
        assertEquals(associato.address(), muto.getIntent().getStringExtra("DEVICE_ADDRESS"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(main.getString(R.string.ble_errore_comunicazione), ((TextView) muto.findViewById(R.id.tvStato)).getText().toString());
        assertTrue(righe(main, associato.address()).isEmpty());
        assertNull(shadowOf(muto).getNextStartedActivity());

        trovati.performItemClick(null, 1 - posizioneAssociato, 1 - posizioneAssociato);
        Percorso.attendi();
        AlertDialog avviso = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.warning_associazione), shadowOf(avviso).getMessage().toString());
        assertNull(nomeSalvato(main, rifiuta.address()));
        avviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
        assertTrue(elenco.isFinishing());
        assertNull(shadowOf(elenco).getNextStartedActivity());
    }

    @Test
    public void nfcRifiutaUnMemoDiAltraFamigliaESenzaLasciareRighe() {
        SimulatedMemoNfc estraneo = MemoStandIns.addNfc(SimulatedMemo.Family.BT1);

        MainActivity main = Percorso.avviaApp();
        SceltaTecnologia scelta = apriScelta(main, R.id.ivnfc);
        ComunicazioneMemoNFC nfc = Percorso.prossima(scelta, ComunicazioneMemoNFC.class);
        estraneo.tap();
        String errore = main.getString(R.string.nfc_memo_flavor_error);
        assertTrue(MemoStandIns.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().isShowing()
                && errore.equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage())), 30_000));

        SQLiteDatabase db = DataBaseHelper.getInstance(main).getReadableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "ElencoMemo"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "MessaggiMemo"));
        assertNull(shadowOf(nfc).getNextStartedActivity());
    }

    /** From MainActivity's add control to the list the BLE read opens at its end. */
    static MainActivity aggiungiViaBle(MainActivity main) {
        SceltaTecnologia scelta = apriScelta(main, R.id.ivbluetooth);
        ElencoMemoBluetooth elenco = Percorso.prossima(scelta, ElencoMemoBluetooth.class);
        ListView trovati = elenco.findViewById(R.id.lvElencoDispositiviTrovati);
        assertEquals(1, trovati.getAdapter().getCount());
        trovati.performItemClick(null, 0, 0);
        Percorso.attendi();
        DeviceControlActivityNewSincro lettura = Percorso.prossima(elenco, DeviceControlActivityNewSincro.class);
        assertTrue(MemoStandIns.waitUntil(() -> shadowOf(lettura).peekNextStartedActivity() != null, 60_000));
        return Percorso.prossima(lettura, MainActivity.class);
    }

    /** From MainActivity's add control to the list the NFC read opens at its end. */
    static MainActivity aggiungiViaNfc(MainActivity main, SimulatedMemoNfc tag) {
        SceltaTecnologia scelta = apriScelta(main, R.id.ivnfc);
        ComunicazioneMemoNFC nfc = Percorso.prossima(scelta, ComunicazioneMemoNFC.class);
        tag.tap();
        assertTrue(MemoStandIns.waitUntil(() -> shadowOf(nfc).peekNextStartedActivity() != null, 60_000));
        return Percorso.prossima(nfc, MainActivity.class);
    }

    static String nomeRiga(ListView lista, int posizione) {
        View riga = lista.getAdapter().getView(posizione, null, lista);
        return ((TextView) riga.findViewById(R.id.tvNomeDispositivo)).getText().toString();
    }

    static Map<Integer, String> righe(MainActivity main, String indirizzo) {
        Map<Integer, String> righe = new HashMap<>();
        try (Cursor c = DataBaseHelper.getInstance(main).getReadableDatabase().rawQuery(
                "select TipoMessaggio, Messaggio from MessaggiMemo where MemoAddress=?", new String[]{indirizzo})) {
            while (c.moveToNext()) righe.put(c.getInt(0), c.getString(1));
        }
        return righe;
    }

    private static SceltaTecnologia apriScelta(MainActivity main, int icona) {
        main.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        SceltaTecnologia scelta = Percorso.prossima(main, SceltaTecnologia.class);
        scelta.findViewById(icona).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Percorso.attendi();
        return scelta;
    }

    private static String nomeSalvato(MainActivity main, String indirizzo) {
        try (Cursor c = DataBaseHelper.getInstance(main).getReadableDatabase().rawQuery(
                "select NomeMemo from ElencoMemo where MemoAddress=?", new String[]{indirizzo})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
