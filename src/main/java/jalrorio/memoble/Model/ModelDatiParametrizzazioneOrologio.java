/*
 * Holds the settings of a clock-like device and turns them into two kinds of output: localized
 * labels for display, and space-separated two-digit hex byte strings for writing to the device.
 * Many settings are stored as short binary-digit strings (country, language, first weekday, date
 * order, twilight mode, time zone). Others are plain ints, and the correction offsets are signed
 * values. Display methods map those codes to strings from ParseApplication.resources.
 * generaMessaggioScritturaP1 to P7 each pack one block of fields into bytes and print each byte
 * with %02X. The getters for the correction offsets and the time zone decode 8-bit two's
 * complement text back into signed numbers.
 */
package jalrorio.memoble.Model;

import android.util.Log;

import java.io.Serializable;
import java.text.DecimalFormat;

import jalrorio.memoble.ParseApplication;
import jalrorio.memoble.R;
import jalrorio.memoble.Util.Util;

/**
 * Every instance field is a primitive or a String, so default Java serialization covers the whole
 * state; the static hasGiorno1BeenChanged is not part of a serialized instance.
 */
public class ModelDatiParametrizzazioneOrologio implements Serializable {
	private String nazione; //000 italia, 001 UK, 010 Spagna, 011 francia, 100 Germania
	/**
	 * Daylight-saving start rule: month 1..12 (other values get an empty label). The meaning of
	 * the day depends on inizioOraLegaleTipo: a day-of-month number for tipo 101 and 110,
	 * otherwise a weekday where 0 is Monday and 6 is Sunday.
	 */
	private int inizioOraLegaleMese;
	private int inizioOraLegaleGiorno;
	private int inizioOraLegaleMinuti;
	private int inizioOraLegaleOre;
	/**
	 * Three binary digits, 000 to 110, labelled from first week up to fixed date; P1 appends it as
	 * the low 3 bits of the rule word, so it must be exactly three 0/1 characters.
	 */
	private String inizioOraLegaleTipo;
	private int inizioOraSolareMese;
	private int inizioOraSolareGiorno;
	private int inizioOraSolareMinuti;
	private int inizioOraSolareOre;
	private String inizioOraSolareTipo;
	private String crepuscolo; //00 = alba tramote 01 crepuscolo civile
	private String giorno1; //000 lun, 001 mar, 010 mer, 011 gio, 100 ven, 101 sab, 110 dom
	private String ordineData; //00 = dd/mm/yy, 01 = yy/mm/dd, 10 = mm/dd/yy
	private String lingua; //000 italiano, 001 inglese, 010 spagnolo, 011 francese, 100 tedesco
	/**
	 * Becomes a single bit inside the first P1 word, between date order and language.
	 */
	private boolean passaggioOraLegaleAbilitato = false;
	/**
	 * Binary text of the time zone as a count of quarter hours, with a leading 1 meaning negative
	 * in two's complement (see getFusoOrarioInMinuti); P2 parses it as base 2, so it must contain
	 * only 0 and 1.
	 */
	private String fusoOrario;
	private int citta;
	private int latitudine_gradi;
	private int latitudine_minuti;
	private int latitudine_secondi;
	private int latitudine_nord_sud; // nord = 1; sud=0;
	private int longitudine_gradi;
	private int longitudine_minuti;
	private int longitudine_secondi;
	private int longitudine_nord_sud; // nord = 1; sud=0;
	/**
	 * Copied into the P1 message as it is, with no conversion, so it must already hold the hex
	 * text wanted on the wire.
	 */
	private String byte_101 = "";
	/**
	 * Correction offsets may hold either a negative int or its raw 8-bit form (for example -5 or
	 * 251); the getters return the signed value, and the P1/P6 encoders produce the same byte for
	 * both forms.
	 */
	private int correzioneAlbaTramonto;
	private int correzioneAlbaTramontoCh1;
	private int correzioneAlbaTramontoCh2;
	private int correzioneAlbaMinuti;
	private int correzioneAlbaMinutiCh1;
	private int correzioneAlbaMinutiCh2;
	/**
	 * One digit per channel; getTipoCanaleXDesc treats 1 as astronomical and anything else as
	 * clock time, and P3 concatenates the digits and parses them as base 2, so any value other
	 * than 0 or 1 makes P3 throw NumberFormatException.
	 */
	private int tipoCanale1;
	private int tipoCanale2;
	private int tipoCanale3;
	private int tipoCanale4;
	private int tipoCanale5;
	private int tipoCanale6;
	private int tipoCanale7;
	private int tipoCanale8;
	/**
	 * Minutes and hours of two values, each sent in P2 as one %02X byte, minutes first.
	 */
	private int random1minuti, random1ore, random2minuti, random2ore;
	/**
	 * Sent in P3 as a 16-bit big-endian number; 65535 is read as pin disabled by isPin_abilitato.
	 */
	private int pin;
	private boolean pin_abilitato = true;
	private String nome;
	private String serialNumber;
	private String password;
	/**
	 * Like byte_101, these are inserted verbatim into P3 as hex text.
	 */
	private String byte_010F = "";
	private String byte_0110 = "";
	private boolean ricevitoreEsternoGps;
	private boolean switchGPS;
	/**
	 * Four parts sent as single %02X bytes at the end of P4, so each should fit in 0..255.
	 */
	private int serialNumberP1, serialNumberP2, serialNumberP3, serialNumberP4;
	/**
	 * Plain flag with no logic attached here; callers set and read it.
	 */
	private boolean DatiInCache = false;
	/**
	 * Static, so one flag is shared by every instance and by all threads; nothing in this class
	 * reads or writes it.
	 */
	public static boolean hasGiorno1BeenChanged = false;

	
	public ModelDatiParametrizzazioneOrologio() {
		super();
	}
	
	public String getByte_010F() {
		return byte_010F;
	}

	public void setByte_101(String byte_101) {
		this.byte_101 = byte_101;
	}

	public void setByte_010F(String byte_010F) {
		this.byte_010F = byte_010F;
	}

	public String getByte_0110() {
		return byte_0110;
	}

	public void setByte_0110(String byte_0110) {
		this.byte_0110 = byte_0110;
	}

	public boolean getRicevitoreEsternoGps() {
		return ricevitoreEsternoGps;
	}

	public void setRicevitoreEsternoGps(boolean ricevitoreEsternoGps) {
		this.ricevitoreEsternoGps = ricevitoreEsternoGps;
	}

	public boolean getSwitchGps() {
		return switchGPS;
	}

	public void setSwitchGps(boolean switchGPS) {
		this.switchGPS = switchGPS;
	}

	public boolean hasDatiInCache() {
		return DatiInCache;
	}

	public void setDatiInCache(boolean datiInCache) {
		DatiInCache = datiInCache;
	}

	public String getNazione() {
		return nazione;
	}
	
	public void setNazione(String nazione) {
		this.nazione = nazione;
	}
	
	public String getCrepuscolo() {
		return crepuscolo;
	}
	
	public void setCrepuscolo(String crepuscolo) {
		this.crepuscolo = crepuscolo;
	}
	
	public String getGiorno1() {
		return giorno1;
	}
	
	public void setGiorno1(String giorno1) {
		this.giorno1 = giorno1;
	}
	
	public String getOrdineData() {
		return ordineData;
	}
	
	public void setOrdineData(String ordineData) {
		this.ordineData = ordineData;
	}
	
	public String getLingua() {
		return lingua;
	}
	
	public void setLingua(String lingua) {
		this.lingua = lingua;
	}
	
	public boolean isPassaggioOraLegaleAbilitato() {
		return passaggioOraLegaleAbilitato;
	}
	
	public void setPassaggioOraLegaleAbilitato(
			boolean passaggioOraLegaleAbilitato) {
		this.passaggioOraLegaleAbilitato = passaggioOraLegaleAbilitato;
	}
	
	/**
	 * Maps the three-digit country code to a localized name; an unknown code gives an empty
	 * string, and a null nazione throws NullPointerException from equals.
	 */
	public String getDescrizioneNazione() {
		String descrizioneNazione = "";
		if (nazione.equals("000")) {
			descrizioneNazione = ParseApplication.resources.getString(R.string.italia);
		} else if (nazione.equals("001")) {
			descrizioneNazione = ParseApplication.resources.getString(R.string.uk);
		} else if (nazione.equals("010")) {
			descrizioneNazione = ParseApplication.resources.getString(R.string.spagna);
		} else if (nazione.equals("011")) {
			descrizioneNazione = ParseApplication.resources.getString(R.string.francia);
		} else if (nazione.equals("100")) {
			descrizioneNazione = ParseApplication.resources.getString(R.string.germania);
		}
		return descrizioneNazione;
	}
	
	/**
	 * Same pattern as the country label, over the language codes 000 to 100; unknown codes give an
	 * empty string.
	 */
	public String getDescLingua() {
		String descrizioneLingua = "";
		if (lingua.equals("000")) {
			descrizioneLingua = ParseApplication.resources.getString(R.string.italiano);
		} else if (lingua.equals("001")) {
			descrizioneLingua = ParseApplication.resources.getString(R.string.inglese);
		} else if (lingua.equals("010")) {
			descrizioneLingua = ParseApplication.resources.getString(R.string.spagnolo);
		} else if (lingua.equals("011")) {
			descrizioneLingua = ParseApplication.resources.getString(R.string.francese);
		} else if (lingua.equals("100")) {
			descrizioneLingua = ParseApplication.resources.getString(R.string.tedesco);
		}
		return descrizioneLingua;
	}
	
	/**
	 * Seven codes, 000 for Monday through 110 for Sunday; 111 or any other text gives an empty
	 * string.
	 */
	public String getDescGiorno() {
		String descrizioneGiorno = "";
		if (giorno1.equals("000")) {
			descrizioneGiorno = ParseApplication.resources.getString(R.string.lunedi);
		} else if (giorno1.equals("001")) {
			descrizioneGiorno = ParseApplication.resources.getString(R.string.martedi);
		} else if (giorno1.equals("010")) {
			descrizioneGiorno = ParseApplication.resources.getString(R.string.mercoledi);
		} else if (giorno1.equals("011")) {
			descrizioneGiorno = ParseApplication.resources.getString(R.string.giovedi);
		} else if (giorno1.equals("100")) {
			descrizioneGiorno = ParseApplication.resources.getString(R.string.venerdi);
		} else if (giorno1.equals("101")) {
			descrizioneGiorno = ParseApplication.resources.getString(R.string.sabato);
		} else if (giorno1.equals("110")) {
			descrizioneGiorno = ParseApplication.resources.getString(R.string.domenica);
		}
		return descrizioneGiorno;
	}
	
	/**
	 * Returns date-format patterns rather than localized text, with MM upper-case because
	 * lower-case mm would mean minutes in Java date patterns; an unlisted code gives an empty
	 * string.
	 */
	public String getDescOrdineData() {
		String descOrdine = "";
		if (ordineData.equals("00")) {
			descOrdine = "dd/MM/yy";
		} else if (ordineData.equals("01")) {
			descOrdine = "yy/MM/dd";
		} else if (ordineData.equals("10")) {
			descOrdine = "MM/dd/yy";
		} 
		return descOrdine;
	}
	
	/**
	 * Only 00 and 01 are mapped; any other code yields an empty label.
	 */
	public String getDescCrepuscolo() {
		String descrizioneCrepuscolo = "";
		if (crepuscolo.equals("00")) {
			descrizioneCrepuscolo = ParseApplication.resources.getString(R.string.alba_tramonto);
		} else if (crepuscolo.equals("01")) {
			descrizioneCrepuscolo = ParseApplication.resources.getString(R.string.crepuscolo_civile);
		} 
		return descrizioneCrepuscolo;
	}

	public String getInizioOraLegaleTipo() {
		return inizioOraLegaleTipo;
	}

	public void setInizioOraLegaleTipo(String inizioOraLegaleTipo) {
		this.inizioOraLegaleTipo = inizioOraLegaleTipo;
	}

	public int getInizioOraLegaleGiorno() {
		return inizioOraLegaleGiorno;
	}

	public void setInizioOraLegaleGiorno(int inizioOraLegaleGiorno) {
		this.inizioOraLegaleGiorno = inizioOraLegaleGiorno;
	}

	public int getInizioOraLegaleMese() {
		return inizioOraLegaleMese;
	}

	public void setInizioOraLegaleMese(int inizioOraLegaleMese) {
		this.inizioOraLegaleMese = inizioOraLegaleMese;
	}
	
	/**
	 * Month numbers 1 to 12 map to localized month names; 0 or any value above 12 gives an empty
	 * string.
	 */
	public String getInizioOraLegaleMeseDescrizione(){
		String meseDescrizione = "";
		if (inizioOraLegaleMese == 1) {
			meseDescrizione = ParseApplication.resources.getString(R.string.gennaio);
		} else if (inizioOraLegaleMese == 2) {
			meseDescrizione = ParseApplication.resources.getString(R.string.febbraio);
		} else if (inizioOraLegaleMese == 3) {
			meseDescrizione = ParseApplication.resources.getString(R.string.marzo);
		} else if (inizioOraLegaleMese == 4) {
			meseDescrizione = ParseApplication.resources.getString(R.string.aprile);
		} else if (inizioOraLegaleMese == 5) {
			meseDescrizione = ParseApplication.resources.getString(R.string.maggio);
		} else if (inizioOraLegaleMese == 6) {
			meseDescrizione = ParseApplication.resources.getString(R.string.giugno);
		} else if (inizioOraLegaleMese == 7) {
			meseDescrizione = ParseApplication.resources.getString(R.string.luglio);
		} else if (inizioOraLegaleMese == 8) {
			meseDescrizione = ParseApplication.resources.getString(R.string.agosto);
		} else if (inizioOraLegaleMese == 9) {
			meseDescrizione = ParseApplication.resources.getString(R.string.settembre);
		} else if (inizioOraLegaleMese == 10) {
			meseDescrizione = ParseApplication.resources.getString(R.string.ottobre);
		} else if (inizioOraLegaleMese == 11) {
			meseDescrizione = ParseApplication.resources.getString(R.string.novembre);
		} else if (inizioOraLegaleMese == 12) {
			meseDescrizione = ParseApplication.resources.getString(R.string.dicembre);
		}
		return meseDescrizione;
	}
	
	/**
	 * Same mapping as the daylight-saving month, applied to the standard-time start month.
	 */
	public String getInizioOraSolareMeseDescrizione(){
		String meseDescrizione = "";
		if (inizioOraSolareMese == 1) {
			meseDescrizione = ParseApplication.resources.getString(R.string.gennaio);
		} else if (inizioOraSolareMese == 2) {
			meseDescrizione = ParseApplication.resources.getString(R.string.febbraio);
		} else if (inizioOraSolareMese == 3) {
			meseDescrizione = ParseApplication.resources.getString(R.string.marzo);
		} else if (inizioOraSolareMese == 4) {
			meseDescrizione = ParseApplication.resources.getString(R.string.aprile);
		} else if (inizioOraSolareMese == 5) {
			meseDescrizione = ParseApplication.resources.getString(R.string.maggio);
		} else if (inizioOraSolareMese == 6) {
			meseDescrizione = ParseApplication.resources.getString(R.string.giugno);
		} else if (inizioOraSolareMese == 7) {
			meseDescrizione = ParseApplication.resources.getString(R.string.luglio);
		} else if (inizioOraSolareMese == 8) {
			meseDescrizione = ParseApplication.resources.getString(R.string.agosto);
		} else if (inizioOraSolareMese == 9) {
			meseDescrizione = ParseApplication.resources.getString(R.string.settembre);
		} else if (inizioOraSolareMese == 10) {
			meseDescrizione = ParseApplication.resources.getString(R.string.ottobre);
		} else if (inizioOraSolareMese == 11) {
			meseDescrizione = ParseApplication.resources.getString(R.string.novembre);
		} else if (inizioOraSolareMese == 12) {
			meseDescrizione = ParseApplication.resources.getString(R.string.dicembre);
		}
		return meseDescrizione;
	}
	
	/**
	 * For tipo 110 or 101 the day is a calendar number printed as digits (for example 25 gives
	 * "25"); for the other types it is a weekday index, 0 Monday to 6 Sunday, and other indexes
	 * give an empty string.
	 */
	public String getInizioOraLegaleGiornoDescrizione(){
		String giornoDescrizione = "";
		if (inizioOraLegaleTipo.equals("110") || inizioOraLegaleTipo.equals("101"))
			giornoDescrizione = "" + inizioOraLegaleGiorno;  
		else {
			if (inizioOraLegaleGiorno == 0) {
				giornoDescrizione = ParseApplication.resources.getString(R.string.lunedi);
			} else if (inizioOraLegaleGiorno == 1) {
				giornoDescrizione = ParseApplication.resources.getString(R.string.martedi);
			} else if (inizioOraLegaleGiorno == 2) {
				giornoDescrizione = ParseApplication.resources.getString(R.string.mercoledi);
			} else if (inizioOraLegaleGiorno == 3) {
				giornoDescrizione = ParseApplication.resources.getString(R.string.giovedi);
			} else if (inizioOraLegaleGiorno == 4) {
				giornoDescrizione = ParseApplication.resources.getString(R.string.venerdi);
			} else if (inizioOraLegaleGiorno == 5) {
				giornoDescrizione = ParseApplication.resources.getString(R.string.sabato);
			} else if (inizioOraLegaleGiorno == 6) {
				giornoDescrizione = ParseApplication.resources.getString(R.string.domenica);
			}	
		}
		return giornoDescrizione;
	}
	
	/**
	 * Seven rule types: the four numbered weeks, last week, the value labelled ultimo_mese, and a
	 * fixed date; the tipo must be non-null or equals throws.
	 */
	public String getInizioOraLegaleTipoDescrizione(){
		String inizioOraLegaleDescrizione = "";
		if (inizioOraLegaleTipo.equals("000")) {
			inizioOraLegaleDescrizione = ParseApplication.resources.getString(R.string.prima_settimana);
		} else if (inizioOraLegaleTipo.equals("001")) {
			inizioOraLegaleDescrizione = ParseApplication.resources.getString(R.string.seconda_settimana);
		} else if (inizioOraLegaleTipo.equals("010")) {
			inizioOraLegaleDescrizione = ParseApplication.resources.getString(R.string.terza_settimana);
		} else if (inizioOraLegaleTipo.equals("011")) {
			inizioOraLegaleDescrizione = ParseApplication.resources.getString(R.string.quarta_settimana);
		} else if (inizioOraLegaleTipo.equals("100")) {
			inizioOraLegaleDescrizione = ParseApplication.resources.getString(R.string.ultima_settimana);
		} else if (inizioOraLegaleTipo.equals("101")) {
			inizioOraLegaleDescrizione = ParseApplication.resources.getString(R.string.ultimo_mese);
		} else if (inizioOraLegaleTipo.equals("110")) {
			inizioOraLegaleDescrizione = ParseApplication.resources.getString(R.string.data);
		}
		return inizioOraLegaleDescrizione;
	}

	
	public int getInizioOraLegaleMinuti() {
		return inizioOraLegaleMinuti;
	}

	public void setInizioOraLegaleMinuti(int inizioOraLegaleMinuti) {
		this.inizioOraLegaleMinuti = inizioOraLegaleMinuti;
	}

	public int getInizioOraLegaleOre() {
		return inizioOraLegaleOre;
	}

	public void setInizioOraLegaleOre(int inizioOraLegaleOre) {
		this.inizioOraLegaleOre = inizioOraLegaleOre;
	}

	public String getInizioOraSolareTipo() {
		return inizioOraSolareTipo;
	}

	public void setInizioOraSolareTipo(String inizioOraSolareTipo) {
		this.inizioOraSolareTipo = inizioOraSolareTipo;
	}

	public int getInizioOraSolareGiorno() {
		return inizioOraSolareGiorno;
	}

	public void setInizioOraSolareGiorno(int inizioOraSolareGiorno) {
		this.inizioOraSolareGiorno = inizioOraSolareGiorno;
	}

	public int getInizioOraSolareMese() {
		return inizioOraSolareMese;
	}

	public void setInizioOraSolareMese(int inizioOraSolareMese) {
		this.inizioOraSolareMese = inizioOraSolareMese;
	}

	public int getInizioOraSolareMinuti() {
		return inizioOraSolareMinuti;
	}

	public void setInizioOraSolareMinuti(int inizioOraSolareMinuti) {
		this.inizioOraSolareMinuti = inizioOraSolareMinuti;
	}

	public int getInizioOraSolareOre() {
		return inizioOraSolareOre;
	}

	public void setInizioOraSolareOre(int inizioOraSolareOre) {
		this.inizioOraSolareOre = inizioOraSolareOre;
	}
	
	/**
	 * Mirrors getInizioOraLegaleGiornoDescrizione for the standard-time start fields.
	 */
	public String getInizioOraSolareGiornoDescrizione(){
		String inizioOraSolareGiornoDescrizione = "";
		if (inizioOraSolareTipo.equals("110") || inizioOraSolareTipo.equals("101"))
			inizioOraSolareGiornoDescrizione = "" + this.inizioOraSolareGiorno;
		else { 
			if (this.inizioOraSolareGiorno == 0) {
				inizioOraSolareGiornoDescrizione = ParseApplication.resources.getString(R.string.lunedi);
			} else if (this.inizioOraSolareGiorno == 1) {
				inizioOraSolareGiornoDescrizione = ParseApplication.resources.getString(R.string.martedi);
			} else if (this.inizioOraSolareGiorno == 2) {
				inizioOraSolareGiornoDescrizione = ParseApplication.resources.getString(R.string.mercoledi);
			} else if (this.inizioOraSolareGiorno == 3) {
				inizioOraSolareGiornoDescrizione = ParseApplication.resources.getString(R.string.giovedi);
			} else if (this.inizioOraSolareGiorno == 4) {
				inizioOraSolareGiornoDescrizione = ParseApplication.resources.getString(R.string.venerdi);
			} else if (this.inizioOraSolareGiorno == 5) {
				inizioOraSolareGiornoDescrizione = ParseApplication.resources.getString(R.string.sabato);
			} else if (this.inizioOraSolareGiorno == 6) {
				inizioOraSolareGiornoDescrizione = ParseApplication.resources.getString(R.string.domenica);
			}
		}
		return inizioOraSolareGiornoDescrizione;
	}
	
	/**
	 * Same seven labels as the daylight-saving rule type, read from inizioOraSolareTipo.
	 */
	public String getInizioOraSolareTipoDescrizione(){
		String inizioOraSolareDescrizione = "";
		if (inizioOraSolareTipo.equals("000")) {
			inizioOraSolareDescrizione = ParseApplication.resources.getString(R.string.prima_settimana);
		} else if (inizioOraSolareTipo.equals("001")) {
			inizioOraSolareDescrizione = ParseApplication.resources.getString(R.string.seconda_settimana);
		} else if (inizioOraSolareTipo.equals("010")) {
			inizioOraSolareDescrizione = ParseApplication.resources.getString(R.string.terza_settimana);
		} else if (inizioOraSolareTipo.equals("011")) {
			inizioOraSolareDescrizione = ParseApplication.resources.getString(R.string.quarta_settimana);
		} else if (inizioOraSolareTipo.equals("100")) {
			inizioOraSolareDescrizione = ParseApplication.resources.getString(R.string.ultima_settimana);
		} else if (inizioOraSolareTipo.equals("101")) {
			inizioOraSolareDescrizione = ParseApplication.resources.getString(R.string.ultimo_mese);
		} else if (inizioOraSolareTipo.equals("110")) {
			inizioOraSolareDescrizione = ParseApplication.resources.getString(R.string.data);
		}
		return inizioOraSolareDescrizione;
	}

	/**
	 * Decodes the stored value as an 8-bit two's complement number: if its binary text starts with
	 * 1, each digit is inverted, parsed, negated and reduced by one. For 251, text 11111011
	 * inverts to 00000100 = 4, giving -4 - 1 = -5; a value whose text starts with 0 is returned
	 * unchanged.
	 */
	public int getCorrezioneAlbaMinuti() {
		String correzioneAlbaMinutiBinario = Util.intToBin(correzioneAlbaMinuti, 8);
		
		// bit di segno a 1: valore negativo in complemento a due su 8 bit
		if (correzioneAlbaMinutiBinario.startsWith("1")) {
			int intNegative = -Integer
					.parseInt(
							correzioneAlbaMinutiBinario.replace('0', 'X')
									.replace('1', '0').replace('X', '1'), 2) - 1;
			return intNegative;
		}
		
		return correzioneAlbaMinuti;
	}

	public void setCorrezioneAlbaMinuti(int correzioneAlbaMinuti) {
		this.correzioneAlbaMinuti = correzioneAlbaMinuti;
	}

	/**
	 * Same two's complement decoding as getCorrezioneAlbaMinuti, applied to the general
	 * sunrise/sunset correction.
	 */
	public int getCorrezioneAlbaTramonto() {
		String correzioneAlbaTramontoBinario = Util.intToBin(correzioneAlbaTramonto, 8);
		// bit di segno a 1: valore negativo in complemento a due su 8 bit
		if (correzioneAlbaTramontoBinario.startsWith("1")) {
			int intNegative = -Integer
					.parseInt(
							correzioneAlbaTramontoBinario.replace('0', 'X')
									.replace('1', '0').replace('X', '1'), 2) - 1;
			return intNegative;
		}
		return correzioneAlbaTramonto;
	}

	/**
	 * Accepts either a signed value or its raw 8-bit form; the P1 encoder handles both.
	 */
	public void setCorrezioneAlbaTramonto(int correzioneAlbaTramonto) {
		this.correzioneAlbaTramonto = correzioneAlbaTramonto;
	}

	/**
	 * Channel 1 variant of the same decoding; the value is sent in P6, not P1.
	 */
	public int getCorrezioneAlbaMinutiCh1() {
		String correzioneAlbaMinutiBinario = Util.intToBin(correzioneAlbaMinutiCh1, 8);
		
		// bit di segno a 1: valore negativo in complemento a due su 8 bit
		if (correzioneAlbaMinutiBinario.startsWith("1")) {
			int intNegative = -Integer
					.parseInt(
							correzioneAlbaMinutiBinario.replace('0', 'X')
									.replace('1', '0').replace('X', '1'), 2) - 1;
			return intNegative;
		}
		return correzioneAlbaMinutiCh1;
	}

	public void setCorrezioneAlbaMinutiCh1(int correzioneAlbaMinutiCh1) {
		this.correzioneAlbaMinutiCh1 = correzioneAlbaMinutiCh1;
	}

	/**
	 * Channel 1 sunrise/sunset correction, decoded like the others and sent first in P6.
	 */
	public int getCorrezioneAlbaTramontoCh1() {
		String correzioneAlbaTramontoBinario = Util.intToBin(correzioneAlbaTramontoCh1, 8);
		// bit di segno a 1: valore negativo in complemento a due su 8 bit
		if (correzioneAlbaTramontoBinario.startsWith("1")) {
			int intNegative = -Integer
					.parseInt(
							correzioneAlbaTramontoBinario.replace('0', 'X')
									.replace('1', '0').replace('X', '1'), 2) - 1;
			return intNegative;
		}
		return correzioneAlbaTramontoCh1;
	}

	public void setCorrezioneAlbaTramontoCh1(int correzioneAlbaTramontoCh1) {
		this.correzioneAlbaTramontoCh1 = correzioneAlbaTramontoCh1;
	}

	/**
	 * Channel 2 variant of the decoding; its byte is the last in P6.
	 */
	public int getCorrezioneAlbaMinutiCh2() {
		String correzioneAlbaMinutiBinario = Util.intToBin(correzioneAlbaMinutiCh2, 8);
		
		// bit di segno a 1: valore negativo in complemento a due su 8 bit
		if (correzioneAlbaMinutiBinario.startsWith("1")) {
			int intNegative = -Integer
					.parseInt(
							correzioneAlbaMinutiBinario.replace('0', 'X')
									.replace('1', '0').replace('X', '1'), 2) - 1;
			return intNegative;
		}
		return correzioneAlbaMinutiCh2;
	}

	public void setCorrezioneAlbaMinutiCh2(int correzioneAlbaMinutiCh2) {
		this.correzioneAlbaMinutiCh2 = correzioneAlbaMinutiCh2;
	}

	/**
	 * Channel 2 sunrise/sunset correction, decoded the same way.
	 */
	public int getCorrezioneAlbaTramontoCh2() {
		String correzioneAlbaTramontoBinario = Util.intToBin(correzioneAlbaTramontoCh2, 8);
		// bit di segno a 1: valore negativo in complemento a due su 8 bit
		if (correzioneAlbaTramontoBinario.startsWith("1")) {
			int intNegative = -Integer
					.parseInt(
							correzioneAlbaTramontoBinario.replace('0', 'X')
									.replace('1', '0').replace('X', '1'), 2) - 1;
			return intNegative;
		}
		return correzioneAlbaTramontoCh2;
	}

	public void setCorrezioneAlbaTramontoCh2(int correzioneAlbaTramontoCh2) {
		this.correzioneAlbaTramontoCh2 = correzioneAlbaTramontoCh2;
	}

	/**
	 * restituisce la stringa binaria del fuso orario
     */
	public String getFusoOrario() {
		if (fusoOrario.startsWith("1")) {
			Integer.parseInt(fusoOrario.replace('0', 'X').replace('1', '0').replace('X', '1'), 2);
		} else {
			Integer.parseInt(fusoOrario, 2);
		}
		return fusoOrario;
	}

	/**
	 * restituisce il fuso orario in minuti
     */
	public int getFusoOrarioInMinuti() {
		// bit di segno a 1: valore negativo in complemento a due, in quarti d'ora
		if (fusoOrario.startsWith("1")) {
			// A leading 1 marks a negative quarter-hour count: 11111100 inverts to 00000011 = 3,
			// giving -3 - 1 = -4, and -4 * 15 = -60 minutes.
			int intNegative = -Integer
					.parseInt(
							fusoOrario.replace('0', 'X')
									.replace('1', '0').replace('X', '1'), 2) - 1;
			return intNegative*15;
		}
		// Positive case: 00000100 is 4 quarter hours, so 60 minutes. A null or non-binary
		// fusoOrario throws here.
		return Integer.parseInt(fusoOrario, 2)*15;
	}

	/**
	 * Setta la stringa del campo fuso orario dato un valore in minuti
     */
	public void setFusoOrarioInMinuti(int minuti) {
		// Integer division truncates toward zero, so minutes not on a quarter hour are cut: 70
		// gives 4 and -70 gives -4.
		int ore = minuti/15;
		String valore = Util.intToBin(ore,8);

		// For a negative count the two's complement value is built by hand: for -60 minutes, 4
		// becomes 00000100, inverted 11111011 = 251, plus one = 252, which is then turned back
		// into binary text before storing.
		if (ore < 0) {
			String valoreBinario = Util.intToBin(-ore,8);
			String valoreNegativoComplementoDueBinario = Util.intToBin(Integer.parseInt(valoreBinario.replace('0',
					'X').replace('1', '0').replace('X', '1'), 2) + 1, 2);
			// Logs the stored binary text under the tag VALORE_FUSO.
			Log.i("VALORE_FUSO", valoreNegativoComplementoDueBinario);
			setFusoOrario(valoreNegativoComplementoDueBinario);
		} else
			setFusoOrario(valore);
	}

	/**
	 * Stores the text as given; no check that it is binary or of a given length.
	 */
	public void setFusoOrario(String fusoOrario) {
		this.fusoOrario = fusoOrario;
	}

	public int getCitta() {
		return citta;
	}

	public void setCitta(int citta) {
		this.citta = citta;
	}

	public int getLatitudine_gradi() {
		return latitudine_gradi;
	}

	public void setLatitudine_gradi(int latitudine_gradi) {
		this.latitudine_gradi = latitudine_gradi;
	}

	public int getLatitudine_minuti() {
		return latitudine_minuti;
	}

	public void setLatitudine_minuti(int latitudine_minuti) {
		this.latitudine_minuti = latitudine_minuti;
	}

	public int getLatitudine_secondi() {
		return latitudine_secondi;
	}

	public void setLatitudine_secondi(int latitudine_secondi) {
		this.latitudine_secondi = latitudine_secondi;
	}

	public int getLatitudine_nord_sud() {
		return latitudine_nord_sud;
	}

	public void setLatitudine_nord_sud(int latitudine_nord_sud) {
		this.latitudine_nord_sud = latitudine_nord_sud;
	}

	public int getLongitudine_gradi() {
		return longitudine_gradi;
	}

	public void setLongitudine_gradi(int longitudine_gradi) {
		this.longitudine_gradi = longitudine_gradi;
	}

	public int getLongitudine_minuti() {
		return longitudine_minuti;
	}

	public void setLongitudine_minuti(int longitudine_minuti) {
		this.longitudine_minuti = longitudine_minuti;
	}

	public int getLongitudine_secondi() {
		return longitudine_secondi;
	}

	public void setLongitudine_secondi(int longitudine_secondi) {
		this.longitudine_secondi = longitudine_secondi;
	}

	public int getLongitudine_nord_sud() {
		return longitudine_nord_sud;
	}

	public void setLongitudine_nord_sud(int longitudine_nord_sud) {
		this.longitudine_nord_sud = longitudine_nord_sud;
	}

	/**
	 * Converts degrees, minutes and seconds to decimal degrees, positive only when the flag is 1:
	 * 45° 30' 36" gives 45 + (30*60 + 36)/3600 = 45.51. The sum goes through a String and
	 * Double.parseDouble, which yields the same double.
	 */
	public double getLatitudine() {
		double coordinateNoSign = Double.parseDouble("" + (getLatitudine_gradi() + (latitudine_minuti * 60 + (double)latitudine_secondi) / 3600));
		if (latitudine_nord_sud == 1)
			return coordinateNoSign;
		else
			return -coordinateNoSign;
	}

	/**
	 * Same conversion for longitude; a flag of 1 gives a positive value and any other value a
	 * negative one.
	 */
	public double getLongitudine() {
		double coordinateNoSign = Double.parseDouble("" + (getLongitudine_gradi() + (longitudine_minuti * 60 + (double)longitudine_secondi) / 3600));
		if (getLongitudine_nord_sud() == 1)
			return coordinateNoSign;
		else
			return -coordinateNoSign;
	}

	public int getSerialNumberP1() {
		return serialNumberP1;
	}

	public void setSerialNumberP1(int serialNumberP1) {
		this.serialNumberP1 = serialNumberP1;
	}

	public int getSerialNumberP2() {
		return serialNumberP2;
	}

	public void setSerialNumberP2(int serialNumberP2) {
		this.serialNumberP2 = serialNumberP2;
	}

	public int getSerialNumberP3() {
		return serialNumberP3;
	}

	public void setSerialNumberP3(int serialNumberP3) {
		this.serialNumberP3 = serialNumberP3;
	}

	public int getSerialNumberP4() {
		return serialNumberP4;
	}

	public void setSerialNumberP4(int serialNumberP4) {
		this.serialNumberP4 = serialNumberP4;
	}

	/**
	 * Splits a decimal coordinate into whole degrees, minutes and seconds, writes them into the
	 * latitude fields when latOLon is 0 or the longitude fields for any other value, and returns
	 * them as text. It changes the object, so getLatitudine or getLongitudine and the P2 message
	 * reflect the new value afterwards.
	 */
	public String getLatitudineOLongitudineInGradi(double num, int latOLon) {
		String stringaRisultato = "";
		DecimalFormat df2 = new DecimalFormat("#00");
		boolean isNegativo = false;

		if(num<0.0)
		{
			isNegativo = true;
		}
		// The sign is kept in isNegativo and in the 0/1 flag, so the split below works on the
		// magnitude only.
		num = Math.abs(num);


		double parteIntera = Math.floor(num);
		// 60*num is a whole multiple of 60 plus the fractional minutes, so % 60 keeps just the
		// minutes; seconds work the same way with 3600. For 12.25: 735 % 60 = 15 minutes and 44100
		// % 60 = 0 seconds.
		double minuti = 60*num%60;
		double frazioneSecondi = num*3600.0%60;
		if( !isNegativo )
		{
			// Positive input sets the flag to 1 (north/east); the values are truncated by the int
			// casts, not rounded.
			if (latOLon == 0) {
				latitudine_nord_sud = 1;
				latitudine_gradi = (int) parteIntera;
				latitudine_minuti = (int) minuti;
				latitudine_secondi = (int) frazioneSecondi;
			} else {
				longitudine_nord_sud = 1;
				longitudine_gradi = (int) parteIntera;
				longitudine_minuti = (int) minuti;
				longitudine_secondi = (int) frazioneSecondi;
			}
			// Pattern #00 pads to at least two digits, so 45.5 gives "45° ; 30' ; 00''"; a degree
			// value of 100 or more prints all its digits.
			stringaRisultato = "" + df2.format((int) parteIntera) + "° ; " + df2.format((int) minuti) + "' ; "
					+ df2.format((int) Math.floor((double)frazioneSecondi)) + "''";
		}
		else
		{
			if (latOLon == 0) {
				latitudine_nord_sud = 0;
				latitudine_gradi = (int) parteIntera;
				latitudine_minuti = (int) minuti;
				latitudine_secondi = (int) frazioneSecondi;
			} else {
				longitudine_nord_sud = 0;
				longitudine_gradi = (int) parteIntera;
				longitudine_minuti = (int) minuti;
				longitudine_secondi = (int) frazioneSecondi;
			}
			// Negative input gives the same text with a leading minus, for example -12.25 gives
			// "-12° ; 15' ; 00''".
			stringaRisultato = "-" + df2.format((int) parteIntera) + "° ; " + df2.format((int) minuti) + "' ; "
					+ df2.format((int) Math.floor((double)frazioneSecondi)) + "''";
		}
		return stringaRisultato;
	}

	public int getRandom1minuti()
	{
		return random1minuti;
	}

	public void setRandom1minuti(int random1minuti)
	{
		this.random1minuti = random1minuti;
	}

	public int getRandom1ore()
	{
		return random1ore;
	}

	public void setRandom1ore(int random1ore)
	{
		this.random1ore = random1ore;
	}

	public int getRandom2minuti()
	{
		return random2minuti;
	}

	public void setRandom2minuti(int random2minuti)
	{
		this.random2minuti = random2minuti;
	}

	public int getRandom2ore()
	{
		return random2ore;
	}

	public void setRandom2ore(int random2ore)
	{
		this.random2ore = random2ore;
	}

	/**
	 * The result depends only on pin: 65535, which is FF FF in P3, counts as disabled, and every
	 * other value as enabled.
	 */
	public boolean isPin_abilitato() {
		return (pin!=65535);
	}

	/**
	 * Stores the flag, but isPin_abilitato reads pin, not this field.
	 */
	public void setPin_abilitato(boolean pin_abilitato) {
		this.pin_abilitato = pin_abilitato;
	}

	public int getPin() {
		return pin;
	}

	public void setPin(int pin) {
		this.pin = pin;
	}

	public int getTipoCanale1() {
		return this.tipoCanale1;
	}

	public void setTipoCanale1(int tipoCanale1)
	{
		this.tipoCanale1 = tipoCanale1;
	}

	public int getTipoCanale2() {
		return this.tipoCanale2;
	}

	public void setTipoCanale2(int tipoCanale2)
	{
		this.tipoCanale2 = tipoCanale2;
	}

	public void setTipoCanale3(int tipoCanale3)
	{
		this.tipoCanale3 = tipoCanale3;
	}

	public int getTipoCanale3() {
		return this.tipoCanale3;
	}

	public void setTipoCanale4(int tipoCanale4)
	{
		this.tipoCanale4 = tipoCanale4;
	}

	public int getTipoCanale4() {
		return this.tipoCanale4;
	}

	public void setTipoCanale5(int tipoCanale5)
	{
		this.tipoCanale5 = tipoCanale5;
	}

	public int getTipoCanale5() {
		return this.tipoCanale5;
	}

	public void setTipoCanale6(int tipoCanale6)
	{
		this.tipoCanale6 = tipoCanale6;
	}

	public int getTipoCanale6() {
		return this.tipoCanale6;
	}

	public void setTipoCanale7(int tipoCanale7)
	{
		this.tipoCanale7 = tipoCanale7;
	}

	public int getTipoCanale7() {
		return this.tipoCanale7;
	}

	public void setTipoCanale8(int tipoCanale8)
	{
		this.tipoCanale8 = tipoCanale8;
	}

	public int getTipoCanale8() {
		return this.tipoCanale8;
	}

	/**
	 * A value of 1 labels the channel astronomical; 0 or any other value labels it as clock time.
	 */
	private String getTipoCanale1Desc() {
		if (tipoCanale1 == 1)
			return ParseApplication.resources.getString(R.string.astronomico);
		else
			return ParseApplication.resources.getString(R.string.orario);
	}

	private String getTipoCanale2Desc() {
		if (tipoCanale2 == 1)
			return ParseApplication.resources.getString(R.string.astronomico);
		else
			return ParseApplication.resources.getString(R.string.orario);
	}

	public String getNome()
	{
		return nome;
	}

	public void setNome(String nome)
	{
		this.nome = nome;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Builds the first write block: a 16-bit packed settings word, byte_101, the daylight-saving
	 * and standard-time start rules with their times, and the general sunrise/sunset correction
	 * bytes. The bit layout expects nazione, giorno1 and lingua of 3 digits and crepuscolo and
	 * ordineData of 2 digits.
	 */
	public String generaMessaggioScritturaP1() {
		// Two leading zero bits, then 3+2+3+2+1+3 bits of fields, make exactly 16 bits when every
		// code has its expected width.
		String pacchettoP1 = "00";
		String nazione = getNazione();
		pacchettoP1 += nazione;

		String crepuscolo = getCrepuscolo();
		pacchettoP1 += crepuscolo;

		String giorno1 = getGiorno1();
		pacchettoP1 += giorno1;

		String ordineData = getOrdineData();
		pacchettoP1 += ordineData;

		if (this.isPassaggioOraLegaleAbilitato())
			pacchettoP1 += "1";
		else
			pacchettoP1 += "0";

		String lingua = getLingua();
		pacchettoP1 += lingua;

		// The 16-digit word is split into two bytes: for nazione 000, crepuscolo 00, giorno1 000,
		// ordineData 00, DST enabled and lingua 001, the halves are 00000000 and 00001001, giving
		// "00 09".
		String pacchettoP1prima8bit = pacchettoP1.substring(0,8);
		String pacchettoP1seconda8bit = pacchettoP1.substring(8);

		pacchettoP1 = String.format("%02X", Integer.parseInt(pacchettoP1prima8bit, 2)) + " " +
				String.format("%02X", Integer.parseInt(pacchettoP1seconda8bit, 2));

		// Inserted without conversion, so whatever text byte_101 holds goes on the wire as it is.
		String byte_101 = this.byte_101;
		pacchettoP1 += " " + byte_101;

		// Rule word: 4 zero bits, month in 4 bits, day in 5 bits, tipo in 3 bits. Month 3, day 6,
		// tipo 100 gives 00000011 00110100, printed as "03 34".
		String inizioOraLegaleMese = "0000";

		inizioOraLegaleMese += Util.intToBin(getInizioOraLegaleMese(), 4);

		inizioOraLegaleMese += Util.intToBin(getInizioOraLegaleGiorno(),5);

		String inizioOraLegaleTipo = getInizioOraLegaleTipo();
		inizioOraLegaleMese += inizioOraLegaleTipo;

		String inizioOraLegaleMesePrima8bit = inizioOraLegaleMese.substring(0,8);
		String inizioOraLegaleMeseSeconda8bit = inizioOraLegaleMese.substring(8);



		String inizioMeseHex = String.format("%02X", Integer.parseInt(inizioOraLegaleMesePrima8bit, 2)) + " " +
				String.format("%02X", Integer.parseInt(inizioOraLegaleMeseSeconda8bit, 2));

		// Minutes come before hours; each is printed as one byte, so values must stay below 256 to
		// keep two hex digits.
		String inizioOreMinuti =
				String.format("%02X", this.getInizioOraLegaleMinuti()) + " " +
						String.format("%02X", this.getInizioOraLegaleOre());


		// Same 16-bit layout as the daylight-saving rule, built from the standard-time fields.
		String inizioOraSolareCompleto = "0000";

		inizioOraSolareCompleto += Util.intToBin(getInizioOraSolareMese(), 4);

		inizioOraSolareCompleto += Util.intToBin(getInizioOraSolareGiorno(),5);

		String inizioOraSolareTipo = getInizioOraSolareTipo();
		inizioOraSolareCompleto += inizioOraSolareTipo;

		String inizioOraSolareMesePrima8bit = inizioOraSolareCompleto.substring(0,8);
		String inizioOraSolareMeseSeconda8bit = inizioOraSolareCompleto.substring(8);



		String inizioMeseSolareHex = String.format("%02X", Integer.parseInt(inizioOraSolareMesePrima8bit, 2)) + " " +
				String.format("%02X", Integer.parseInt(inizioOraSolareMeseSeconda8bit, 2));

		String inizioOreMinutiSolare =
				String.format("%02X", this.getInizioOraSolareMinuti()) + " " +
						String.format("%02X", this.getInizioOraSolareOre());

		// Negative offsets become their 8-bit two's complement: -5 gives 00000101, inverted
		// 11111010 = 250, plus one = 251, printed "FB". A stored 251 takes the else branch and
		// prints "FB" too, and a positive 10 prints "0A".
		String correzioneAlbaTramonto="";
		if (this.correzioneAlbaTramonto < 0 ) {
			String correzioneAlbaTramontoBinario = Util.intToBin(-this.correzioneAlbaTramonto,8);
			String correzioneAlbaTramontoBinarioNeg = Integer
					.toString(
							Integer.parseInt(
									correzioneAlbaTramontoBinario.replace('0',
											'X').replace('1', '0')
											.replace('X', '1'), 2) + 1, 2);
			correzioneAlbaTramonto = String.format("%02X",Integer.parseInt(correzioneAlbaTramontoBinarioNeg,2));
		}
		else
			correzioneAlbaTramonto = String.format("%02X",this.correzioneAlbaTramonto);

		// Same encoding for the minutes correction; it follows the sunrise/sunset byte in the
		// output.
		String correzioneAlbaMinuti="";
		if (this.correzioneAlbaMinuti < 0 ) {
			String correzioneAlbaMinutiBinario = Util.intToBin(-this.correzioneAlbaMinuti,8);
			String correzioneAlbaMinutiBinarioNeg = Integer
					.toString(
							Integer.parseInt(
									correzioneAlbaMinutiBinario.replace('0',
											'X').replace('1', '0')
											.replace('X', '1'), 2) + 1, 2);
			correzioneAlbaMinuti = String.format("%02X",Integer.parseInt(correzioneAlbaMinutiBinarioNeg,2));
		}
		else
			correzioneAlbaMinuti = String.format("%02X",this.correzioneAlbaMinuti);

		String correzioneAlbaCompleto = correzioneAlbaTramonto + " " + correzioneAlbaMinuti;

		// The final order is: two settings bytes, byte_101, DST rule, DST minutes/hours, standard
		// rule, standard minutes/hours, then the two correction bytes.
		pacchettoP1+= " " + inizioMeseHex + " " + inizioOreMinuti + " " + inizioMeseSolareHex + " " + inizioOreMinutiSolare + " " + correzioneAlbaCompleto;
		return pacchettoP1;
	}

	/**
	 * Builds the second block: time zone byte plus a zero byte, then latitude and longitude each
	 * as a 16-bit sign/degrees word followed by seconds and minutes, then the two random time
	 * pairs.
	 */
	public String generaMessaggioScritturaP2() {

		String pacchettoP2 = "";
		// The stored binary time zone is printed as one hex byte, so 11111100 becomes "FC"; a
		// fixed "00" follows it.
		String fusoOrario = String.format("%02X",Integer.parseInt(this.getFusoOrario(),2)) + " ";
		fusoOrario+="00";

		pacchettoP2 += fusoOrario;

		String latitudineNordSud = "";

		if (getLatitudine_nord_sud() == 1)
			latitudineNordSud = "1";
		else
			latitudineNordSud = "0";

		// Sign bit then degrees in 15 bits: 45° north is 1 followed by 000000000101101, printed
		// "80 2D"; south would be "00 2D".
		latitudineNordSud+=Util.intToBin(getLatitudine_gradi(),15);

		String latitudineNordSudPrima8bit = latitudineNordSud.substring(0,8);
		String latitudineNordSudSeconda8bit = latitudineNordSud.substring(8);


		String latitudineNordSudHex = String.format("%02X", Integer.parseInt(latitudineNordSudPrima8bit, 2)) + " " +
				String.format("%02X", Integer.parseInt(latitudineNordSudSeconda8bit, 2));

		// Seconds are sent before minutes, the opposite order from how the coordinate is written
		// as text.
		String latitudineMinutiSecondi =
				String.format("%02X", this.getLatitudine_secondi()) + " " +
						String.format("%02X", this.getLatitudine_minuti());

		String longitudineNordSud = "";

		if (getLongitudine_nord_sud() == 1)
			longitudineNordSud = "1";
		else
			longitudineNordSud = "0";

		longitudineNordSud+=Util.intToBin(getLongitudine_gradi(),15);

		String longitudineNordSudPrima8bit = longitudineNordSud.substring(0,8);
		String longitudineNordSudSeconda8bit = longitudineNordSud.substring(8);


		String longitudineNordSudHex = String.format("%02X", Integer.parseInt(longitudineNordSudPrima8bit, 2)) + " " +
				String.format("%02X", Integer.parseInt(longitudineNordSudSeconda8bit, 2));

		String longitudineMinutiSecondi =
				String.format("%02X", this.getLongitudine_secondi()) + " " +
						String.format("%02X", this.getLongitudine_minuti());

		// Each random pair is sent minutes first, then hours.
		String randomOreMinuti1 =
				String.format("%02X", this.getRandom1minuti()) + " " +
						String.format("%02X", this.getRandom1ore());

		String randomOreMinuti2 =
				String.format("%02X", this.getRandom2minuti()) + " " +
						String.format("%02X", this.getRandom2ore());
		// Assembled as time zone pair, latitude word, latitude seconds/minutes, longitude word,
		// longitude seconds/minutes, random 1, random 2.
		pacchettoP2+= " " + latitudineNordSudHex + " " + latitudineMinutiSecondi + " " + longitudineNordSudHex + " " + longitudineMinutiSecondi
				+ " " + randomOreMinuti1 + " " + randomOreMinuti2;
		return pacchettoP2;
	}

	/**
	 * Builds the third block: PIN as two bytes, the two verbatim bytes, a channel-type word, then
	 * fixed zero fields.
	 */
	public String generaMessaggioScritturaP3() {

		String pacchettoP3 = "";

		String pin = "00000000 00000000";
		// PIN is written big-endian: 1234 is 0x04D2, giving "04 D2", and 65535 gives "FF FF".
		String pinBinario = Util.intToBin(getPin(), 16);
		String pinBinarioPrima8bit = pinBinario.substring(0,8);
		String pinBinarioSeconda8bit = pinBinario.substring(8);


		String pinHex = String.format("%02X", Integer.parseInt(pinBinarioPrima8bit, 2)) + " " +
				String.format("%02X", Integer.parseInt(pinBinarioSeconda8bit, 2));

		pin = pinHex;
		pacchettoP3 += pin;

		String byte0F = this.getByte_010F();
		String byte10 = this.getByte_0110();
		pacchettoP3 += " " + byte0F + " " + byte10;

		String canaliOrologio = "0000000000000000";
		// The 14 zeros plus one digit per channel, channel 8 first, make 22 digits. The first 8
		// are always zero, so the first byte is 00 and the second byte carries the channels with
		// channel 1 as the lowest bit: channels 1 and 3 set gives "00 05".
		String canale1 = "00000000000000" + getTipoCanale8();
		String canale2 = canale1 + getTipoCanale7();
		String canale3 = canale2 + getTipoCanale6();
		String canale4 = canale3 + getTipoCanale5();
		String canale5 = canale4 + getTipoCanale4();
		String canale6 = canale5 + getTipoCanale3();
		String canale7 = canale6 + getTipoCanale2();
		String canale8 = canale7 + getTipoCanale1();
		canaliOrologio = canale8;

		// The second part holds 14 digits, but its 6 leading zeros do not change the parsed value,
		// so it still prints as one byte when every channel is 0 or 1.
		String canaliOrologioPrima8bit = canaliOrologio.substring(0,8);
		String canaliOrologioSeconda8bit = canaliOrologio.substring(8);



		String canaliHex = String.format("%02X", Integer.parseInt(canaliOrologioPrima8bit, 2)) + " " +
				String.format("%02X", Integer.parseInt(canaliOrologioSeconda8bit, 2));

		// Fixed zero-filled text appended after the channel bytes.
		String r1r2r3r4r5r6r7 = "0000 0000";
		String r8r9idA = "00 00";
		pacchettoP3 += " " + canaliHex + " " + r1r2r3r4r5r6r7 + " " + r8r9idA;

		return pacchettoP3;
	}

	/**
	 * Builds the fourth block: the first eight characters of the name, one byte each through
	 * Util.asciiToHex, then the four serial-number parts.
	 */
	public String generaMessaggioScritturaP4() {

		String pacchettoP4 = "";
		String byte9 = "00";
		String byte10 = "00";

		// A null name throws NullPointerException here, outside any try. An empty name splits to a
		// single empty element, which the next lines drop, so every character byte stays "00".
		String[] separaCaratteri = getNome().split("");
		// This drops an empty leading element of the split result, if present, before the
		// characters are mapped to bytes 9..16.
		int primo = (separaCaratteri.length > 0 && separaCaratteri[0].isEmpty()) ? 1 : 0;
		String[] caratteriSenzaPrimo = new String[separaCaratteri.length-primo];
		System.arraycopy(separaCaratteri,primo,caratteriSenzaPrimo,0,separaCaratteri.length-primo);
		// Each character is read in its own try, so a name shorter than eight characters leaves
		// the missing positions at "00" (the index error is printed and ignored). Characters past
		// the eighth are not sent.
		try {
			byte9 = Util.asciiToHex(caratteriSenzaPrimo[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			byte10 = Util.asciiToHex(caratteriSenzaPrimo[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String byte9e10 = byte9 + " " + byte10;

		String byte11 = "00", byte12 = "00";
		try {
			byte11 = Util.asciiToHex(caratteriSenzaPrimo[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			byte12 = Util.asciiToHex(caratteriSenzaPrimo[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String byte11e12 = byte11 + " " + byte12;

		String byte13 = "00", byte14 = "00";
		try {
			byte13 = Util.asciiToHex(caratteriSenzaPrimo[4]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			byte14 = Util.asciiToHex(caratteriSenzaPrimo[5]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String byte13e14 = byte13 + " " + byte14;

		String byte15 = "00", byte16 = "00";
		try {
			byte15 = Util.asciiToHex(caratteriSenzaPrimo[6]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			byte16 = Util.asciiToHex(caratteriSenzaPrimo[7]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String byte15e16 = byte15 + " " + byte16;

		// Serial parts are sent in order P1, P2, P3, P4, one byte each.
		String p1Serial = String.format("%02X", this.getSerialNumberP1()) + " " +
				String.format("%02X", this.getSerialNumberP2());
		String p3Serial = String.format("%02X", this.getSerialNumberP3()) + " " +
				String.format("%02X", this.getSerialNumberP4());
		pacchettoP4 += byte9e10 + " " + byte11e12 + " " + byte13e14 + " " + byte15e16 + " " + p1Serial + " " + p3Serial;

		return pacchettoP4;
	}

	/**
	 * Builds the fifth block from the password read as a decimal int, split into four bytes with
	 * the most significant first.
	 */
	public String generaMessaggioScritturaP5() {

		String pacchettoP5 = "";
		String password1 = "00", password2 = "00", password3 = "00", password4 = "00";

		// For password "123456" the 32-bit value is 0x0001E240, giving "00 01 E2 40". A null or
		// non-numeric password throws NumberFormatException, which is not caught.
		String binario = Util.intToBin(Integer.parseInt(this.getPassword()),32);
		String binario1 = binario.substring(0, 8);
		String binario2 = binario.substring(8, 16);
		String binario3 = binario.substring(16, 24);
		String binario4 = binario.substring(24);

		password1 = String.format("%02X", Integer.parseInt(binario1,2));
		password2 = String.format("%02X", Integer.parseInt(binario2,2));
		password3 = String.format("%02X", Integer.parseInt(binario3,2));
		password4 = String.format("%02X", Integer.parseInt(binario4,2));

		String byte1e2 = password1 + " " + password2;
		String byte3e4 = password3 + " " + password4;

		pacchettoP5 += byte1e2 + " " + byte3e4;

		return pacchettoP5;
	}

	/**
	 * Builds the sixth block from the per-channel corrections, using the same two's complement
	 * encoding as P1: channel 1 sunrise/sunset and minutes, then channel 2, so -5 is sent as "FB".
	 */
	public String generaMessaggioScritturaP6() {

		String correzioneAlbaTramontoBinarioCh1="";
		if (this.correzioneAlbaTramontoCh1 < 0 ) {
			String correzioneAlbaTramontoBinario = Util.intToBin(-this.correzioneAlbaTramontoCh1,8);
			String correzioneAlbaTramontoBinarioNeg = Integer
					.toString(
							Integer.parseInt(
									correzioneAlbaTramontoBinario.replace('0',
											'X').replace('1', '0')
											.replace('X', '1'), 2) + 1, 2);
			correzioneAlbaTramontoBinarioCh1 = String.format("%02X",Integer.parseInt(correzioneAlbaTramontoBinarioNeg,2));
		}
		else
			correzioneAlbaTramontoBinarioCh1 = String.format("%02X",this.correzioneAlbaTramontoCh1);

		String correzioneAlbaMinutiCh1="";
		if (this.correzioneAlbaMinutiCh1 < 0 ) {
			String correzioneAlbaMinutiBinario = Util.intToBin(-this.correzioneAlbaMinutiCh1,8);
			String correzioneAlbaMinutiBinarioNeg = Integer
					.toString(
							Integer.parseInt(
									correzioneAlbaMinutiBinario.replace('0',
											'X').replace('1', '0')
											.replace('X', '1'), 2) + 1, 2);
			correzioneAlbaMinutiCh1 = String.format("%02X",Integer.parseInt(correzioneAlbaMinutiBinarioNeg,2));
		}
		else
			correzioneAlbaMinutiCh1 = String.format("%02X",this.correzioneAlbaMinutiCh1);

		String correzioneAlbaCompletoCh1 = correzioneAlbaTramontoBinarioCh1 + " " + correzioneAlbaMinutiCh1;

        String correzioneAlbaTramontoBinarioCh2="";
        if (this.correzioneAlbaTramontoCh2 < 0 ) {
            String correzioneAlbaTramontoBinario = Util.intToBin(-this.correzioneAlbaTramontoCh2,8);
            String correzioneAlbaTramontoBinarioNeg = Integer
                    .toString(
                            Integer.parseInt(
                                    correzioneAlbaTramontoBinario.replace('0',
                                            'X').replace('1', '0')
                                            .replace('X', '1'), 2) + 1, 2);
            correzioneAlbaTramontoBinarioCh2 = String.format("%02X",Integer.parseInt(correzioneAlbaTramontoBinarioNeg,2));
        }
        else
            correzioneAlbaTramontoBinarioCh2 = String.format("%02X",this.correzioneAlbaTramontoCh2);

        String correzioneAlbaMinutiCh2="";
        if (this.correzioneAlbaMinutiCh2 < 0 ) {
            String correzioneAlbaMinutiBinario = Util.intToBin(-this.correzioneAlbaMinutiCh2,8);
            String correzioneAlbaMinutiBinarioNeg = Integer
                    .toString(
                            Integer.parseInt(
                                    correzioneAlbaMinutiBinario.replace('0',
                                            'X').replace('1', '0')
                                            .replace('X', '1'), 2) + 1, 2);
            correzioneAlbaMinutiCh2 = String.format("%02X",Integer.parseInt(correzioneAlbaMinutiBinarioNeg,2));
        }
        else
            correzioneAlbaMinutiCh2 = String.format("%02X",this.correzioneAlbaMinutiCh2);

        String correzioneAlbaCompletoCh2 = correzioneAlbaTramontoBinarioCh2 + " " + correzioneAlbaMinutiCh2;

		// Output order is channel 1 sunrise/sunset, channel 1 minutes, channel 2 sunrise/sunset,
		// channel 2 minutes.
		return correzioneAlbaCompletoCh1 + " " + correzioneAlbaCompletoCh2;
	}

	/**
	 * Builds the seventh block: a fixed zero byte, then 01 when switchGPS is set and 00 otherwise,
	 * so the result is "00 01" or "00 00".
	 */
	public String generaMessaggioScritturaP7() {
		String primoByteScritturaP7 = "00";
		String secondoByteScritturaP7 = "";

		if( switchGPS )
		{
			secondoByteScritturaP7 += "00000001";
		}
		else
		{
			secondoByteScritturaP7 += "00000000";

		}

		// The 8-digit text is parsed as binary and printed back in hex, which turns 00000001 into
		// "01".
		String secondoByteScritturaP7Prima8bit = secondoByteScritturaP7.substring(0,8);
		secondoByteScritturaP7 = String.format("%02X", Integer.parseInt(secondoByteScritturaP7Prima8bit, 2));
		primoByteScritturaP7 += " " + secondoByteScritturaP7;
		return primoByteScritturaP7;
	}
}
