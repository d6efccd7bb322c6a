/*
 * Robolectric tests drive the app screen by screen through the Percorso helpers. Real memos come
 * from the simulated BLE and NFC devices of MemoStandIns, and virtual ones come from
 * SceltaTecnologia's dialogs. The tests then check MainActivity's tabbed list, DettaglioMemo,
 * deletion and UsciteRele against both the views and the ElencoMemo and MessaggiMemo tables. Where
 * a child screen must return a result, the intent that started it is peeked before
 * Percorso.prossima clears the started-activity queue, and is later passed to
 * Percorso.restituisci. After direct database edits the app is started again with avviaApp, so the
 * list and detail read the edited rows.
 */
package jalrorio.memoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import memo.standin.MemoStandIns;
import memo.standin.SimulatedMemo;

/** The memo list and its tabs, the memo detail, virtual memos, deleting, relay outputs. */
@RunWith(RobolectricTestRunner.class)
public class MemoTest {

    /**
     * Tab views in order: index i is tab i+1, the indexing the tests below rely on when they
     * compare per-tab lists.
     */
    private static final int[] SCHEDE = {R.id.llTab1, R.id.llTab2, R.id.llTab3, R.id.llTab4, R.id.llTab5,
            R.id.llTab6, R.id.llTab7, R.id.llTab8, R.id.llTab9};

    @Test
    public void elencoDivideIMemoPerSchedaEMostraLAggiuntaSeVuota() {
        MainActivity main = Percorso.aggiungiUnicoMemoBle(Percorso.avviaApp());
        // aggiungiMemoNfc returns the MainActivity that the NFC read opens at its end, so main is
        // reassigned and later lookups use that screen.
        main = Percorso.aggiungiMemoNfc(main, MemoStandIns.nfc());
        // Per Percorso's own doc, NFC type 0 is the DW virtual memo; it is expected under tab 4
        // with the R.string.dw name.
        Percorso.aggiungiMemoVirtuale(main, R.id.ivnfc, 0);

        // Parallel to SCHEDE: null means the tab must be empty; otherwise it is the one row's
        // expected name. Index 0 is handled apart, because tab 1 lists all three memos.
        String[] attesi = {null, MemoStandIns.ble().name(), null, main.getString(R.string.dw), MemoStandIns.nfc().memo().name(), null, null, null, null};
        ListView lista = main.findViewById(R.id.lvElencoMemo);
        View aggiungi = main.findViewById(R.id.llaggiunginuovomemo);
        for (int i = 0; i < SCHEDE.length; i++) {
            main.findViewById(SCHEDE[i]).performClick();
            if (i == 0) {
                // Tab 1 holds the BLE memo, the NFC memo and the virtual DW.
                assertEquals(3, lista.getAdapter().getCount());
            } else if (attesi[i] == null) {
                assertEquals("tab " + (i + 1), 0, lista.getAdapter().getCount());
                // An empty tab shows the add-memo control instead of rows, and a filled tab hides
                // it.
                assertEquals(View.VISIBLE, aggiungi.getVisibility());
            } else {
                assertEquals("tab " + (i + 1), 1, lista.getAdapter().getCount());
                assertEquals(attesi[i], Percorso.nomeRiga(lista, 0));
                assertEquals(View.GONE, aggiungi.getVisibility());
            }
        }
    }

    @Test
    public void senzaLocalizzazioneNonCaricaIMemoEApreLeImpostazioni() {
        MainActivity prima = Percorso.avviaApp();
        // A first launch stores a virtual memo, so the second launch has something it could load.
        Percorso.aggiungiMemoVirtuale(prima, R.id.ivnfc, 0);
        LocationManager lm = (LocationManager) prima.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are turned off, so neither GPS nor network location is available at the
        // next start.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        MainActivity main = Percorso.avviaApp();
        assertEquals(main.getString(R.string.gps_network_not_enabled), Percorso.messaggioUltimoAvviso());
        ListView lista = main.findViewById(R.id.lvElencoMemo);
        // With location off, the list never gets an adapter; the stored memo is not loaded at all.
        assertNull(lista.getAdapter());
        // The positive button of the warning leads to the system location settings.
        Percorso.premi(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void dettaglioMostraAliasDataERighePerTipo() {
        MainActivity main = Percorso.aggiungiUnicoMemoBle(Percorso.avviaApp());
        Percorso.aggiungiMemoVirtuale(main, R.id.ivnfc, 0);
        ContentValues alias = new ContentValues();
        alias.put("Alias", "Cancello");
        // The alias is written straight into ElencoMemo for the BLE address; the relaunch below
        // makes the app read it back.
        Percorso.db().update("ElencoMemo", alias, "MemoAddress=?", new String[]{MemoStandIns.DEFAULT_BLE_ADDRESS});

        main = Percorso.avviaApp();
        main.findViewById(R.id.llTab2).performClick();
        DettaglioMemo reale = Percorso.apriDettaglio(main, 0);
        assertEquals("Cancello", Percorso.testoDi(reale, R.id.tvPosizione));
        long modifica = Percorso.dataModifica(MemoStandIns.DEFAULT_BLE_ADDRESS);
        // DataModifica holds epoch milliseconds, which the detail shows as day-month-year and
        // 24-hour time.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(modifica)), Percorso.testoDi(reale, R.id.tvDataUltimoAggiornamento));
        // A real BLE memo offers all five rows: relays, settings, clock parameters, programs and
        // sync.
        for (int riga : new int[]{R.id.llRele, R.id.llImpostazioni, R.id.llParametriOrologio, R.id.llProgrammi, R.id.llSincronizza})
            assertEquals(View.VISIBLE, reale.findViewById(riga).getVisibility());

        main.findViewById(R.id.llTab4).performClick();
        DettaglioMemo dw = Percorso.apriDettaglio(main, 0);
        // The virtual DW under tab 4 hides relays, settings and clock parameters but still offers
        // programs.
        for (int riga : new int[]{R.id.llRele, R.id.llImpostazioni, R.id.llParametriOrologio})
            assertEquals(View.GONE, dw.findViewById(riga).getVisibility());
        assertEquals(View.VISIBLE, dw.findViewById(R.id.llProgrammi).getVisibility());
    }

    @Test
    public void dettaglioAvvisaDatiDaSincronizzareSoloPerIMemoReali() {
        MainActivity main = Percorso.aggiungiUnicoMemoBle(Percorso.avviaApp());
        // BUTTON_POSITIVE in the BLE dialog picks the BT1 virtual type, which lands under tab 2
        // beside the real BLE memo.
        Percorso.aggiungiMemoVirtuale(main, R.id.ivbluetooth, DialogInterface.BUTTON_POSITIVE);
        ContentValues modifica = new ContentValues();
        modifica.put("DatiSalvati", "00 00 0C 02 01 1E");
        modifica.put("Sincronizzato", 0);
        // With no address filter, every memo's type-40 row gets pending saved data, the virtual
        // one's included.
        Percorso.db().update("MessaggiMemo", modifica, "TipoMessaggio=40", null);

        main = Percorso.avviaApp();
        main.findViewById(R.id.llTab2).performClick();
        String avviso = main.getString(R.string.warning_salvataggio);
        DettaglioMemo reale = Percorso.apriDettaglio(main, 0);
        // Position 0 of tab 2 is the real memo, whose address is the colon-separated BLE one.
        assertEquals(MemoStandIns.DEFAULT_BLE_ADDRESS, reale.memo.getAddressMemo());
        assertEquals(avviso, Percorso.testoDi(reale, R.id.tvAlert));
        DettaglioMemo virtuale = Percorso.apriDettaglio(main, 1);
        assertFalse(virtuale.memo.getAddressMemo().contains(":"));
        // Although its row was also marked unsynchronized, a virtual memo, whose address has no
        // colon, does not show the pending-data warning.
        assertNotEquals(avviso, Percorso.testoDi(virtuale, R.id.tvAlert));
    }

    @Test
    public void memoVirtualiDeiDueDialoghiFinisconoSottoLaLoroScheda() {
        MainActivity main = Percorso.avviaApp();
        Percorso.aggiungiMemoVirtuale(main, R.id.ivnfc, 0);
        Percorso.aggiungiMemoVirtuale(main, R.id.ivnfc, 1);
        Percorso.aggiungiMemoVirtuale(main, R.id.ivnfc, 2);
        Percorso.aggiungiMemoVirtuale(main, R.id.ivbluetooth, DialogInterface.BUTTON_POSITIVE);

        // Virtual memos are told apart by addresses without a colon; one is stored per dialog
        // choice.
        assertEquals(4, DatabaseUtils.queryNumEntries(Percorso.db(), "ElencoMemo", "MemoAddress not like '%:%'"));
        // Each virtual memo gets 132 MessaggiMemo rows, so four memos give 528.
        assertEquals(4 * 132, DatabaseUtils.queryNumEntries(Percorso.db(), "MessaggiMemo"));
        ListView lista = main.findViewById(R.id.lvElencoMemo);
        assertEquals(4, lista.getAdapter().getCount());
        // Tabs paired by index with the expected names: DW tab 4, DW2 tab 5, AST2 tab 9, BT1 tab
        // 2.
        int[] schede = {R.id.llTab4, R.id.llTab5, R.id.llTab9, R.id.llTab2};
        String[] nomi = {main.getString(R.string.dw), main.getString(R.string.dw2), main.getString(R.string.ast2), "Virtuale VE767600"};
        for (int i = 0; i < schede.length; i++) {
            main.findViewById(schede[i]).performClick();
            // The memo's name doubles as the assertion message, so a failure names the virtual
            // type.
            assertEquals(nomi[i], 1, lista.getAdapter().getCount());
            assertEquals(nomi[i], Percorso.nomeRiga(lista, 0));
        }
    }

    @Test
    public void cancellaDallElencoEDalDettaglioSoloDopoConferma() {
        MainActivity main = Percorso.avviaApp();
        Percorso.aggiungiMemoVirtuale(main, R.id.ivnfc, 0);
        Percorso.aggiungiMemoVirtuale(main, R.id.ivbluetooth, DialogInterface.BUTTON_POSITIVE);
        ListView lista = main.findViewById(R.id.lvElencoMemo);
        View aggiungi = main.findViewById(R.id.llaggiunginuovomemo);

        main.findViewById(R.id.llTab4).performClick();
        // The long-click listener is invoked directly for row 0, the only row of tab 4 (the DW
        // memo).
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        assertEquals(main.getString(R.string.warning_delete), Percorso.messaggioUltimoAvviso());
        // The negative button cancels; both virtual memos must still be stored.
        Percorso.premi(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, DatabaseUtils.queryNumEntries(Percorso.db(), "ElencoMemo"));
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        Percorso.premi(DialogInterface.BUTTON_POSITIVE);
        // After confirming, only the BT1 memo, named with VE767600, remains, together with its own
        // 132 messages.
        assertEquals(1, DatabaseUtils.queryNumEntries(Percorso.db(), "ElencoMemo", "NomeMemo like '%VE767600'"));
        assertEquals(1, DatabaseUtils.queryNumEntries(Percorso.db(), "ElencoMemo"));
        assertEquals(132, DatabaseUtils.queryNumEntries(Percorso.db(), "MessaggiMemo"));
        assertEquals(0, lista.getAdapter().getCount());
        assertEquals(View.VISIBLE, aggiungi.getVisibility());

        main.findViewById(R.id.llTab1).performClick();
        lista.performItemClick(null, 0, 0);
        // The request intent is peeked first, because prossima clears the started activities and
        // restituisci needs it.
        Intent richiesta = shadowOf(main).peekNextStartedActivity();
        DettaglioMemo dettaglio = Percorso.prossima(main, DettaglioMemo.class);
        dettaglio.findViewById(R.id.tvCancella).performClick();
        Percorso.premi(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling in the detail keeps the screen open and the memo stored.
        assertFalse(dettaglio.isFinishing());
        assertEquals(1, DatabaseUtils.queryNumEntries(Percorso.db(), "ElencoMemo"));
        dettaglio.findViewById(R.id.tvCancella).performClick();
        Percorso.premi(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dettaglio.isFinishing());
        // Confirming finishes the detail with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(dettaglio).getResultCode());
        // Once that result reaches MainActivity, the memo and all its messages are gone, and the
        // empty list shows the add control.
        Percorso.restituisci(dettaglio, main, richiesta);
        assertEquals(0, DatabaseUtils.queryNumEntries(Percorso.db(), "ElencoMemo"));
        assertEquals(0, DatabaseUtils.queryNumEntries(Percorso.db(), "MessaggiMemo"));
        assertEquals(View.VISIBLE, aggiungi.getVisibility());
    }

    @Test
    public void usciteReleAccendonoIlCanaleSulDispositivoENelDb() {
        SimulatedMemo dispositivo = MemoStandIns.ble().memo();
        MainActivity main = Percorso.aggiungiUnicoMemoBle(Percorso.avviaApp());
        DettaglioMemo dettaglio = Percorso.apriDettaglio(main, 0);
        dettaglio.findViewById(R.id.llRele).performClick();
        // Peeked before prossima clears it, so the relay screen's result can later be handed back
        // to the detail.
        Intent richiesta = shadowOf(dettaglio).peekNextStartedActivity();
        UsciteRele uscite = Percorso.prossima(dettaglio, UsciteRele.class);
        LinearLayout canali = uscite.findViewById(R.id.llUscite);
        // The simulated BLE memo has a single relay channel, so there is one switch, initially
        // off.
        assertEquals(1, canali.getChildCount());
        Switch canale1 = (Switch) canali.getChildAt(0);
        assertFalse(canale1.isChecked());

        canale1.performClick();
        // The switch counts as applied only when the device reports channel 1 on and the stored
        // type-70 message starts with the fixed prefix plus the two registers the device now
        // holds; this is polled for up to 30 seconds.
        assertTrue(MemoStandIns.waitUntil(() -> dispositivo.channelOn(1)
                && Percorso.messaggio(MemoStandIns.DEFAULT_BLE_ADDRESS, 70).startsWith("01 03 04 " + dispositivo.registersHex(0x0150, 2) + " "), 30_000));
        assertTrue(canale1.isChecked());

        Percorso.restituisci(uscite, dettaglio, richiesta);
        // Handing the result back updates the detail's memo, so channel 1 reads as state 1 there.
        assertEquals(1, dettaglio.memo.getConfigurazioneStatoCanale().getStato(1));
        uscite = Percorso.tocca(dettaglio, R.id.llRele, UsciteRele.class);
        // Reopening the relay screen shows the switch on, taken from the updated memo.
        assertTrue(((Switch) ((LinearLayout) uscite.findViewById(R.id.llUscite)).getChildAt(0)).isChecked());
    }

    @Test
    public void usciteReleSenzaRispostaRipristinanoLInterruttore() {
        SimulatedMemo dispositivo = MemoStandIns.ble().memo();
        MainActivity main = Percorso.aggiungiUnicoMemoBle(Percorso.avviaApp());
        // The stored type-70 message before the attempt, to prove a failed write leaves it
        // untouched.
        String prima = Percorso.messaggio(MemoStandIns.DEFAULT_BLE_ADDRESS, 70);
        dispositivo.setResponding(false);
        DettaglioMemo dettaglio = Percorso.apriDettaglio(main, 0);
        UsciteRele uscite = Percorso.tocca(dettaglio, R.id.llRele, UsciteRele.class);
        Switch canale1 = (Switch) ((LinearLayout) uscite.findViewById(R.id.llUscite)).getChildAt(0);

        canale1.performClick();
        // Six seconds of main-looper time pass without a reply from the muted device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Without an answer, the switch goes back to off, the device channel stays off and a
        // communication-error toast is shown.
        assertFalse(canale1.isChecked());
        assertFalse(dispositivo.channelOn(1));
        assertEquals(prima, Percorso.messaggio(MemoStandIns.DEFAULT_BLE_ADDRESS, 70));
        assertEquals(main.getString(R.string.ble_errore_comunicazione), ShadowToast.getTextOfLatestToast());
    }
}
