package jalrorio.memoble.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import jalrorio.memoble.DataBaseHelper;
import jalrorio.memoble.Model.ModelBatteria;
import jalrorio.memoble.Model.ModelConfigurazioneStatoCanale;
import jalrorio.memoble.Model.ModelDataOraCorrente;
import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.Model.ModelFirmware;
import jalrorio.memoble.Model.ModelOrarioAlbaTramonto;
import jalrorio.memoble.Model.ModelOreFunzionamentoRele;
import jalrorio.memoble.Model.ModelProgramma;
import jalrorio.memoble.Model.ModelTipoDispositivo;

/**
 * Helpers shared by the screens: hex and binary text, the Modbus RTU requests sent to the memo
 * (over NFC prefixed with the 17-byte device name, over BLE bare), the decoders of the stored
 * replies, and the creation of virtual memos in the database.
 *
 * Stored messages are spaced uppercase hex with a 3-byte header and a 2-byte tail around the
 * data: a Modbus reply "01 03 LL <dati> CRC", or "00 00 00 <dati> 00 00" for NFC replies and
 * locally saved data. The decoders read only the data between the two and never throw: a missing
 * byte reads as 0.
 */
public class Util {

    // ---------------------------------------------------------------------------------------
    // Mappa dei registri Modbus (registri da 16 bit). Indirizzi e numero di registri di ogni
    // lettura: cambiarli qui se il dispositivo li definisce diversamente.
    // ---------------------------------------------------------------------------------------
    public static final int REG_FIRMWARE = 0x0000;                       // tipo 10
    public static final int NUM_REG_FIRMWARE = 3;
    public static final int REG_TIPO_DISPOSITIVO = 0x0003;               // tipo 30
    public static final int NUM_REG_TIPO_DISPOSITIVO = 1;
    public static final int REG_BATTERIA = 0x0004;                       // tipo 90
    public static final int NUM_REG_BATTERIA = 1;
    public static final int REG_PARAMETRI_OROLOGIO = 0x0100;             // tipi 20-23 (P1 0x0100, P2 0x0107, P3 0x010E, P4 0x0112)
    /**
     * 0x18 = 24 registers, the sum of the four parts 7 + 7 + 4 + 6.
     */
    public static final int NUM_REG_PARAMETRI_OROLOGIO = 0x18;
    public static final int[] NUM_REG_PARTI_PARAMETRI_OROLOGIO = {7, 7, 4, 6};  // P1-P4, letti uno alla volta via BLE
    public static final int REG_DATA_ORA = 0x0140;                       // tipo 40
    public static final int NUM_REG_DATA_ORA = 3;
    public static final int REG_ORA_ALBA = 0x0143;                       // tipo 50
    public static final int REG_ORA_TRAMONTO = 0x0144;                   // tipo 60
    public static final int NUM_REG_ORA_ALBA_TRAMONTO = 1;
    public static final int REG_CONFIGURAZIONE_STATO_CANALE = 0x0150;    // tipo 70 (canali 1-2), un registro per canale
    public static final int NUM_REG_CONFIGURAZIONE_STATO_CANALE = 2;
    /**
     * With 6 registers from 0x0152, the second part ends at 0x0157, channel 8.
     */
    public static final int NUM_REG_CONFIGURAZIONE_STATO_CANALE_PARTE_SECONDA = 6; // tipo 71 (canali 3-8), da 0x0152
    public static final int REG_ORE_FUNZIONAMENTO_RELE = 0x0160;         // tipo 80, due u32
    public static final int NUM_REG_ORE_FUNZIONAMENTO_RELE = 4;
    /**
     * Block 2, slot 3 is at 0x1000 + 200 + 15 = 0x10D7.
     */
    public static final int REG_PROGRAMMI = 0x1000;                      // blocco b a 0x1000 + 100*b, slot k a + 5*k
    public static final int REG_PER_BLOCCO_PROGRAMMI = 100;
    public static final int REG_PER_PROGRAMMA = 5;
    public static final int REG_CONVALIDA_PARAMETRI = 0x0200;            // scrittura singolo registro, valore 0x0001
    public static final int REG_CONVALIDA_PROGRAMMI = 0x0201;
    public static final int VALORE_CONVALIDA = 0x0001;

    public static final int FUNZIONE_LETTURA = 0x03;
    public static final int FUNZIONE_SCRITTURA_REGISTRO = 0x06;
    public static final int FUNZIONE_SCRITTURA_REGISTRI = 0x10;

    /** Stored frame of an empty program slot, matched verbatim by the free-slot queries. */
    public static final String MESSAGGIO_PROGRAMMA_VUOTO = "01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86";

    /**
     * Program number 7 in the header word marks an empty slot. MESSAGGIO_PROGRAMMA_VUOTO's data
     * begins with that word, 00 07, and its byte count 0A is 10, that is 5 registers times 2.
     */
    private static final int PROGRAMMA_VUOTO = 7;
    private static final String GIORNI_VUOTI = "0000000";
    private static final int TIPO_PRIMO_PROGRAMMA = 100;
    /**
     * 120 slots at 20 per 100-register block fill 6 blocks; their rows are types 100 to 219.
     */
    public static final int NUMERO_SLOT_PROGRAMMI = 120;

    // ---------------------------------------------------------------------------------------
    // Testo esadecimale e binario
    // ---------------------------------------------------------------------------------------

    /**
     * Uppercase hex, two digits per byte, no separators: {0x00, 0x43} gives "0043".
     */
    public static String BytesToHex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask keeps a negative byte to two digits: (byte) 0x80 gives "80", not
            // "FFFFFF80".
            sb.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Hex pairs to bytes, upper or lower case; whitespace is ignored and an odd count gets a
     * leading 0.
     */
    public static byte[] hexStringToByteArray(String s) {
        String hex = s == null ? "" : s.replaceAll("\\s", "");
        // Example: "1 03" becomes "103", then "0103", giving {0x01, 0x03}. Null gives an empty
        // array.
        if (hex.length() % 2 != 0) hex = "0" + hex;
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // A pair that is not hex gives 0.
            data[i] = (byte) valoreByte(hex, i * 2);
        }
        return data;
    }

    /**
     * Binary text of value, left-padded with '0' to digits; never truncated (a negative value
     * gives its 32-bit form).
     */
    public static String intToBin(int value, int digits) {
        // A negative value gives 32 digits, longer than any width asked for.
        StringBuilder sb = new StringBuilder(Integer.toBinaryString(value));
        while (sb.length() < digits) sb.insert(0, '0');
        return sb.toString();
    }

    /**
     * Decimal text of value, left-padded with zeros to digits, e.g. (5, 2) gives "05".
     */
    public static String intToStringWithZeroes(int value, int digits) {
        // A width of 0 or less would not make a valid format string, so the value is returned
        // unpadded. A negative value keeps its sign inside the width: (-5, 3) gives "-05".
        if (digits <= 0) return String.valueOf(value);
        return String.format(Locale.ROOT, "%0" + digits + "d", value);
    }

    /**
     * Each character as two uppercase hex digits, no separators: "V" gives "56".
     */
    public static String asciiToHex(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            // A character above 0xFF gives more than two digits.
            sb.append(String.format(Locale.ROOT, "%02X", (int) c));
        }
        return sb.toString();
    }

    /**
     * Hex pairs to characters; 0x00 bytes are dropped, so the text can go into SQL.
     */
    public static String hexToAscii(String hex) {
        String h = hex == null ? "" : hex.replaceAll("\\s", "");
        StringBuilder sb = new StringBuilder();
        // A trailing odd digit is ignored.
        for (int i = 0; i + 1 < h.length(); i += 2) {
            int v = valoreByte(h, i);
            // Example: "56 00 56" gives "VV".
            if (v != 0) sb.append((char) v);
        }
        return sb.toString();
    }

    public static boolean isLeapYear(int year) {
        // Gregorian rule: 1900 is not a leap year, 2000 is.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    // ---------------------------------------------------------------------------------------
    // Richieste Modbus RTU
    // ---------------------------------------------------------------------------------------

    /**
     * Frame = slave address + PDU + CRC-16/MODBUS (low byte first), prefixed with the device name
     * hex (empty for the first NFC read and for BLE). The CRC covers the frame only.
     */
    public static byte[] calcola_messaggio(String message, int slave, String nome_dispositivo) {
        // The slave address is cut to one byte.
        String frame = String.format(Locale.ROOT, "%02X", slave & 0xFF) + senzaSpazi(message);
        int crc = crc16Modbus(hexStringToByteArray(frame));
        // A CRC of 0x1234 is written "3412".
        String crcHex = String.format(Locale.ROOT, "%02X%02X", crc & 0xFF, (crc >> 8) & 0xFF);
        // The name is put in front after the CRC is computed, so the CRC does not cover it.
        return hexStringToByteArray(senzaSpazi(nome_dispositivo) + frame + crcHex);
    }

    /**
     * Write multiple registers (function 0x10): start register, register count (4 hex digits
     * each), byte count (2 hex digits) and the data, all as given.
     */
    public static byte[] GenericWrite(String registro, String numeroRegistri, String numeroByte, String dati, int slave, String nome_dispositivo) {
        // UsciteRele's channel 3 write (mode 2, on), with slave 1, gives 01 10 01 52 00 01 02 02
        // 01 and the CRC.
        return calcola_messaggio(String.format(Locale.ROOT, "%02X", FUNZIONE_SCRITTURA_REGISTRI)
                + senzaSpazi(registro) + senzaSpazi(numeroRegistri) + senzaSpazi(numeroByte) + senzaSpazi(dati), slave, nome_dispositivo);
    }

    public static byte[] MessaggioLetturaFirmware(int slave, String nome_dispositivo) {
        return messaggioLettura(REG_FIRMWARE, NUM_REG_FIRMWARE, slave, nome_dispositivo);
    }

    public static byte[] MessaggioLetturaParamOrologioTotali(int slave, String nome_dispositivo) {
        return messaggioLettura(REG_PARAMETRI_OROLOGIO, NUM_REG_PARAMETRI_OROLOGIO, slave, nome_dispositivo);
    }

    public static byte[] MessaggioLetturaDispositivo(int slave, String nome_dispositivo) {
        return messaggioLettura(REG_TIPO_DISPOSITIVO, NUM_REG_TIPO_DISPOSITIVO, slave, nome_dispositivo);
    }

    public static byte[] MessaggioLetturaOraDataCorrente(int slave, String nome_dispositivo) {
        return messaggioLettura(REG_DATA_ORA, NUM_REG_DATA_ORA, slave, nome_dispositivo);
    }

    public static byte[] MessaggioLetturaOraAlba(int slave, String nome_dispositivo) {
        return messaggioLettura(REG_ORA_ALBA, NUM_REG_ORA_ALBA_TRAMONTO, slave, nome_dispositivo);
    }

    public static byte[] MessaggioLetturaOraTramonto(int slave, String nome_dispositivo) {
        return messaggioLettura(REG_ORA_TRAMONTO, NUM_REG_ORA_ALBA_TRAMONTO, slave, nome_dispositivo);
    }

    public static byte[] MessaggioLetturaConfigurazioneStatoCanale(int slave, String nome_dispositivo) {
        return messaggioLettura(REG_CONFIGURAZIONE_STATO_CANALE, NUM_REG_CONFIGURAZIONE_STATO_CANALE, slave, nome_dispositivo);
    }

    public static byte[] MessaggioLetturaOreFunzionamentoRele(int slave, String nome_dispositivo) {
        return messaggioLettura(REG_ORE_FUNZIONAMENTO_RELE, NUM_REG_ORE_FUNZIONAMENTO_RELE, slave, nome_dispositivo);
    }

    public static byte[] MessaggioLetturaStatoBatteria(int slave, String nome_dispositivo) {
        return messaggioLettura(REG_BATTERIA, NUM_REG_BATTERIA, slave, nome_dispositivo);
    }

    /**
     * Reads the 20 programs (100 registers) of block posizione, the block that
     * effettuaScritturaProgrammi writes at the same address.
     */
    public static byte[] MessaggioLetturaProgrammiNFC(int posizione, int slave, String nome_dispositivo) {
        // Block 2 starts at 0x1000 + 200 = 0x10C8.
        return messaggioLettura(REG_PROGRAMMI + REG_PER_BLOCCO_PROGRAMMI * posizione, REG_PER_BLOCCO_PROGRAMMI, slave, nome_dispositivo);
    }

    /**
     * PDU only (no slave address, no CRC): calcola_messaggio adds them.
     */
    public static byte[] MessaggioConvalidaParametri() {
        // Gives the bytes 06 02 00 00 01.
        return pduScritturaRegistro(REG_CONVALIDA_PARAMETRI, VALORE_CONVALIDA);
    }

    public static byte[] MessaggioConvalidaProgrammi() {
        return pduScritturaRegistro(REG_CONVALIDA_PROGRAMMI, VALORE_CONVALIDA);
    }

    /**
     * Read holding registers (function 03) of numeroRegistri registers from registro.
     */
    public static byte[] messaggioLettura(int registro, int numeroRegistri, int slave, String nome_dispositivo) {
        // The firmware read with slave 1 is 01 03 00 00 00 03 plus the CRC.
        return calcola_messaggio(String.format(Locale.ROOT, "%02X%04X%04X", FUNZIONE_LETTURA, registro, numeroRegistri), slave, nome_dispositivo);
    }

    private static byte[] pduScritturaRegistro(int registro, int valore) {
        return hexStringToByteArray(String.format(Locale.ROOT, "%02X%04X%04X", FUNZIONE_SCRITTURA_REGISTRO, registro, valore));
    }

    /**
     * CRC-16/MODBUS: reflected polynomial 0xA001, initial value 0xFFFF.
     */
    private static int crc16Modbus(byte[] dati) {
        int crc = 0xFFFF;
        for (byte b : dati) {
            crc ^= (b & 0xFF);
            for (int i = 0; i < 8; i++) {
                if ((crc & 1) != 0) crc = (crc >>> 1) ^ 0xA001;
                else crc >>>= 1;
            }
        }
        return crc & 0xFFFF;
    }

    // ---------------------------------------------------------------------------------------
    // Interpretazione dei messaggi memorizzati
    // ---------------------------------------------------------------------------------------

    /**
     * Inverse of ModelProgramma.generaMessaggioScrittura. Header word: astro flag (bit 15),
     * tipoProgramma (14-11), priorita (10-7), canale (6-3), programma (2-0); then four 16-bit
     * groups g1..g4 whose meaning depends on programma and tipoProgramma. Day masks are kept raw
     * (rotated by giorno1), as the editors expect.
     */
    public static ModelProgramma InterpretaMessaggioProgrammi(String messaggio, Context context) {
        ModelProgramma p = new ModelProgramma();
        p.setOnOffFINEGiorno(GIORNI_VUOTI);
        p.setOnOffINIZIOGiorno(GIORNI_VUOTI);
        p.setGiornoSettimanaAlba(GIORNI_VUOTI);
        p.setGiornoSettimanaTramonto(GIORNI_VUOTI);

        int[] d = datiMessaggio(messaggio);
        // An empty, short or unreadable message reads as an empty slot (program 7).
        if (d.length < 2) {
            p.setProgramma(PROGRAMMA_VUOTO);
            p.setProgrammaVuoto(true);
            return p;
        }
        // Groups missing from a short message read as 0.
        int intestazione = parola(d, 0);
        int g1 = parola(d, 2);
        int g2 = parola(d, 4);
        int g3 = parola(d, 6);
        int g4 = parola(d, 8);

        int annualeAstro = (intestazione >> 15) & 1;
        int tipo = (intestazione >> 11) & 0xF;
        // Header 0x0007 gives program 7 and every other field 0.
        int programma = intestazione & 7;
        p.setAnnualeAstro(annualeAstro);
        p.setTipoProgramma(tipo);
        p.setPriorita((intestazione >> 7) & 0xF);
        p.setCanale((intestazione >> 3) & 0xF);
        p.setProgramma(programma);

        if (programma == 1 || programma == 2 || programma == 3) {
            // For any other type, programs 1-3 keep no dates.
            if (tipo == 0 || tipo == 3) {
                impostaDataFine(p, g2, g1);
                impostaDataInizio(p, g4, g3);
            } else if (tipo == 1) {
                // Six bits, so 0-63 seconds.
                p.setSecondiImpulsoOn(g1 & 0x3F);
                // g2 is a fixed marker ("22 00" for yearly pulses, else "00 00")
                if (programma == 3) impostaDataFine(p, g4, g3);
                else impostaDataInizio(p, g4, g3);
            } else if (tipo == 2) {
                p.setSecondiImpulsoOff(g1 & 0x3F);
                impostaDataFine(p, g4, g3);
            }
        } else if (programma == 0) {
            p.setOrarioAstro(1);
            // Types 4, 7 and 10 and above carry pulse seconds in g2 and g3 instead of hours and
            // minutes.
            boolean conOrario = tipo == 0 || tipo == 1 || tipo == 2 || tipo == 3 || tipo == 5 || tipo == 6 || tipo == 8 || tipo == 9;
            if (annualeAstro == 1) {
                // In the annual form, g1's upper bits hold the end year instead of the dawn day
                // mask, which stays "0000000".
                p.setOnOffFINEAnno((g1 >> 7) & 0x7F);
                p.setGiornoSettimanaTramonto(intToBin(g1 & 0x7F, 7));
                // Day masks are 5 bits here, not 7.
                p.setOnOffFINEGiorno(intToBin((g2 >> 11) & 0x1F, 5));
                p.setOnOffINIZIOGiorno(intToBin((g3 >> 11) & 0x1F, 5));
                if (conOrario) {
                    p.setOnPrimaAlbaOre((g2 >> 6) & 0x1F);
                    p.setOnPrimaAlbaMinuti(g2 & 0x3F);
                    p.setOffDopoTramontoOre((g3 >> 6) & 0x1F);
                    p.setOffDopoTramontoMinuti(g3 & 0x3F);
                } else {
                    p.setOnImpulsoAlbaSecondi(g2 & 0x3F);
                    p.setOnImpulsoTramontoSecondi(g3 & 0x3F);
                }
                // g4 holds the start year in bits 14-8, the start month in 7-4 and the end month
                // in 3-0.
                p.setOnOffINIZIOAnno((g4 >> 8) & 0x7F);
                p.setOnOffINIZIOMese((g4 >> 4) & 0xF);
                p.setOnOffFINEMese(g4 & 0xF);
                // the editors always use date type 6 for annual astro programs; it is not sent
                p.setTipoDataINIZIO(6);
                p.setTipoDataFINE(6);
            } else {
                p.setGiornoSettimanaAlba(intToBin((g1 >> 7) & 0x7F, 7));
                p.setGiornoSettimanaTramonto(intToBin(g1 & 0x7F, 7));
                if (conOrario) {
                    p.setOnPrimaAlbaOre((g2 >> 6) & 0x1F);
                    p.setOnPrimaAlbaMinuti(g2 & 0x3F);
                    p.setOffDopoTramontoOre((g3 >> 6) & 0x1F);
                    p.setOffDopoTramontoMinuti(g3 & 0x3F);
                } else {
                    p.setOnImpulsoAlbaSecondi(g2 & 0x3F);
                    p.setOnImpulsoTramontoSecondi(g3 & 0x3F);
                }
            }
        } else if (programma == 4) {
            impostaDataFine(p, g2, g1);
            impostaDataInizio(p, g4, g3);
        } else if (programma == PROGRAMMA_VUOTO) {
            p.setProgrammaVuoto(true);
        }
        return p;
    }

    /**
     * A date block is 32 bits: anno (7), mese (4), day mask (7), tipo data (3), ore (5), minuti
     * (6). The encoder sends the low half first, so alto is the group that comes second.
     */
    private static void impostaDataFine(ModelProgramma p, int alto, int basso) {
        // The fields add up to 7+4+7+3+5+6 = 32 bits. Anno sits in bits 31-25, so its top bit
        // comes from bit 15 of alto.
        int blocco = (alto << 16) | basso;
        p.setOnOffFINEAnno((blocco >>> 25) & 0x7F);
        p.setOnOffFINEMese((blocco >>> 21) & 0xF);
        p.setOnOffFINEGiorno(intToBin((blocco >>> 14) & 0x7F, 7));
        p.setTipoDataFINE((blocco >>> 11) & 7);
        p.setOnOffFINEOre((blocco >>> 6) & 0x1F);
        p.setOnOffFINEMinuti(blocco & 0x3F);
    }

    private static void impostaDataInizio(ModelProgramma p, int alto, int basso) {
        int blocco = (alto << 16) | basso;
        p.setOnOffINIZIOAnno((blocco >>> 25) & 0x7F);
        p.setOnOffINIZIOMese((blocco >>> 21) & 0xF);
        p.setOnOffINIZIOGiorno(intToBin((blocco >>> 14) & 0x7F, 7));
        p.setTipoDataINIZIO((blocco >>> 11) & 7);
        p.setOnOffINIZIOOre((blocco >>> 6) & 0x1F);
        p.setOnOffINIZIOMinuti(blocco & 0x3F);
    }

    /**
     * Inverse of ModelDatiParametrizzazioneOrologio.generaMessaggioScritturaP1..P4: P1 (type 20),
     * P2 (21), P3 (22, 8 bytes as read or 14 as saved) and P4 (23). altro (always "" today) is
     * not used. Fields that no message carries get safe defaults.
     */
    public static ModelDatiParametrizzazioneOrologio InterpretaMessaggioParametrizzazioneOrologio(String p1, String p2, String p3, String p4, String altro, Context context) {
        ModelDatiParametrizzazioneOrologio m = new ModelDatiParametrizzazioneOrologio();

        // P1
        int[] d = datiMessaggio(p1);
        // An empty P1 leaves every field 0.
        int w = parola(d, 0);
        m.setNazione(intToBin((w >> 11) & 7, 3));
        m.setCrepuscolo(intToBin((w >> 9) & 3, 2));
        m.setGiorno1(intToBin((w >> 6) & 7, 3));
        m.setOrdineData(intToBin((w >> 4) & 3, 2));
        m.setPassaggioOraLegaleAbilitato(((w >> 3) & 1) == 1);
        m.setLingua(intToBin(w & 7, 3));
        // Kept as the two raw bytes in spaced hex.
        m.setByte_101(coppiaHex(d, 2));
        w = parola(d, 4);
        m.setInizioOraLegaleMese((w >> 8) & 0xF);
        m.setInizioOraLegaleGiorno((w >> 3) & 0x1F);
        m.setInizioOraLegaleTipo(intToBin(w & 7, 3));
        // The minutes byte comes before the hours byte, as in the P2 fields.
        m.setInizioOraLegaleMinuti(byteDi(d, 6));
        m.setInizioOraLegaleOre(byteDi(d, 7));
        w = parola(d, 8);
        m.setInizioOraSolareMese((w >> 8) & 0xF);
        m.setInizioOraSolareGiorno((w >> 3) & 0x1F);
        m.setInizioOraSolareTipo(intToBin(w & 7, 3));
        m.setInizioOraSolareMinuti(byteDi(d, 10));
        m.setInizioOraSolareOre(byteDi(d, 11));
        // raw bytes: the getters read them as signed
        m.setCorrezioneAlbaTramonto(byteDi(d, 12));
        m.setCorrezioneAlbaMinuti(byteDi(d, 13));

        // P2
        d = datiMessaggio(p2);
        // Eight binary digits of the time-zone byte.
        m.setFusoOrario(intToBin(byteDi(d, 0), 8));
        w = parola(d, 2);
        // Bit 15 is the hemisphere flag and the low 15 bits are the degrees; the seconds byte
        // comes before the minutes byte.
        m.setLatitudine_nord_sud((w >> 15) & 1);
        m.setLatitudine_gradi(w & 0x7FFF);
        m.setLatitudine_secondi(byteDi(d, 4));
        m.setLatitudine_minuti(byteDi(d, 5));
        w = parola(d, 6);
        m.setLongitudine_nord_sud((w >> 15) & 1);
        m.setLongitudine_gradi(w & 0x7FFF);
        m.setLongitudine_secondi(byteDi(d, 8));
        m.setLongitudine_minuti(byteDi(d, 9));
        m.setRandom1minuti(byteDi(d, 10));
        m.setRandom1ore(byteDi(d, 11));
        m.setRandom2minuti(byteDi(d, 12));
        m.setRandom2ore(byteDi(d, 13));

        // P3
        d = datiMessaggio(p3);
        int pin = parola(d, 0);
        m.setPin(pin);
        // 65535 (0xFFFF) means no PIN; the virtual memos store a P3 starting FF FF.
        m.setPin_abilitato(pin != 65535);
        m.setByte_010F(coppiaHex(d, 2));
        m.setByte_0110(coppiaHex(d, 4));
        // Byte 7 holds the channel types, bit 0 for channel 1; in an 8-byte P3 it is the last
        // byte.
        int canali = byteDi(d, 7);
        m.setTipoCanale1(canali & 1);
        m.setTipoCanale2((canali >> 1) & 1);
        m.setTipoCanale3((canali >> 2) & 1);
        m.setTipoCanale4((canali >> 3) & 1);
        m.setTipoCanale5((canali >> 4) & 1);
        m.setTipoCanale6((canali >> 5) & 1);
        m.setTipoCanale7((canali >> 6) & 1);
        m.setTipoCanale8((canali >> 7) & 1);

        // P4
        d = datiMessaggio(p4);
        StringBuilder nome = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            int c = byteDi(d, i);
            // Zero bytes are skipped, so a code padded with 00 reads back at its own length.
            if (c != 0) nome.append((char) c);
        }
        m.setNome(nome.toString());
        m.setSerialNumberP1(byteDi(d, 8));
        m.setSerialNumberP2(byteDi(d, 9));
        m.setSerialNumberP3(byteDi(d, 10));
        m.setSerialNumberP4(byteDi(d, 11));
        // Bytes 01 02 0A FF give "01020AFF".
        m.setSerialNumber(String.format(Locale.ROOT, "%02X%02X%02X%02X", byteDi(d, 8), byteDi(d, 9), byteDi(d, 10), byteDi(d, 11)));

        // not carried by P1-P4
        m.setRicevitoreEsternoGps(false);
        m.setSwitchGps(false);
        m.setPassword("0");
        m.setCitta(0);
        m.setCorrezioneAlbaTramontoCh1(0);
        m.setCorrezioneAlbaMinutiCh1(0);
        m.setCorrezioneAlbaTramontoCh2(0);
        m.setCorrezioneAlbaMinutiCh2(0);
        m.setDatiInCache(true);
        return m;
    }

    /**
     * Type 30, one register: bits 3-0 channel count, 4 BLE, 5 NFC, 6 AST, 7 Y, 8 DW, 9 GPS,
     * 15-10 memory size.
     */
    public static ModelTipoDispositivo InterpretaMessaggioTipoDispositivo(String messaggio, Context context) {
        ModelTipoDispositivo t = new ModelTipoDispositivo();
        // The word 0x0212 gives 2 channels, BLE and GPS, memory size 0.
        int w = parola(datiMessaggio(messaggio), 0);
        t.setNumCanali(w & 0xF);
        t.setBLE(((w >> 4) & 1) == 1);
        t.setNFC(((w >> 5) & 1) == 1);
        t.setAST(((w >> 6) & 1) == 1);
        t.setY(((w >> 7) & 1) == 1);
        t.setDW(((w >> 8) & 1) == 1);
        t.setGPS(((w >> 9) & 1) == 1);
        t.setMemSize((w >> 10) & 0x3F);
        // The whole word is kept as well.
        t.setTipo(w);
        t.setDatiInCache(true);
        return t;
    }

    /**
     * Type 10, three registers: code (u16), day, month, year (u16; below 100 it counts from
     * 2000).
     */
    public static ModelFirmware InterpretaMessaggioFirmware(String messaggio, Context context) {
        ModelFirmware f = new ModelFirmware();
        int[] d = datiMessaggio(messaggio);
        f.setCodice(parola(d, 0));
        f.setGiorno(byteDi(d, 2));
        f.setMese(byteDi(d, 3));
        int anno = parola(d, 4);
        // Values 0-99 get 2000 added; 100 and above are kept as they are.
        f.setAnno(anno < 100 ? anno + 2000 : anno);
        return f;
    }

    /**
     * Type 90, one register: flags (bit 0 scarica, bit 1 problemi), then tenths of a volt.
     */
    public static ModelBatteria InterpretaMessaggioBatteria(String messaggio, Context context) {
        ModelBatteria b = new ModelBatteria();
        int[] d = datiMessaggio(messaggio);
        int flag = byteDi(d, 0);
        b.setBatteriaScarica((flag & 1) == 1);
        b.setBatteriaProblemi(((flag >> 1) & 1) == 1);
        // Tenths of a volt: 0x1E = 30 is 3.0 V, the value the virtual memos store.
        b.setTensioneBatteria(byteDi(d, 1));
        return b;
    }

    /**
     * Type 40, inverse of ModelDataOraCorrente.generaMessaggioScrittura: seconds, minutes, hours,
     * day, month (1-12), year minus 2000.
     */
    public static ModelDataOraCorrente InterpretaMessaggioLetturaOraDataCorrente(String messaggio, Context context) {
        ModelDataOraCorrente o = new ModelDataOraCorrente();
        int[] d = datiMessaggio(messaggio);
        o.setSecondi(byteDi(d, 0));
        o.setMinuti(byteDi(d, 1));
        o.setOre(byteDi(d, 2));
        o.setGiorno(byteDi(d, 3));
        o.setMese(byteDi(d, 4));
        // Kept minus 2000; it is not added back as the firmware year is.
        o.setAnno(byteDi(d, 5));
        return o;
    }

    /**
     * Types 50 and 60, one register: minutes, then hours (64 = not computed), passed through.
     */
    public static ModelOrarioAlbaTramonto InterpretaMessaggioLetturaOraAlbaOTramonto(String messaggio, Context context) {
        ModelOrarioAlbaTramonto o = new ModelOrarioAlbaTramonto();
        int[] d = datiMessaggio(messaggio);
        o.setMinuti(byteDi(d, 0));
        // Hours of 64 (0x40) are kept; the virtual memos store 40 40 for both.
        o.setOre(byteDi(d, 1));
        return o;
    }

    /**
     * Type 80: big-endian u32 counters, ore1 first; further counters fill ore3..ore8 if present.
     */
    public static ModelOreFunzionamentoRele InterpretaMessaggioLetturaOreFunzionamentoRele(String messaggio, Context context) {
        ModelOreFunzionamentoRele r = new ModelOreFunzionamentoRele();
        int[] d = datiMessaggio(messaggio);
        // Values from 2^31 up come out negative in an int; missing counters read 0.
        r.setOre1(u32(d, 0));
        r.setOre2(u32(d, 4));
        r.setOre3(u32(d, 8));
        r.setOre4(u32(d, 12));
        r.setOre5(u32(d, 16));
        r.setOre6(u32(d, 20));
        r.setOre7(u32(d, 24));
        r.setOre8(u32(d, 28));
        r.setDatiInCache(true);
        return r;
    }

    /**
     * Type 70: channels 1-2, one register each (high byte mode, low byte output state).
     */
    public static ModelConfigurazioneStatoCanale InterpretaMessaggioLetturaConfigurazioneStatoCanale(String messaggio, Context context) {
        return configurazioneStatoCanale(messaggio, 1, NUM_REG_CONFIGURAZIONE_STATO_CANALE);
    }

    public static ModelConfigurazioneStatoCanale InterpretaMessaggioLetturaConfigurazioneStatoCanalePartePrima(String messaggio, Context context) {
        return configurazioneStatoCanale(messaggio, 1, NUM_REG_CONFIGURAZIONE_STATO_CANALE);
    }

    /**
     * Type 71: channels 3-8, same layout; MainActivity merges it into the first part.
     */
    public static ModelConfigurazioneStatoCanale InterpretaMessaggioLetturaConfigurazioneStatoCanaleParteSeconda(String messaggio, Context context) {
        return configurazioneStatoCanale(messaggio, ModelConfigurazioneStatoCanale.PRIMO_CANALE_PARTE_SECONDA, NUM_REG_CONFIGURAZIONE_STATO_CANALE_PARTE_SECONDA);
    }

    private static ModelConfigurazioneStatoCanale configurazioneStatoCanale(String messaggio, int primoCanale, int numeroCanali) {
        ModelConfigurazioneStatoCanale c = new ModelConfigurazioneStatoCanale();
        int[] d = datiMessaggio(messaggio);
        // Channels past NUMERO_CANALI are skipped.
        for (int i = 0; i < numeroCanali && primoCanale + i <= ModelConfigurazioneStatoCanale.NUMERO_CANALI; i++) {
            // Data 02 01 00 00 gives channel 1 mode 2 on, and channel 2 mode 0 off.
            c.setModalita(primoCanale + i, byteDi(d, 2 * i));
            c.setStato(primoCanale + i, byteDi(d, 2 * i + 1));
        }
        return c;
    }

    /**
     * The data bytes of a stored message: whitespace removed, then the 3-byte header and the
     * 2-byte tail dropped. A non-hex pair reads as 0.
     */
    private static int[] datiMessaggio(String messaggio) {
        String s = senzaSpazi(messaggio);
        // Ten hex digits or fewer is at most the header and tail, with no data.
        if (s.length() <= 10) return new int[0];
        // Drops the 6 hex digits of the header and the 4 of the tail.
        String dati = s.substring(6, s.length() - 4);
        // An odd digit left over is dropped.
        int[] d = new int[dati.length() / 2];
        for (int i = 0; i < d.length; i++) {
            d[i] = valoreByte(dati, i * 2);
        }
        return d;
    }

    private static int byteDi(int[] d, int i) {
        // An index out of range reads 0, which is why the decoders never throw.
        return i >= 0 && i < d.length ? d[i] : 0;
    }

    private static int parola(int[] d, int i) {
        // High byte first.
        return (byteDi(d, i) << 8) | byteDi(d, i + 1);
    }

    private static int u32(int[] d, int i) {
        return (parola(d, i) << 16) | parola(d, i + 2);
    }

    private static String coppiaHex(int[] d, int i) {
        return String.format(Locale.ROOT, "%02X %02X", byteDi(d, i), byteDi(d, i + 1));
    }

    /** Value of the hex pair at position i, 0 if it is not hex. */
    private static int valoreByte(String hex, int i) {
        int alto = Character.digit(hex.charAt(i), 16);
        int basso = Character.digit(hex.charAt(i + 1), 16);
        if (alto < 0 || basso < 0) return 0;
        return (alto << 4) | basso;
    }

    private static String senzaSpazi(String s) {
        return s == null ? "" : s.replaceAll("\\s", "");
    }

    // ---------------------------------------------------------------------------------------
    // Memo virtuali
    // ---------------------------------------------------------------------------------------

    // Tipo (ModelMemo.setTipoMemo), codice prodotto (nel nome e in P4), parola del tipo
    // dispositivo (tipo 30) e tipi dei canali (P3, bit 0 = canale 1) di ogni memo virtuale.
    public static void CreaMemoVirtualeBT1(Context context) {
        creaMemoVirtuale(context, 3, "VE767600", 0x0011, 0x00);
    }

    public static void CreaMemoVirtualeBT2(Context context) {
        creaMemoVirtuale(context, 4, "VE767700", 0x0012, 0x00);
    }

    public static void CreaMemoVirtualeBTY1(Context context) {
        creaMemoVirtuale(context, 5, "BTY1", 0x0091, 0x00);
    }

    public static void CreaMemoVirtualeBTY2(Context context) {
        creaMemoVirtuale(context, 6, "BTY2", 0x0092, 0x00);
    }

    public static void CreaMemoVirtualeBT1GPS(Context context) {
        creaMemoVirtuale(context, 9, "BT1GPS", 0x0211, 0x00);
    }

    public static void CreaMemoVirtualeBT2GPS(Context context) {
        creaMemoVirtuale(context, 11, "BT2GPS", 0x0212, 0x00);
    }

    public static void CreaMemoVirtualeBTY1GPS(Context context) {
        creaMemoVirtuale(context, 13, "BTY1GPS", 0x0291, 0x00);
    }

    public static void CreaMemoVirtualeBTY2GPS(Context context) {
        creaMemoVirtuale(context, 15, "BTY2GPS", 0x0292, 0x00);
    }

    public static void CreaMemoVirtualeBTRF(Context context) {
        creaMemoVirtuale(context, 29, "BTRF", 0x0012, 0x00);
    }

    public static void CreaMemoVirtualeDW(Context context) {
        creaMemoVirtuale(context, 17, "VE339800", 0x0121, 0x00);
    }

    public static void CreaMemoVirtualeDW2(Context context) {
        creaMemoVirtuale(context, 19, "VE341400", 0x0122, 0x00);
    }

    public static void CreaMemoVirtualeAST2(Context context) {
        creaMemoVirtuale(context, 27, "VE343000", 0x0062, 0x03);
    }

    /**
     * Inserts the ElencoMemo row (address without ':', name with "Virtuale" and the product code)
     * and the message rows a completed read leaves, in ascending type order: 10, 20-23, 30, 40,
     * 50, 60, 70, 80, 90 and the 120 empty program slots 100-219.
     */
    private static void creaMemoVirtuale(Context context, int tipoMemo, String codice, int tipoDispositivo, int tipiCanali) {
        // A fresh random UUID on every call, so each creation adds a new memo and never replaces
        // one.
        String indirizzo = "VIRTUALE-" + UUID.randomUUID().toString();
        long adesso = System.currentTimeMillis();
        Calendar ora = Calendar.getInstance();

        SQLiteDatabase db = DataBaseHelper.getInstance(context).getWritableDatabase();
        // The 133 inserts (1 memo, 12 message rows, 120 slots) commit together. If insertOrThrow
        // throws, endTransaction without setTransactionSuccessful rolls all of them back.
        db.beginTransaction();
        try {
            ContentValues memo = new ContentValues();
            memo.put("MemoAddress", indirizzo);
            memo.put("NomeMemo", "Virtuale " + codice);
            memo.put("DataInserimento", adesso);
            memo.put("DataModifica", adesso);
            memo.put("Alias", "");
            memo.put("Tipo", tipoMemo);
            db.insertOrThrow("ElencoMemo", null, memo);

            inserisciMessaggio(db, indirizzo, 10, "00 00 00 00 00 00");
            inserisciMessaggio(db, indirizzo, 20, "00 08 00 00 03 34 00 02 0A 34 00 03 00 00");
            inserisciMessaggio(db, indirizzo, 21, "04 00 00 00 00 00 00 00 00 00 00 00 00 00");
            // Eight bytes, as a read gives: PIN FFFF, which reads as no PIN, and the channel types
            // last.
            inserisciMessaggio(db, indirizzo, 22, "FF FF 00 00 00 00 00 " + String.format(Locale.ROOT, "%02X", tipiCanali));
            StringBuilder p4 = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                // The first 8 characters of the code, padded with 00: "BTY1" gives 42 54 59 31 00
                // 00 00 00, followed by 4 zero serial bytes.
                p4.append(i < codice.length() ? String.format(Locale.ROOT, "%02X", (int) codice.charAt(i)) : "00").append(" ");
            }
            inserisciMessaggio(db, indirizzo, 23, p4 + "00 00 00 00");
            // High byte first, as the decoder reads it.
            inserisciMessaggio(db, indirizzo, 30, String.format(Locale.ROOT, "%02X %02X", (tipoDispositivo >> 8) & 0xFF, tipoDispositivo & 0xFF));
            inserisciMessaggio(db, indirizzo, 40, String.format(Locale.ROOT, "%02X %02X %02X %02X %02X %02X",
                    ora.get(Calendar.SECOND), ora.get(Calendar.MINUTE), ora.get(Calendar.HOUR_OF_DAY),
                    ora.get(Calendar.DAY_OF_MONTH), ora.get(Calendar.MONTH) + 1, ora.get(Calendar.YEAR) - 2000));
            // Minutes and hours both 64 (0x40), and hours of 64 read as not computed.
            inserisciMessaggio(db, indirizzo, 50, "40 40");
            inserisciMessaggio(db, indirizzo, 60, "40 40");
            // Covers channels 1-2 only, mode 0 and off. No row 71 is made, so UsciteRele's update
            // for channels 3-8 finds no row.
            inserisciMessaggio(db, indirizzo, 70, "00 00 00 00");
            inserisciMessaggio(db, indirizzo, 80, "00 00 00 00 00 00 00 00");
            inserisciMessaggio(db, indirizzo, 90, "00 1E");
            for (int k = 0; k < NUMERO_SLOT_PROGRAMMI; k++) {
                // Stored verbatim, not wrapped in the zero header, so the free-slot queries match
                // them.
                inserisciRiga(db, indirizzo, TIPO_PRIMO_PROGRAMMA + k, MESSAGGIO_PROGRAMMA_VUOTO);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void inserisciMessaggio(SQLiteDatabase db, String indirizzo, int tipo, String dati) {
        // Zero header and tail, so datiMessaggio strips them as it does a reply's.
        inserisciRiga(db, indirizzo, tipo, "00 00 00 " + dati + " 00 00");
    }

    private static void inserisciRiga(SQLiteDatabase db, String indirizzo, int tipo, String messaggio) {
        ContentValues riga = new ContentValues();
        riga.put("TipoMessaggio", tipo);
        riga.put("Messaggio", messaggio);
        riga.put("MemoAddress", indirizzo);
        riga.putNull("DatiSalvati");
        riga.put("Sincronizzato", 1);
        riga.put("Stato", 0);
        riga.put("CreatoDaApp", 0);
        db.insertOrThrow("MessaggiMemo", null, riga);
    }
}
