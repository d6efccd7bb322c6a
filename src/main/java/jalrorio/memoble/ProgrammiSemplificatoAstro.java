/*
 * Lets the user set up a simplified sunrise/sunset program for one memo and the clock parameters
 * it depends on, then saves both to the local message table. onCreate reads the memo, the program
 * being edited and eight per-channel program lists from the intent, and records same-channel
 * programs whose sunrise and sunset day strings both share a set day with the new one. The screen
 * shows the stored coordinates and time-zone offset. getLastLocation and AggiornaTimeStamp then
 * run asynchronously and may replace lat, lon and rappresentazione_fuso_orario_in_minuti. The save
 * handler reads those three fields, so their latest values decide what gets written.
 */
package jalrorio.memoble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.android.SphericalUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import jalrorio.memoble.Model.ModelDatiParametrizzazioneOrologio;
import jalrorio.memoble.Model.ModelMemo;
import jalrorio.memoble.Model.ModelProgramma;

public class ProgrammiSemplificatoAstro extends AppCompatActivity {
    TextView tvAppBar, tvLatitudine, tvfusoorario, tvlongitudine, tvSalva, titolo;
    ImageView ivBack;
    LinearLayout llposizione, ll2, llsegnaleesterno, lloraAlba, lltramonto2, llalba2, lloraTramonto;
    /**
     * One list per channel, read from the PROGRAMMISUCANALIn_COMPLETI extras; each may be null if
     * the caller did not pass it.
     */
    private ArrayList<ModelProgramma> elenco_programmi_canale1;
    private ArrayList<ModelProgramma> elenco_programmi_canale2;
    private ArrayList<ModelProgramma> elenco_programmi_canale3;
    private ArrayList<ModelProgramma> elenco_programmi_canale4;
    private ArrayList<ModelProgramma> elenco_programmi_canale5;
    private ArrayList<ModelProgramma> elenco_programmi_canale6;
    private ArrayList<ModelProgramma> elenco_programmi_canale7;
    private ArrayList<ModelProgramma> elenco_programmi_canale8;
    /**
     * Holds the eight channel lists in channel order, so the list for channel extra n sits at
     * index n-1 and is looked up directly with programma.getCanale().
     */
    private ArrayList<ArrayList<ModelProgramma>> elenco_programmi_tutti_canali = new ArrayList<>();
    /**
     * Starts from the PROGRAMMASOVRAPPOSTOPRESENTE extra and is set to true by the overlap scan in
     * onCreate.
     */
    private boolean presente_programma_su_almeno_una_notte;
    private ModelProgramma programmaSovrapposto;
    private ModelProgramma programma;
    int PLACE_PICKER_REQUEST = 999;
    /**
     * Decimal degrees. They start from the stored parametrization, are replaced by the device's
     * last location when one is available, and are written back on save.
     */
    double lat;
    double lon;
    /**
     * Time-zone offset in minutes, for example 90 for +01:30. It is seeded from the memo and
     * overwritten by the web-service reply.
     */
    int rappresentazione_fuso_orario_in_minuti = 0;
    ModelMemo memo;
    EditText etOraAlba, etOraTramonto, etminutialba, etminutitramonto;
    TextView tvTensioneBatteria, tvProblemiBatteria;
    ArrayList<ModelProgramma> elenco_programmi_sovrapposti;
    View appBarLayout;
    /**
     * 0 means a new program that must take a free message slot; any other value means the row with
     * programma.getIdMessaggio() is overwritten.
     */
    int modifica = 0;
    private FusedLocationProviderClient fusedLocationClient;
    private ActivityResultLauncher<String[]> locationPermissionRequest;
    private ModelProgramma programmaPrecedente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parametri_orologio_latitudine_longitudine);
        appBarLayout = findViewById(R.id.appBar_layout);
        tvAppBar = appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.coordinate_astronomiche);
        // Registered during onCreate because the Activity Result API requires registration before
        // the activity is started. Only a granted fine-location permission retries the location
        // lookup; a coarse-only grant does not.
        locationPermissionRequest =
                registerForActivityResult(new ActivityResultContracts
                                .RequestMultiplePermissions(), result -> {
                    Boolean fineLocationGranted = result.get(
                            Manifest.permission.ACCESS_FINE_LOCATION);
                    if (fineLocationGranted != null && fineLocationGranted) {
                        getLastLocation();
                    }
                });
        ImageView ivlogo = appBarLayout.findViewById(R.id.ivlogo);
        ivlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing DettaglioMemo in the task and
                // closes the screens above it, passing the current memo back.
                Intent intent = new Intent(getBaseContext(), DettaglioMemo.class);
                intent.putExtra("MEMO", memo);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // MEMO and PROGRAMMA are required: both are dereferenced below without null checks, so a
        // missing extra ends onCreate with an exception.
        memo = (ModelMemo) getIntent().getSerializableExtra("MEMO");
        programma = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMA");
        modifica = getIntent().getIntExtra("MODIFICA", 0);
        programmaPrecedente = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMAPRECEDENTE");
        presente_programma_su_almeno_una_notte = getIntent().getBooleanExtra("PROGRAMMASOVRAPPOSTOPRESENTE", false);
        programmaSovrapposto = (ModelProgramma) getIntent().getSerializableExtra("PROGRAMMASOVRAPPOSTO");
        elenco_programmi_sovrapposti = new ArrayList<>();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        ivBack = appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titolo = findViewById(R.id.textView);
        // Some layouts have no textView title; in that case the app-bar text shows the title
        // instead of the astronomical-coordinates label.
        if (titolo != null) {
            titolo.setText(R.string.semplificata);
        } else {
            tvAppBar.setText(R.string.semplificata);
        }

        lloraAlba = findViewById(R.id.lloradialba);
        lloraTramonto = findViewById(R.id.lloraditramonto);

        ll2 = findViewById(R.id.ll2);

        llsegnaleesterno = findViewById(R.id.llsegnaleesterno);
        // The external-signal, sunrise/sunset time and ll2 sections are hidden, so only the two
        // correction fields and the coordinates stay in use on this screen.
        llsegnaleesterno.setVisibility(View.GONE);
        lloraAlba.setVisibility(View.GONE);
        lloraTramonto.setVisibility(View.GONE);
        ll2.setVisibility(View.GONE);

        etminutialba = findViewById(R.id.etminutialba);
        etminutitramonto = findViewById(R.id.etminutitramonto);
        // Each field is pre-filled with the stored correction in minutes. The save handler also
        // falls back to these values when a field is left empty.
        etminutialba.setText(memo.getParametrizzazioneOrologio().getCorrezioneAlbaMinuti() + "");
        etminutitramonto.setText(memo.getParametrizzazioneOrologio().getCorrezioneAlbaTramonto() + "");
        etOraAlba = findViewById(R.id.etoraalba);
        etOraTramonto = findViewById(R.id.etoratramonto);
        try {
            // Formats the stored sunrise as HH:MM, for example 6 and 5 become "06:05". Any
            // exception, such as a missing time object, leaves the field as the layout set it.
            etOraAlba.setText(String.format("%02d", memo.getOrarioAlba().getOre()) + ":" + String.format("%02d", memo.getOrarioAlba().getMinuti()));
        } catch (Exception e) {
        }
        try {
            etOraTramonto.setText(String.format("%02d", memo.getOrarioTramonto().getOre()) + ":" + String.format("%02d", memo.getOrarioTramonto().getMinuti()));
        } catch (Exception e) {
        }

        elenco_programmi_canale1 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI1_COMPLETI");
        elenco_programmi_canale2 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI2_COMPLETI");
        elenco_programmi_canale3 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI3_COMPLETI");
        elenco_programmi_canale4 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI4_COMPLETI");
        elenco_programmi_canale5 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI5_COMPLETI");
        elenco_programmi_canale6 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI6_COMPLETI");
        elenco_programmi_canale7 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI7_COMPLETI");
        elenco_programmi_canale8 = (ArrayList<ModelProgramma>) getIntent().getSerializableExtra("PROGRAMMISUCANALI8_COMPLETI");
        elenco_programmi_tutti_canali.add(elenco_programmi_canale1);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale2);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale3);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale4);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale5);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale6);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale7);
        elenco_programmi_tutti_canali.add(elenco_programmi_canale8);
        // The channel value is used as the index into the list of lists. If it is out of range, or
        // that channel's list is null, the exception is caught below and the overlap scan is
        // skipped entirely.
        int canale = programma.getCanale();
        try {
            for (int i = 0; i < elenco_programmi_tutti_canali.get(canale).size(); i++) {
                // Only entries whose getProgramma() is 0 are compared with the new program.
                if (elenco_programmi_tutti_canali.get(canale).get(i).getProgramma() == 0) {
                    String giorno_settimana_alba = elenco_programmi_tutti_canali.get(canale).get(i).getGiornoSettimanaAlba();
                    String giorno_settimana_tramonto = elenco_programmi_tutti_canali.get(canale).get(i).getGiornoSettimanaTramonto();
                    String giorno_settimana_alba_nuovo = programma.getGiornoSettimanaAlba();
                    String giorno_settimana_tramonto_nuovo = programma.getGiornoSettimanaTramonto();
                    // The four day strings are split into characters so the same position can be
                    // compared across the old and new programs, one character per day.
                    ArrayList<Character> vettore_bit_alba = new ArrayList<>();
                    for (char c : giorno_settimana_alba.toCharArray()) {
                        vettore_bit_alba.add(c);
                    }
                    ArrayList<Character> vettore_bit_tramonto = new ArrayList<>();
                    for (char c : giorno_settimana_tramonto.toCharArray()) {
                        vettore_bit_tramonto.add(c);
                    }
                    ArrayList<Character> vettore_bit_alba_nuovo = new ArrayList<>();
                    for (char c : giorno_settimana_alba_nuovo.toCharArray()) {
                        vettore_bit_alba_nuovo.add(c);
                    }
                    ArrayList<Character> vettore_bit_tramonto_nuovo = new ArrayList<>();
                    for (char c : giorno_settimana_tramonto_nuovo.toCharArray()) {
                        vettore_bit_tramonto_nuovo.add(c);
                    }
                    boolean sovrapposizione_alba = false;
                    boolean sovrapposizione_tramonto = false;
                    // The loop runs over the existing string's length. Example: existing "1000000"
                    // and new "1100000" both have '1' at k=0, so sunrise overlaps. A new string
                    // shorter than the existing one throws, and the exception stops the whole
                    // scan.
                    for (int k = 0; k < vettore_bit_alba.size(); k++) {
                        if (vettore_bit_alba.get(k).toString().equals("1")) {
                            if (vettore_bit_alba_nuovo.get(k).toString().equals("1")) {
                                sovrapposizione_alba = true;
                                break;
                            }
                        }
                    }

                    for (int k = 0; k < vettore_bit_tramonto.size(); k++) {
                        if (vettore_bit_tramonto.get(k).toString().equals("1")) {
                            if (vettore_bit_tramonto_nuovo.get(k).toString().equals("1")) {
                                sovrapposizione_tramonto = true;
                                break;
                            }
                        }
                    }
                    //SE SOVRAPPOSIZIONE MEMORIZZO SU UNA ARRAYLIST QUALI SONO I CANALI SOVRAPPOSTI
                    if (!(!sovrapposizione_alba) && (!(!sovrapposizione_tramonto))) {
                        //Mi segno che ho trovato almeno un canale che va in conflitto
                        programmaSovrapposto = elenco_programmi_tutti_canali.get(canale).get(i);
                        // An entry is recorded only when both sunrise and sunset overlap.
                        // programmaSovrapposto keeps the last such entry found, and the list keeps
                        // all of them.
                        this.presente_programma_su_almeno_una_notte = true;
                        elenco_programmi_sovrapposti.add(elenco_programmi_tutti_canali.get(canale).get(i));
                    }
                }
            }
        } catch (Exception e) {

        }
        llposizione = findViewById(R.id.llposizione);
        llposizione.setVisibility(View.GONE);
        tvLatitudine = (TextView) findViewById(R.id.tvlatitudine);
        tvlongitudine = (TextView) findViewById(R.id.tvlongitudine);
        tvfusoorario = (TextView) findViewById(R.id.tvfusoOrario);

        // These are the stored coordinates, shown until a device location arrives and replaces
        // both the values and the text.
        lat = memo.getParametrizzazioneOrologio().getLatitudine();
        lon = memo.getParametrizzazioneOrologio().getLongitudine();
        // "#00" pads to at least two digits, so 7 becomes "07" and 123 stays "123".
        DecimalFormat df = new DecimalFormat("#00");

        // The minus sign comes from the sign of the decimal value lat, not from the degree, minute
        // or second fields that are printed after it.
        if (lat < 0) {
            tvLatitudine.setText("LAT: -" + df.format(memo.getParametrizzazioneOrologio().getLatitudine_gradi()) + "° ; " + df.format(memo.getParametrizzazioneOrologio().getLatitudine_minuti()) + "' ; " + df.format(memo.getParametrizzazioneOrologio().getLatitudine_secondi()) + "''");
        } else {
            tvLatitudine.setText("LAT: " + df.format(memo.getParametrizzazioneOrologio().getLatitudine_gradi()) + "° ; " + df.format(memo.getParametrizzazioneOrologio().getLatitudine_minuti()) + "' ; " + df.format(memo.getParametrizzazioneOrologio().getLatitudine_secondi()) + "''");
        }

        if (lon < 0) {
            tvlongitudine.setText("LON: -" + df.format(memo.getParametrizzazioneOrologio().getLongitudine_gradi()) + "° ; " + df.format(memo.getParametrizzazioneOrologio().getLongitudine_minuti()) + "' ; " + df.format(memo.getParametrizzazioneOrologio().getLongitudine_secondi()) + "''");
        } else {
            tvlongitudine.setText("LON: " + df.format(memo.getParametrizzazioneOrologio().getLongitudine_gradi()) + "° ; " + df.format(memo.getParametrizzazioneOrologio().getLongitudine_minuti()) + "' ; " + df.format(memo.getParametrizzazioneOrologio().getLongitudine_secondi()) + "''");
        }


        tvSalva = appBarLayout.findViewById(R.id.tvOpzioni);
        tvSalva.setVisibility(View.VISIBLE);

        tvfusoorario.setText(memo.getParametrizzazioneOrologio().getFusoOrarioInMinuti() + "");
        rappresentazione_fuso_orario_in_minuti = memo.getParametrizzazioneOrologio().getFusoOrarioInMinuti();
        // Integer division and remainder split the offset, for example 90 gives 1 and 30, shown as
        // "01:30". This replaces the raw minute text set just above.
        int ore = rappresentazione_fuso_orario_in_minuti / 60;
        int minuti = rappresentazione_fuso_orario_in_minuti % 60;
        tvfusoorario.setText(String.format("%02d:%02d", ore, minuti));


        // Called again from the permission callback once the permission is granted, so it may run
        // twice during one visit.
        getLastLocation();

        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty fields are refilled from the stored values before validation, so leaving a
                // field blank keeps the old correction.
                if (etminutialba.getText().toString().equals("")) {
                    etminutialba.setText(memo.getParametrizzazioneOrologio().getCorrezioneAlbaMinuti() + "");
                }
                if (etminutitramonto.getText().toString().equals("")) {
                    etminutitramonto.setText(memo.getParametrizzazioneOrologio().getCorrezioneAlbaTramonto() + "");
                }
                // Both corrections must be within -120 to +120 minutes. An empty field has already
                // been refilled with the stored value above, and text that is not a number, such
                // as a minus sign alone, fails the check too.
                boolean fuoriLimiti;
                try {
                    fuoriLimiti = Integer.parseInt(etminutialba.getText().toString()) > 120 || Integer.parseInt(etminutialba.getText().toString()) < -120 || Integer.parseInt(etminutitramonto.getText().toString()) > 120 || Integer.parseInt(etminutitramonto.getText().toString()) < -120;
                } catch (NumberFormatException e) {
                    fuoriLimiti = true;
                }
                // On a bad value only a dialog is shown; nothing is written and the screen stays
                // open.
                if (fuoriLimiti) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProgrammiSemplificatoAstro.this);
                    alertDialogBuilder.setTitle(R.string.info);
                    alertDialogBuilder.setMessage(R.string.warning_parametri);
                    alertDialogBuilder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {


                    ModelDatiParametrizzazioneOrologio conf_orologio = memo.getParametrizzazioneOrologio();
                    // Uses the offset as it stands when Save is tapped. If the web-service reply
                    // has not arrived yet, this is still the memo's stored offset.
                    conf_orologio.setFusoOrarioInMinuti(rappresentazione_fuso_orario_in_minuti);
                    conf_orologio.getLatitudineOLongitudineInGradi(lat, 0);
                    conf_orologio.getLatitudineOLongitudineInGradi(lon, 1);
                    //UPDATE LATITUDINE LONGITUDINE

                    //GENERO NUOVO MESSAGGIO MESSAGGIO DI TIPO 21 ATTRAVERSO LA CLASSE MODELDATIPARAMETRIZZAZIONEORLOGIO

                    String messaggio = conf_orologio.generaMessaggioScritturaP2();

                    // The memo address is passed through sqlEscapeString, so it is embedded as a
                    // quoted SQL string literal. The message row of type 21 receives the P2
                    // message built from the timezone and coordinate settings.
                    DataBaseHelper db = DataBaseHelper.getInstance(ProgrammiSemplificatoAstro.this);
                    String indirizzoMemo = DatabaseUtils.sqlEscapeString(String.valueOf(memo.getAddressMemo()));
                    db.updateDb("Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(String.valueOf(messaggio)) + " where MemoAddress=" + indirizzoMemo + " and TipoMessaggio=21");

                    //MODIFICO ORA ALBA E ORA TRAMONTO, ACCETTO VALORI DA -120 a +120
                    conf_orologio.setCorrezioneAlbaMinuti(Integer.parseInt(etminutialba.getText().toString()));
                    conf_orologio.setCorrezioneAlbaTramonto(Integer.parseInt(etminutitramonto.getText().toString()));

                    // P1 is generated only after both corrections are set on conf_orologio, so it
                    // carries the new minute values; it is stored in the message row of type 20.
                    String messaggio_variazione_differenza_ore_alba = conf_orologio.generaMessaggioScritturaP1();
                    db.updateDb("Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(String.valueOf(messaggio_variazione_differenza_ore_alba)) + " where MemoAddress=" + indirizzoMemo + " and TipoMessaggio=20");
                    memo.setParametrizzazioneOrologio(conf_orologio);


                    // Generated once and used by both the new-slot and the edit branch below.
                    String messaggio_scrittura_programma = programma.generaMessaggioScrittura();


                    if (modifica == 0) {
                        Cursor c;
                        int tipomessaggio = 0;
                        // Only slots with TipoMessaggio of 100 or more, whose Messaggio equals
                        // this fixed frame and whose DatiSalvati is null or empty, count as free.
                        // They are ordered so the lowest free slot is taken. If none is free,
                        // nothing is saved.
                        c = db.queryDb("select * from MessaggiMemo where MemoAddress =" + indirizzoMemo + " and TipoMessaggio>=100 and Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86' and (DatiSalvati is null or DatiSalvati='') order by TipoMessaggio");
                        // When no free slot exists, the handler returns without navigating. The
                        // type 20 and 21 rows have already been updated at this point, but the
                        // program itself is not saved.
                        if (!c.moveToFirst()) {
                            c.close();
                            return;
                        }
                        // Because the query is ordered, the lowest free slot is used: if slot 100
                        // holds data and 101 is empty, 101 is filled. Sincronizzato=0,
                        // CreatoDaApp=1 and Stato=0 mark the row as created by the app and not yet
                        // synchronized.
                        tipomessaggio = c.getInt(c.getColumnIndex("TipoMessaggio"));
                        db.updateDb("Update MessaggiMemo set DatiSalvati=" + DatabaseUtils.sqlEscapeString(String.valueOf(messaggio_scrittura_programma)) + ",Sincronizzato=0,CreatoDaApp=1,Stato=0 where MemoAddress=" + indirizzoMemo + " and TipoMessaggio=" + tipomessaggio);
                    } else {
                        // In edit mode the program's existing row is rewritten by IdMessaggio and
                        // given the same unsynchronized, app-created flags.
                        db.updateDb("Update MessaggiMemo set Sincronizzato=0,CreatoDaApp=1,Stato=0, DatiSalvati=" + DatabaseUtils.sqlEscapeString(String.valueOf(messaggio_scrittura_programma)) + " where MemoAddress=" + indirizzoMemo + " and IdMessaggio=" + programma.getIdMessaggio());

                    }
                    // CLEAR_TOP goes back to the program list with the updated memo and closes
                    // this screen and anything above the list.
                    Intent intent = new Intent(ProgrammiSemplificatoAstro.this, ElencoProgrammi.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("MEMO", memo);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * If neither fine nor coarse location is granted, the permission request is launched and the
     * result callback retries this method. Otherwise the last cached fix is read. A null fix,
     * meaning no cached location, leaves the stored coordinates and offset untouched. A fix
     * updates lat and lon and the labels in the converter's own format (0 for latitude, 1 for
     * longitude), then fetches the offset for that position.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationPermissionRequest.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        } else {
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        lat = location.getLatitude();
                        lon = location.getLongitude();
                        System.out.println("LAT: " + lat + "\n" + "LON: " + lon);
                        String latitudine = memo.getParametrizzazioneOrologio().getLatitudineOLongitudineInGradi(lat, 0);
                        String longitudine = memo.getParametrizzazioneOrologio().getLatitudineOLongitudineInGradi(lon, 1);
                        tvLatitudine.setText("LAT: " + latitudine);
                        tvlongitudine.setText("LON: " + longitudine);
                        AggiornaTimeStamp();
                    }
                }
            });
        }
    }

    /**
     * Sends the current time in Unix seconds (milliseconds divided by 1000, so 1234567 ms becomes
     * "1234") and lat,lon to the time-zone service URL. The call is asynchronous and runs on an
     * OkHttp background thread. A network failure or a reply without a valid rawOffset changes
     * nothing on screen.
     */
    public void AggiornaTimeStamp() {
        Date d = new Date();
        long secondi = d.getTime() / 1000;
        String timestamp = secondi + "";
        Request request = new Request.Builder().url(jalrorio.memoble.Util.ServiziEsterni.urlFusoOrario(this) + "?location=" + lat + "," + lon + "&timestamp=" + timestamp + "&key=YOUR_API_KEY").build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as a whole string; OkHttp allows only one read of a
                // response body.
                String risposta = response.body().string();
                Log.i("RISPOSTA", risposta);
                try {
                    JSONObject responseJson = new JSONObject(risposta);
                    // Only rawOffset, in seconds, is read from the JSON; any other field in the
                    // reply is ignored.
                    int offsetSecondi = responseJson.getInt("rawOffset");
                    // Integer division truncates toward zero, for example 19800 seconds becomes
                    // 330 minutes.
                    final int offsetMinuti = offsetSecondi / 60;
                    // Views and the offset field are updated on the UI thread, because this
                    // callback runs on a background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int ore, minuti;
                            // 330 minutes gives ore 5 and minuti 30, which is displayed as
                            // "05:30".
                            ore = offsetMinuti / 60;
                            minuti = offsetMinuti % 60;
                            String fusoOrario = ore + "";
                            // Pads single-digit hours to two digits, keeping the sign in front:
                            // "-5" becomes "-05" and "5" becomes "05". A value such as "10" or
                            // "-10" is left as it is.
                            if (fusoOrario.length() < 3 && fusoOrario.startsWith("-")) {
                                fusoOrario = "-0" + fusoOrario.replace("-", "");
                            } else if (fusoOrario.length() < 2) {
                                fusoOrario = "0" + fusoOrario;
                            }
                            tvfusoorario.setText(fusoOrario + ":" + String.format("%02d", minuti));
                            // Because this is set on the UI thread, the save handler, which also
                            // runs on the UI thread, reads the new offset on the next tap.
                            rappresentazione_fuso_orario_in_minuti = offsetMinuti;
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Moves 100·√2 ≈ 141.4 metres from the point toward headings 225 (south-west) and 45
     * (north-east). Each corner therefore lies 100 m north/south and 100 m east/west of the
     * centre, giving a box about 200 m on each side.
     */
    public static LatLngBounds getLatLngBounds(LatLng latLng) {
        LatLng southWest = SphericalUtil.computeOffset(latLng, 100 * Math.sqrt(2.0), 225);
        LatLng northEast = SphericalUtil.computeOffset(latLng, 100 * Math.sqrt(2.0), 45);
        return new LatLngBounds(southWest, northEast);
    }

    /**
     * Resets each given program's row, by IdMessaggio, to the fixed frame used for free slots. A
     * row that is unsynchronized and was created by the app also has DatiSalvati cleared and is
     * marked Stato=0 and Sincronizzato=1. Every other combination keeps its data and gets Stato=1.
     */
    public void CancellaProgrammi(ArrayList<ModelProgramma> programmi_sovrapposti) {

        for (int i = 0; i < programmi_sovrapposti.size(); i++) {
            if (programmi_sovrapposti.get(i).getSincronizzato() == 0) {
                if (programmi_sovrapposti.get(i).getCreatodaapp() == 1) {
                    DataBaseHelper db = DataBaseHelper.getInstance(this);
                    db.updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', DatiSalvati=null, Stato=0, Sincronizzato=1 where IdMessaggio=" + programmi_sovrapposti.get(i).getIdMessaggio());
                } else {
                    DataBaseHelper db = DataBaseHelper.getInstance(this);
                    db.updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + programmi_sovrapposti.get(i).getIdMessaggio());
                }
            } else {
                if (programmi_sovrapposti.get(i).getCreatodaapp() == 1) {
                    DataBaseHelper db = DataBaseHelper.getInstance(this);
                    db.updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + programmi_sovrapposti.get(i).getIdMessaggio());
                } else {
                    DataBaseHelper db = DataBaseHelper.getInstance(this);
                    db.updateDb("update MessaggiMemo set Messaggio ='01 03 0A 00 07 00 00 00 00 00 00 00 00 02 86', Stato=1 where IdMessaggio=" + programmi_sovrapposti.get(i).getIdMessaggio());
                }
            }
        }
    }


}
