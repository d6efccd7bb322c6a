package jalrorio.memoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemo;

/** Issue 6: the memo list and its tabs, the memo detail, virtual memos, deleting, relay outputs. */
@RunWith(RobolectricTestRunner.class)
public class MemoTest {

    private static final int[] SCHEDE = {R.id.llTab1, R.id.llTab2, R.id.llTab3, R.id.llTab4, R.id.llTab5,
            R.id.llTab6, R.id.llTab7, R.id.llTab8, R.id.llTab9};

    @Test
    public void elencoDivideIMemoPerSchedaEMostraLAggiuntaSeVuota() {
        MainActivity main = AggiuntaMemoTest.aggiungiViaBle(Percorso.avviaApp());
        main = AggiuntaMemoTest.aggiungiViaNfc(main, MemoStandIns.nfc());
        creaVirtuale(main, R.id.ivnfc, 0);

        String[] attesi = {null, MemoStandIns.ble().name(), null, main.getString(R.string.dw), MemoStandIns.nfc().memo().name(), null, null, null, null};
        ListView lista = main.findViewById(R.id.lvElencoMemo);
        View aggiungi = main.findViewById(R.id.llaggiunginuovomemo);
        for (int i = 0; i < SCHEDE.length; i++) {
            main.findViewById(SCHEDE[i]).performClick();
            if (i == 0) {
                assertEquals(3, lista.getAdapter().getCount());
            } else if (attesi[i] == null) {
                assertEquals("tab " + (i + 1), 0, lista.getAdapter().getCount());
                assertEquals(View.VISIBLE, aggiungi.getVisibility());
            } else {
                assertEquals("tab " + (i + 1), 1, lista.getAdapter().getCount());
                assertEquals(attesi[i], AggiuntaMemoTest.nomeRiga(lista, 0));
                assertEquals(View.GONE, aggiungi.getVisibility());
            }
        }
    }

    @Test
    public void senzaLocalizzazioneNonCaricaIMemoEApreLeImpostazioni() {
        MainActivity prima = Percorso.avviaApp();
        creaVirtuale(prima, R.id.ivnfc, 0);
        LocationManager lm = (LocationManager) prima.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        MainActivity main = Percorso.avviaApp();
        AlertDialog avviso = ultimoDialogo();
        assertEquals(main.getString(R.string.gps_network_not_enabled), shadowOf(avviso).getMessage().toString());
        ListView lista = main.findViewById(R.id.lvElencoMemo);
        assertNull(lista.getAdapter());
        premi(avviso, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void dettaglioMostraAliasDataERighePerTipo() {
        MainActivity main = AggiuntaMemoTest.aggiungiViaBle(Percorso.avviaApp());
        creaVirtuale(main, R.id.ivnfc, 0);
        ContentValues alias = new ContentValues();
        alias.put("Alias", "Cancello");
        db(main).update("ElencoMemo", alias, "MemoAddress=?", new String[]{MemoStandIns.DEFAULT_BLE_ADDRESS});

        main = Percorso.avviaApp();
        main.findViewById(R.id.llTab2).performClick();
        DettaglioMemo reale = apriDettaglio(main, 0);
        assertEquals("Cancello", testo(reale, R.id.tvPosizione));
        long modifica = DatabaseUtils.longForQuery(db(main), "select DataModifica from ElencoMemo where MemoAddress=?",
                new String[]{MemoStandIns.DEFAULT_BLE_ADDRESS});
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(modifica)), testo(reale, R.id.tvDataUltimoAggiornamento));
        for (int riga : new int[]{R.id.llRele, R.id.llImpostazioni, R.id.llParametriOrologio, R.id.llProgrammi, R.id.llSincronizza})
            assertEquals(View.VISIBLE, reale.findViewById(riga).getVisibility());

        main.findViewById(R.id.llTab4).performClick();
        DettaglioMemo dw = apriDettaglio(main, 0);
        for (int riga : new int[]{R.id.llRele, R.id.llImpostazioni, R.id.llParametriOrologio})
            assertEquals(View.GONE, dw.findViewById(riga).getVisibility());
        assertEquals(View.VISIBLE, dw.findViewById(R.id.llProgrammi).getVisibility());
    }

    @Test
    public void dettaglioAvvisaDatiDaSincronizzareSoloPerIMemoReali() {
        MainActivity main = AggiuntaMemoTest.aggiungiViaBle(Percorso.avviaApp());
        creaVirtuale(main, R.id.ivbluetooth, DialogInterface.BUTTON_POSITIVE);
        ContentValues modifica = new ContentValues();
        modifica.put("DatiSalvati", "00 00 0C 02 01 1E");
        modifica.put("Sincronizzato", 0);
        db(main).update("MessaggiMemo", modifica, "TipoMessaggio=40", null);

        main = Percorso.avviaApp();
        main.findViewById(R.id.llTab2).performClick();
        String avviso = main.getString(R.string.warning_salvataggio);
        DettaglioMemo reale = apriDettaglio(main, 0);
        assertEquals(MemoStandIns.DEFAULT_BLE_ADDRESS, reale.memo.getAddressMemo());
        assertEquals(avviso, testo(reale, R.id.tvAlert));
        DettaglioMemo virtuale = apriDettaglio(main, 1);
        assertFalse(virtuale.memo.getAddressMemo().contains(":"));
        assertNotEquals(avviso, testo(virtuale, R.id.tvAlert));
    }

    @Test
    public void memoVirtualiDeiDueDialoghiFinisconoSottoLaLoroScheda() {
        MainActivity main = Percorso.avviaApp();
        creaVirtuale(main, R.id.ivnfc, 0);
        creaVirtuale(main, R.id.ivnfc, 1);
        creaVirtuale(main, R.id.ivnfc, 2);
        creaVirtuale(main, R.id.ivbluetooth, DialogInterface.BUTTON_POSITIVE);

        assertEquals(4, DatabaseUtils.queryNumEntries(db(main), "ElencoMemo", "MemoAddress not like '%:%'"));
        assertEquals(4 * 132, DatabaseUtils.queryNumEntries(db(main), "MessaggiMemo"));
        ListView lista = main.findViewById(R.id.lvElencoMemo);
        assertEquals(4, lista.getAdapter().getCount());
        int[] schede = {R.id.llTab4, R.id.llTab5, R.id.llTab9, R.id.llTab2};
        String[] nomi = {main.getString(R.string.dw), main.getString(R.string.dw2), main.getString(R.string.ast2), "Virtuale VE767600"};
        for (int i = 0; i < schede.length; i++) {
            main.findViewById(schede[i]).performClick();
            assertEquals(nomi[i], 1, lista.getAdapter().getCount());
            assertEquals(nomi[i], AggiuntaMemoTest.nomeRiga(lista, 0));
        }
    }

    @Test
    public void cancellaDallElencoEDalDettaglioSoloDopoConferma() {
        MainActivity main = Percorso.avviaApp();
        creaVirtuale(main, R.id.ivnfc, 0);
        creaVirtuale(main, R.id.ivbluetooth, DialogInterface.BUTTON_POSITIVE);
        ListView lista = main.findViewById(R.id.lvElencoMemo);
        View aggiungi = main.findViewById(R.id.llaggiunginuovomemo);

        main.findViewById(R.id.llTab4).performClick();
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        assertEquals(main.getString(R.string.warning_delete), shadowOf(ultimoDialogo()).getMessage().toString());
        premi(ultimoDialogo(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, DatabaseUtils.queryNumEntries(db(main), "ElencoMemo"));
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        premi(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, DatabaseUtils.queryNumEntries(db(main), "ElencoMemo", "NomeMemo like '%VE767600'"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db(main), "ElencoMemo"));
        assertEquals(132, DatabaseUtils.queryNumEntries(db(main), "MessaggiMemo"));
        assertEquals(0, lista.getAdapter().getCount());
        assertEquals(View.VISIBLE, aggiungi.getVisibility());

        main.findViewById(R.id.llTab1).performClick();
        lista.performItemClick(null, 0, 0);
        Intent richiesta = shadowOf(main).peekNextStartedActivity();
        DettaglioMemo dettaglio = Percorso.prossima(main, DettaglioMemo.class);
        dettaglio.findViewById(R.id.tvCancella).performClick();
        premi(ultimoDialogo(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dettaglio.isFinishing());
        assertEquals(1, DatabaseUtils.queryNumEntries(db(main), "ElencoMemo"));
        dettaglio.findViewById(R.id.tvCancella).performClick();
        premi(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(dettaglio.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dettaglio).getResultCode());
        Percorso.restituisci(dettaglio, main, richiesta);
        assertEquals(0, DatabaseUtils.queryNumEntries(db(main), "ElencoMemo"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db(main), "MessaggiMemo"));
        assertEquals(View.VISIBLE, aggiungi.getVisibility());
    }

    @Test
    public void usciteReleAccendonoIlCanaleSulDispositivoENelDb() {
        SimulatedMemo dispositivo = MemoStandIns.ble().memo();
        MainActivity main = AggiuntaMemoTest.aggiungiViaBle(Percorso.avviaApp());
        DettaglioMemo dettaglio = apriDettaglio(main, 0);
        dettaglio.findViewById(R.id.llRele).performClick();
        Intent richiesta = shadowOf(dettaglio).peekNextStartedActivity();
        UsciteRele uscite = Percorso.prossima(dettaglio, UsciteRele.class);
        LinearLayout canali = uscite.findViewById(R.id.llUscite);
        assertEquals(1, canali.getChildCount());
        Switch canale1 = (Switch) canali.getChildAt(0);
        assertFalse(canale1.isChecked());

        canale1.performClick();
        assertTrue(MemoStandIns.waitUntil(() -> dispositivo.channelOn(1)
                && riga70(main).startsWith("01 03 04 " + dispositivo.registersHex(0x0150, 2) + " "), 30_000));
        assertTrue(canale1.isChecked());

        Percorso.restituisci(uscite, dettaglio, richiesta);
        assertEquals(1, dettaglio.memo.getConfigurazioneStatoCanale().getStato(1));
        dettaglio.findViewById(R.id.llRele).performClick();
        uscite = Percorso.prossima(dettaglio, UsciteRele.class);
        assertTrue(((Switch) ((LinearLayout) uscite.findViewById(R.id.llUscite)).getChildAt(0)).isChecked());
    }

    @Test
    public void usciteReleSenzaRispostaRipristinanoLInterruttore() {
        SimulatedMemo dispositivo = MemoStandIns.ble().memo();
        MainActivity main = AggiuntaMemoTest.aggiungiViaBle(Percorso.avviaApp());
        String prima = riga70(main);
        dispositivo.setResponding(false);
        DettaglioMemo dettaglio = apriDettaglio(main, 0);
        dettaglio.findViewById(R.id.llRele).performClick();
        UsciteRele uscite = Percorso.prossima(dettaglio, UsciteRele.class);
        Switch canale1 = (Switch) ((LinearLayout) uscite.findViewById(R.id.llUscite)).getChildAt(0);

        canale1.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(canale1.isChecked());
        assertFalse(dispositivo.channelOn(1));
        assertEquals(prima, riga70(main));
        assertEquals(main.getString(R.string.ble_errore_comunicazione), ShadowToast.getTextOfLatestToast());
    }

    private static void creaVirtuale(MainActivity main, int icona, int voce) {
        main.findViewById(R.id.appBar_layout).findViewById(R.id.ivFunzioni).performClick();
        Intent richiesta = shadowOf(main).peekNextStartedActivity();
        SceltaTecnologia scelta = Percorso.prossima(main, SceltaTecnologia.class);
        scelta.findViewById(icona).performClick();
        premi(ultimoDialogo(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog tipi = ultimoDialogo();
        if (icona == R.id.ivnfc) {
            tipi.getListView().performItemClick(null, voce, voce);
            Percorso.attendi();
        } else {
            premi(tipi, voce);
        }
        Percorso.restituisci(scelta, main, richiesta);
    }

    private static DettaglioMemo apriDettaglio(MainActivity main, int posizione) {
        ListView lista = main.findViewById(R.id.lvElencoMemo);
        lista.performItemClick(null, posizione, posizione);
        return Percorso.prossima(main, DettaglioMemo.class);
    }

    private static AlertDialog ultimoDialogo() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void premi(AlertDialog dialogo, int pulsante) {
        dialogo.getButton(pulsante).performClick();
        Percorso.attendi();
    }

    private static String testo(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SQLiteDatabase db(Context context) {
        return DataBaseHelper.getInstance(context).getReadableDatabase();
    }

    private static String riga70(Context context) {
        try (Cursor c = db(context).rawQuery("select Messaggio from MessaggiMemo where MemoAddress=? and TipoMessaggio=70",
                new String[]{MemoStandIns.DEFAULT_BLE_ADDRESS})) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }
}
