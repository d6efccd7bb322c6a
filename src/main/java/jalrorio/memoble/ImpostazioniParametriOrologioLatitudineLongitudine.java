/*
 * Shows and edits a memo's clock settings for location: coordinates, time-zone offset in minutes,
 * and the sunrise and sunset corrections in minutes. The memo arrives as the "MEMO" extra, and
 * onCreate fills the views from it and wires the buttons. Tapping the position row asks for fine
 * location permission and then opens ActivityMappa. onActivityResult takes the picked coordinates
 * into lat and lon and calls AggiornaTimeStamp, which asks a web service for the offset and sets
 * rappresentazione_fuso_orario_in_minuti on the UI thread. Saving writes these fields into the
 * memo's settings, updates two MessaggiMemo rows and returns the memo to the caller.
 */
package jalrorio.memoble;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.IOException;
import java.text.DecimalFormat;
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

public class ImpostazioniParametriOrologioLatitudineLongitudine extends AppCompatActivity {

    View appBarLayout;
    TextView tvAppBar;
    ImageView ivBack;
    TextView tvSalva;

    LinearLayout llposizione,llsegnaleesterno,doppioOffset;
    TextView tvLatitudine,tvlongitudine,tvfusoorario,tvTensioneBatteria,tvProblemiBatteria;

    private ImageView ivLogo;
    ModelMemo memo;

    EditText etOraAlba,etOraTramonto,etminutialba,etminutitramonto;

    /**
     * Current coordinates. They are loaded from the memo, replaced by a map pick in
     * onActivityResult, passed to the map as its start point and sent in the time-zone request.
     */
    double lat,lon;

    /**
     * Request code that ties the map launch in the position-row listener to the result check in
     * onActivityResult.
     */
    int PLACE_PICKER_REQUEST = 999;

    TextView tvMessaggioAggiuntivo;

    /**
     * Offset in minutes that is shown in tvfusoorario and saved. It starts from the memo and is
     * replaced when AggiornaTimeStamp gets an answer.
     */
    int rappresentazione_fuso_orario_in_minuti=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parametri_orologio_latitudine_longitudine);

        Intent i = getIntent();
        memo=(ModelMemo)i.getSerializableExtra("MEMO");

        appBarLayout=(View) findViewById(R.id.appBar_layout);
        tvAppBar=(TextView)appBarLayout.findViewById(R.id.textView_appBar);
        tvAppBar.setText(R.string.coordinate_astronomiche);
        // Keeps the soft keyboard hidden when the screen opens, even though it has editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        ivBack=(ImageView)appBarLayout.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ImpostazioniParametriOrologioLatitudineLongitudine.this.finish();
            }
        });

        tvSalva=(TextView)appBarLayout.findViewById(R.id.tvOpzioni);
        tvSalva.setVisibility(View.VISIBLE);

        etminutialba = (EditText) findViewById(R.id.etminutialba);
        etminutitramonto = (EditText) findViewById(R.id.etminutitramonto);

        // Empty-string concatenation turns the stored int into text. minutiValidi later parses it
        // back, so the field must keep a plain integer.
        etminutialba.setText(""+memo.getParametrizzazioneOrologio().getCorrezioneAlbaMinuti());
        etminutitramonto.setText(""+memo.getParametrizzazioneOrologio().getCorrezioneAlbaTramonto());

        etOraAlba = (EditText) findViewById(R.id.etoraalba);
        etOraTramonto = (EditText) findViewById(R.id.etoratramonto);

        ivLogo=(ImageView) appBarLayout.findViewById(R.id.ivlogo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to DettaglioMemo with the current memo. CLEAR_TOP closes the activities
                // above an existing DettaglioMemo instead of stacking a new one.
                Intent i = new Intent(getBaseContext(), DettaglioMemo.class);
                i.putExtra("MEMO", memo);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            }
        });

        tvMessaggioAggiuntivo=(TextView)findViewById(R.id.tvmessaggioaggiuntivo);

        try {
            // "%02d" pads each part to two digits, so 6 hours and 5 minutes show as "06:05". Any
            // exception, such as a missing time, leaves the field as the layout sets it.
            String ora = "" + String.format("%02d", memo.getOrarioAlba().getOre()) + ":" + String.format("%02d",memo.getOrarioAlba().getMinuti());

            // When the formatted text contains "64" anywhere, the field shows "--:--" instead of a
            // time.
            if(ora.contains("64"))
                etOraAlba.setText("--:--");
            else
                etOraAlba.setText(ora);


        }catch(Exception e)
        {}

        try {
            String ora = "" + String.format("%02d", memo.getOrarioTramonto().getOre()) + ":" + String.format("%02d", memo.getOrarioTramonto().getMinuti());

            if(ora.contains("64"))
                etOraTramonto.setText("--:--");
            else
                etOraTramonto.setText(ora);
        }catch(Exception e)
        {}

        // The GPS-save warning stays visible only for addresses containing ':' whose flag is
        // already 1. Every other case hides the text view.
        if(memo.getAddressMemo().contains(":"))
        {
            if(memo.getDatiDaSalvarePosizioneEDate()==1)
                tvMessaggioAggiuntivo.setText(R.string.warning_salvataggio_posizione_gps);
            else
                tvMessaggioAggiuntivo.setVisibility(View.GONE);

        }
        else {

            tvMessaggioAggiuntivo.setVisibility(View.GONE);
        }

        llposizione=(LinearLayout)findViewById(R.id.llposizione); llsegnaleesterno=(LinearLayout)findViewById(R.id.llsegnaleesterno);doppioOffset=(LinearLayout)findViewById(R.id.doppio_offset);
        doppioOffset.setVisibility(View.GONE);
        llsegnaleesterno.setVisibility(View.GONE);

        tvLatitudine=(TextView) findViewById(R.id.tvlatitudine); tvlongitudine=(TextView) findViewById(R.id.tvlongitudine); tvfusoorario=(TextView) findViewById(R.id.tvfusoOrario);


        lat=memo.getParametrizzazioneOrologio().getLatitudine();
        lon=memo.getParametrizzazioneOrologio().getLongitudine();

        // "#00" forces at least two digits, so 5 shows as "05" and 123 as "123". The minus sign is
        // added by hand from the sign of lat or lon rather than from the degree value.
        DecimalFormat df = new DecimalFormat("#00");
        if(lat<0.0)
        {
            tvLatitudine.setText("LAT: -"+df.format(memo.getParametrizzazioneOrologio().getLatitudine_gradi())+"°"+" ; "+df.format(memo.getParametrizzazioneOrologio().getLatitudine_minuti())+"'"+" ; "+df.format(memo.getParametrizzazioneOrologio().getLatitudine_secondi())+"''"); //gradi,min,sec
        }
        else
        {
            tvLatitudine.setText("LAT: "+df.format(memo.getParametrizzazioneOrologio().getLatitudine_gradi())+"°"+" ; "+df.format(memo.getParametrizzazioneOrologio().getLatitudine_minuti())+"'"+" ; "+df.format(memo.getParametrizzazioneOrologio().getLatitudine_secondi())+"''"); //gradi,min,sec
        }
        if(lon<0.0)
        {
            tvlongitudine.setText("LON: -"+df.format(memo.getParametrizzazioneOrologio().getLongitudine_gradi())+"°"+" ; "+df.format(memo.getParametrizzazioneOrologio().getLongitudine_minuti())+"'"+" ; "+df.format(memo.getParametrizzazioneOrologio().getLongitudine_secondi())+"''"); //gradi,min,sec
        }
        else
        {
            tvlongitudine.setText("LON: "+df.format(memo.getParametrizzazioneOrologio().getLongitudine_gradi())+"°"+" ; "+df.format(memo.getParametrizzazioneOrologio().getLongitudine_minuti())+"'"+" ; "+df.format(memo.getParametrizzazioneOrologio().getLongitudine_secondi())+"''"); //gradi,min,sec
        }
        llposizione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dexter checks the permission and asks for it if needed. Only a grant opens the
                // map. A denial is just logged, and a rationale request continues without showing
                // any explanation.
                Dexter.withActivity(ImpostazioniParametriOrologioLatitudineLongitudine.this)
                        .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {

                                // The map starts at the current coordinates. Its answer comes back
                                // through onActivityResult under PLACE_PICKER_REQUEST.
                                Intent intent = new Intent(ImpostazioniParametriOrologioLatitudineLongitudine.this, ActivityMappa.class);
                                intent.putExtra(ActivityMappa.EXTRA_LATITUDE,lat);
                                intent.putExtra(ActivityMappa.EXTRA_LONGITUDE,lon);

                                ImpostazioniParametriOrologioLatitudineLongitudine.this.startActivityForResult(intent,PLACE_PICKER_REQUEST);
                            }
                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Log.i("PERMESSO",response.getPermissionName()+" NEGATO");
                            }
                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                Log.i("PERMESSO",permission.getName()+" RATIONALE");
                                token.continuePermissionRequest();
                            }
                        }).check();

            }
        });

        // This raw-minutes text is immediately replaced by the formatted "hh:mm" text below.
        tvfusoorario.setText(""+memo.getParametrizzazioneOrologio().getFusoOrarioInMinuti());

        rappresentazione_fuso_orario_in_minuti=memo.getParametrizzazioneOrologio().getFusoOrarioInMinuti();

        // Java division and remainder truncate toward zero, so a negative offset gives two
        // negative parts. The sign is shown once, before the hours: -90 shows as "-01:30".
        int ore = rappresentazione_fuso_orario_in_minuti / 60;
        int minuti = rappresentazione_fuso_orario_in_minuti % 60;

        tvfusoorario.setText(String.format("%s%02d:%02d",rappresentazione_fuso_orario_in_minuti<0 ? "-" : "",Math.abs(ore),Math.abs(minuti)));

        tvSalva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both corrections must lie in -120..120 inclusive. Empty or non-numeric text
                // fails the check and shows the dialog.
                if(!(minutiValidi(etminutialba) &&
                    minutiValidi(etminutitramonto)))
                {

                    // Invalid corrections only show a dialog. Nothing is written, and the activity
                    // stays open.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImpostazioniParametriOrologioLatitudineLongitudine.this);
                    builder.setTitle(R.string.info);
                    builder.setMessage(R.string.warning_parametri);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else
                {
                    //AGGIORNO I DATI
                    ModelDatiParametrizzazioneOrologio parametrizzazioneOrologio = memo.getParametrizzazioneOrologio();


                    // Saves the offset from rappresentazione_fuso_orario_in_minuti, which may have
                    // come from the web service rather than the memo.
                    parametrizzazioneOrologio.setFusoOrarioInMinuti(rappresentazione_fuso_orario_in_minuti);

                    parametrizzazioneOrologio.getLatitudineOLongitudineInGradi(lat,0);
                    parametrizzazioneOrologio.getLatitudineOLongitudineInGradi(lon,1);

                    // The P2 text is generated before the corrections are set and goes to the row
                    // with TipoMessaggio 21. Sincronizzato=0 marks the row as changed.
                    // sqlEscapeString quotes the values for the SQL string.
                    String datiScritturaP2 = parametrizzazioneOrologio.generaMessaggioScritturaP2();
                    DataBaseHelper db = DataBaseHelper.getInstance(ImpostazioniParametriOrologioLatitudineLongitudine.this);
                    db.updateDb("Update MessaggiMemo set DatiSalvati="+DatabaseUtils.sqlEscapeString(datiScritturaP2)+", Sincronizzato=0 where MemoAddress="+ DatabaseUtils.sqlEscapeString(memo.getAddressMemo())+" and TipoMessaggio=21");

                    // parseInt cannot fail here, because minutiValidi has already accepted both
                    // fields.
                    parametrizzazioneOrologio.setCorrezioneAlbaMinuti(Integer.parseInt(etminutialba.getText().toString()));
                    parametrizzazioneOrologio.setCorrezioneAlbaTramonto(Integer.parseInt(etminutitramonto.getText().toString()));

                    // The P1 text is generated after both corrections are set and goes to the row
                    // with TipoMessaggio 20.
                    db.updateDb("Update MessaggiMemo set DatiSalvati="+DatabaseUtils.sqlEscapeString(parametrizzazioneOrologio.generaMessaggioScritturaP1())+", Sincronizzato=0 where MemoAddress="+ DatabaseUtils.sqlEscapeString(memo.getAddressMemo())+" and TipoMessaggio=20");

                    memo.setParametrizzazioneOrologio(parametrizzazioneOrologio);

                    // For addresses containing ':', the result is returned only after the user
                    // confirms the warning, and the memo's flag is set to 1 at that point. Other
                    // addresses return at once.
                    if(memo.getAddressMemo().contains(":"))
                    {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ImpostazioniParametriOrologioLatitudineLongitudine.this);
                        builder.setTitle(R.string.info);
                        builder.setMessage(R.string.warning_salvataggio_posizione_gps);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();

                                memo.setDatiDaSalvarePosizioneEDate(1);

                                Intent intent=new Intent();
                                intent.putExtra("MEMO", memo);
                                // Only a save calls setResult. Leaving through the back arrow
                                // finishes without a result, so the caller gets RESULT_CANCELED.
                                setResult(RESULT_OK, intent);
                                finish();

                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else
                    {
                        Intent intent=new Intent();
                        intent.putExtra("MEMO", memo);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }


            }
        });


    }

    /**
     * Builds a query with the current lat and lon and the current time in whole seconds, then
     * sends it asynchronously with OkHttp. A failure cancels the call and leaves the shown offset
     * unchanged.
     */
    public void AggiornaTimeStamp()
    {
        String timestamp = ""+new Date().getTime()/1000;
        Request request = new Request.Builder().url(jalrorio.memoble.Util.ServiziEsterni.urlFusoOrario(this) + "?location="+lat+","+lon+"&timestamp="+timestamp+"&key=YOUR_API_KEY").build();

        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body can be read only once, so it is kept in resp for both logging and
                // parsing.
                String resp = response.body().string();
                Log.i("RISPOSTA",resp);

                try {
                    JSONObject jObj = new JSONObject(resp);

                    // rawOffset is read in seconds and converted to whole minutes. For example,
                    // 19800 gives 330.
                    final int offset_minuti = (int) jObj.getInt("rawOffset")/60;

                    // OkHttp callbacks run off the main thread, so the view and field updates are
                    // posted to the UI thread.
                    ImpostazioniParametriOrologioLatitudineLongitudine.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            // For example, 330 minutes gives ore 5 and minuti 30, which is shown
                            // as "05:30".
                            int ore = offset_minuti/60;

                            int minuti = offset_minuti % 60;

                            String minuto_fuso="" + ore;

                            // The hour is padded by hand to two digits, keeping the sign. For
                            // example, -5 becomes "-05" and 5 becomes "05". The minutes are shown
                            // without their sign, so -210 shows as "-03:30".
                            if ((""+minuto_fuso).length() < 3 && (""+minuto_fuso).startsWith("-"))

                                minuto_fuso = "-0" + minuto_fuso.replace("-", "");
                            else if ((""+minuto_fuso).length() < 2)

                                minuto_fuso = "0" + minuto_fuso;

                            tvfusoorario.setText(minuto_fuso+":"+String.format("%02d",Math.abs(minuti)));

                            // The field is set only after a successful parse, so a JSONException
                            // keeps the previous offset.
                            rappresentazione_fuso_orario_in_minuti = offset_minuti;
                        }
                    });



                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });



    }

    /**
     * Returns a square of about 200 m per side centred on pos. Each corner lies 100·√2 m away on
     * the diagonals: 225° (south-west) and 45° (north-east).
     */
    public static LatLngBounds getLatLngBounds(LatLng pos) {

        double distanceFromCenterToCornerMeters = 100 * Math.sqrt(2.0);

        LatLng southwestCorner =

                SphericalUtil.computeOffset(pos, distanceFromCenterToCornerMeters, 225.0);
        LatLng northeastCorner =

                SphericalUtil.computeOffset(pos, distanceFromCenterToCornerMeters, 45.0);

        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    /**
     * Accepts -120..120 inclusive. Empty text, spaces or a non-integer make parseInt throw, and
     * the method returns false.
     */
    private boolean minutiValidi(EditText et) {
        try {
            int v = Integer.parseInt(et.getText().toString());
            return v <= 120 && v >= -120;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK)
        {
            // The Place is read before the try block so that the catch branch can fall back to its
            // coordinates.
            Place p =PlacePicker.getPlace(data,this);
            try
            {
                // When the extras are missing, -1 is used for each coordinate.
                lat = data.getDoubleExtra("latitude", -1);
                lon = data.getDoubleExtra("longitude", -1);

                // The returned strings are shown as they are. No minus is added here, unlike in
                // onCreate.
                String latitudine=memo.getParametrizzazioneOrologio().getLatitudineOLongitudineInGradi(lat,0);
                String longitudine=memo.getParametrizzazioneOrologio().getLatitudineOLongitudineInGradi(lon,1);

                tvLatitudine.setText("LAT: "+latitudine);
                tvlongitudine.setText("LON: "+longitudine);
                // The offset is fetched only when the extras were read without an exception. The
                // fallback branch keeps the old offset.
                AggiornaTimeStamp();
            }
            catch(Exception e)
            {
                tvLatitudine.setText("LAT: "+p.getLatLng().latitude);
                tvlongitudine.setText("LON: "+p.getLatLng().longitude);
            }

            // The warning only informs the user. The memo and the database do not change until the
            // user saves.
            if(memo.getAddressMemo().contains(":"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(ImpostazioniParametriOrologioLatitudineLongitudine.this);
                builder.setTitle(R.string.info);
                builder.setMessage(R.string.warning_salvataggio_posizione_gps);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }

    }


}
