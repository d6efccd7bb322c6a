package jalrorio.memoble.Util;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * Runs queued transactions one at a time, since a GATT connection allows only one outstanding
 * read, write or descriptor write. add() starts the head at once when the queue is idle; the
 * owner issues the GATT call in Esecutore.eseguiTransazione and calls transazioneCompletata()
 * from the matching BluetoothGattCallback method (or when the awaited notification arrives).
 * A transaction that is not completed within its timeout is reported to
 * Esecutore.transazioneScaduta and the queue moves on to the next one.
 */
public class TransactionQueue<T extends TransactionQueue.Transaction> {

    public interface Transaction {
        /**
         * Milliseconds to wait for completion; TIMEOUT_NON_IMPOSTATO means the queue's default.
         */
        long getTimeout();
    }

    public interface Esecutore<T> {
        void eseguiTransazione(T transazione);

        void transazioneScaduta(T transazione);
    }

    /**
     * Any other value, zero or negative included, is used as the delay as given.
     */
    public static final long TIMEOUT_NON_IMPOSTATO = -999L;
    public static final long TIMEOUT_PREDEFINITO = 5000L;

    private final LinkedList<T> coda = new LinkedList<>();
    private final Esecutore<T> esecutore;
    /**
     * Timeouts, and so transazioneScaduta, always run on the main thread, whatever thread calls
     * add.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private T inCorso;
    private Runnable timer;

    public TransactionQueue(Esecutore<T> esecutore) {
        this.esecutore = esecutore;
    }

    public void add(T transazione) {
        synchronized (this) {
            coda.add(transazione);
        }
        // Called outside the lock, so eseguiTransazione runs without holding this monitor.
        avviaProssima();
    }

    /**
     * Ends the transaction in progress and starts the next one, if any.
     */
    public void transazioneCompletata() {
        synchronized (this) {
            // With nothing in progress, a completion does nothing and starts nothing.
            if (inCorso == null) {
                return;
            }
            fermaTimer();
            inCorso = null;
        }
        avviaProssima();
    }

    /**
     * Drops the transaction in progress and all queued ones, e.g. on disconnect or onDestroy.
     */
    public synchronized void clear() {
        // Neither transazioneScaduta nor eseguiTransazione is called here; the next add starts the
        // queue again.
        fermaTimer();
        coda.clear();
        inCorso = null;
    }

    private void avviaProssima() {
        final T prossima;
        synchronized (this) {
            if (inCorso != null || coda.isEmpty()) {
                return;
            }
            prossima = coda.removeFirst();
            inCorso = prossima;
            long timeout = prossima.getTimeout() == TIMEOUT_NON_IMPOSTATO ? TIMEOUT_PREDEFINITO : prossima.getTimeout();
            // The timer is posted before eseguiTransazione, so a completion arriving during that
            // call finds it and stops it.
            timer = () -> scaduta(prossima);
            handler.postDelayed(timer, timeout);
        }
        esecutore.eseguiTransazione(prossima);
    }

    private void scaduta(T transazione) {
        synchronized (this) {
            // A completion that raced with the timer has already moved the queue on.
            if (inCorso != transazione) {
                return;
            }
            // The timer has already run, so there is nothing to remove from the handler.
            timer = null;
            inCorso = null;
        }
        // The owner hears of the timeout before the next transaction starts.
        esecutore.transazioneScaduta(transazione);
        avviaProssima();
    }

    private void fermaTimer() {
        if (timer != null) {
            handler.removeCallbacks(timer);
            timer = null;
        }
    }
}
