/*
 * Checks that the Util decoders invert the model encoders. Each case encodes a model, wraps the
 * result in the stored-message framing with salvato, decodes it, and re-encodes it. The test
 * compares both the re-encoded text and the key fields. Programs are built by orario for timed
 * schedules and by astro for sunrise/sunset schedules. The clock test decodes a base model from
 * literal blocks, changes its fields, and round-trips them. The current date and time get the same
 * round-trip.
 */
package jalrorio.memoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalrorio.memoble.Model.ModelDataOraCorrente;
import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Util.Util;

/** The protocol rules the jobs rest on: decoders as inverses of the encoders. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * The decoders take a Context, and the Robolectric application supplies it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Adds three zero bytes in front and two behind. For example, "AA" becomes "00 00 00 AA 00
     * 00", which is the framing the decoders skip.
     */
    private static String salvato(String datiSalvati) {
        return "00 00 00 " + datiSalvati + " 00 00";
    }

    @Test
    public void decodificaProgrammiInversaDellaCodificaPerOgniTipo() {
        for (ModelProgramma p : new ModelProgramma[]{
                orario(1, 0, 0, "0000000"),          // daily on/off
                orario(1, 1, 1, "0000000"),          // daily impulse ON
                orario(2, 0, 0, "0101010"),          // weekly on/off
                orario(2, 2, 1, "1000001"),          // weekly impulse OFF
                orario(3, 0, 0, "0000000"),          // annual on/off
                orario(4, 3, 0, "0000000"),          // holiday OFF
                astro(2, 0), astro(4, 0), astro(9, 1)}) {
            // Comparing the re-encoded text catches any field the decoder drops. The field checks
            // that follow name which field was lost.
            String scritto = p.generaMessaggioScrittura();
            ModelProgramma letto = Util.InterpretaMessaggioProgrammi(salvato(scritto), context);
            assertEquals(scritto, letto.generaMessaggioScrittura());
            assertEquals(p.getProgramma(), letto.getProgramma());
            assertEquals(p.getTipoProgramma(), letto.getTipoProgramma());
            assertEquals(p.getCanale(), letto.getCanale());
            // A decoded real program must never be mistaken for an empty one.
            assertFalse(letto.isProgrammaVuoto());
        }
        // The empty-program constant is passed without salvato, so it must already carry the
        // stored framing.
        assertTrue(Util.InterpretaMessaggioProgrammi(Util.MESSAGGIO_PROGRAMMA_VUOTO, context).isProgrammaVuoto());
    }

    /**
     * Every timed program runs from 6:45 to 22:05. A program number of 3 or more gets months 4 to
     * 9, years 26 to 27 and date type 6. Lower numbers get months 0, year 17 and date type 7.
     */
    private static ModelProgramma orario(int programma, int tipo, int canale, String giorni) {
        ModelProgramma p = new ModelProgramma();
        p.setProgramma(programma);
        p.setTipoProgramma(tipo);
        p.setCanale(canale);
        p.setOnOffINIZIOOre(6);
        p.setOnOffINIZIOMinuti(45);
        p.setOnOffFINEOre(22);
        p.setOnOffFINEMinuti(5);
        p.setOnOffINIZIOGiorno(giorni);
        p.setOnOffFINEGiorno(giorni);
        p.setOnOffINIZIOMese(programma >= 3 ? 4 : 0);
        p.setOnOffFINEMese(programma >= 3 ? 9 : 0);
        p.setOnOffINIZIOAnno(programma >= 3 ? 26 : 17);
        p.setOnOffFINEAnno(programma >= 3 ? 27 : 17);
        p.setTipoDataINIZIO(programma >= 3 ? 6 : 7);
        p.setTipoDataFINE(programma >= 3 ? 6 : 7);
        // Pulse seconds are set only for the matching type, 12 s on for type 1 and 30 s off for
        // type 2. The other types keep zeros, which must also survive decoding.
        p.setSecondiImpulsoOn(tipo == 1 ? 12 : 0);
        p.setSecondiImpulsoOff(tipo == 2 ? 30 : 0);
        return p;
    }

    /**
     * Sunrise/sunset program on channel 1. With annuale 1 it also gets a date range from month 3
     * to 5, so the annual fields are round-tripped too.
     */
    private static ModelProgramma astro(int tipo, int annuale) {
        ModelProgramma p = new ModelProgramma();
        p.setProgramma(0);
        p.setTipoProgramma(tipo);
        p.setCanale(1);
        p.setOrarioAstro(1);
        p.setAnnualeAstro(annuale);
        p.setGiornoSettimanaAlba("0111110");
        p.setGiornoSettimanaTramonto("1111100");
        p.setOffDopoTramontoOre(23);
        p.setOffDopoTramontoMinuti(30);
        p.setOnPrimaAlbaOre(5);
        p.setOnPrimaAlbaMinuti(15);
        p.setOnImpulsoAlbaSecondi(tipo == 4 ? 20 : 0);
        p.setOnImpulsoTramontoSecondi(tipo == 4 ? 25 : 0);
        if (annuale == 1) {
            p.setOnOffINIZIOAnno(26);
            p.setOnOffFINEAnno(26);
            p.setOnOffINIZIOMese(3);
            p.setOnOffFINEMese(5);
            p.setOnOffINIZIOGiorno("00001");
            p.setOnOffFINEGiorno("11110");
            p.setTipoDataINIZIO(6);
            p.setTipoDataFINE(6);
        }
        return p;
    }

    @Test
    public void decodificaParametriOrologioInversaDiP1P4EDataOra() {
        // The base model is decoded from literal blocks, so the test starts from a decoder result
        // rather than a fresh object.
        ModelDatiParametrizzazioneOrologio m = Util.InterpretaMessaggioParametrizzazioneOrologio(
                salvato("00 08 00 00 03 34 00 02 0A 34 00 03 00 00"), salvato("04 00 00 00 00 00 00 00 00 00 00 00 00 00"),
                salvato("FF FF 00 00 00 00 00 00"), salvato("56 45 33 33 39 38 30 30 00 00 00 00"), "", context);
        // Negative values such as -35 check that the sign survives encoding.
        m.setCorrezioneAlbaMinuti(-35);
        m.setCorrezioneAlbaTramonto(50);
        m.setLatitudine_gradi(45);
        m.setLatitudine_minuti(27);
        m.setLongitudine_gradi(9);
        m.setLongitudine_minuti(11);
        m.setFusoOrarioInMinuti(60);
        m.setRandom1ore(1);
        m.setRandom1minuti(10);
        m.setRandom2ore(0);
        m.setRandom2minuti(40);
        m.setInizioOraLegaleMese(3);
        m.setInizioOraSolareMese(10);
        m.setPin(123);
        m.setTipoCanale2(1);
        String p1 = m.generaMessaggioScritturaP1(), p2 = m.generaMessaggioScritturaP2(), p3 = m.generaMessaggioScritturaP3();
        ModelDatiParametrizzazioneOrologio letto = Util.InterpretaMessaggioParametrizzazioneOrologio(
                salvato(p1), salvato(p2), salvato(p3), salvato(m.generaMessaggioScritturaP4()), "", context);
        assertEquals(p1, letto.generaMessaggioScritturaP1());
        assertEquals(p2, letto.generaMessaggioScritturaP2());
        assertEquals(p3, letto.generaMessaggioScritturaP3());
        assertEquals(-35, letto.getCorrezioneAlbaMinuti());
        assertEquals(123, letto.getPin());
        assertEquals(1, letto.getTipoCanale2());

        // Each field is at its top value, 23:59:05 on 31/12, to test the range limits of the
        // encoding.
        ModelDataOraCorrente ora = new ModelDataOraCorrente();
        ora.setSecondi(5);
        ora.setMinuti(59);
        ora.setOre(23);
        ora.setGiorno(31);
        ora.setMese(12);
        ora.setAnno(26);
        ModelDataOraCorrente lettaOra = Util.InterpretaMessaggioLetturaOraDataCorrente(salvato(ora.generaMessaggioScrittura()), context);
        // Compared as re-encoded text, so every field, including seconds, must decode back
        // unchanged.
        assertEquals(ora.generaMessaggioScrittura(), lettaOra.generaMessaggioScrittura());
    }
}
