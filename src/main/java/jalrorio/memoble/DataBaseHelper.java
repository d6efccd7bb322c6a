package jalrorio.memoble;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local database of the memos (ElencoMemo) and of their stored messages (MessaggiMemo), created
 * empty on first use. Callers pass whole SQL statements; they run as they are.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String NOME_DATABASE = "memoble.db";
    /**
     * onUpgrade below is empty, so raising this version changes no existing table.
     */
    private static final int VERSIONE_DATABASE = 1;

    /**
     * MemoAddress is a BLE MAC, ":" + tag uid + ":" for NFC, or an id without ':' for a virtual
     * memo. Dates are epoch milliseconds; Alias stays NULL until the user sets one.
     */
    private static final String CREA_ELENCO_MEMO = "create table ElencoMemo ("
            + "MemoAddress text primary key, "
            + "NomeMemo text not null default '', "
            + "Alias text, "
            + "DataInserimento integer, "
            + "DataModifica integer, "
            + "Tipo integer)";

    /**
     * One row per memo and message type. The defaults are the state a completed read leaves
     * (synchronized, not deleted, not created by the app), so rows inserted without them are not
     * listed as pending. The unique index also gives the ascending TipoMessaggio order that the
     * reads without "order by" rely on.
     */
    private static final String CREA_MESSAGGI_MEMO = "create table MessaggiMemo ("
            + "IdMessaggio integer primary key autoincrement, "
            + "MemoAddress text not null, "
            + "TipoMessaggio integer not null, "
            + "Messaggio text not null, "
            + "DatiSalvati text, "
            + "Sincronizzato integer not null default 1, "
            + "Stato integer not null default 0, "
            + "CreatoDaApp integer not null default 0, "
            + "NomeProgramma text, "
            + "unique (MemoAddress, TipoMessaggio))";

    /**
     * One shared helper for callers of getInstance. The method is synchronized, so concurrent
     * first calls still build only one.
     */
    private static DataBaseHelper istanza;

    public static synchronized DataBaseHelper getInstance(Context context) {
        if (istanza == null) {
            istanza = new DataBaseHelper(context);
        }
        return istanza;
    }

    public DataBaseHelper(Context context) {
        // The application context is kept so that a helper living on as the shared instance holds
        // no activity.
        super(context.getApplicationContext(), NOME_DATABASE, null, VERSIONE_DATABASE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREA_ELENCO_MEMO);
        db.execSQL(CREA_MESSAGGI_MEMO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the database again after close(); the other methods also reopen it on their own.
     */
    public void openDataBase() {
        getWritableDatabase();
    }

    /**
     * Runs a select; the caller owns the returned cursor.
     */
    public Cursor queryDb(String sql) {
        // No bind arguments: any value inside sql must already be quoted and escaped by the
        // caller.
        return getWritableDatabase().rawQuery(sql, null);
    }

    /**
     * Runs an insert, update or delete.
     */
    public void updateDb(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /**
     * Removes the memo's ElencoMemo row if no MessaggiMemo row holds its data, as after a first
     * read or a refused write that ended without it.
     */
    public void eliminaMemoSenzaDati(String indirizzo) {
        // Nothing is deleted if the address has no ElencoMemo row, or if any MessaggiMemo row
        // exists under that exact address.
        getWritableDatabase().delete("ElencoMemo", "MemoAddress=? and MemoAddress not in (select MemoAddress from MessaggiMemo)", new String[]{indirizzo});
    }
}
