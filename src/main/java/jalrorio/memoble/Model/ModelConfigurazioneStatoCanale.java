package jalrorio.memoble.Model;

import java.io.Serializable;

/**
 * Mode and output state (0 off, 1 on) of each channel, one register per channel. Channels are
 * numbered 1 to 8: the first part (type 70) carries channels 1-2, the second part (type 71)
 * channels 3-8.
 */
public class ModelConfigurazioneStatoCanale implements Serializable {
    public static final int NUMERO_CANALI = 8;
    public static final int PRIMO_CANALE_PARTE_SECONDA = 3;

    /**
     * Index 0 is channel 1, and every channel starts at mode 0 and state 0.
     */
    private int[] modalita = new int[NUMERO_CANALI];
    private int[] stato = new int[NUMERO_CANALI];

    public int getModalita(int canale) {
        // canale runs from 1 to 8; 0 or 9 throws ArrayIndexOutOfBoundsException here and in the
        // other three accessors.
        return modalita[canale - 1];
    }

    public void setModalita(int canale, int modalita) {
        this.modalita[canale - 1] = modalita;
    }

    public int getStato(int canale) {
        return stato[canale - 1];
    }

    public void setStato(int canale, int stato) {
        this.stato[canale - 1] = stato;
    }

    /**
     * Copies the channels of the second part (3 to 8) from parte2 into this object and returns
     * this; channels 1 and 2 are kept.
     */
    public ModelConfigurazioneStatoCanale merge(ModelConfigurazioneStatoCanale parte2) {
        // 3 to 8 inclusive is six channels; parte2 itself is left unchanged.
        for (int canale = PRIMO_CANALE_PARTE_SECONDA; canale <= NUMERO_CANALI; canale++) {
            this.modalita[canale - 1] = parte2.modalita[canale - 1];
            this.stato[canale - 1] = parte2.stato[canale - 1];
        }
        return this;
    }
}
